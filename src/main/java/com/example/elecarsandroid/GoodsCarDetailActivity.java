/*
 * Loads and shows the details of one vehicle, picked by the car id and device id passed in the
 * launching Intent. onCreate binds every view, registers click handlers and calls
 * RequestGoodsCartDetail. That method posts a JSON request, and on a response whose flag is "0" it
 * keeps the parsed response in detailJson, fills the screen through SetCarInfo and sets isSuccess.
 * Until isSuccess is true, taps on the photos or component rows send the request again instead of
 * navigating. After that, the same taps open an image preview or ComponentDetailActivity using
 * values kept from the response. The back button and the hardware back key both close the screen
 * through ExitActivity.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *商品车详情
 */

@SuppressLint("SimpleDateFormat") 
public class GoodsCarDetailActivity extends Activity implements View.OnClickListener{
	
	// 全局的activity实例
	public static GoodsCarDetailActivity instance = null;
	// 资源
	private Resources re = null;
	// 格式化时间
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	// UI
	private Button detail_back_btn = null;// 返回
	private TextView detail_carMobile_tv = null;// 电话
	private TextView detail_carNum_tv = null;// 车牌号
	private TextView detail_carType_tv = null;// 汽车品牌
	private TextView detail_carColor_tv = null;// 汽车颜色
	private TextView detail_carModel_tv = null;// 汽车类型
	private TextView detail_sellTime_tv = null;// 销售日期
	private TextView detail_carName_tv = null;// 车主姓名
	private TextView detail_carDddress_tv = null;// 车主地址
	private TextView detail_config_tv = null;// 配置描述
	// 车辆照片
	private AsyncImageView goods_car_iv = null, goods_license_iv = null;
	// 车牌号和过期日期
	private TextView car_num_tv = null, car_date_tv = null;
	// 零部件编号和日期
	private TextView partA_num_tv = null, partA_date_tv = null, partB_num_tv = null, partB_date_tv = null, 
			partC_num_tv = null, partC_date_tv = null, partD_num_tv = null, partD_date_tv = null,
			partE_num_tv = null, partE_date_tv = null, partF_num_tv = null, partF_date_tv = null,
			partG_num_tv = null, partG_date_tv = null;
	// 车的零部件
	private LinearLayout detail_carNum_linear = null, detail_dj_linear = null, detail_cj_linear = null, detail_dc_linear = null, detail_kzq_linear = null,
			detail_cdq_linear = null, detail_other1_linear = null, detail_other2_linear = null;
	private View detail_carNum_line = null, detail_dc_line = null, detail_kzq_line = null,
			detail_cdq_line = null, detail_other1_line = null;
	// 加载条
	private CustomProgressDialog dialog = null;
	// 车ID，设备ID
	private String carId = "";
	private String ccDevId = "";
	/**
	 * Holds the whole parsed response, including its "car" object, which ToComponentDetail reads
	 * again later to find part ids.
	 */
	private JSONObject detailJson = null;// 车辆详情
	/**
	 * Gates every navigation from this screen: while false, photo and component taps retry the
	 * request instead.
	 */
	private boolean isSuccess = false;// 判断是否请求到数据
	/**
	 * Photo URLs from the last successful load, kept so onClick can hand them to the preview
	 * screen as "remotepath"; they are null before that.
	 */
	private String car_url = null, license_url = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*设置窗口无标题*/
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The no-title feature is requested above this call because Android rejects
		// requestWindowFeature once content has been set.
		setContentView(R.layout.goods_car_detail);
		re = this.getResources();
		
		// Both ids are used only to build the request body in RequestGoodsCartDetail.
		carId = getIntent().getStringExtra("carId");
		ccDevId = getIntent().getStringExtra("ccDevId");
		
		detail_carNum_linear = (LinearLayout)findViewById(R.id.detail_carNum_linear);
		detail_dj_linear = (LinearLayout)findViewById(R.id.detail_dj_linear);
		detail_cj_linear = (LinearLayout)findViewById(R.id.detail_cj_linear);
		detail_dc_linear = (LinearLayout)findViewById(R.id.detail_dc_linear);
		detail_kzq_linear = (LinearLayout)findViewById(R.id.detail_kzq_linear);
		detail_cdq_linear = (LinearLayout)findViewById(R.id.detail_cdq_linear);
		detail_other1_linear = (LinearLayout)findViewById(R.id.detail_other1_linear);
		detail_other2_linear = (LinearLayout)findViewById(R.id.detail_other2_linear);
		
		// The plate/expiry row detail_carNum_linear gets no listener; only these seven part rows
		// open a component screen.
		detail_dj_linear.setOnClickListener(this);
		detail_cj_linear.setOnClickListener(this);
		detail_dc_linear.setOnClickListener(this);
		detail_kzq_linear.setOnClickListener(this);
		detail_cdq_linear.setOnClickListener(this);
		detail_other1_linear.setOnClickListener(this);
		detail_other2_linear.setOnClickListener(this);
		
		detail_carNum_line = findViewById(R.id.detail_carNum_line);
		detail_dc_line = findViewById(R.id.detail_dc_line);
		detail_kzq_line = findViewById(R.id.detail_kzq_line);
		detail_cdq_line = findViewById(R.id.detail_cdq_line);
		detail_other1_line = findViewById(R.id.detail_other1_line);
		
		detail_back_btn = (Button)this.findViewById(R.id.detail_back_btn);
		detail_carMobile_tv = (TextView)this.findViewById(R.id.detail_carMobile_tv);
		detail_carNum_tv = (TextView)this.findViewById(R.id.detail_carNum_tv);
		detail_carType_tv = (TextView)this.findViewById(R.id.detail_carType_tv);
		detail_carColor_tv = (TextView)this.findViewById(R.id.detail_carColor_tv);
		detail_carModel_tv = (TextView)this.findViewById(R.id.detail_carModel_tv);
		detail_sellTime_tv = (TextView)this.findViewById(R.id.detail_sellTime_tv);
		detail_carName_tv = (TextView)this.findViewById(R.id.detail_carName_tv);
		detail_carDddress_tv = (TextView)this.findViewById(R.id.detail_carDddress_tv);
		detail_config_tv = (TextView)this.findViewById(R.id.detail_config_tv);
		goods_car_iv = (AsyncImageView)this.findViewById(R.id.goods_car_iv);
		goods_license_iv = (AsyncImageView)this.findViewById(R.id.goods_license_iv);
		
		// Placeholder images stay until SetCarInfo supplies real URLs.
		goods_car_iv.setImageResource(R.drawable.empty_photo);
		goods_license_iv.setImageResource(R.drawable.empty_photo);
		
		car_num_tv = (TextView)this.findViewById(R.id.car_num_tv);
		car_date_tv = (TextView)this.findViewById(R.id.car_date_tv);
		partA_num_tv = (TextView)this.findViewById(R.id.partA_num_tv);
		partA_date_tv = (TextView)this.findViewById(R.id.partA_date_tv);
		partB_num_tv = (TextView)this.findViewById(R.id.partB_num_tv);
		partB_date_tv = (TextView)this.findViewById(R.id.partB_date_tv);
		partC_num_tv = (TextView)this.findViewById(R.id.partC_num_tv);
		partC_date_tv = (TextView)this.findViewById(R.id.partC_date_tv);
		partD_num_tv = (TextView)this.findViewById(R.id.partD_num_tv);
		partD_date_tv = (TextView)this.findViewById(R.id.partD_date_tv);
		partE_num_tv = (TextView)this.findViewById(R.id.partE_num_tv);
		partE_date_tv = (TextView)this.findViewById(R.id.partE_date_tv);
		partF_num_tv = (TextView)this.findViewById(R.id.partF_num_tv);
		partF_date_tv = (TextView)this.findViewById(R.id.partF_date_tv);
		partG_num_tv = (TextView)this.findViewById(R.id.partG_num_tv);
		partG_date_tv = (TextView)this.findViewById(R.id.partG_date_tv);
		
		detail_back_btn.setOnClickListener(this);
		// Tapping the phone number dials whatever text the view currently holds, which is the
		// layout's text until data arrives.
		detail_carMobile_tv.setOnClickListener(this);
		goods_car_iv.setOnClickListener(this);
		goods_license_iv.setOnClickListener(this);
		
		RequestGoodsCartDetail();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.detail_back_btn:
			ExitActivity();
			break;
		case R.id.detail_carMobile_tv:
			Tools.dial(GoodsCarDetailActivity.this, detail_carMobile_tv.getText().toString());
			break;
		case R.id.goods_car_iv:
			// Before a successful load car_url is null, so the tap retries the request rather than
			// opening an empty preview.
			if(isSuccess){
				Intent carIntent = new Intent(GoodsCarDetailActivity.this, ImagePreviewActivity.class);
				carIntent.putExtra("type", "2");
				carIntent.putExtra("remotepath", car_url);
				startActivity(carIntent);
			}else{
				RequestGoodsCartDetail();
			}
			break;
		case R.id.goods_license_iv:
			if(isSuccess){
				Intent licenseIntent = new Intent(GoodsCarDetailActivity.this, ImagePreviewActivity.class);
				licenseIntent.putExtra("type", "2");
				licenseIntent.putExtra("remotepath", license_url);
				startActivity(licenseIntent);
			}else{
				RequestGoodsCartDetail();
			}
			break;
		case R.id.detail_dj_linear:
			// Each row maps to one key of the "car" object: dj to partA, cj to partB, dc to partC,
			// kzq to partD, cdq to partE, other1 to partF, other2 to partG.
			ToComponentDetail("partA");
			break;
		case R.id.detail_cj_linear:
			ToComponentDetail("partB");
			break;
		case R.id.detail_dc_linear:
			ToComponentDetail("partC");
			break;
		case R.id.detail_kzq_linear:
			ToComponentDetail("partD");
			break;
		case R.id.detail_cdq_linear:
			ToComponentDetail("partE");
			break;
		case R.id.detail_other1_linear:
			ToComponentDetail("partF");
			break;
		case R.id.detail_other2_linear:
			ToComponentDetail("partG");
			break;
			
		}
	}
	
	
	/*根据组件ID去详情*/
	public void ToComponentDetail(String keyStr){
		// The part id is read from the stored response rather than from the screen. For example,
		// tapping detail_cj_linear passes "partB", and the car object's partB value becomes the
		// "partId" extra. If that key is missing, the JSONException is printed and no screen
		// opens.
		if(isSuccess){
			try {
				Intent detailIntent = new Intent(GoodsCarDetailActivity.this, ComponentDetailActivity.class);
				detailIntent.putExtra("partId", detailJson.getJSONObject("car").getString(keyStr));			
				startActivity(detailIntent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			RequestGoodsCartDetail();
		}
	}
	
	/*根据车id和设备id获取车详情*/
	public void RequestGoodsCartDetail(){
		// With no network nothing happens at all: no dialog, no toast, and isSuccess keeps its
		// value.
		if(Tools.isNetwork(GoodsCarDetailActivity.this)){
			// Each call creates a new dialog and overwrites the field, so the callbacks below
			// cancel the one shown for this request.
			dialog = Tools.cereateProgressDialog(GoodsCarDetailActivity.this, 
					re.getString(R.string.cart_detail_request_title), 1);
			dialog.show();
			
			JSONObject detailRequestJson = new JSONObject();
			try {
				// If the put fails, the request is still sent with whatever fields were added.
				detailRequestJson.put("carId", carId);
				detailRequestJson.put("ccDevId", ccDevId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(detailRequestJson,"devManage_newDetail.do"), new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The dialog is cancelled first in both callbacks, so it closes whatever the
					// response holds.
					if(dialog != null){
						dialog.cancel();
						}				
					try {
						// detailJson is assigned before the flag is checked, so a non-"0" response
						// is still stored; isSuccess stays false, so no code reads it.
						detailJson = new JSONObject(t);
						if(detailJson.getString("flag").equals("0")){
							SetCarInfo(detailJson.getJSONObject("car"));
							// SetCarInfo catches its own JSONException, so this line still runs
							// when some later field is absent and only part of the screen was
							// filled.
							isSuccess = true;
						}else{
							Tools.showToast(GoodsCarDetailActivity.this, re.getString(R.string.request_error_title));
						}						
					} catch (JSONException e) {
						// A body that is not JSON, or that has no "flag", only prints the error:
						// no toast is shown and isSuccess is unchanged.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						dialog.cancel();
						}	
					Tools.showToast(GoodsCarDetailActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	
	/**
	 * Fills the screen from the "car" object in a fixed order. The first missing key throws, and
	 * every view after it, including photos and part rows, keeps its previous content. Dates
	 * arrive as strings of epoch milliseconds and are shown as yyyy-MM-dd. For example, "86400000"
	 * parses to a Date one day after the epoch, which prints as 1970-01-02 in a UTC time zone.
	 */
	public void SetCarInfo(JSONObject carJson){
		try {
			detail_carMobile_tv.setText(carJson.getString("userMobile"));
			detail_carName_tv.setText(carJson.getString("userName"));
			detail_carDddress_tv.setText(carJson.getString("userAddress"));
			detail_carNum_tv.setText(carJson.getString("carNum"));
			detail_carType_tv.setText(carJson.getString("brand"));
			detail_carColor_tv.setText(carJson.getString("carColor"));
			detail_carModel_tv.setText(carJson.getString("carModel"));
			detail_sellTime_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("addTime")))));
			
			/*重置图片资源*/
			goods_car_iv.picId = R.drawable.empty_photo;
			goods_license_iv.picId = R.drawable.empty_photo;			
			// The URLs are stored before being given to the image views, so the preview taps use
			// the same values that are displayed.
			car_url = carJson.getString("selfPic");
			license_url  = carJson.getString("drivingLicense");
			goods_car_iv.setUrl(car_url);
			goods_license_iv.setUrl(license_url);
			
			// Parts A and B are always shown without an emptiness check. Each part's date key is
			// its own key with the letter doubled, as in partA and partAA.
			partA_num_tv.setText(carJson.getString("partA"));
			partA_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("partAA")))));
			partB_num_tv.setText(carJson.getString("partB"));
			partB_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("partBB")))));
			detail_config_tv.setText(carJson.getString("configDesc"));
			
			// The optional rows follow one rule: an empty number hides the row and its separator
			// with GONE so they take no space. Here carType fills car_num_tv and limitTime
			// supplies the expiry date. No code sets these rows back to visible, so a later reload
			// that does carry the value leaves them hidden.
			if(carJson.getString("carType").length() >0 ){
				car_num_tv.setText(carJson.getString("carType"));
				car_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("limitTime")))));
			}else{
				detail_carNum_linear.setVisibility(View.GONE);
				detail_carNum_line.setVisibility(View.GONE);
			}
			
			if(carJson.getString("partC").length() >0 ){
				partC_num_tv.setText(carJson.getString("partC"));
				partC_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("partCC")))));
			}else{
				detail_dc_linear.setVisibility(View.GONE);
				detail_dc_line.setVisibility(View.GONE);
			}
			
			if(carJson.getString("partD").length() >0 ){
				partD_num_tv.setText(carJson.getString("partD"));
				partD_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("partDD")))));
			}else{
				detail_kzq_linear.setVisibility(View.GONE);// 设置不占用空间
				detail_kzq_line.setVisibility(View.GONE);// 设置不占用空间
			}
			
			if(carJson.getString("partE").length() >0 ){
				partE_num_tv.setText(carJson.getString("partE"));
				partE_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("partEE")))));
			}else{
				detail_cdq_linear.setVisibility(View.GONE);// 设置不占用空间
				detail_cdq_line.setVisibility(View.GONE);// 设置不占用空间
			}
			
			if(carJson.getString("partF").length() >0 ){
				partF_num_tv.setText(carJson.getString("partF"));
				partF_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("partFF")))));
			}else{
				detail_other1_linear.setVisibility(View.GONE);// 设置不占用空间
				detail_other1_line.setVisibility(View.GONE);// 设置不占用空间
			}
			
			if(carJson.getString("partG").length() >0 ){
				partG_num_tv.setText(carJson.getString("partG"));
				partG_date_tv.setText(sdf.format(new Date(Long.parseLong(carJson.getString("partGG")))));
			}else{
				// partG's row is hidden alone because no separator field exists for it.
				detail_other2_linear.setVisibility(View.GONE);// 设置不占用空间
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/*关闭当前Activity*/
	public void ExitActivity(){
		// The slide-left animation is set right after finish so it replaces the default exit
		// transition.
		GoodsCarDetailActivity.this.finish();
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the on-screen button, and the event still goes
		// on to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){//返回
			ExitActivity();
		}		
		return super.onKeyUp(keyCode, event);
	}

}
