/*
 * Records a vehicle sale or a standalone device sale on two switchable scroll panels, and submits
 * each as a JSON request. Brand, model, color and config ids come back from a type picker or a
 * stock list through onActivityResult. Scanned codes go into whichever EditText toCamera last
 * recorded. Two photos pass through a pick or camera step, then a crop step, then a background
 * upload, and the URLs the server returns are sent later with the sale. Several flows share
 * request code 0, so onActivityResult tells them apart by the extras they return. The upload
 * thread reports back through mHandel, and onResume clears both forms when MainActivity sets
 * refresh slot 3.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.BitmapUtils;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SellCartActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * File under the external storage root. The camera writes its shot here, and the
	 * CAMERA_REQUEST_CODE branch reads it back for cropping, so both places must use the same
	 * name.
	 */
	private static final String IMAGE_FILE_NAME = "headPhoto.png";// 系统头像名称
    /**
     * Request code 0 is also used by the type picker, the stock picker and the code scanner, so
     * onActivityResult cannot tell these flows apart by the code alone.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Result of the crop step, whose returned extras carry the cropped bitmap.
     */
    private static final int RESULT_REQUEST_CODE = 2;
    
	/**
	 * Static handle on the live activity, assigned at the end of onCreate. Nothing in this class
	 * ever sets it back to null.
	 */
	public static SellCartActivity instance = null;
	public SellCartActivity(){
		
	}
	/**
	 * Resources cached in onCreate and used for every toast string and tab color below.
	 */
	private Resources re = null;


	private ScrollView sell_car_scroll,sell_dev_scroll;
	private Button sell_car_submit_btn,sell_dev_submit_btn;
	private Button sell_car_btn,sell_dev_btn,sell_stock_btn;
	private Button cartNum_code_btn,djNum_code_btn,cjNum_code_btn,dcNum_code_btn,kzqNum_code_btn,
	cdqNum_code_btn,other1_code_btn,other2_code_btn,devNum_code_btn,car_devNum_code_btn;
	private CheckBox sellIsDevCb;
	private EditText sell_name_et,sell_mobile_et,sell_address_et,sell_remarks_et,
	sell_cartNum_et,sell_djNum_et,sell_cjNum_et,sell_dcNum_et,sell_kzqNum_et,sell_cdqNum_et,sell_other1Num_et,sell_other2Num_et,
	sell_carDev_imei_et,sell_carDev_sim_et;
	
	private LinearLayout sell_brand_linear,sell_model_linear,sell_color_linear;
	private TextView sell_brand_tv,sell_model_tv,sell_color_tv;
	
	/**
	 * Used only to show the photo source menu. It is created with new rather than launched as an
	 * activity.
	 */
	private PopMenuActivity popMenu = null;
	/**
	 * A single dialog slot shared by both sale submits and the photo upload. Each request
	 * overwrites it, and every completion path cancels whatever dialog it holds at that moment.
	 */
	private CustomProgressDialog dialog = null;
	private LinearLayout sell_config_linear = null;
	/**
	 * upScroll and upBtn track the panel now shown and its highlighted tab. SetDetailType swaps
	 * them, and onCreate starts them on the car panel.
	 */
	private ScrollView upScroll = null;
	/**
	 * The field that receives the next scan result, set by toCamera just before the scanner opens.
	 */
	private EditText resultEt = null ;
	
	private EditText sell_dev_mobile_et,sell_dev_name_et,sell_dev_address_et,sell_dev_imei_et,sell_dev_sim_et;
	private TextView sell_config_tv = null;
	
	private Button upBtn = null;
	private ImageView sell_car_iv,sell_license_iv,sell_car_look_iv,sell_license_look_iv;
	
	/**
	 * Tells onActivityResult which field a type-picker result fills: 0 is color, 1 is model, 2 is
	 * brand, 3 is config.
	 */
	private int selectType = 0;
	/**
	 * "-1" means nothing has been chosen yet. The car submit refuses while any of these is still
	 * "-1", and ClearCarInfo puts all four back to it.
	 */
	private String brandId = "-1", modelId = "-1", colorId = "-1", configId = "-1";
	
	/**
	 * Cropped photos, stored by getImageToView, shown by mHandel once the upload succeeds, and set
	 * to null by ClearCarInfo.
	 */
	public Bitmap carPhoto = null;
	public Bitmap licensePhoto = null;
	
	/**
	 * 0 selects the car photo and 1 the license photo. It is set on tap and then read at different
	 * times by getImageToView, the upload thread, UploadFile and mHandel. It must therefore keep
	 * its value until the upload finishes, or a later tap sends the result to the other slot.
	 */
	private int uploadimageType = 0;
	/**
	 * Server URLs of the uploaded photos. They stay empty until an upload returns, and are sent as
	 * selfPic and drivingLicense.
	 */
	private String car_image_url = "";
	private String license_image_url = "";
	private Handler mHandel = null;
	/**
	 * Message codes the upload thread posts to mHandel.
	 */
	private final int UPDATE = 0;//上传图片成功
	private final int FAILURE = 1;//上传图片失败
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.sell_cart);
		
		re =getResources();
		
		popMenu = new PopMenuActivity();
		sell_car_scroll = (ScrollView) findViewById(R.id.sell_car_scroll);
		sell_dev_scroll = (ScrollView) findViewById(R.id.sell_dev_scroll);
		sell_car_submit_btn = (Button) findViewById(R.id.sell_car_submit_btn);
		sell_dev_submit_btn = (Button) findViewById(R.id.sell_dev_submit_btn);
		sell_car_btn = (Button) findViewById(R.id.sell_car_btn);
		sell_dev_btn = (Button) findViewById(R.id.sell_dev_btn);
		car_devNum_code_btn = (Button) findViewById(R.id.car_devNum_code_btn);
		sell_stock_btn = (Button) findViewById(R.id.sell_stock_btn);
		sellIsDevCb = (CheckBox) findViewById(R.id.sellIsDevCb);
		sell_mobile_et = (EditText)findViewById(R.id.sell_mobile_et);
		sell_name_et = (EditText)findViewById(R.id.sell_name_et);
		sell_address_et = (EditText)findViewById(R.id.sell_address_et);
		sell_remarks_et = (EditText)findViewById(R.id.sell_remarks_et);
		sell_cartNum_et = (EditText)findViewById(R.id.sell_cartNum_et);
		sell_djNum_et = (EditText)findViewById(R.id.sell_djNum_et);
		sell_cjNum_et = (EditText)findViewById(R.id.sell_cjNum_et);
		sell_dcNum_et = (EditText)findViewById(R.id.sell_dcNum_et);
		sell_kzqNum_et = (EditText)findViewById(R.id.sell_kzqNum_et);
		sell_cdqNum_et = (EditText)findViewById(R.id.sell_cdqNum_et);
		sell_other1Num_et = (EditText)findViewById(R.id.sell_other1Num_et);
		sell_other2Num_et = (EditText)findViewById(R.id.sell_other2Num_et);
		sell_carDev_imei_et = (EditText)findViewById(R.id.sell_carDev_imei_et);
		sell_carDev_sim_et = (EditText)findViewById(R.id.sell_carDev_sim_et);
		
		sell_brand_linear = (LinearLayout) findViewById(R.id.sell_brand_linear);
		sell_model_linear = (LinearLayout) findViewById(R.id.sell_model_linear);
		sell_color_linear = (LinearLayout) findViewById(R.id.sell_color_linear);
		sell_config_linear = (LinearLayout)  findViewById(R.id.sell_config_linear);
		
		sell_brand_tv = (TextView) findViewById(R.id.sell_brand_tv);
		sell_model_tv = (TextView) findViewById(R.id.sell_model_tv);
		sell_color_tv = (TextView) findViewById(R.id.sell_color_tv);
		sell_config_tv = (TextView) findViewById(R.id.sell_config_tv);
		
		// The car panel is the one visible at start, so it is recorded as current before any tab
		// switch.
		upBtn = sell_car_btn;
		upScroll = sell_car_scroll;
		
		sell_dev_mobile_et = (EditText)findViewById(R.id.sell_dev_mobile_et);
		sell_dev_name_et = (EditText)findViewById(R.id.sell_dev_name_et);
		sell_dev_address_et = (EditText)findViewById(R.id.sell_dev_address_et);
		sell_dev_imei_et = (EditText)findViewById(R.id.sell_dev_imei_et);
		sell_dev_sim_et = (EditText)findViewById(R.id.sell_dev_sim_et);
		
		cartNum_code_btn = (Button) findViewById(R.id.cartNum_code_btn);
		djNum_code_btn = (Button) findViewById(R.id.djNum_code_btn);
		cjNum_code_btn = (Button) findViewById(R.id.cjNum_code_btn);
		dcNum_code_btn = (Button) findViewById(R.id.dcNum_code_btn);
		kzqNum_code_btn = (Button) findViewById(R.id.kzqNum_code_btn);
		cdqNum_code_btn = (Button) findViewById(R.id.cdqNum_code_btn);
		other1_code_btn = (Button) findViewById(R.id.other1_code_btn);
		other2_code_btn = (Button) findViewById(R.id.other2_code_btn);
		devNum_code_btn = (Button) findViewById(R.id.devNum_code_btn);
		
		sell_car_iv = (ImageView) findViewById(R.id.sell_car_iv);
		sell_license_iv = (ImageView) findViewById(R.id.sell_license_iv);
		
		sell_car_look_iv = (ImageView) findViewById(R.id.sell_car_look_iv);
		sell_license_look_iv = (ImageView) findViewById(R.id.sell_license_look_iv);
		
		// Most views send their clicks to onClick, which dispatches by view id. The car submit
		// button gets its own listener further down.
		sell_car_btn.setOnClickListener(this);
		sell_dev_btn.setOnClickListener(this);
		
		cartNum_code_btn.setOnClickListener(this);
		djNum_code_btn.setOnClickListener(this);
		cjNum_code_btn.setOnClickListener(this);
		dcNum_code_btn.setOnClickListener(this);
		kzqNum_code_btn.setOnClickListener(this);
		cdqNum_code_btn.setOnClickListener(this);
		other1_code_btn.setOnClickListener(this);
		other2_code_btn.setOnClickListener(this);
		devNum_code_btn.setOnClickListener(this);
		car_devNum_code_btn.setOnClickListener(this);
		
		sell_brand_linear.setOnClickListener(this);
		sell_model_linear.setOnClickListener(this);
		sell_color_linear.setOnClickListener(this);
		sell_config_linear.setOnClickListener(this);
		
		sell_dev_submit_btn.setOnClickListener(this);
		
		sell_stock_btn.setOnClickListener(this);
		
		sell_car_iv.setOnClickListener(this);
		sell_license_iv.setOnClickListener(this);
		
		sell_car_look_iv.setOnClickListener(this);
		sell_license_look_iv.setOnClickListener(this);
		
		// Checks run in order and stop at the first failure with a toast: owner mobile, owner
		// name, the four picked ids, the three required part numbers, then the device fields only
		// when the GPS box is ticked.
		sell_car_submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!Tools.isMobile(sell_mobile_et.getText().toString())){//手机号
					Tools.showToast(SellCartActivity.this, re.getString(R.string.share_mobile_ts));
					return;
				}
				if(!VerificationInputData(sell_name_et,R.string.sell_name_input_ts))//车主
					return;
				if(brandId.equals("-1")){
					Tools.showToast(SellCartActivity.this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_brand_title));
					return;
				}
				if(modelId.equals("-1")){
					Tools.showToast(SellCartActivity.this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_model_title));
					return;
				}
				if(colorId.equals("-1")){
					Tools.showToast(SellCartActivity.this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_color_title));
					return;
				}
				if(configId.equals("-1")){
					Tools.showToast(SellCartActivity.this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_config_title));
					return;
				}
				
				if(!VerificationInputData(sell_cartNum_et,R.string.sell_cartNum_input_ts))//车架号
					return;
				if(!VerificationInputData(sell_djNum_et,R.string.sell_djNum_input_ts)){//电机号
					return;
				}

				if(!VerificationInputData(sell_cjNum_et,R.string.sell_cjNum_input_ts)){//仓号
					return;
				}
				
				// The IMEI must be exactly 15 characters. For example, a 14-character entry shows
				// the device number toast and nothing is sent.
				if(sellIsDevCb.isChecked()){//判断是否有GPS
					if(sell_carDev_imei_et.getText().toString().length()!=15){//车载设备号
						Tools.showToast(SellCartActivity.this, re.getString(R.string.goods_card_number_title));
						return;
					}
					if(!Tools.isMobile(sell_carDev_sim_et.getText().toString())){//车载设备SIM卡号
						Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_sim_ts));
						return;
					}
				}
				SellCar();
			}
		});
		
		
		// Enables or disables the device IMEI and SIM fields and their scan button together, and
		// swaps the edit icon so the field state can be seen.
		sellIsDevCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if(isCheck){
					sell_carDev_imei_et.setEnabled(true);
					sell_carDev_sim_et.setEnabled(true);
					car_devNum_code_btn.setEnabled(true);
					setEditTextDrawable(sell_carDev_imei_et, R.drawable.bianji_icon);
					setEditTextDrawable(sell_carDev_sim_et, R.drawable.bianji_icon);
				}else{
					sell_carDev_imei_et.setEnabled(false);
					sell_carDev_sim_et.setEnabled(false);
					car_devNum_code_btn.setEnabled(false);
					setEditTextDrawable(sell_carDev_imei_et, R.drawable.not_bianji_icon);
					setEditTextDrawable(sell_carDev_sim_et, R.drawable.not_bianji_icon);
				}
			}
		});
		
		// The handler is built on the main thread in onCreate, so handleMessage runs there. This
		// lets the upload thread update views only by posting messages.
		mHandel = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case UPDATE:
					// Reads uploadimageType again here, so the image view that gets updated is the
					// one selected now, not necessarily the one selected when the upload started.
					if(uploadimageType == 0){
						sell_car_iv.setImageBitmap(carPhoto);
						sell_car_look_iv.setVisibility(View.VISIBLE);
					}else{
						sell_license_iv.setImageBitmap(licensePhoto);
						sell_license_look_iv.setVisibility(View.VISIBLE);
					}
					Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_upload_image_success_ts));
					break;
				case FAILURE:
					Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_upload_image_failure_ts));
					break;
				}
			}
		};
		// Assigned last, after every view and listener is ready.
		instance = this;
	}
	//选择车辆类别
	public void SelectType(){
		if(Tools.isNetwork(SellCartActivity.this)){
			Intent selectIntent = new Intent(SellCartActivity.this,TypeSelectActivity.class);
			selectIntent.putExtra("type", selectType+"");
			startActivityForResult(selectIntent, IMAGE_REQUEST_CODE);
			// When this activity is hosted inside a parent, the slide transition has to be set on
			// the parent for it to take effect.
			if(getParent() != null)
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			else
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled picker, scanner, camera or crop leaves all state
		// as it was.
		if(resultCode == RESULT_OK){
			if(data != null){
				String typeId = data.getStringExtra("typeId");
				String stockStr = data.getStringExtra("stockStr");
				// A stock result fills all four names and ids from one JSON string. If a key is
				// missing, getString throws, and the fields set before that key keep their new
				// values while the rest stay as they were.
				if(stockStr != null && stockStr.length()>0){
					try {
						JSONObject stockJson = new JSONObject(stockStr);
						sell_brand_tv.setText(stockJson.getString("carBrand"));
						sell_model_tv.setText(stockJson.getString("carType"));
						sell_color_tv.setText(stockJson.getString("carColor"));
						sell_config_tv.setText(stockJson.getString("configName"));
						brandId = stockJson.getString("brandId");
						modelId = stockJson.getString("typeId");
						colorId = stockJson.getString("colorId");
						configId = stockJson.getString("configId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A missing typeId, or "-1", leaves the current selection unchanged. Otherwise
					// selectType decides which id and label are replaced.
					if(typeId != null && !typeId.equals("-1")){
						if(selectType == 0){
							colorId = typeId;
							sell_color_tv.setText(data.getStringExtra("typeName"));
						}else if(selectType == 1){
							modelId = typeId;
							sell_model_tv.setText(data.getStringExtra("typeName"));
						}else if(selectType == 2){
							brandId = typeId;
							sell_brand_tv.setText(data.getStringExtra("typeName"));
						}else if(selectType == 3){
							configId = typeId;
							sell_config_tv.setText(data.getStringExtra("typeName"));
						}
					}
				}
				
			}
			// Any result carrying a string "result" extra is treated as a scan and written into
			// resultEt, whatever its request code was.
			if(data != null &&data.getExtras()!= null&& data.getExtras().getString("result") != null){
		            resultEt.setText(data.getExtras().getString("result"));
			}else{
				// Only results without a scan extra reach this switch. IMAGE_REQUEST_CODE also
				// covers the two pickers, so cropping starts only when neither typeId nor stockStr
				// is present, which means a gallery pick.
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if(data.getStringExtra("typeId") == null &&data.getStringExtra("stockStr") == null)
						startPhotoZoom(data.getData());
					break;
				// The camera result carries no image data. The photo is read back from the file
				// passed as EXTRA_OUTPUT in setPhotoType.
				case CAMERA_REQUEST_CODE:
					if(Tools.hasSdcard()){
						File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
						startPhotoZoom(Uri.fromFile(tempFile));
					}else{
						Tools.showToast(SellCartActivity.this, re.getString(R.string.personal_file_null_title));
					}
					break;
				case RESULT_REQUEST_CODE:
					if (data != null) {
						getImageToView(data);
					}
					break;
				}
			}
		}
	}
	 /**
	  * which 0 opens the gallery and 1 opens the camera. Both results come back through
	  * onActivityResult and lead on to startPhotoZoom.
	  */
	 public void setPhotoType(int which) {
	        switch (which) {
	        case 0:
	            // 选择本地照片
	            Intent intent;
	            // Below KitKat a GET_CONTENT intent filtered to images is used. From KitKat on, a
	            // PICK against the MediaStore external images is used instead.
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	                intent = new Intent(Intent.ACTION_GET_CONTENT);
	                intent.setType("image/*");
	            } else {
	                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	            }
	            
	            startActivityForResult(intent, IMAGE_REQUEST_CODE);
	            break;
	        case 1:
	            // 拍照
	            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            // 判断存储卡是否可用，存储照片文件
	            if (Tools.hasSdcard()) {
	                // Without storage, no output file is set. The CAMERA_REQUEST_CODE branch
	                // checks storage again and shows a toast instead of cropping.
	                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
	                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
	            }
	            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	            break;
	        }
	    }
	 /**
	  * Asks for a 1:1 square crop scaled to 300 by 300. return-data true makes the crop hand the
	  * bitmap back in the "data" extra, which getImageToView reads.
	  */
	 public void startPhotoZoom(Uri uri) {
		 	Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁
	        intent.putExtra("crop", "true");
	        // aspectX aspectY 是宽高的比例
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        // outputX outputY 是剪裁图片的宽高
	        intent.putExtra("outputX", 300);
	        intent.putExtra("outputY", 300);
	        intent.putExtra("return-data", true);
	        // If no app handles the crop action, the failure toast shows and the photo chain ends
	        // here, before any bitmap is stored.
	        try {
	        	startActivityForResult(intent, RESULT_REQUEST_CODE);
	        } catch (ActivityNotFoundException e) { // 没有剪裁程序
	        	Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_upload_image_failure_ts));
	        }
	    }
	 @SuppressLint("NewApi")
	private void getImageToView(Intent data) {
	        Bundle extras = data.getExtras();
	        if (extras != null) {
	    		if(uploadimageType == 0)
					carPhoto = extras.getParcelable("data");
				else
					licensePhoto = extras.getParcelable("data");

	            if(Tools.isNetwork(SellCartActivity.this)){
	            	dialog = Tools.cereateProgressDialog(SellCartActivity.this, re.getString(R.string.sell_upload_image_request_title), 1);
	            	dialog.show();
	            	// The thread reads uploadimageType when it runs and encodes the bitmap through
	            	// BitmapUtils.Bitmap2Bytes.
	            	new Thread(){ 
	    				public void run(){
	    					if(uploadimageType == 0){
	    						UploadFile(new ByteArrayInputStream(BitmapUtils.Bitmap2Bytes(carPhoto)));    
	    					}else{
	    						UploadFile(new ByteArrayInputStream(BitmapUtils.Bitmap2Bytes(licensePhoto)));
	    					}
	    				}
	    			}.start();
	    			
	            }
	        }
	    }
		 
		/**
		 * Sends the raw bytes as the POST body to server_url2 plus "car/photo.do". It parses the
		 * first response line as JSON, saves its "result" as the photo URL, and posts UPDATE when
		 * "flag" is "0", otherwise FAILURE. It runs off the main thread, so results reach the UI
		 * only through mHandel.
		 */
		public void UploadFile(InputStream filestream) {
			try {
		            String actionUrl = getString(R.string.server_url2) + "car/photo.do";    
		            URL url = new URL(actionUrl);    
		            HttpURLConnection conn = (HttpURLConnection) url.openConnection();    
		            conn.setDoInput(true);    
		            conn.setDoOutput(true);
		            conn.setUseCaches(false);    
		            conn.setRequestMethod("POST");
		             // Only the connect timeout is set, at 10000 ms. No read timeout is set here.
		             conn.setConnectTimeout(10000);//连接超时单位毫秒 
		             conn.setRequestProperty("Connection", "Keep-Alive");
		             conn.setRequestProperty("Charset", "UTF-8");    
		            conn.setRequestProperty("Content-Type", "text/html");    
		            conn.connect();
		            OutputStream out = conn.getOutputStream(); 
		            DataOutputStream outStream = new DataOutputStream(out);    
		            byte buffer[] = new byte[1024];   
		            int len;
		            // Copies at most 1024 bytes per read. For example, a 2500-byte image is
		            // written as 1024, 1024 and 452 bytes.
		            while((len = filestream.read(buffer,0,1024))!=-1){
		            	outStream.write(buffer, 0,len);    
		            }
		            outStream.flush();    
		            outStream.close();    
		              // Any status other than 200 cancels the dialog and posts FAILURE without
		              // reading the body.
		              if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
		            	
		            	  if(dialog != null)
		            		  dialog.cancel();
		            	  InputStream  inStrm = conn.getInputStream();
		            	  BufferedReader reader = new BufferedReader(new InputStreamReader(inStrm,"UTF-8"));   
		            	  // Only the first line is parsed. A JSON body spread over several lines
		            	  // fails to parse, lands in the catch block and posts FAILURE.
		            	  String temp = reader.readLine();
		            	  if(temp != null){
		            		  JSONObject imageJson = new JSONObject(temp);
		            		  // The URL is stored before the flag is checked, so a response with a
		            		  // non-"0" flag still replaces the stored URL with its "result"
		            		  // value.
		            		  if(uploadimageType == 0)
		            			  car_image_url = imageJson.getString("result");
		            		  else
		            			  license_image_url = imageJson.getString("result");
		            		  if(imageJson.getString("flag").equals("0")){
				            	  mHandel.sendEmptyMessage(UPDATE);
		            		  }else{
		            			  mHandel.sendEmptyMessage(FAILURE);
		            		  }
		            	  }else
		            		  mHandel.sendEmptyMessage(FAILURE); 
		            	  inStrm.close();
		            	  
		              }else{
		            	  if(dialog != null)
		            		  dialog.cancel();
		            	  mHandel.sendEmptyMessage(FAILURE);
		              }
		       } catch (Exception e)    {    
		              e.printStackTrace();  
		              if(dialog != null)
	            		  dialog.cancel();
		              mHandel.sendEmptyMessage(FAILURE);
		         }    
		}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.sell_car_btn:
			SetDetailType(sell_car_scroll,sell_car_btn);
			break;
		case R.id.sell_dev_btn:
			SetDetailType(sell_dev_scroll,sell_dev_btn);
			break;
		case R.id.sell_car_iv: //车辆
			// The photo slot is set before the menu opens, because every later step of the photo
			// chain reads it.
			uploadimageType = 0;
			popMenu.popPhotoMenu(SellCartActivity.this, sell_car_iv, 1);
			break;
		// The preview activity gets "type" as "0" for the car photo and "1" for the license photo.
		case R.id.sell_car_look_iv:
			Intent intent = new Intent(SellCartActivity.this,ImagePreviewActivity.class);
			intent.putExtra("type", "0");
			startActivity(intent);
			break;
		
		case R.id.sell_license_iv: //证件
			uploadimageType = 1;
			popMenu.popPhotoMenu(SellCartActivity.this, sell_car_iv, 1);
			break;
		case R.id.sell_license_look_iv:
			Intent licenseIntent = new Intent(SellCartActivity.this,ImagePreviewActivity.class);
			licenseIntent.putExtra("type", "1");
			startActivity(licenseIntent);
			break;
		// The stock list shares IMAGE_REQUEST_CODE. Its result is recognized by the stockStr extra
		// rather than by the code.
		case R.id.sell_stock_btn:
			Intent stockIntent = new Intent(SellCartActivity.this,SendSelectStockActivity.class);
			startActivityForResult(stockIntent, IMAGE_REQUEST_CODE);
			if(getParent() != null)
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			else
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		// selectType must be set before SelectType, because onActivityResult uses it to decide
		// which field the returned id fills.
		case R.id.sell_brand_linear:
			selectType = 2;
			SelectType();
			break;
		case R.id.sell_model_linear:
			selectType = 1;
			SelectType();
			break;
		case R.id.sell_color_linear:
			selectType = 0;
			SelectType();
			break;
		case R.id.sell_config_linear:
			selectType = 3;
			SelectType();
			break;
		// Each scan button records its own target field through toCamera, so the scan lands in the
		// field next to the button that was tapped.
		case R.id.cartNum_code_btn:
			toCamera(sell_cartNum_et);
			break;
		case R.id.djNum_code_btn:
			toCamera(sell_djNum_et);
			break;
		case R.id.cjNum_code_btn:
			toCamera(sell_cjNum_et);
			break;
		case R.id.dcNum_code_btn:
			toCamera(sell_dcNum_et);
			break;
		case R.id.kzqNum_code_btn:
			toCamera(sell_kzqNum_et);
			break;
		case R.id.cdqNum_code_btn:
			toCamera(sell_cdqNum_et);
			break;
		case R.id.other1_code_btn:
			toCamera(sell_other1Num_et);
			break;
		case R.id.other2_code_btn:
			toCamera(sell_other2Num_et);
			break;
		case R.id.car_devNum_code_btn:
			toCamera(sell_carDev_imei_et);
			break;
		case R.id.devNum_code_btn:
			toCamera(sell_dev_imei_et);
			break;
		// The device sale checks, in order, that the mobile is valid, that the IMEI is exactly 15
		// characters and that the SIM passes the same mobile check. It stops at the first failure.
		case R.id.sell_dev_submit_btn:
			if(!Tools.isMobile(sell_dev_mobile_et.getText().toString())){//手机号
				Tools.showToast(SellCartActivity.this, re.getString(R.string.share_mobile_ts));
				return;
			}
			if(sell_dev_imei_et.getText().toString().length()!=15){//车载设备号
				Tools.showToast(SellCartActivity.this, re.getString(R.string.goods_card_number_title));
				return;
			}
			if(!Tools.isMobile(sell_dev_sim_et.getText().toString())){//车载设备SIM卡号
				Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_sim_ts));
				return;
			}
			SellDev();
			break;
		}
		
	}
	/**
	 * Does nothing if the tapped tab is already current. Otherwise it shows the tapped panel,
	 * hides the previous one, swaps the two tab color schemes and records the new pair.
	 */
	public void SetDetailType(ScrollView clickScroll,Button clickBtn){
		if(upBtn != clickBtn){
			clickScroll.setVisibility(View.VISIBLE);
			upScroll.setVisibility(View.GONE);
			
			clickBtn.setTextColor(re.getColor(R.color.cart_detail_title_gl_color));
			clickBtn.setBackgroundResource(R.drawable.detail_top_bg_gl);
			
			upBtn.setTextColor(re.getColor(R.color.cart_detail_title_color));
			upBtn.setBackgroundResource(R.drawable.detail_top_bg);
			
			upScroll = clickScroll;
			upBtn = clickBtn;	
		}
	}
	/**
	 * Records the target field first, then opens CaptureActivity with request code 0. The scan
	 * returns as a "result" extra that onActivityResult writes into that field.
	 */
	public void toCamera(EditText editText){
		resultEt = editText;
		Intent openCameraIntent = new Intent(SellCartActivity.this,CaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
		if(getParent() != null)
			getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		else
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	/**
	 * Text that is empty after trimming fails: the field gets focus, the soft keyboard is
	 * requested and a prefixed toast is shown. For example, "   " counts as empty and returns
	 * false.
	 */
	public boolean VerificationInputData(EditText inputEt,int strId){
		boolean isBo = false;
		if(inputEt.getText().toString().trim().length() == 0){
			inputEt.requestFocus();	
			InputMethodManager inputManager = (InputMethodManager) inputEt.getContext().getSystemService(
			Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(inputEt, InputMethodManager.SHOW_IMPLICIT);
			Tools.showToast(SellCartActivity.this, re.getString(R.string.guarantee_please_title)+re.getString(strId));
		}else{
			isBo =  true;
		}
		return  isBo;
	}
	/**
	 * Builds the sale JSON from the form and posts it to "car/sale.do" through Tools.getURL2. When
	 * Tools.isNetwork returns false, nothing is sent. A JSONException during building is only
	 * printed, and the request still goes out.
	 */
	public void SellCar(){
		if(Tools.isNetwork(SellCartActivity.this)){
			dialog = Tools.cereateProgressDialog(SellCartActivity.this, re.getString(R.string.goods_card_save_title), 1);
			dialog.show();
			JSONObject sellCarJson = new JSONObject();
			try {
				sellCarJson.put("userId", RalrabexApplication.gAppContext.userId);
				sellCarJson.put("customMobile", sell_mobile_et.getText().toString());
				sellCarJson.put("customName", sell_name_et.getText().toString());
				sellCarJson.put("customAddress", sell_address_et.getText().toString());
				
				sellCarJson.put("brand", sell_brand_tv.getText().toString());
				sellCarJson.put("carType", sell_model_tv.getText().toString());
				sellCarJson.put("carColor", sell_color_tv.getText().toString());
				
				sellCarJson.put("brandId", brandId);
				sellCarJson.put("typeId", modelId);
				sellCarJson.put("colorId", colorId);
				sellCarJson.put("configId", configId);
				
				sellCarJson.put("shortDesc", sell_remarks_et.getText().toString());
				sellCarJson.put("carNum", sell_cartNum_et.getText().toString());
				sellCarJson.put("partA", sell_djNum_et.getText().toString());
				sellCarJson.put("partB", sell_cjNum_et.getText().toString());
				sellCarJson.put("partC", sell_dcNum_et.getText().toString());
				sellCarJson.put("partD", sell_kzqNum_et.getText().toString());
				sellCarJson.put("partE", sell_cdqNum_et.getText().toString());
				sellCarJson.put("partF", sell_other1Num_et.getText().toString());
				sellCarJson.put("partG", sell_other2Num_et.getText().toString());
				
				// Each image field is an empty string unless its upload returned a URL.
				sellCarJson.put("drivingLicense", license_image_url);
				sellCarJson.put("selfPic", car_image_url);
				
				// With the GPS box unticked, the imei and devSim keys are left out entirely rather
				// than sent empty.
				if(sellIsDevCb.isChecked()){
					sellCarJson.put("imei", sell_carDev_imei_et.getText().toString());
					sellCarJson.put("devSim", sell_carDev_sim_et.getText().toString());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(sellCarJson,"car/sale.do"), new ResponseResultHandler<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null)
						dialog.cancel();
					try {
						JSONObject invoiceJson = new JSONObject(t);  
						String resultCord = invoiceJson.getString("flag");
						// Flag "0" shows success, refreshes GoodsCarListActivity if it exists and
						// clears the form. Flags "1" to "4" each show their own toast, and any
						// other value shows the generic failure. A reply without "flag" throws, so
						// the dialog closes with no toast.
						if(resultCord.equals("0")){
							Tools.showToast(SellCartActivity.this, re.getString(R.string.goods_card_save_success_title));
							if(GoodsCarListActivity.instance != null )
								GoodsCarListActivity.instance.RefreshCarData(false);
							ClearCarInfo();
						}else if(resultCord.equals("1")){
							Tools.showToast(SellCartActivity.this, re.getString(R.string.send_request_not_card_ts));
						}else if(resultCord.equals("2")){
							Tools.showToast(SellCartActivity.this, re.getString(R.string.stock_sendOrder_failure));
						}else if(resultCord.equals("3")){	
							Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_repeat_title));
						}else if(resultCord.equals("4")){
							Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_not_title));
						}else{
							Tools.showToast(SellCartActivity.this, re.getString(R.string.goods_card_save_failure_title));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null)
						dialog.cancel();
					Tools.showToast(SellCartActivity.this, re.getString(R.string.goods_card_save_failure_title));
				}
			});
		}
	}
	/**
	 * Sends the device sale to "dev/sale.do" under actId, following the same dialog, network check
	 * and callback pattern as SellCar.
	 */
	public void SellDev(){
		if(Tools.isNetwork(SellCartActivity.this)){
			dialog = Tools.cereateProgressDialog(SellCartActivity.this, re.getString(R.string.sell_dev_save_title), 1);
			dialog.show();
			JSONObject sellDevJson = new JSONObject();
			try {
				sellDevJson.put("actId", RalrabexApplication.gAppContext.userId);
				sellDevJson.put("imei", sell_dev_imei_et.getText().toString());
				sellDevJson.put("sim", sell_dev_sim_et.getText().toString());
				sellDevJson.put("userMobile", sell_dev_mobile_et.getText().toString());
				sellDevJson.put("userName", sell_dev_name_et.getText().toString());
				sellDevJson.put("userAddress", sell_dev_address_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(sellDevJson,"dev/sale.do"), new ResponseResultHandler<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if(dialog != null)
							dialog.cancel();
						try {
							JSONObject invoiceJson = new JSONObject(t);  
							String resultCord = invoiceJson.getString("flag");
							// The flag meanings differ from the car sale: here "1" and "2" map to
							// the toasts that "4" and "3" show there. Success refreshes
							// GoodsListActivity and clears only the device form.
							if(resultCord.equals("0")){
								Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_save_success_title));
								if(GoodsListActivity.instance != null )
									GoodsListActivity.instance.RefreshGoodsData(false);
								ClearDevInfo();
							}else if(resultCord.equals("1")){
								Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_not_title));
							}else if(resultCord.equals("2")){	
								Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_repeat_title));
							}else{
								Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_save_failure_title));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if(dialog != null)
							dialog.cancel();
						Tools.showToast(SellCartActivity.this, re.getString(R.string.sell_dev_save_failure_title));
					}
				});
			}
	}
	public void setEditTextDrawable(EditText et,int drawableId){
		// setCompoundDrawables uses the drawable's bounds, so they must be set first or the icon
		// is drawn with zero size.
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());        
		et.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * Clears only the device panel's text fields. The car form and the photos are left as they
	 * are.
	 */
	public void ClearDevInfo(){
		sell_dev_mobile_et.setText("");
		sell_dev_name_et.setText("");
		sell_dev_address_et.setText("");
		sell_dev_imei_et.setText("");
		sell_dev_sim_et.setText("");
	}
	/**
	 * Resets the car form to its start state. All ids go back to "-1" so the submit demands new
	 * picks, and the URLs, photos and preview buttons are cleared so a finished sale's images are
	 * not reused.
	 */
	public void ClearCarInfo(){
		brandId = "-1";
		modelId = "-1";
		colorId = "-1"; 
		configId = "-1";
		car_image_url = "";
		license_image_url = "";
		
		sell_mobile_et.setText("");
		sell_name_et.setText("");
		sell_address_et.setText("");
		sell_remarks_et.setText("");
		sell_cartNum_et.setText("");
		sell_djNum_et.setText("");
		sell_cjNum_et.setText("");
		sell_dcNum_et.setText("");
		sell_kzqNum_et.setText("");
		sell_cdqNum_et.setText("");
		sell_other1Num_et.setText("");
		sell_other2Num_et.setText("");
		sell_carDev_imei_et.setText("");
		sell_carDev_sim_et.setText("");
		
		// Enabling the fields directly is needed when the box is already ticked. In that case
		// setChecked(true) fires no change event, so the listener would not re-enable anything.
		sell_carDev_imei_et.setEnabled(true);
		sell_carDev_sim_et.setEnabled(true);
		car_devNum_code_btn.setEnabled(true);
		sellIsDevCb.setChecked(true);
		
		sell_brand_tv.setText(re.getString(R.string.type_select_brand_title));
		sell_model_tv.setText(re.getString(R.string.type_select_model_title));
		sell_color_tv.setText(re.getString(R.string.type_select_color_title));
		sell_config_tv.setText(re.getString(R.string.type_select_config_title));
		
		// Each photo slot gets its placeholder image back, and the preview buttons are hidden
		// until a new upload succeeds.
		sell_car_iv.setImageResource(R.drawable.sell_add_image);
		sell_license_iv.setImageResource(R.drawable.sell_add_image);
		
		sell_car_look_iv.setVisibility(View.GONE);
		sell_license_look_iv.setVisibility(View.GONE);
		carPhoto = null;
		licensePhoto = null;
		// Restores the edit icons for the same reason the fields are enabled above: the checkbox
		// listener only runs when the checked state actually changes.
		setEditTextDrawable(sell_carDev_imei_et, R.drawable.bianji_icon);
		setEditTextDrawable(sell_carDev_sim_et, R.drawable.bianji_icon);
	}
	@Override
	public void onResume(){
		super.onResume();
		if(MainActivity.instance.isRefresh[3]){
			ClearCarInfo();
			ClearDevInfo();
			SetDetailType(sell_car_scroll, sell_car_btn);
			MainActivity.instance.isRefresh[3] = false;
		}
	}
	
}
