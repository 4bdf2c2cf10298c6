/*
 * Builds and submits an outbound vehicle order: header fields (order number, buyer, send date,
 * remarks, accessories, gxp text) plus one primary goods row held in fields, and any number of
 * extra goods rows inflated into send_goods_linear and tracked in listViews. Brand, model, color,
 * config, stock and buyer choices come back from picker activities through onActivityResult, where
 * selectName, selectType and selectStockIndex say which row and attribute the result belongs to,
 * with -1 meaning the primary row. onCreate restores a saved draft from the local draft_info table
 * and asks the server for the guarantee card count. Saving is only allowed once that request has
 * succeeded and VerificationData passes; SaveSendOrderData then posts the order as JSON to
 * carOrder/add.do. Leaving with input offers to save the form as a draft or to clear the stored
 * draft.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;
import com.ralrabex.time.JudgeDate;
import com.ralrabex.time.ScreenInfo;
import com.ralrabex.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers sdf, which is built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class SendOrderAddActivity extends Activity implements OnClickListener{

	/**
	 * View fields are bound once in onCreate; the primary goods row uses the brand, model, color,
	 * config and count fields, while extra rows keep their values only inside their own inflated
	 * views.
	 */
	private Button send_add_back_btn;   	//返回
	private Button save_add_btn;        	//保存
	private Button send_add_goods_btn;  	//添加
	private Button send_add_time_btn;  		//选择时间
	private Button send_select_stock_btn;   //选择库库存
	private EditText send_add_num_et;   	//订单编号输入框	
	private EditText send_add_remarks_et;	//备注
	private EditText send_add_pj_et;		//配件
	private EditText send_add_gxp_et;		//隔行牌
	private EditText send_add_count_et;	    //数量
	private EditText send_add_goods_remarks_et;	//商品备注
	private TextView send_add_buyers_tv;    //买家
	private TextView send_add_brand_tv;     //品牌
	private TextView send_add_model_tv;     //车型
	private TextView send_add_color_tv;     //颜色
	private TextView send_add_config_tv;    //配置
	private TextView send_guarantee_card_tv; //保证卡
	private LinearLayout send_brand_linear;  //品牌选择
	private LinearLayout send_model_linear;  //车型选择
	private LinearLayout send_color_linear;  //颜色
	private LinearLayout send_config_linear; //配置
	private LinearLayout send_goods_linear;  //添加商品	
	/**
	 * The buyer row opens BusiSelectActivity; the result arrives as a customId extra and sets
	 * customId and send_add_buyers_tv.
	 */
	private LinearLayout send_buyers_linear = null;  //买家选择
	/**
	 * Created again on each popTimeMenu call and read by that dialog's confirm callback, so it
	 * always belongs to the dialog that is currently open.
	 */
	private WheelMain wheelMain;	
	private Resources re = null;
	/**
	 * Day-granularity format shared by the send date button text, VerificationTime and
	 * popTimeMenu, so the button text must stay in yyyy-MM-dd form for all three to agree.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * One progress dialog slot shared by both network requests; each call replaces it, and the
	 * response callbacks cancel whatever dialog the field holds when they run.
	 */
	private CustomProgressDialog dialog = null;
	private LayoutInflater inflater = null;
	/**
	 * Extra goods rows in the same order as they were added to send_goods_linear; a row's position
	 * here is the index passed as selectType or selectStockIndex, so the list and the container
	 * must always be changed together.
	 */
	private List<View> listViews = new ArrayList<View>();
	/**
	 * False keeps the picker in date-only mode, which matches the yyyy-MM-dd format of sdf.
	 */
	private boolean hasTime = false;  //控制时间不显示
	
	public String[] userMobiles = null;
	public String[] userNames = null;
	/**
	 * Empty string means no buyer has been chosen; VerificationData rejects it and ExitActivity
	 * treats a non-empty value as unsaved input.
	 */
	private String customId = "";
	/**
	 * Target row of the pending type selection: -1 is the primary row, any other value is a
	 * listViews index; it only changes when SelectType actually launches the picker.
	 */
	private int selectType = 0;
	/**
	 * Same role as selectType, for the stock picker: -1 fills the primary row, otherwise the
	 * listViews row at this index.
	 */
	private int selectStockIndex = -1; //库存选择编号
	/**
	 * Which attribute the pending type result fills: "color", "model" or "brand"; any other value
	 * is handled as config.
	 */
	private String selectName = "brand";
	/**
	 * The four ids use the string "-1" to mean nothing chosen for the primary row;
	 * VerificationData and ExitActivity test for exactly that value.
	 */
	private String brandId = "-1";  //品牌ID
	private String modelId = "-1";  //车型ID
	private String colorId = "-1";  //颜色ID
	private String configId = "-1"; //配置ID
	/**
	 * Set true only when the guarantee card request returns flag "0"; the save button submits only
	 * while it is true.
	 */
	private boolean isSuccess = false; //是否请求到保证卡
	/**
	 * Assigned the current instance at the end of onCreate.
	 */
	public static SendOrderAddActivity intance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The window feature has to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉系统标题栏
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.send_order_add);
		re = getResources();  //获取资源文件类 
		inflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		send_goods_linear = (LinearLayout)this.findViewById(R.id.send_goods_linear);
		send_buyers_linear = (LinearLayout)this.findViewById(R.id.send_buyers_linear);
		send_brand_linear = (LinearLayout)findViewById(R.id.send_brand_linear);
	    send_model_linear = (LinearLayout)findViewById(R.id.send_model_linear);
	    send_color_linear = (LinearLayout)findViewById(R.id.send_color_linear);
	    send_config_linear = (LinearLayout)findViewById(R.id.send_config_linear);
	    
		send_add_back_btn = (Button)this.findViewById(R.id.send_add_back_btn);
	    save_add_btn = (Button)this.findViewById(R.id.save_add_btn);
		send_add_goods_btn = (Button)this.findViewById(R.id.send_add_goods_btn);
		send_add_time_btn = (Button)this.findViewById(R.id.send_add_time_btn);
		send_select_stock_btn = (Button)this.findViewById(R.id.send_select_stock_btn);
		send_add_num_et=(EditText)this.findViewById(R.id.send_add_num_et);
		send_add_remarks_et = (EditText)this.findViewById(R.id.send_add_remarks_et);
		send_add_pj_et = (EditText)findViewById(R.id.send_add_pj_et);
		send_add_gxp_et = (EditText)findViewById(R.id.send_add_gxp_et);
		send_add_count_et = (EditText)this.findViewById(R.id.send_add_count_et);
		send_add_goods_remarks_et = (EditText)this.findViewById(R.id.send_add_goods_remarks_et);
		send_add_buyers_tv = (TextView)this.findViewById(R.id.send_add_buyers_tv);
		send_add_brand_tv = (TextView)this.findViewById(R.id.send_add_brand_tv);
		send_add_model_tv = (TextView)this.findViewById(R.id.send_add_model_tv);
		send_add_color_tv = (TextView)this.findViewById(R.id.send_add_color_tv);
		send_add_config_tv = (TextView)findViewById(R.id.send_add_config_tv);
		send_guarantee_card_tv = (TextView)findViewById(R.id.send_guarantee_card_tv);
		// Shows a count of 0 until RequestGuaranteeCard replaces it with the server value.
		send_guarantee_card_tv.setText(re.getString(R.string.send_guarantee_card_count_title)+" "+0);
		// Today's date is the default; VerificationTime accepts it, because only dates before
		// today are rejected.
		send_add_time_btn.setText(sdf.format(new Date())); //默认显示当前时间
		
		send_buyers_linear.setOnClickListener(this);
		send_brand_linear.setOnClickListener(this);
		send_model_linear.setOnClickListener(this);
		send_color_linear.setOnClickListener(this);
		send_config_linear.setOnClickListener(this);
		send_add_back_btn.setOnClickListener(this);
		send_add_goods_btn.setOnClickListener(this);
		send_add_time_btn.setOnClickListener(this);
		save_add_btn.setOnClickListener(this);
		send_select_stock_btn.setOnClickListener(this);
		// Runs after every view is bound, since it writes into them; a draft can replace the
		// default date and rebuild extra rows.
		DraftInfo();  //草稿箱信息显示
		// Fetched on every start, because saving stays locked until this request succeeds.
		RequestGuaranteeCard();
		// Assigned last, after the views and draft state are ready.
		intance = this;
	}
	
	/**
	 * Each clickable header view and button is routed to one handler; the row-level buttons of
	 * extra goods rows use their own listeners.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_add_back_btn:    //返回
			ExitActivity();
			break;
		case R.id.save_add_btn:   //提交发往申请单
			// While the card count hasn't loaded, tapping save retries the request instead of
			// submitting; after a success, the next tap validates and submits.
			if(isSuccess){
				if(VerificationData()){
					SaveSendOrderData();
				}
			}else{
				RequestGuaranteeCard();
			}
			break;
		case R.id.send_buyers_linear:       //买家选择  
			// The "0" selectType extra is sent to the buyer picker as a string; its result is
			// recognised by the customId extra, not by the request code.
			Intent selectIntent = new Intent(SendOrderAddActivity.this,BusiSelectActivity.class);
			selectIntent.putExtra("selectType", "0"); 
			startActivityForResult(selectIntent,0);
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			break;
		case R.id.send_add_time_btn:       //选择时间  
			// The chosen date is written straight back onto this same button.
			popTimeMenu(send_add_time_btn);	
			break;
		case R.id.send_brand_linear:       //品牌选择  
			// -1 sends the picked value to the primary row rather than to an entry of listViews.
			SelectType(-1,"brand");
			break;
		case R.id.send_model_linear:       //车型选择  
			SelectType(-1,"model");
			break;
		case R.id.send_color_linear:       //颜色选择  
			SelectType(-1,"color");
			break;
		case R.id.send_config_linear:      //配置选择 
			SelectType(-1,"config");
			break;
		case R.id.send_add_goods_btn:       //添加   
			// Appends a new, empty extra goods row to the form.
			AddGoodsInput();
			break;
		case R.id.send_select_stock_btn:    //选择库存   
			// -1 sends the chosen stock item to the primary row.
			SelectStockData(-1);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * The target index is stored before launching, because onActivityResult uses it to decide
	 * which row receives the stock item; every picker uses request code 0, so the extras decide
	 * how a result is handled.
	 */
	public void SelectStockData(int stockIndex){
		selectStockIndex = stockIndex;
		Intent stockIntent = new Intent(SendOrderAddActivity.this,SendSelectStockActivity.class);
		startActivityForResult(stockIntent,0);
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	
	/**
	 * Without a network nothing happens and selectType and selectName keep their old values;
	 * otherwise the attribute is mapped to the picker's type code, e.g. "color" gives "0", "model"
	 * "1", "brand" "2", and anything else "3".
	 */
	public void SelectType(int type,String name){
		if(Tools.isNetwork(SendOrderAddActivity.this)){
			selectType = type;
			selectName = name;
			Intent selectIntent = new Intent(SendOrderAddActivity.this,TypeSelectActivity.class);
			if(name.equals("color"))
				selectIntent.putExtra("type", "0");
			else if(name.equals("model"))
				selectIntent.putExtra("type", "1"); 
			else if(name.equals("brand"))
				selectIntent.putExtra("type", "2"); 
			else
				selectIntent.putExtra("type", "3"); 
			startActivityForResult(selectIntent,0);
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
		}
	}
	
	/**
	 * Only RESULT_OK results are used, checked in a fixed order: a non-empty stockStr wins, then a
	 * typeId other than "-1", then a customId other than "-1".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			String typeId = data.getStringExtra("typeId");
			String typeName = data.getStringExtra("typeName");
			String stockStr = data.getStringExtra("stockStr");
			// A stock item fills all four names and all four ids of the target row at once, from
			// one JSON object.
			if(stockStr != null && stockStr.length()>0){
				try {
					JSONObject stockJson = new JSONObject(stockStr);
					// -1 writes into the primary row's labels and id fields.
					if(selectStockIndex == -1){
						send_add_brand_tv.setText(stockJson.getString("carBrand"));
						send_add_model_tv.setText(stockJson.getString("carType"));
						send_add_color_tv.setText(stockJson.getString("carColor"));
						send_add_config_tv.setText(stockJson.getString("configName"));
						
						brandId = stockJson.getString("brandId");
						modelId = stockJson.getString("typeId");
						colorId = stockJson.getString("colorId");
						configId = stockJson.getString("configId");
					}else{
						// Extra rows have no id fields of their own, so their ids are kept as text
						// in the row's id TextViews and read back from there when saving.
						View layout = listViews.get(selectStockIndex);
						TextView add_item_brand_tv = (TextView)layout.findViewById(R.id.add_item_brand_tv);
						TextView add_item_brandId_tv = (TextView)layout.findViewById(R.id.add_item_brandId_tv);
						TextView add_item_model_tv = (TextView)layout.findViewById(R.id.add_item_model_tv);
						TextView add_item_modelId_tv = (TextView)layout.findViewById(R.id.add_item_modelId_tv);
						TextView add_item_color_tv = (TextView)layout.findViewById(R.id.add_item_color_tv);
						TextView add_item_colorId_tv = (TextView)layout.findViewById(R.id.add_item_colorId_tv);
						TextView add_item_config_tv = (TextView)layout.findViewById(R.id.add_item_config_tv);
						TextView add_item_configId_tv = (TextView)layout.findViewById(R.id.add_item_configId_tv);
						add_item_brand_tv.setText(stockJson.getString("carBrand"));
						add_item_model_tv.setText(stockJson.getString("carType"));
						add_item_color_tv.setText(stockJson.getString("carColor"));
						add_item_config_tv.setText(stockJson.getString("configName"));
						add_item_brandId_tv.setText(stockJson.getString("brandId"));
						add_item_modelId_tv.setText(stockJson.getString("typeId"));
						add_item_colorId_tv.setText(stockJson.getString("colorId"));
						add_item_configId_tv.setText(stockJson.getString("configId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(typeId != null && !typeId.equals("-1")){
				// Only the attribute named by selectName changes; the row's other three labels and
				// ids stay as they were.
				if(selectType == -1){
					if(selectName.equals("color")){
						colorId = typeId;
						send_add_color_tv.setText(typeName);
					}else if(selectName.equals("model")){
						modelId = typeId;
						send_add_model_tv.setText(typeName);
					}
					else if(selectName.equals("brand")){
						brandId = typeId;
						send_add_brand_tv.setText(typeName);
					}
					else{
						configId = typeId;
						send_add_config_tv.setText(typeName);
					}
				}else{
					// selectType is the index the row had when its selector was tapped; the row is
					// looked up by that index now.
					View layout = listViews.get(selectType);
					TextView add_item_brand_tv = (TextView)layout.findViewById(R.id.add_item_brand_tv);
					TextView add_item_brandId_tv = (TextView)layout.findViewById(R.id.add_item_brandId_tv);
					TextView add_item_model_tv = (TextView)layout.findViewById(R.id.add_item_model_tv);
					TextView add_item_modelId_tv = (TextView)layout.findViewById(R.id.add_item_modelId_tv);
					TextView add_item_color_tv = (TextView)layout.findViewById(R.id.add_item_color_tv);
					TextView add_item_colorId_tv = (TextView)layout.findViewById(R.id.add_item_colorId_tv);
					TextView add_item_config_tv = (TextView)layout.findViewById(R.id.add_item_config_tv);
					TextView add_item_configId_tv = (TextView)layout.findViewById(R.id.add_item_configId_tv);
					if(selectName.equals("color")){
						add_item_colorId_tv.setText(typeId);
						add_item_color_tv.setText(typeName);
					}else if(selectName.equals("model")){
						add_item_modelId_tv.setText(typeId);
						add_item_model_tv.setText(typeName);
					}
					else if(selectName.equals("brand")){
						add_item_brandId_tv.setText(typeId);
						add_item_brand_tv.setText(typeName);
					}
					else{
						add_item_configId_tv.setText(typeId);
						add_item_config_tv.setText(typeName);
					}
				}
			}else if(data.getStringExtra("customId") != null && !data.getStringExtra("customId").equals("-1")){
				customId = data.getStringExtra("customId");
				send_add_buyers_tv.setText(typeName);
			}
		} 
	}
	
	/**
	 * Builds one extra goods row from send_goods_add_view and wires its stock, brand, model,
	 * color, config and delete controls before adding it to the screen.
	 */
	public void AddGoodsInput(){
		 final View layout = inflater.inflate(R.layout.send_goods_add_view, null);
		 Button btn = (Button)layout.findViewById(R.id.delBtn);
		 Button add_item_stock_btn = (Button)layout.findViewById(R.id.add_item_stock_btn);
		 LinearLayout add_item_brand_linear = (LinearLayout)layout.findViewById(R.id.add_item_brand_linear);
		 LinearLayout add_item_model_linear = (LinearLayout)layout.findViewById(R.id.add_item_model_linear);
		 LinearLayout add_item_color_linear = (LinearLayout)layout.findViewById(R.id.add_item_color_linear);
		 LinearLayout add_item_config_linear = (LinearLayout)layout.findViewById(R.id.add_item_config_linear);
		 add_item_brand_linear.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// indexOf runs at click time, so the index stays right even after earlier rows
				// have been deleted.
				SelectType(listViews.indexOf(layout),"brand");
			}
		});
		 add_item_model_linear.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					SelectType(listViews.indexOf(layout),"model");
				}
		});
		 add_item_color_linear.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SelectType(listViews.indexOf(layout),"color");
			}
		});
		 add_item_config_linear.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					SelectType(listViews.indexOf(layout),"config");
				}
		});
		 add_item_stock_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					SelectStockData(listViews.indexOf(layout));
				}
		});
		// Deleting a row added here always asks for confirmation, even when the row is empty.
		btn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SendOrderAddActivity.this);
				builder.setTitle(re.getString(R.string.dialog_title));
				builder.setCancelable(false);
				builder.setMessage(re.getString(R.string.send_del_ts));
				builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// Removing from listViews and from the container together keeps list
						// positions equal to on-screen order.
						listViews.remove(layout);  //删除当前显示的布局
						send_goods_linear.removeView(layout);
					}
				});
				builder.setNegativeButton(re.getString(R.string.dialog_cancel_title),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
					});
				 Dialog noticeDialog = builder.create();
				 noticeDialog.show();
			}
		 });
		 // Added to the container and to listViews in the same order, so the new row's index is
		 // the last position of the list.
		 send_goods_linear.addView(layout);   //动态添加布局文件到LinearLayout容器中
	     listViews.add(layout);
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a toast, may focus the field
	 * and returns false: order number non-empty and at most 20 characters after trimming, buyer
	 * chosen, date not in the past, the four primary ids set, then primary count non-empty and
	 * above zero, then each extra row.
	 */
	public boolean VerificationData(){
		boolean isTrue = true;
		if (send_add_num_et.getText().toString().trim().length() == 0){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.send_add_num_input_ts));
			Tools.SetEditTextFocus(send_add_num_et);
			isTrue = false;
		}else if(send_add_num_et.getText().toString().trim().length()>20){
			Tools.showToast(this, re.getString(R.string.send_add_num2_input_ts));
			Tools.SetEditTextFocus(send_add_num_et);
			isTrue = false;
		}else if(customId.length() == 0){
			Tools.showToast(this, re.getString(R.string.send_add_select_mj_input_ts));
			isTrue = false;
		}else if(!VerificationTime()){
			isTrue  = false;
		}else if(brandId.equals("-1")){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_brand_title));
			isTrue = false;
		}else if(modelId.equals("-1")){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_model_title));
			isTrue = false;
		}else if(colorId.equals("-1")){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_color_title));
			isTrue = false;
		}else if(configId.equals("-1")){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_config_title));
			isTrue = false;
		}else if(!VerificationInputData(send_add_count_et,2)){
			isTrue = false;
		}else if(Integer.parseInt(send_add_count_et.getText().toString())<=0){
			Tools.showToast(this,re.getString(R.string.order_add_count_ts));
			Tools.SetEditTextFocus(send_add_count_et);
			isTrue = false;
		}else{
			// An extra row counts as unselected while its label text still equals the matching
			// prompt string, because extra rows have no "-1" id fields; the loop stops at the
			// first row that fails.
			if(listViews.size()>0){  //必须填写
				for(int i=0;i<listViews.size();i++){
					TextView  add_item_brand_tv = (TextView)listViews.get(i).findViewById(R.id.add_item_brand_tv);
					TextView  add_item_model_tv = (TextView)listViews.get(i).findViewById(R.id.add_item_model_tv);
					TextView  add_item_color_tv = (TextView)listViews.get(i).findViewById(R.id.add_item_color_tv);
					TextView  add_item_config_tv = (TextView)listViews.get(i).findViewById(R.id.add_item_config_tv);
					EditText  add_count_et = (EditText)listViews.get(i).findViewById(R.id.add_count_et);
					if(add_item_brand_tv.getText().toString().equals(re.getString(R.string.type_select_brand_title))){
						Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_brand_title));
						isTrue = false;
						break;
					}else if(add_item_model_tv.getText().toString().equals(re.getString(R.string.type_select_model_title))){
						Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_model_title));
						isTrue = false;
						break;
					}else if(add_item_color_tv.getText().toString().equals(re.getString(R.string.type_select_color_title))){
						Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_color_title));
						isTrue = false;
						break;
					}else if(add_item_config_tv.getText().toString().equals(re.getString(R.string.type_select_config_title))){
						Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_config_title));
						isTrue = false;
						break;
					}else if(!VerificationInputData(add_count_et,2)){
						isTrue = false;
						break;
					}else if(Integer.parseInt(add_count_et.getText().toString())<=0){
						Tools.showToast(this,re.getString(R.string.order_add_count_ts));
						Tools.SetEditTextFocus(add_count_et);
						isTrue = false;
						break;
					}
				}
			}
		}
		return isTrue;	
	}	
	
	
	//验证时间是否正确
	public boolean VerificationTime(){
		// Both dates go through sdf, so today's time of day is dropped and the comparison is in
		// whole days: a date one day before today gives a difference of -86,400,000 ms and fails,
		// today gives 0 and passes.
		boolean isTrue = true;
		try {
			  Date d1 = sdf.parse(send_add_time_btn.getText().toString());
			  Date d2 = sdf.parse(sdf.format(new Date()));
	   		  long between1 = d1.getTime() - d2.getTime();
	   		  if(between1<0){
	   			  isTrue = false;
	   			  Tools.showToast(this, re.getString(R.string.send_add_date_ts));
	   		  }
	   	} catch (ParseException e) {
			e.printStackTrace();
		}
		return isTrue;
	}
	
	//验证界面数据输入是否正确
	public boolean VerificationInputData(EditText inputEt,int type){
		// Only emptiness after trimming is checked; type picks the message: 1 the color prompt, 2
		// the count prompt, any other value send_add_xh_input_ts.
		boolean isTrue = true;
		if (inputEt.getText().toString().trim().length() == 0){
			int strId = R.string.send_add_xh_input_ts;
			if(type==1)
				strId = R.string.send_add_color_input_ts;
			else if(type==2)
				strId = R.string.send_add_count_input_ts;
			Tools.SetEditTextFocus(inputEt);
		    Tools.showToast(this, re.getString(R.string.guarantee_please_title)+re.getString(strId));
		    isTrue = false;
		}
		return isTrue;
	}
	
	/**
	 * Without a network nothing happens and isSuccess keeps its value, so the next save tap tries
	 * again.
	 */
	public void RequestGuaranteeCard(){
		if(Tools.isNetwork(this)){
			// Replaces the shared dialog field; both response callbacks cancel it.
			dialog = Tools.cereateProgressDialog(SendOrderAddActivity.this, re.getString(R.string.send_request_guarantee_card_title), 1);
			dialog.show();
			JSONObject guaranteeCardJson = new JSONObject();
			try {
				// The request carries only the current userId from the application context.
				guaranteeCardJson.put("userId",RalrabexApplication.gAppContext.userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Tools.getURL2 builds the request for the card/rest.do endpoint from the JSON
			// parameters.
			post.post(Tools.getURL2(guaranteeCardJson, "card/rest.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					dialog.cancel();
					try {
						JSONObject resultJson = new JSONObject(t);
						// flag "0" means success: results is shown as the card count and saving is
						// unlocked; any other flag only shows a failure toast.
						if(resultJson.getString("flag").equals("0")){
							send_guarantee_card_tv.setText(re.getString(R.string.send_guarantee_card_count_title)+" "+resultJson.getString("results"));
							isSuccess = true;
						}else{
							Tools.showToast(SendOrderAddActivity.this, re.getString(R.string.send_request_guarantee_card_failure_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A failed request leaves isSuccess as it was.
					dialog.cancel();
					Tools.showToast(SendOrderAddActivity.this, re.getString(R.string.send_request_guarantee_card_failure_title));
				}
			});
		}
	}
	
	/**
	 * Posts the whole form to carOrder/add.do; cars always starts with the primary row taken from
	 * fields, followed by one entry per listViews row in list order.
	 */
	public void SaveSendOrderData() {
		if(Tools.isNetwork(SendOrderAddActivity.this)){
			// Does not check isSuccess itself; onClick calls it only after that flag and
			// VerificationData pass.
			dialog = Tools.cereateProgressDialog(SendOrderAddActivity.this, re.getString(R.string.send_request_title), 1);
			dialog.show();
			JSONObject sendAddJson = new JSONObject();
			JSONArray cars = new JSONArray();
			try {
				// The header keys match the ones SaveDrafts writes and DraftInfo reads back.
				sendAddJson.put("userId", RalrabexApplication.gAppContext.userId);
				//获取订单编号
				sendAddJson.put("order_isn", send_add_num_et.getText().toString().trim());	
				//获取买家编号
				sendAddJson.put("customId", customId);
				//获取买家名字
				sendAddJson.put("customName", send_add_buyers_tv.getText().toString());
				//获送达时间
				sendAddJson.put("sendTime",send_add_time_btn.getText().toString());
				//获备注信息
				sendAddJson.put("shortDesc",send_add_remarks_et.getText().toString());
				//配件信息
				sendAddJson.put("extra",send_add_pj_et.getText().toString());
				//GXP信息
				sendAddJson.put("ca_inf",send_add_gxp_et.getText().toString());
				
				// The primary row is sent as its display names plus the id fields; modelId goes
				// out under the key typeId.
				JSONObject goodsJson = new JSONObject();
					goodsJson.put("carBrand",send_add_brand_tv.getText().toString());
					goodsJson.put("carType",send_add_model_tv.getText().toString());
					goodsJson.put("carColor",send_add_color_tv.getText().toString());
					goodsJson.put("carConfig",send_add_config_tv.getText().toString());
					goodsJson.put("carCount",send_add_count_et.getText().toString().trim());
					goodsJson.put("carDesc", send_add_goods_remarks_et.getText().toString().trim());
					goodsJson.put("brandId", brandId);
					goodsJson.put("typeId", modelId);
					goodsJson.put("colorId", colorId);
					goodsJson.put("configId", configId);
					cars.put(goodsJson);
				if(listViews.size()>0){  //发出订单
					for(int j=0;j<listViews.size();j++){
						TextView  add_item_brand_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_brand_tv);
		  			    TextView  add_item_model_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_model_tv);
		  			    TextView  add_item_color_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_color_tv);
		  			    TextView  add_item_config_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_config_tv);
		  			    // Ids of extra rows come from the text of their id TextViews, filled by
		  			    // the pickers or by a restored draft.
		  			    TextView  add_item_brandId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_brandId_tv);
		  			    TextView  add_item_modelId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_modelId_tv);
		  			    TextView  add_item_colorId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_colorId_tv);
		  			    TextView  add_item_configId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_configId_tv);
		  			    EditText  inputEt3 = (EditText)listViews.get(j).findViewById(R.id.add_count_et);
		  			    EditText  inputEt4 = (EditText)listViews.get(j).findViewById(R.id.add_remarks_et);	
		  			    JSONObject addJson = new JSONObject();
		  			    addJson.put("carBrand", add_item_brand_tv.getText().toString());
		  			    addJson.put("carType", add_item_model_tv.getText().toString());
		  			    addJson.put("carColor", add_item_color_tv.getText().toString());
		  			    addJson.put("carConfig", add_item_config_tv.getText().toString());
		  			    addJson.put("brandId", add_item_brandId_tv.getText().toString());
		  			    addJson.put("typeId", add_item_modelId_tv.getText().toString());
		  			    addJson.put("colorId", add_item_colorId_tv.getText().toString());
		  			    addJson.put("configId", add_item_configId_tv.getText().toString());
				        addJson.put("carCount", inputEt3.getText().toString().trim());
					    addJson.put("carDesc", inputEt4.getText().toString().trim());
					    cars.put(addJson);
					}
				}
				// A JSONException while building the payload stops filling it, but the request
				// below is still sent with whatever was put so far.
				sendAddJson.put("cars", cars);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(sendAddJson, "carOrder/add.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					dialog.cancel();
					try {
						JSONObject json = new JSONObject(t);
						String resultCord = json.getString("flag");
			            if (resultCord.equals("0")) { //请求成功
			            	Tools.showToast(SendOrderAddActivity.this, re.getString(R.string.personal_save_success_title));
			            	// The order list screen, when it has an instance, is told to reload so
			            	// the new order appears there.
			            	if(SendOrderListActivity.intance!=null){
			            	   SendOrderListActivity.intance.RefreshOrderData(false);
			            	}
			            	// Clearing sets the column to an empty string rather than deleting the
			            	// row; DraftInfo treats an empty value as no draft.
			            	String sql = "update draft_info set sendOrderDetail='' where userId='"+RalrabexApplication.gAppContext.userId+"'";
							RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
							// The screen only closes on flag "0"; every other flag keeps the form
							// so the user can correct and resubmit.
							finish();
					        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
						} else if(resultCord.equals("1")) {  //请求失败
							Tools.showToast(SendOrderAddActivity.this, re.getString(R.string.send_request_ts));
						} else if(resultCord.equals("3")){  //无保证卡权限
							Tools.showToast(SendOrderAddActivity.this,re.getString(R.string.send_request_not_card_ts));
						} else if(resultCord.equals("4")){
							Tools.showToast(SendOrderAddActivity.this,re.getString(R.string.stock_sendOrder_failure));
						} else{
							 Tools.showToast(SendOrderAddActivity.this, re.getString(R.string.personal_save_failure_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A transport failure shows the generic save failure toast and keeps the form
					// open.
					dialog.cancel();
					Tools.showToast(SendOrderAddActivity.this,re.getString(R.string.personal_save_failure_title));
				}
			});
		}	
	}
		
	/**
	 * 弹出时间选择菜单
	 */
	@SuppressWarnings("deprecation")
	public void popTimeMenu(final Button timeBtn) {
			// The picker view and its WheelMain are built anew on each call, labelled from string
			// resources and sized to the screen height.
			View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(SendOrderAddActivity.this);
			wheelMain = new WheelMain(timepickerview,hasTime);
			wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
			wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
			wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
			wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
			wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
			wheelMain.screenheight = screenInfo.getHeight();
			String time = timeBtn.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// The wheels start from the button's current date when it parses as yyyy-MM-dd;
			// otherwise the Calendar keeps the current moment.
			if (JudgeDate.isDate(time, "yyyy-MM-dd")){
				try {
					calendar.setTime(sdf.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is 0; the value is passed on unchanged.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			// hasTime chooses between the five-argument date-time set-up and the three-argument
			// date-only one.
			if(hasTime){
				wheelMain.initDateTimePicker(year,month,day,hour,min);//年-月-日 时:分
			}else{
			    wheelMain.initDateTimePicker(year,month,day);//年-月-日
			}
			new AlertDialog.Builder(this).setTitle(re.getString(R.string.playback_choice_time_title)).setView(timepickerview)
			        .setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog,int which) {
						  // The confirmed text is parsed by sdf later in VerificationTime and the
						  // next popTimeMenu, so it has to keep the yyyy-MM-dd form.
						  timeBtn.setText(wheelMain.getTime());
					 }
			}).setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog,int which) {
				 }
			}).show();
	}	
	
	/*草稿箱操作方法*/
	/*保存草稿信息*/
	public void SaveDrafts(){
		// Serialises the whole form in the same JSON shape as SaveSendOrderData, so DraftInfo and
		// AddGoodsEditInput can rebuild the screen from it.
		JSONObject sendAddJson = new JSONObject();
		JSONArray cars = new JSONArray();
		try {
			sendAddJson.put("userId", RalrabexApplication.gAppContext.userId);
			//获取订单编号
			sendAddJson.put("order_isn", send_add_num_et.getText().toString().trim());	
			//获取买家编号
			sendAddJson.put("customId", customId);
			//获取买家名字
			sendAddJson.put("customName", send_add_buyers_tv.getText().toString());
			//获送达时间
			sendAddJson.put("sendTime",send_add_time_btn.getText().toString());
			//获备注信息
			sendAddJson.put("shortDesc",send_add_remarks_et.getText().toString());
			//获配件信息
			sendAddJson.put("extra",send_add_pj_et.getText().toString());
			//GXP信息
			sendAddJson.put("ca_inf",send_add_gxp_et.getText().toString());
			JSONObject goodsJson = new JSONObject();
				goodsJson.put("carBrand",send_add_brand_tv.getText().toString());
				goodsJson.put("carType",send_add_model_tv.getText().toString());	
				goodsJson.put("carColor",send_add_color_tv.getText().toString());
				goodsJson.put("carConfig",send_add_config_tv.getText().toString());
				goodsJson.put("carConfig",send_add_config_tv.getText().toString());
				goodsJson.put("carCount",send_add_count_et.getText().toString().trim());
				goodsJson.put("carDesc", send_add_goods_remarks_et.getText().toString().trim());
				goodsJson.put("brandId", brandId);
				goodsJson.put("typeId", modelId);
				goodsJson.put("colorId", colorId);
				goodsJson.put("configId", configId);
				cars.put(goodsJson);
			// Extra rows follow the primary row in list order; on restore, element 0 becomes the
			// primary row again and each later element a new row.
			if(listViews.size()>0){
				for(int j=0;j<listViews.size();j++){
					TextView  add_item_brand_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_brand_tv);
	  			    TextView  add_item_model_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_model_tv);
	  			    TextView  add_item_color_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_color_tv);
	  			    TextView  add_item_config_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_config_tv);
	  			    TextView  add_item_brandId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_brandId_tv);
	  			    TextView  add_item_modelId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_modelId_tv);
	  			    TextView  add_item_colorId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_colorId_tv);
	  			    TextView  add_item_configId_tv = (TextView)listViews.get(j).findViewById(R.id.add_item_configId_tv);
	  			    EditText  inputEt3 = (EditText)listViews.get(j).findViewById(R.id.add_count_et);
	  			    EditText  inputEt4 = (EditText)listViews.get(j).findViewById(R.id.add_remarks_et);	
	  			    JSONObject addJson = new JSONObject();
	  			    addJson.put("carBrand", add_item_brand_tv.getText().toString());
	  			    addJson.put("carType", add_item_model_tv.getText().toString());
	  			    addJson.put("carColor", add_item_color_tv.getText().toString());
	  			    addJson.put("carConfig", add_item_config_tv.getText().toString());
	  			    addJson.put("brandId", add_item_brandId_tv.getText().toString());
	  			    addJson.put("typeId", add_item_modelId_tv.getText().toString());
	  			    addJson.put("colorId", add_item_colorId_tv.getText().toString());
	  			    addJson.put("configId", add_item_configId_tv.getText().toString());
			        addJson.put("carCount", inputEt3.getText().toString().trim());
				    addJson.put("carDesc", inputEt4.getText().toString().trim());
				    cars.put(addJson);
				}
			}
			sendAddJson.put("cars", cars);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//单引号转义，防止输入内容破坏SQL语句
		String draftJson = sendAddJson.toString().replace("'", "''");
		// The existence check decides between update and insert, which keeps one draft_info row
		// per userId; a new row gets an empty orderDetail.
		String sql = "select sendOrderDetail from draft_info where userId='"+RalrabexApplication.gAppContext.userId+"'";
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
		if(cursor!=null && cursor.getCount()>0){
		  sql = "update draft_info set sendOrderDetail='"+draftJson+"' where userId='"+RalrabexApplication.gAppContext.userId+"'";
		}else{
		  sql = "insert into draft_info(sendOrderDetail,orderDetail,userId) values('"+draftJson+"','','"+RalrabexApplication.gAppContext.userId+"')";
		}
		// The escaped draftJson is written whole into sendOrderDetail.
		RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
		cursor.close();
	}
	
	/*草稿箱信息显示*/
	public void DraftInfo(){
		try {
			// Reads the current user's draft; only the first row returned is used.
			String sql = "select sendOrderDetail from draft_info where userId='"+RalrabexApplication.gAppContext.userId+"'";
			Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
			if(cursor!=null && cursor.getCount()>0 && cursor.moveToNext()){
				String draftStr = cursor.getString(cursor.getColumnIndex("sendOrderDetail"));
				// An empty sendOrderDetail is a draft that was cleared after a save or a discard,
				// so nothing is restored.
				if(draftStr.length()>0){
					 JSONObject draftlJson = new JSONObject(draftStr);
					 send_add_num_et.setText(draftlJson.getString("order_isn"));
					 customId = draftlJson.getString("customId");
					 send_add_buyers_tv.setText(draftlJson.getString("customName"));
					 send_add_time_btn.setText(draftlJson.getString("sendTime"));
					 send_add_remarks_et.setText(draftlJson.getString("shortDesc"));
					 send_add_pj_et.setText(draftlJson.getString("extra"));
					 send_add_gxp_et.setText(draftlJson.getString("ca_inf"));
					 // Goods are rebuilt separately: the first element fills the primary row and
					 // any others become new extra rows.
					 JSONArray carsArray = draftlJson.getJSONArray("cars");	
					 AddGoodsEditInput(carsArray);
				}
			}cursor.close();	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Element 0 always goes into the primary row's fields and ids; for an array of three, elements
	 * 1 and 2 become two extra rows added in order, so their listViews indices are 0 and 1.
	 */
	public void AddGoodsEditInput(JSONArray carsArray){
		try {
			if(carsArray!=null && carsArray.length()>0){
				// The one-element branch does the same primary row work as the other branch, but
				// without the loop.
				if(carsArray.length()==1){
					JSONObject addJson = carsArray.getJSONObject(0);
					send_add_brand_tv.setText(addJson.getString("carBrand"));
					send_add_model_tv.setText(addJson.getString("carType"));
					send_add_color_tv.setText(addJson.getString("carColor"));
					send_add_config_tv.setText(addJson.getString("carConfig"));
					send_add_count_et.setText(addJson.getString("carCount"));
					send_add_goods_remarks_et.setText(addJson.getString("carDesc"));
					brandId = addJson.getString("brandId");
					modelId = addJson.getString("typeId");
					colorId = addJson.getString("colorId");
					configId = addJson.getString("configId");
				}else{	
					JSONObject addJson = carsArray.getJSONObject(0);
					send_add_brand_tv.setText(addJson.getString("carBrand"));
					send_add_model_tv.setText(addJson.getString("carType"));
					send_add_color_tv.setText(addJson.getString("carColor"));
					send_add_config_tv.setText(addJson.getString("carConfig"));
					send_add_count_et.setText(addJson.getString("carCount"));
					send_add_goods_remarks_et.setText(addJson.getString("carDesc"));
					brandId = addJson.getString("brandId");
					modelId = addJson.getString("typeId");
					colorId = addJson.getString("colorId");
					configId = addJson.getString("configId");
					// Starts at 1 because element 0 has already filled the primary row.
					for(int k = 1 ;k<carsArray.length();k++){
						addJson = carsArray.getJSONObject(k);
						final View layout = inflater.inflate(R.layout.send_goods_add_view, null);
						LinearLayout add_item_brand_linear = (LinearLayout)layout.findViewById(R.id.add_item_brand_linear);
						LinearLayout add_item_model_linear = (LinearLayout)layout.findViewById(R.id.add_item_model_linear);
						LinearLayout add_item_color_linear = (LinearLayout)layout.findViewById(R.id.add_item_color_linear);
						LinearLayout add_item_config_linear = (LinearLayout)layout.findViewById(R.id.add_item_config_linear);
						Button add_item_stock_btn = (Button)layout.findViewById(R.id.add_item_stock_btn);
						final TextView  add_item_brand_tv = (TextView)layout.findViewById(R.id.add_item_brand_tv);
			  			final TextView  add_item_model_tv = (TextView)layout.findViewById(R.id.add_item_model_tv);
			  			final TextView  add_item_color_tv = (TextView)layout.findViewById(R.id.add_item_color_tv);
			  			final TextView  add_item_config_tv = (TextView)layout.findViewById(R.id.add_item_config_tv);
			  			final EditText  inputEt3 = (EditText)layout.findViewById(R.id.add_count_et);
			  			final EditText  inputEt4 = (EditText)layout.findViewById(R.id.add_remarks_et);	
			  			TextView  add_item_brandId_tv = (TextView)layout.findViewById(R.id.add_item_brandId_tv);
			  			TextView  add_item_modelId_tv = (TextView)layout.findViewById(R.id.add_item_modelId_tv);
			  			TextView  add_item_colorId_tv = (TextView)layout.findViewById(R.id.add_item_colorId_tv);
			  			TextView  add_item_configId_tv = (TextView)layout.findViewById(R.id.add_item_configId_tv);
			  			Button btn = (Button)layout.findViewById(R.id.delBtn);
						add_item_brand_tv.setText(addJson.getString("carBrand"));
						add_item_model_tv.setText(addJson.getString("carType"));	
						add_item_color_tv.setText(addJson.getString("carColor"));
						add_item_config_tv.setText(addJson.getString("carConfig"));
						// Ids are restored into the row's id TextViews, where VerificationData and
						// SaveSendOrderData look for them.
						add_item_brandId_tv.setText(addJson.getString("brandId"));
					    add_item_modelId_tv.setText(addJson.getString("typeId"));
						add_item_colorId_tv.setText(addJson.getString("colorId"));
						add_item_configId_tv.setText(addJson.getString("configId"));
						inputEt3.setText(addJson.getString("carCount"));
						inputEt4.setText(addJson.getString("carDesc"));
						// indexOf at click time keeps the row's target index right after other
						// rows have been deleted.
						add_item_stock_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								SelectStockData(listViews.indexOf(layout));
							}
					   });
						add_item_brand_linear.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								SelectType(listViews.indexOf(layout),"brand");
							}
						});
						 add_item_model_linear.setOnClickListener(new OnClickListener() {
								public void onClick(View arg0) {
									SelectType(listViews.indexOf(layout),"model");
								}
						});
						 add_item_color_linear.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								SelectType(listViews.indexOf(layout),"color");
							}
						});
						 add_item_config_linear.setOnClickListener(new OnClickListener() {
								public void onClick(View arg0) {
									SelectType(listViews.indexOf(layout),"config");
								}
						});
						btn.setOnClickListener(new OnClickListener(){
							public void onClick(View arg0) {
								// A restored row is removed without asking only when its brand,
								// model and color labels still show their prompts and count and
								// remarks are empty; the config label is not part of this test.
								if(add_item_brand_tv.getText().toString().equals(re.getString(R.string.type_select_brand_title)) 
										&& add_item_model_tv.getText().toString().equals(re.getString(R.string.type_select_model_title)) 
										&& add_item_color_tv.getText().toString().equals(re.getString(R.string.type_select_color_title))
										&& inputEt3.getText().toString().trim().length()<=0
										&& inputEt4.getText().toString().trim().length()<=0){
									DelGoods(layout);
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(SendOrderAddActivity.this);
									builder.setTitle(re.getString(R.string.dialog_title));
									builder.setCancelable(false);
									builder.setMessage(re.getString(R.string.send_del_ts));
									builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),
									new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();
											DelGoods(layout);
										}
									});
									builder.setNegativeButton(re.getString(R.string.dialog_cancel_title),
											new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int arg1) {
													dialog.dismiss();
												}
										});
									 Dialog noticeDialog = builder.create();
									 noticeDialog.show();
								}
							}
						 });
                        // Added to the container and to listViews in the same order as
                        // AddGoodsInput does.
                        send_goods_linear.addView(layout);   //动态添加布局文件到LinearLayout容器中
					    listViews.add(layout);	
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}	
		}
	
	/**
	 * Removes the row from the container and from listViews together, so the indices of later rows
	 * shift down by one in both.
	 */
	public void DelGoods(View delView){
		send_goods_linear.removeView(delView);  //删除当前显示的布局
		listViews.remove(delView);
	}
	
	/**
	 * Counts as input when any of these is set: order number, an extra row, buyer, one of the four
	 * primary ids, or the primary count; otherwise the screen closes without asking.
	 */
	public void ExitActivity(){
		if(send_add_num_et.getText().toString().trim().length()>0 || listViews.size()>0
				|| customId.length()>0 || !brandId.equals("-1") || !modelId.equals("-1")
				|| !colorId.equals("-1") || !configId.equals("-1") || send_add_count_et.getText().toString().trim().length()>0){  //已有输入信息时提示是否保存草稿
			AlertDialog.Builder builder = new AlertDialog.Builder(SendOrderAddActivity.this);
	        builder.setTitle(re.getString(R.string.dialog_title));
	        // Cancelable, so dismissing the dialog with back keeps the user on the form.
	        builder.setCancelable(true);
	        builder.setMessage(re.getString(R.string.send_add_isdraft_title));
	        builder.setPositiveButton(re.getString(R.string.send_add_draft_save_title), new DialogInterface.OnClickListener() {
	   		    public void onClick(DialogInterface dialog, int arg1) {
	   			  dialog.dismiss();
	   			  // Saving the draft happens before finish, while the views still hold the entered
	   			  // values.
	   			  SaveDrafts(); //保存数据到草稿箱
	   			  finish();
	   			  overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	   		    }
		    });
		    // Discarding also clears any draft already stored for this user, not just the current
		    // input.
		    builder.setNegativeButton(re.getString(R.string.send_add_draft_del_title), new DialogInterface.OnClickListener() {
	   		    public void onClick(DialogInterface dialog, int arg1) {
	   			  dialog.dismiss();
	   			  String sql = "update draft_info set sendOrderDetail='' where userId='"+RalrabexApplication.gAppContext.userId+"'";
				  RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
				  finish();
				  overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				}
		    });
		    Dialog noticeDialog = builder.create();
		    noticeDialog.show();
		}else{
			// With nothing entered, any stored draft is left as it is.
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}
	}
	
	/**
	 * The Back key is handled on key-up through ExitActivity, so the draft prompt appears instead
	 * of closing straight away; false is returned for every key.
	 */
	public boolean onKeyUp(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ExitActivity();
		}
		return false;
	}
}
