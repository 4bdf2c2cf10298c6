/*
 * Shows one order loaded from the server by the "orderId" extra, and lets the user either edit its
 * goods and remarks or change its status, depending on the loaded status and the "detailType"
 * extra. onCreate binds the views and calls RequestOrderDetailData. Its success callback fills the
 * screen through StorageDetailInfo, which builds either editable goods rows (AddGoodsEditInput) or
 * a read-only list (AddGoodsText). The submit button validates and then calls SaveSellData or
 * RequestOrderHandle; on success, either one returns customName, status and the order date to the
 * caller and finishes. Fields such as status, oldStatus, customId, listViews and delIds carry
 * state between these steps.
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
@SuppressLint("SimpleDateFormat")
public class OrderDetailActivity extends Activity implements OnClickListener {

	/**
	 * Assigned at the end of onCreate, so it refers to the most recently created instance; nothing
	 * in this class clears it.
	 */
	public static OrderDetailActivity intance = null;
	
	private Resources re = null;
	/**
	 * Popup helper for the status button; onClick passes it a menu number from 19 to 22, chosen
	 * from detailType and oldStatus.
	 */
	private PopMenuActivity popMenu = null;
	/**
	 * Date-only format used for the displayed order date and for orderDate, which is parsed back
	 * into epoch milliseconds when a result is returned.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Full timestamp format used only for the remark history rows.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private CustomProgressDialog dialog = null;
	private LayoutInflater inflater = null;
	/**
	 * Goods of the loaded order, taken from the "cars" array of the detail response and read by
	 * AddGoodsEditInput or AddGoodsText.
	 */
	private JSONArray carsArray = null;
	/**
	 * Remark history from the response's "descVos"; starts as an empty array and is replaced when
	 * the detail loads.
	 */
	private JSONArray descVos = new JSONArray();
	
	private LinearLayout goodsLinears;
	private LinearLayout storage_remarks_linear;
	private LinearLayout storage_buyers_linear = null;
	private LinearLayout storage_text_linear;
	private LinearLayout storage_edit_linear;
	private LinearLayout storage_otherText_linear;
	private LinearLayout remarks_linear;
	
	private Button storage_detail_back_btn;
	private Button storage_submit_btn;
	private Button storage_detail_status_btn;
	private Button storage_add_goods_btn = null;

	private EditText storage_detail_remarks_et = null;
	
	private TextView storage_detail_order_tv;
	private TextView storage_detail_custom_tv;
		
	private TextView storage_detail_status_tv;
	private TextView storage_detail_date_tv;
	private TextView storage_buyers_tv;
	private TextView storage_detail_mj_title_tv;
	private TextView storage_detail_mobile_tv;
	private TextView storage_detail_item_tv1;
	private TextView storage_detail_item_tv2;
	
	private TextView list_item_tv1;
	private TextView list_item_tv2 = null;

	/**
	 * Becomes true only after a detail response with flag "0"; until then the submit button
	 * reloads the detail instead of submitting.
	 */
	private boolean isSuccess = false;
	private JSONObject json = null;
	/**
	 * Both values come from the launching Intent; detailType "0" is handled as the buyer view (买家)
	 * and any other value as the seller view (卖家).
	 */
	private String orderId = "",detailType = "";
	/**
	 * Status that will be sent. It starts as the loaded value, is public so other classes can set
	 * it, and may be remapped in RequestOrderHandle or SaveSellData before sending.
	 */
	public String status = "";
	/**
	 * oldStatus keeps the status exactly as loaded, for the status menu choice and the comparison
	 * in RequestOrderHandle; orderDate is the loaded startTime formatted by sdf1.
	 */
	private String oldStatus = "", orderDate = "";
	/**
	 * String resource for the status label, chosen in StorageDetailInfo from status and
	 * detailType.
	 */
	private int statusStrId = 0;
	/**
	 * Comma-terminated list of ids of server goods rows the user removed; for example, removing
	 * ids 7 and then 9 gives "7,9,". SaveSellData sends it as "ids".
	 */
	private String delIds = "";
	/**
	 * Editable goods rows, kept in the same order as they were added to goodsLinears;
	 * onActivityResult indexes into it with selectType, and both lists are changed together on
	 * every add and delete.
	 */
	private List<View> listViews = new ArrayList<View>();
	
	/**
	 * Mobile of the counterpart party, loaded from "customMobile" and replaceable through
	 * BusiSelectActivity; if empty, VerificationInputData blocks saving.
	 */
	public String customId = "";
	public String customName = "";
	
	/**
	 * Index in listViews of the row whose field picker was opened, and which field it was
	 * ("brand", "model", "color", anything else is config); SelectType sets both and
	 * onActivityResult reads them.
	 */
	private int selectType = 0; 
	private String selectName = "brand";
	/**
	 * Set to 0 only for the buyer view of a status "0" order; that value sends submit to
	 * SaveSellData instead of RequestOrderHandle.
	 */
	private int isEdit = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		
		this.re = this.getResources();
		
		orderId = this.getIntent().getStringExtra("orderId");
		detailType = this.getIntent().getStringExtra("detailType");
		
		popMenu = new PopMenuActivity();
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		goodsLinears = (LinearLayout) this.findViewById(R.id.goodsLinears);
		storage_remarks_linear = (LinearLayout) this.findViewById(R.id.storage_remarks_linear);
		storage_buyers_linear = (LinearLayout) this.findViewById(R.id.storage_buyers_linear);
		storage_text_linear = (LinearLayout) this.findViewById(R.id.storage_text_linear);
		storage_edit_linear = (LinearLayout) this.findViewById(R.id.storage_edit_linear);
		storage_otherText_linear = (LinearLayout) this.findViewById(R.id.storage_otherText_linear);
		remarks_linear = (LinearLayout) this.findViewById(R.id.remarks_linear);
		
		storage_detail_back_btn = (Button) this.findViewById(R.id.storage_detail_back_btn);
		storage_submit_btn = (Button) this.findViewById(R.id.storage_submit_btn);
		storage_detail_status_btn = (Button) this.findViewById(R.id.storage_detail_status_btn);
		storage_add_goods_btn = (Button) this.findViewById(R.id.storage_add_goods_btn);
		storage_buyers_tv = (TextView) this.findViewById(R.id.storage_buyers_tv);
		storage_detail_remarks_et = (EditText) this.findViewById(R.id.storage_detail_remarks_et);
		storage_detail_order_tv = (TextView) this.findViewById(R.id.storage_detail_order_tv);
		storage_detail_custom_tv = (TextView) this.findViewById(R.id.storage_detail_custom_tv);
		storage_detail_status_tv = (TextView) this.findViewById(R.id.storage_detail_status_tv);
		storage_detail_date_tv = (TextView) this.findViewById(R.id.storage_detail_date_tv);
		storage_detail_mj_title_tv = (TextView) this.findViewById(R.id.storage_detail_mj_title_tv);
		storage_detail_mobile_tv = (TextView) this.findViewById(R.id.storage_detail_mobile_tv);
		
		// Tapping the mobile number dials whatever text the view shows at that moment.
		storage_detail_mobile_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.dial(OrderDetailActivity.this, storage_detail_mobile_tv.getText().toString());
			}
		});
		// In the buyer view, the counterpart title is replaced with the storage_mj_title string.
		if(detailType.equals("0")){
			storage_detail_mj_title_tv.setText(re.getString(R.string.storage_mj_title));
		}
		storage_detail_back_btn.setOnClickListener(this);
		storage_submit_btn.setOnClickListener(this);
		storage_detail_status_btn.setOnClickListener(this);
		storage_add_goods_btn.setOnClickListener(this);
		storage_buyers_linear.setOnClickListener(this);
		
		// The request is asynchronous, so intance is assigned before any response arrives and the
		// screen stays empty until the callback runs.
		this.RequestOrderDetailData();
		intance = this;
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves all the buttons and the buyer row registered in onCreate, dispatching
		// on the view id.
		switch (v.getId()) {
		case R.id.storage_detail_back_btn:
			this.ExitActivity();
			break;
		case R.id.storage_submit_btn:
			// Before a successful load, submit only retries the load. After it, the buyer editing
			// a status "0" order saves the goods edits, and every other case sends a status
			// change; each path runs only if its validation passes.
			if(isSuccess){
				if(detailType.equals("0") && isEdit == 0){
					if(VerificationInputData()){
						SaveSellData();
					}
				}else{
					if(VerificationHandleData()){
						RequestOrderHandle();
					}
				}
			}else{
				RequestOrderDetailData();
			}
			break;
		case R.id.storage_buyers_linear:
			// Opens the party picker with selectType "1" and request code 0; the chosen party
			// arrives in onActivityResult through the "customId" extra.
			Intent selectIntent = new Intent(OrderDetailActivity.this,BusiSelectActivity.class);
			selectIntent.putExtra("selectType", "1");
			OrderDetailActivity.this.startActivityForResult(selectIntent, 0);  
			OrderDetailActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.storage_detail_status_btn:
			// Buyer with loaded status "0", "1" or "2" gets menu 19, 20 or 21, and any other buyer
			// status shows no menu; the seller always gets menu 22.
			if(detailType.equals("0")){ // 买家
				if(oldStatus.equals("0")){
					popMenu.popMenu(storage_detail_status_btn,OrderDetailActivity.this,19);
				}else if(oldStatus.equals("1")){
					popMenu.popMenu(storage_detail_status_btn,OrderDetailActivity.this,20);
				}else if(oldStatus.equals("2")){
					popMenu.popMenu(storage_detail_status_btn,OrderDetailActivity.this,21);
				}
			}else{ // 卖家
				popMenu.popMenu(storage_detail_status_btn,OrderDetailActivity.this,22);
			}
			
			break;
		case R.id.storage_add_goods_btn://添加商品
			this.AddGoodsEditText();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证输入数据
	 * @return
	 */
	public boolean VerificationInputData(){
		boolean isFlag = false;
		if(customId.length() == 0){
			Tools.showToast(OrderDetailActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.send_add_mj_input_ts));
			return isFlag;
		}
		if(listViews.size() <= 0){
			return true;
		}
		for(int i = 0;i < listViews.size(); i++){
			EditText order_item_add_brand_et = (EditText) listViews.get(i).findViewById(R.id.order_item_add_brand_et);
			EditText order_item_add_model_et = (EditText) listViews.get(i).findViewById(R.id.order_item_add_model_et);
			EditText order_item_add_color_et = (EditText) listViews.get(i).findViewById(R.id.order_item_add_color_et);
			EditText order_item_add_config_et = (EditText) listViews.get(i).findViewById(R.id.order_item_add_config_et);
			EditText order_item_add_count_et = (EditText) listViews.get(i).findViewById(R.id.order_item_add_count_et);
			if(order_item_add_brand_et.getText().toString().length() == 0){
				Tools.showToast(OrderDetailActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.goods_add_brand_input_ts));
				Tools.SetEditTextFocus(order_item_add_brand_et);
				return false;
			}
			if (order_item_add_brand_et.getText().toString().length() > 10) {
				Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_add_brand_ts));
				Tools.SetEditTextFocus(order_item_add_brand_et);
				return false;
			}
			if(order_item_add_model_et.getText().toString().length() == 0){
				Tools.showToast(OrderDetailActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.sell_model_input_ts));
				Tools.SetEditTextFocus(order_item_add_model_et);
				return false;
			}
			if (order_item_add_model_et.getText().toString().length() > 20) {
				Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_add_model_ts));
				Tools.SetEditTextFocus(order_item_add_model_et);
				return false;
			}
			if(order_item_add_color_et.getText().toString().length() == 0){
				Tools.showToast(OrderDetailActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.goods_add_card_color_ts));
				Tools.SetEditTextFocus(order_item_add_color_et);
				return false;
			}
			if (order_item_add_color_et.getText().toString().length() > 10) {
				Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_add_color_ts));
				Tools.SetEditTextFocus(order_item_add_color_et);
				return false;
			}
			if(order_item_add_config_et.getText().toString().length() == 0){
				Tools.showToast(OrderDetailActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.goods_add_card_config_ts));
				Tools.SetEditTextFocus(order_item_add_config_et);
				return false;
			}
			if (order_item_add_config_et.getText().toString().length() > 100) {
				Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_add_config_ts));
				Tools.SetEditTextFocus(order_item_add_config_et);
				return false;
			}
			// Blank check on the trimmed count using type 2, so a count made only of spaces is
			// rejected here before parsing.
			isFlag = VerificationInputData(order_item_add_count_et,2);
			if(!isFlag){
				return isFlag;
			}
			
			// The count has passed the blank check, so it is parsed here; for example, "0" or "-2"
			// is rejected with the order_add_count_ts message.
			int count = Integer.parseInt(order_item_add_count_et.getText().toString().trim());
			if(count <= 0){
				Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_add_count_ts));
				Tools.SetEditTextFocus(order_item_add_count_et);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 验证输入数据
	 * @param inputEt
	 * @return
	 */
	public boolean VerificationInputData(EditText inputEt,int type){
		boolean isFlag = false;
		if(inputEt.getText().toString().trim().length() == 0){
			int strId = R.string.send_add_xh_input_ts;
			if(type == 1){
				strId = R.string.send_add_color_input_ts;
			}else if(type == 2){
				strId = R.string.send_add_count_input_ts;
			}
			inputEt.requestFocus();
			InputMethodManager im = (InputMethodManager) inputEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
			// Shows the soft keyboard for the field just focused.
			im.showSoftInput(inputEt, InputMethodManager.SHOW_IMPLICIT);
			Tools.showToast(OrderDetailActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(strId));
			return isFlag;
		}
		isFlag = true;
		return isFlag;
	}
	
	/**
	 * 验证操作数据
	 * @return
	 */
	public boolean VerificationHandleData(){
		boolean isFlag = false;
		if(status.equals("0") && detailType.equals("1")){
			Tools.showToast(OrderDetailActivity.this, re.getString(R.string.storage_status_choice_title));
			return isFlag;
		}
		// && binds tighter than ||, so this reads as (status "0" and buyer) or status "5".
		if(status.equals("0") && detailType.equals("0") || status.equals("5")){
			return true;
		}
		if(storage_detail_remarks_et.getText().toString().length() == 0){
			Tools.showToast(OrderDetailActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.sell_remarks_input_ts));
			return isFlag;
		}
		isFlag = true;
		return isFlag;
	}
	
	/**
	 * 货物详情请求接口
	 */
	public void RequestOrderDetailData() {
		if (!Tools.isNetwork(OrderDetailActivity.this)) {
			return;
		}
		// All three requests store their progress dialog in this one field, and each callback
		// cancels whichever dialog the field holds at that moment.
		dialog = Tools.cereateProgressDialog(OrderDetailActivity.this,re.getString(R.string.storage_detail_request_title), 1);
		dialog.show();
		JSONObject storageDetailJson = new JSONObject();
		try {
			storageDetailJson.put("userId",RalrabexApplication.gAppContext.userId);
			storageDetailJson.put("orderId", orderId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(storageDetailJson,"applyOrder/inf.do"),new ResponseResultHandler<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (dialog != null) {
							dialog.cancel();
						}
						try {
							JSONObject resultJson = new JSONObject(t);
							String resultCord = resultJson.getString("flag");
							if (resultCord.equals("0")) {
								StorageDetailInfo(resultJson.getJSONObject("results"));
								isSuccess = true;
							} else {
								RequestFailure();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (dialog != null) {
							dialog.cancel();
						}
						RequestFailure();
					}
				});
	}
	
	/**
	 * Sends the edited order to applyOrder/update.do: orderId, customId as "sellerMobile", delIds,
	 * the remarks text, the status and one object per editable row. Flag "0" returns a result and
	 * exits, flag "1" shows order_save_resolved_title, and any other flag or a failure shows the
	 * save-failure toast.
	 */
	public void SaveSellData() {
		if (!Tools.isNetwork(OrderDetailActivity.this)) {
			return;
		}
		dialog = Tools.cereateProgressDialog(OrderDetailActivity.this,re.getString(R.string.send_request_title), 1);
		dialog.show();
		JSONObject storageUpdateJson = new JSONObject();
		JSONArray cars = new JSONArray();
		try {
			storageUpdateJson.put("orderId", orderId);
			storageUpdateJson.put("sellerMobile", customId);
			storageUpdateJson.put("ids", delIds);
			storageUpdateJson.put("shortDesc", storage_detail_remarks_et.getText().toString());
			// customName is taken from the picker label here, so a counterpart picked during
			// editing is what goes back to the caller.
			customName = storage_buyers_tv.getText().toString();
			// The status is derived from the button's label text: if it reads
			// storage_status_fc_title, the order is sent as "4", otherwise as "0". Whatever sets
			// the button text therefore decides the saved status.
			if(storage_detail_status_btn.getText().equals(re.getString(R.string.storage_status_fc_title))){
				storageUpdateJson.put("status", "4");
				status = "4";
			}else{
				storageUpdateJson.put("status", "0");
				status = "0";
			}
			storageUpdateJson.put("status", status);
			// Each row keeps its server id in order_item_add_id_et; rows filled from carsArray
			// carry the loaded id.
			if(listViews.size() > 0){
				for(int j = 0; j < listViews.size(); j++){
					TextView order_item_add_id_et = (TextView) listViews.get(j).findViewById(R.id.order_item_add_id_et);
					EditText order_item_add_brand_et = (EditText) listViews.get(j).findViewById(R.id.order_item_add_brand_et);
					EditText order_item_add_model_et = (EditText) listViews.get(j).findViewById(R.id.order_item_add_model_et);
					EditText order_item_add_color_et = (EditText) listViews.get(j).findViewById(R.id.order_item_add_color_et);
					EditText order_item_add_config_et = (EditText) listViews.get(j).findViewById(R.id.order_item_add_config_et);
					EditText order_item_add_count_et = (EditText) listViews.get(j).findViewById(R.id.order_item_add_count_et);
					EditText order_item_add_remarks_et = (EditText) listViews.get(j).findViewById(R.id.order_item_add_remarks_et);
					JSONObject addJson = new JSONObject();
					addJson.put("id", order_item_add_id_et.getText().toString());
					addJson.put("carBrand", order_item_add_brand_et.getText().toString());
					addJson.put("carType", order_item_add_model_et.getText().toString());
					addJson.put("carColor", order_item_add_color_et.getText().toString());
					addJson.put("configDesc", order_item_add_config_et.getText().toString());
					addJson.put("carCount", order_item_add_count_et.getText().toString().trim());
					addJson.put("carDesc", order_item_add_remarks_et.getText().toString().trim());
					cars.put(addJson);
				}
			}
			storageUpdateJson.put("cars", cars);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(storageUpdateJson,"applyOrder/update.do"),new ResponseResultHandler<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (dialog != null) {
							dialog.cancel();
						}
						try {
							JSONObject resultJson = new JSONObject(t);
							String resultCord = resultJson.getString("flag");
							if (resultCord.equals("0")) {
								Tools.showToast(OrderDetailActivity.this,re.getString(R.string.personal_save_success_title));
								try {
									Intent it = new Intent();
									it.putExtra("customName",customName);
									it.putExtra("status",status);
									// orderDate holds only the day, so the returned startTime is
									// midnight of that day in the default time zone. If parsing
									// fails, no result is set, but the activity still exits.
									it.putExtra("startTime",sdf1.parse(orderDate).getTime()+"");
									OrderDetailActivity.this.setResult(RESULT_OK, it);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								ExitActivity();
							} else if (resultCord.equals("1")){
								Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_save_resolved_title));
							} else {
								Tools.showToast(OrderDetailActivity.this,re.getString(R.string.personal_save_failure_title));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (dialog != null) {
							dialog.cancel();
						}
						Tools.showToast(OrderDetailActivity.this,re.getString(R.string.personal_save_failure_title));
					}
				});
	}
	
	
	/**
	 * 订单操作接口
	 */
	public void RequestOrderHandle() {
		if (!Tools.isNetwork(OrderDetailActivity.this)) {
			return;
		}
		dialog = Tools.cereateProgressDialog(OrderDetailActivity.this,re.getString(R.string.storage_order_Handle_title), 1);
		dialog.show();
		JSONObject storageHandleJson = new JSONObject();
		try {
			storageHandleJson.put("userId",RalrabexApplication.gAppContext.userId);
			storageHandleJson.put("orderId", orderId);
			storageHandleJson.put("shortDesc", storage_detail_remarks_et.getText().toString());
			// Remaps the status before sending. A buyer whose status is still the loaded "1" sends
			// "2", and a seller holding "2" sends "1"; every other value is sent as is. Example: a
			// buyer opens an order with status "1", leaves the menu alone and submits, so "2" is
			// sent.
			if(detailType.equals("0") && status.equals("1") && status.equals(oldStatus)){
				status = "2";
			}else if(detailType.equals("1") && status.equals("2")){
				status = "1";
			}
			storageHandleJson.put("status", status);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(storageHandleJson,"applyOrder/sellerUpdate.do"), new ResponseResultHandler<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (dialog != null) {
							dialog.cancel();
						}
						try {
							JSONObject resultJson = new JSONObject(t);
							String resultCord = resultJson.getString("flag");
							if (resultCord.equals("0")) {
								Tools.showToast(OrderDetailActivity.this,re.getString(R.string.storage_order_handle_success_title));
								try {
									Intent it = new Intent();
									it.putExtra("customName",customName);
									it.putExtra("status",status);
									it.putExtra("startTime",sdf1.parse(orderDate).getTime()+"");
									OrderDetailActivity.this.setResult(RESULT_OK, it);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								ExitActivity();
							} else {
								Tools.showToast(OrderDetailActivity.this,re.getString(R.string.storage_order_handle_failure_title));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (dialog != null) {
							dialog.cancel();
						}
						Tools.showToast(OrderDetailActivity.this,re.getString(R.string.storage_order_handle_failure_title));
					}
				});
	}
	
	//三种详情形式，一是可编辑形式，二是禁止编辑形式，三是查看形式
	public void StorageDetailInfo(JSONObject detailJson){
		// Any JSON error stops filling part-way, and the error is only printed; the focus steps
		// after the catch still run.
		try {
			storage_detail_order_tv.setText(detailJson.getString("orderIsn"));
			// customId starts as the order's "customMobile"; the history labels below compare each
			// entry's mobile with it.
			customId = detailJson.getString("customMobile");
			status = detailJson.getString("status");
			oldStatus = detailJson.getString("status");
			carsArray = detailJson.getJSONArray("cars");
			descVos = detailJson.getJSONArray("descVos");

			// Each history entry adds one row to remarks_linear, numbered from 1, showing which
			// side wrote it and its "addTime", read as epoch milliseconds and formatted with sdf2.
			if(descVos != null && descVos.length() > 0){
				for(int k = 0; k < descVos.length(); k++){
					View remarksView = inflater.inflate(R.layout.remarks_list_item, null);
					list_item_tv1 = (TextView) remarksView.findViewById(R.id.list_item_tv1);
					list_item_tv2 = (TextView) remarksView.findViewById(R.id.list_item_tv2);
					String busiStr = re.getString(R.string.storage_item_buyers_title);
					// Buyer view: an entry whose mobile equals customId is labelled
					// storage_item_buyers_title, and any other entry send_item_buyers_title. The
					// seller view uses the opposite mapping.
					if(detailType.equals("0")){
						if(descVos.getJSONObject(k).getString("mobile").equals(customId)){
							busiStr = re.getString(R.string.storage_item_buyers_title);
						}else{
							busiStr = re.getString(R.string.send_item_buyers_title);
						}
					}else{
						if(descVos.getJSONObject(k).getString("mobile").equals(customId)){
							busiStr = re.getString(R.string.send_item_buyers_title);
						}else{
							busiStr = re.getString(R.string.storage_item_buyers_title);
						}
					}
					
					// Example: k = 0 gives "1.<label>  " followed by the addTime formatted as
					// yyyy-MM-dd HH:mm:ss.
					list_item_tv1.setText((k+1) + "." + busiStr + "  " + sdf2.format(new Date(Long.parseLong(descVos.getJSONObject(k).getString("addTime")))));
					list_item_tv2.setText(descVos.getJSONObject(k).getString("shortDesc"));
					remarks_linear.addView(remarksView);
				}
			}
			// 买家待处理状态显示可编辑商品和备注
			if(status.equals("0") && detailType.equals("0")){// 待处理状态
				// Switches submit to SaveSellData and shows the editable widgets, hiding the
				// read-only text and status label.
				isEdit = 0;
				statusStrId = R.string.guarantee_card_status_continue_title;
				
				storage_remarks_linear.setVisibility(View.VISIBLE);
				storage_detail_status_tv.setVisibility(View.GONE);
				storage_submit_btn.setVisibility(View.VISIBLE);
				
				storage_detail_status_btn.setVisibility(View.VISIBLE);
				storage_text_linear.setVisibility(View.GONE);
				storage_edit_linear.setVisibility(View.VISIBLE);
				storage_add_goods_btn.setVisibility(View.VISIBLE);
				storage_otherText_linear.setVisibility(View.GONE);
				storage_submit_btn.setVisibility(View.VISIBLE);
				
				storage_buyers_tv.setText(detailJson.getString("customName"));
				orderDate = sdf1.format(new Date(Long.parseLong(detailJson.getString("startTime"))));
				// The remarks box is prefilled with the first history entry's text, when there is
				// one.
				if(descVos.length()>0){
					storage_detail_remarks_et.setText(descVos.getJSONObject(0).getString("shortDesc"));
				}
				// In this branch, goods become editable rows in listViews; the read-only list is
				// not built.
				AddGoodsEditInput();
			} else { // 不是待处理状态显示
				// Read-only branch. The status decides the label and which widgets show: "0"
				// seller, "1" buyer, and "2" for either side keep the remarks box and status
				// button visible; "1" seller hides the remarks; "3", "4" and "5" hide both the
				// remarks and submit.
				if(status.equals("0")){
					statusStrId = R.string.guarantee_card_status_continue_title;
					if(detailType.equals("0")){
						storage_remarks_linear.setVisibility(View.GONE);
						storage_submit_btn.setVisibility(View.VISIBLE);
					}else{
						storage_remarks_linear.setVisibility(View.VISIBLE);
						storage_detail_status_btn.setVisibility(View.VISIBLE);
						storage_detail_status_tv.setVisibility(View.GONE);
						storage_submit_btn.setVisibility(View.VISIBLE);
					}
				}else if(status.equals("1")){
					if(detailType.equals("0")){
						statusStrId = R.string.storage_status_yw_title;
						storage_remarks_linear.setVisibility(View.VISIBLE);
						storage_detail_status_btn.setVisibility(View.VISIBLE);
						storage_detail_status_tv.setVisibility(View.GONE);
						storage_submit_btn.setVisibility(View.VISIBLE);
					}else{
						statusStrId = R.string.storage_status_mjyw2_title;
						storage_remarks_linear.setVisibility(View.GONE);
					}
				}else if(status.equals("2")){
					if(detailType.equals("0")){
						statusStrId = R.string.storage_status_mjyw1_title;
						storage_remarks_linear.setVisibility(View.VISIBLE);
						storage_detail_status_btn.setVisibility(View.VISIBLE);
						storage_detail_status_tv.setVisibility(View.GONE);
						storage_submit_btn.setVisibility(View.VISIBLE);
					}else{
						statusStrId = R.string.storage_status_yw_title;
						storage_remarks_linear.setVisibility(View.VISIBLE);
						storage_detail_status_btn.setVisibility(View.VISIBLE);
						storage_detail_status_tv.setVisibility(View.GONE);
						storage_submit_btn.setVisibility(View.VISIBLE);
					}
					
				}else if(status.equals("3")){
					statusStrId = R.string.storage_status_yth_title;
					storage_remarks_linear.setVisibility(View.GONE);
					storage_submit_btn.setVisibility(View.GONE);
				}else if(status.equals("4")){
					statusStrId = R.string.storage_status_yfc_title;
					storage_remarks_linear.setVisibility(View.GONE);
					storage_submit_btn.setVisibility(View.GONE);
				}else if(status.equals("5")){
					statusStrId = R.string.storage_status_yqr_title;
					storage_remarks_linear.setVisibility(View.GONE);
					storage_submit_btn.setVisibility(View.GONE);
				}
				
				// Here the counterpart name goes to storage_detail_custom_tv, while the editable
				// branch writes it to storage_buyers_tv.
				storage_detail_custom_tv.setText(detailJson.getString("customName"));
				orderDate = sdf1.format(new Date(Long.parseLong(detailJson.getString("startTime"))));
				AddGoodsText();
			}
			
			storage_detail_mobile_tv.setText(detailJson.getString("customMobile"));
			storage_detail_date_tv.setText(sdf1.format(new Date(Long.parseLong(detailJson.getString("startTime")))));
			customName = detailJson.getString("customName");
			
			// Both the label and the button get the same text; the branch above decides which of
			// them is visible.
			storage_detail_status_tv.setText(re.getString(statusStrId));
			storage_detail_status_btn.setText(re.getString(statusStrId));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Moving focus to the read-only order number keeps initial focus off the input fields.
		storage_detail_order_tv.setFocusable(true);
		storage_detail_order_tv.setFocusableInTouchMode(true);
		storage_detail_order_tv.requestFocus();
		storage_detail_order_tv.requestFocusFromTouch();
	}
	
	/**
	 * 货物信息(修改)
	 */
	public void AddGoodsEditInput() {
		try {
			if(carsArray != null && carsArray.length() > 0){
				for(int k = 0; k < carsArray.length(); k++){
					final JSONObject addJson = carsArray.getJSONObject(k);
					final View layout = inflater.inflate(R.layout.order_goods_add_view, null);
					Button btn = (Button) layout.findViewById(R.id.delBtn);
					final EditText order_item_add_brand_et = (EditText) layout.findViewById(R.id.order_item_add_brand_et);
					final EditText order_item_add_model_et = (EditText) layout.findViewById(R.id.order_item_add_model_et);
					final EditText order_item_add_color_et = (EditText) layout.findViewById(R.id.order_item_add_color_et);
					final EditText order_item_add_config_et = (EditText) layout.findViewById(R.id.order_item_add_config_et);
					final EditText order_item_add_count_et = (EditText) layout.findViewById(R.id.order_item_add_count_et);
					final EditText order_item_add_remarks_et = (EditText) layout.findViewById(R.id.order_item_add_remarks_et);
					final TextView order_item_add_id_et = (TextView) layout.findViewById(R.id.order_item_add_id_et);
					
					
					order_item_add_id_et.setText(addJson.getString("id"));
					order_item_add_brand_et.setText(addJson.getString("carBrand"));
					order_item_add_model_et.setText(addJson.getString("carType"));
					order_item_add_color_et.setText(addJson.getString("carColor"));
					order_item_add_config_et.setText(addJson.getString("configDesc"));
					order_item_add_count_et.setText(addJson.getString("carCount"));
					order_item_add_remarks_et.setText(addJson.getString("shortDesc"));
					
					btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The count includes rows added through AddGoodsEditText, so a loaded
							// row can be deleted while a new row remains.
							if(listViews.size() > 1){
								if(order_item_add_brand_et.getText().toString().length()> 0 ||
										order_item_add_model_et.getText().toString().length()> 0 ||
										order_item_add_color_et.getText().toString().length()> 0 ||
										order_item_add_config_et.getText().toString().length()> 0 ||
										order_item_add_count_et.getText().toString().length()> 0 ||
										order_item_add_remarks_et.getText().toString().length()> 0){
									AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
									builder.setTitle(re.getString(R.string.dialog_title));
									builder.setCancelable(false);
									builder.setMessage(re.getString(R.string.send_del_ts));
									builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											DelGoods(layout);
											try {
												// The id is recorded only after the user confirms,
												// so a cancelled delete leaves delIds unchanged.
												delIds += addJson.getString("id") + ",";
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

									builder.setNegativeButton(re.getString(R.string.dialog_cancel_title),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
									Dialog noticeDialog = builder.create();
									noticeDialog.show();
								}else{
									DelGoods(layout);
									try {
										delIds += addJson.getString("id") + ",";
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}else{
								Tools.showToast(OrderDetailActivity.this, re.getString(R.string.storage_detail_del_ts));
							}
						}
					});
					goodsLinears.addView(layout);
					listViews.add(layout);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 货物信息选择
	 */
	public void SelectType(int type,String Name) {
		if (Tools.isNetwork(OrderDetailActivity.this)) {
			selectType = type;
			selectName = Name;
			Intent selectIntent = new Intent(OrderDetailActivity.this,TypeSelectActivity.class);
			if(Name.equals("color")){
				selectIntent.putExtra("type", "0");
			}else if(Name.equals("model")){
				selectIntent.putExtra("type", "1");
			}else if(Name.equals("brand")){
				selectIntent.putExtra("type", "2");
			}else{
				selectIntent.putExtra("type", "3");
			}
			OrderDetailActivity.this.startActivityForResult(selectIntent, 0);  
			OrderDetailActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if(resCode == RESULT_OK){
			String typeId = data.getStringExtra("typeId");
			String typeName = data.getStringExtra("typeName");
			if(typeId != null && !typeId.equals("-1")){
				// selectType starts at 0, and SelectType sets it before the field picker opens.
				View layout = listViews.get(selectType);
				TextView add_item_brand_tv = (TextView) layout.findViewById(R.id.add_item_brand_tv);
				TextView add_item_brandId_tv = (TextView) layout.findViewById(R.id.add_item_brandId_tv);
				TextView add_item_model_tv = (TextView) layout.findViewById(R.id.add_item_model_tv);
				TextView add_item_modelId_tv = (TextView) layout.findViewById(R.id.add_item_modelId_tv);
				TextView add_item_color_tv = (TextView) layout.findViewById(R.id.add_item_color_tv);
				TextView add_item_colorId_tv = (TextView) layout.findViewById(R.id.add_item_colorId_tv);
				TextView add_item_config_tv = (TextView) layout.findViewById(R.id.add_item_config_tv);
				TextView add_item_configId_tv = (TextView) layout.findViewById(R.id.add_item_configId_tv);
				if(selectName.equals("color")){
					add_item_colorId_tv.setText(typeId);
					add_item_color_tv.setText(typeName);
				}else if(selectName.equals("model")){
					add_item_modelId_tv.setText(typeId);
					add_item_model_tv.setText(typeName);
				}else if(selectName.equals("brand")){
					add_item_brandId_tv.setText(typeId);
					add_item_brand_tv.setText(typeName);
				}else{
					add_item_configId_tv.setText(typeId);
					add_item_config_tv.setText(typeName);
				}
			}else{
				if(data.getStringExtra("customId") != null && !data.getStringExtra("customId").equals("-1")){
					customId = data.getStringExtra("customId");
					storage_buyers_tv.setText(typeName);
				}
			}
		}
	}

	/**
	 * 添加货物编辑项
	 */
	public void AddGoodsEditText() {
		final View layout = inflater.inflate(R.layout.order_goods_add_view, null);
		Button btn = (Button) layout.findViewById(R.id.delBtn);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
						builder.setTitle(re.getString(R.string.dialog_title));
						builder.setCancelable(false);
						builder.setMessage(re.getString(R.string.send_del_ts));
						builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								listViews.remove(layout);
								goodsLinears.removeView(layout);
							}
						});

						builder.setNegativeButton(re.getString(R.string.dialog_cancel_title),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						Dialog noticeDialog = builder.create();
						noticeDialog.show();
			}
		});
		goodsLinears.addView(layout);
		listViews.add(layout);
		
	}
	

	/**
	 * 删除货物信息
	 */
	public void DelGoods(View delView) {
		goodsLinears.removeView(delView);
		listViews.remove(delView);
	}
	
 
	/**
	 * 货物信息
	 */
	public void AddGoodsText() {
		try {
			if(carsArray != null && carsArray.length() > 0){
				for(int i = 0; i < carsArray.length(); i++){
					View layout = inflater.inflate(R.layout.storage_detail_item, null);
					storage_detail_item_tv1 = (TextView) layout.findViewById(R.id.storage_detail_item_tv1);
					storage_detail_item_tv2 = (TextView) layout.findViewById(R.id.storage_detail_item_tv2);
					// The json field is reused for each car; it is overwritten on every pass of
					// the loop.
					json = carsArray.getJSONObject(i);
					storage_detail_item_tv1.setText((i+1)+". " + json.getString("carBrand") + " " +json.getString("carType") +" " + json.getString("carColor") +" : "+json.getString("carCount")+re.getString(R.string.storage_item_unit_title) 
							+ "\n" + re.getString(R.string.cart_detail_config) + ": " + json.getString("configDesc"));
					storage_detail_item_tv2.setText(json.getString("shortDesc"));
					if((i+1) == carsArray.length()){
						layout.findViewById(R.id.storage_item_view).setVisibility(View.GONE);
					}
					goodsLinears.addView(layout);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求失败
	 */
	public void RequestFailure(){
		Tools.showToast(OrderDetailActivity.this, re.getString(R.string.request_error_title));
	}
	
	/**
	 * 退出当前页面
	 */
	public void ExitActivity(){
		this.finish();
		OrderDetailActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}
	
	/**
	 * 物理按键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.ExitActivity();
		}
		return false;
	}
}
