/*
 * Shows one car order loaded from the server and lets the user either edit the whole order or
 * record a handling decision, depending on the isEdit flag the server returns. onCreate reads
 * orderId and detailType from the launching Intent, picks the info endpoint and calls
 * RequestStorageDetailData. Its success handler passes the result object to StorageDetailInfo,
 * which fills either editable car rows (AddGoodsEditInput) or read-only lines (AddGoodsText).
 * Editable rows are kept in listViews in screen order, and the row index stored in selectType or
 * selectStockIndex before a picker starts is how onActivityResult finds the row to update. On
 * submit, an editable order is checked and sent by SaveSellData, and any other order sends its
 * status and remarks through RequestOrderHandle; both put customName, status and the entry date
 * into the result Intent and then finish.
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
 * The two SimpleDateFormat fields are built without a Locale, which is what this lint check
 * reports; the annotation turns the warning off for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class StorageDetailActivity extends Activity implements OnClickListener {
	
	/**
	 * Static handle to the live screen, set at the end of onCreate and cleared in onDestroy only
	 * while it still points at this instance; being public and static, code outside the class can
	 * reach the activity through it.
	 */
	public static StorageDetailActivity intance = null;
	private Resources re = null; // 语言包
	/**
	 * Helper that drops the status menu under the status button; onClick passes 14 for sendDetail
	 * screens and 13 for every other detailType.
	 */
	private PopMenuActivity popMenu = null; // 保障状态popMenu

	/**
	 * Date-only format shared by the entry-date button, the date check, the picker seed and the
	 * conversion of the server's millisecond startTime to text and back again.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Date-and-time format used only in the heading of each history remark built in
	 * StorageDetailInfo.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// dialog
	private CustomProgressDialog dialog = null;
	// 定义view
	private LayoutInflater inflater = null;
	
	/**
	 * 车辆返回 JSONArray
	 */
	private JSONArray carsArray = null;
	/**
	 * 处理意见状态返回 JSONArray
	 */
	private JSONArray descVos = new JSONArray();
	
	/**
	 * 定义按钮
	 */
	private Button
	storage_detail_back_btn, // 返回
	storage_add_goods_btn, // 添加车辆
	storage_detail_status_btn, // 状态选择
	storage_detail_date_btn, // 录入时间选择
	storage_submit_btn; // 修改提交
	
	/**
	 * 客户信息
	 */
	private EditText 
	storage_Edetail_remarks_et, // 备注信息
	storage_add_Egxp_et, // 工信部
	storage_add_Epj_et, storage_detail_remarks_et; // 评级、处理意见

	/**
	 * 定义TextView
	 */
	private TextView 
	storage_detail_order_tv, // 订单号TextView
	storage_buyers_tv,  // 购买者TextView
	storage_detail_custom_tv , // 购买者TextView  storage_detail_custom_tv
	storage_detail_status_tv, // 销售状态TextView
	storage_detail_date_tv, // 录入日期TextView
	storage_detail_pj_tv, //评级 TextView
	storage_detail_gxp_tv,// 工信部  TextView
	storage_detail_mj_title_tv,// 购买者标题  TextView
	storage_detail_mobile_tv;// 购买者手机号码  TextView	
	
	/**
	 * 车辆信息
	 */
	private TextView
	storage_detail_item_tv1, // 车辆商品信息
	storage_detail_item_tv2, // 备注
	list_item_tv1, // 历史备注时间
	list_item_tv2; // 历史备注内容
	
	/**
	 * 定义LinearLayout
	 */
	private LinearLayout 
	goodsLinears,  // 车商品信息布局
	storage_remarks_linear,  // 销售状态父布局
	storage_buyers_linear, // 购买者信息
	storage_text_linear,  // 订单信息布局
	storage_edit_linear,  // 添加可编辑信息布局
	storage_otherText_linear,  // 综合信息布局
	storage_otherEdit_linear,  // 综合可编辑信息布局
	remarks_linear; // 备注信息
	 
	/**
	 * 定义参数
	 */
	private WheelMain wheelMain = null; // 录入时间选择
	/**
	 * Passed to WheelMain and checked in popTimeMenu; nothing in this class sets it to true, so
	 * the picker opened here is built date-only.
	 */
	private boolean hasTime = false; // 录入时间选择
	/**
	 * Becomes true only after the detail request returns flag 0; until then the submit button
	 * retries the load instead of sending anything.
	 */
	private boolean isSuccess = false; // 资料是否加载成功
	
	// 基本数据
	private JSONObject json = null; // 中间变量
	
	
	// 请求url
	private String url = "carOrder/inf.do";
	/**
	 * Identifies the order in all three requests this screen makes: detail, update and handle.
	 */
	private String orderId = "";
	/**
	 * Compared with "storageDetail" (endpoint and buyer title) and "sendDetail" (status menu,
	 * visibility and status flow); onCreate calls equals on it, so the launching Intent must
	 * supply this extra.
	 */
	private String detailType = "";
	/**
	 * Status code as text. It is loaded from the server, may be replaced in StorageDetailInfo with
	 * the code a handling submit sends, is set to "3" or "0" by SaveSellData, and is returned to
	 * the caller in the result Intent.
	 */
	public  String	status=""; // 状态
	/**
	 * Entry date as sdf1 text, filled from startTime on load and from the date button on save,
	 * then parsed back to milliseconds for the result Intent's startTime extra.
	 */
	private String orderDate = "" ; // 订单日期
	/**
	 * String resource id chosen in StorageDetailInfo and written to both the status label and the
	 * status button at the end of that method.
	 */
	private int 	statusStrId = 0; // 状态更换
	/**
	 * Server ids of loaded car rows the user removed, each followed by a comma; deleting loaded
	 * rows 12 and then 15 gives "12,15,". SaveSellData sends it as the ids field.
	 */
	private String delIds = ""; // 删除车辆id
	// 可操作 返回
	private String isEdit = "1";
	
	// 车商品信息
	private List<View> listViews = new ArrayList<View>();
	
	/**
	 * 用户信息 
	 */
	public String customId = "";  // 用户id
	/**
	 * Buyer name returned to the caller; taken from the server on load and from the buyer TextView
	 * when saving.
	 */
	public String customName = "";  // 用户名称
	
	/**
	 * Index in listViews of the row whose brand, model, color or config picker is open; read back
	 * in onActivityResult.
	 */
	private int selectType = 0;
	/**
	 * Index in listViews of the row that opened the stock picker; onActivityResult fills that row
	 * when a stockStr extra comes back.
	 */
	private int selectStockIndex = 0;
	/**
	 * Which field the open TypeSelectActivity fills: "brand", "model", "color", and any other
	 * value is treated as config.
	 */
	private String selectName = "brand";
	
	/**
	 * Reads the Intent extras, binds views and listeners, chooses the endpoint and then starts the
	 * detail load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it precedes both
		// super.onCreate's content work and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_detail);
		
		re = getResources();
		Intent intent = this.getIntent();
		// Missing extras come back as null from getStringExtra; orderId is sent as-is in every
		// request.
		orderId = intent.getStringExtra("orderId"); // 获取订单id
		// Must be present: the endpoint check below calls equals on it directly.
		detailType = intent.getStringExtra("detailType");
		
		// Created with new rather than started as an activity, and used here only as a holder of
		// the popMenu method.
		popMenu = new PopMenuActivity();
		// Shared inflater for the history remark rows, the editable car rows and the read-only car
		// rows.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		goodsLinears = (LinearLayout) findViewById(R.id.goodsLinears); // 车商品信息布局
		storage_remarks_linear = (LinearLayout) findViewById(R.id.storage_remarks_linear); // 销售状态父布局
		storage_buyers_linear = (LinearLayout) findViewById(R.id.storage_buyers_linear); // 购买者信息
		storage_text_linear = (LinearLayout) findViewById(R.id.storage_text_linear); // 订单信息布局
		storage_edit_linear = (LinearLayout) findViewById(R.id.storage_edit_linear); // 添加可编辑信息布局
		storage_otherText_linear = (LinearLayout) findViewById(R.id.storage_otherText_linear); // 综合信息布局
		storage_otherEdit_linear = (LinearLayout) findViewById(R.id.storage_otherEdit_linear); // 综合可编辑信息布局
		remarks_linear = (LinearLayout) findViewById(R.id.remarks_linear); // 备注信息
		
		storage_detail_back_btn = (Button) findViewById(R.id.storage_detail_back_btn); // 返回
		storage_submit_btn = (Button) findViewById(R.id.storage_submit_btn); // 提交按钮
		storage_detail_status_btn = (Button) findViewById(R.id.storage_detail_status_btn); // 销售状态下拉
		storage_detail_date_btn = (Button) findViewById(R.id.storage_detail_date_btn); // 录入时间
		storage_add_goods_btn = (Button) findViewById(R.id.storage_add_goods_btn); // 增加车辆 
		storage_buyers_tv = (TextView) findViewById(R.id.storage_buyers_tv); // 购买者人选择
		storage_Edetail_remarks_et = (EditText) findViewById(R.id.storage_Edetail_remarks_et); // 备注信息
		storage_add_Epj_et = (EditText) findViewById(R.id.storage_add_Epj_et); // 评级
		storage_add_Egxp_et = (EditText) findViewById(R.id.storage_add_Egxp_et); // 工信部
		storage_detail_remarks_et = (EditText) findViewById(R.id.storage_detail_remarks_et); // 处理意见
		storage_detail_order_tv = (TextView) findViewById(R.id.storage_detail_order_tv); // 订单号
		storage_detail_custom_tv = (TextView) findViewById(R.id.storage_detail_custom_tv); // 购买者人
		storage_detail_status_tv = (TextView) findViewById(R.id.storage_detail_status_tv); // 销售状态
		storage_detail_date_tv = (TextView) findViewById(R.id.storage_detail_date_tv); // 录入日期
		storage_detail_pj_tv = (TextView) findViewById(R.id.storage_detail_pj_tv); // 评级
		storage_detail_gxp_tv = (TextView) findViewById(R.id.storage_detail_gxp_tv); // 工信部
		storage_detail_mj_title_tv = (TextView) findViewById(R.id.storage_detail_mj_title_tv); // 购买者标题
		storage_detail_mobile_tv = (TextView) findViewById(R.id.storage_detail_mobile_tv); // 购买者手机号码
		
		// Tapping the buyer's mobile number passes its current text to Tools.dial; that TextView
		// is filled only in the read-only branch of StorageDetailInfo.
		storage_detail_mobile_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tools.dial(StorageDetailActivity.this, storage_detail_mobile_tv.getText().toString());
			}
		});

		// All five buttons and the buyer row share the activity's onClick, which branches on the
		// view id.
		storage_detail_back_btn.setOnClickListener(this);
		storage_submit_btn.setOnClickListener(this);
		storage_detail_status_btn.setOnClickListener(this);
		storage_detail_date_btn.setOnClickListener(this);
		storage_add_goods_btn.setOnClickListener(this);
		storage_buyers_linear.setOnClickListener(this);

		// In-stock details use the bInf endpoint and a different buyer title; every other
		// detailType keeps carOrder/inf.do and the layout's title.
		if (detailType.equals("storageDetail")) {
			// 在库车详情
			url = "carOrder/bInf.do";
			storage_detail_mj_title_tv.setText(re.getString(R.string.storage_mj_title));
		}

		
		// The load is asynchronous; the views keep their layout state until the success callback
		// calls StorageDetailInfo.
		RequestStorageDetailData(); // 获取资料
		// Published only after the request is posted; onDestroy clears it again.
		intance = this;
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// One handler for several views, chosen by view id; ids not listed fall through to default
		// and do nothing.
		switch (v.getId()) {
		case R.id.storage_detail_back_btn: // 返回
			ExitActivity();
			break;
		case R.id.storage_submit_btn: // 修改提交
			// Until a load has succeeded, the submit button retries the detail request instead of
			// sending anything.
			if (isSuccess) {
				// isEdit comes from the server: "0" means the order fields are editable and saved
				// whole, any other value means only a status and remark are sent.
				if (isEdit.equals("0")) {
					if (VerificationInputData()) {
						SaveSellData(); // 修改订单信息
					}
				} else {
					if (VerificationHandleData()) {
						RequestOrderHandle(); // 订单处理
					}
				}
			} else {
				RequestStorageDetailData(); // 获取资料
			}
			
			
			break;
		case R.id.storage_buyers_linear: // 购买者信息
			// Opens the buyer picker with selectType "0"; the chosen buyer comes back through
			// onActivityResult as a customId extra with the name in typeName.
			Intent selectIntent = new Intent(this, BusiSelectActivity.class);
			selectIntent.putExtra("selectType", "0");
			// Every picker in this class uses request code 0, so onActivityResult tells them apart
			// by the extras that come back, not by the code.
			startActivityForResult(selectIntent, 0);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.storage_detail_status_btn: // 销售状态下拉
			// sendDetail screens get menu variant 14, all others 13.
			if (detailType.equals("sendDetail")) {
				// 保障商详情是14
				popMenu.popMenu(storage_detail_status_btn, this, 14);
			} else {
				popMenu.popMenu(storage_detail_status_btn, this, 13);
			}
			break;
		case R.id.storage_add_goods_btn: // 增加车辆信息
			// Appends one empty editable row at the bottom of the car list.
			AddGoodsInput(); // 增加车辆信息
			break;
		case R.id.storage_detail_date_btn: // 车辆录入时间
			// The picker writes the chosen date back into this same button when confirmed.
			popTimeMenu(storage_detail_date_btn);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 库存车辆选择
	 */
	public void SelectStockData(int index) { // 库存车辆选择
		// The index comes from listViews.indexOf at click time, so it matches the row's current
		// position even after earlier rows were deleted.
		selectStockIndex = index;
		Intent stockIntent = new Intent(StorageDetailActivity.this, SendSelectStockActivity.class);
		startActivityForResult(stockIntent, 0);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * 数据验证
	 */
	public boolean VerificationInputData() {
		// Checks in order that a buyer is chosen, that the entry date is not before today, and
		// that every car row has brand, model, color and config picked and a count above zero; the
		// first failure shows a toast and returns false.
		boolean result = false;
		// customId is the only buyer check; it is filled on load from customMobile and replaced by
		// the buyer picker.
		if (customId.length() == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.send_add_mj_input_ts));
			
		} else if (!VerificationTime()) {
		} else {
			// 判断车辆商品信息
			if (listViews.size() > 0) {
				// A row counts as unpicked while its TextView text equals the placeholder resource
				// string, so these checks compare against the same strings used as prompts.
				for (int i = 0; i < listViews.size(); i++) {
					TextView add_item_brand_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_brand_tv);
					TextView add_item_model_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_model_tv);
					TextView add_item_color_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_color_tv);
					TextView add_item_config_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_config_tv);
					EditText add_count_et = (EditText) listViews.get(i).findViewById(R.id.add_count_et);
					if (add_item_brand_tv.getText().toString().equals(re.getString(R.string.type_select_brand_title))) {
						Tools.showToast(this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.type_select_brand_title));
						return false;
					}
					if (add_item_model_tv.getText().toString().equals(re.getString(R.string.type_select_model_title))) {
						Tools.showToast(this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.type_select_model_title));
						return false;
					}
					if (add_item_color_tv.getText().toString().equals(re.getString(R.string.type_select_color_title))) {
						Tools.showToast(this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.type_select_color_title));
						return false;
					}
					if (add_item_config_tv.getText().toString().equals(re.getString(R.string.type_select_config_title))) {
						Tools.showToast(this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.type_select_config_title));
						return false;
					}
					// The two-argument overload handles the empty case, with type 2 selecting the
					// count message, and moves focus to the field.
					if (!this.VerificationInputData(add_count_et, 2)) {
						return false;
					} else {
						// parseInt throws NumberFormatException for text that is not a whole
						// number, such as "1.5" or a value past int range, and nothing here
						// catches it; "0" or "-2" gets the count toast and focus.
						if ( Integer.parseInt(add_count_et.getText().toString()) <= 0) {
							Tools.showToast(this, re.getString(R.string.order_add_count_ts));
							Tools.SetEditTextFocus(add_count_et);
							return false;
						}
					}
				}
			}
			// An empty listViews passes, so zero car rows is accepted by this check.
			result = true;
		}
		return result;
	}
	
	/**
	 * 输入框非空验证
	 */
	public boolean VerificationInputData(EditText inputEt, int type) {
		// Non-empty check after trim; type picks the message: 1 for color, 2 for count, any other
		// value for model. On failure the field gets focus and the keyboard before the toast is
		// shown.
		boolean result = false;
		if (inputEt.getText().toString().trim().length() == 0) {
			int strId = R.string.send_add_xh_input_ts;//车辆型号
			if (type == 1) {
				strId = R.string.send_add_color_input_ts;//颜色
			} else if (type == 2) {
				strId = R.string.send_add_count_input_ts; // 数量
			}
			
			inputEt.requestFocus();
			InputMethodManager im = (InputMethodManager) inputEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			// The soft keyboard is shown so the user can type into the field that just took focus.
			im.showSoftInput(inputEt, InputMethodManager.SHOW_IMPLICIT);
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + re.getString(strId));
		} else {
			result = true;
		}
		return result;
	}

	
	/**
	 * 录入日期验证
	 */
	public boolean VerificationTime() {
		// Only a date earlier than today fails; today itself passes. If the button text does not
		// parse, the exception is printed and the check still returns true.
		Date date1, date2;
		try {
			date1 = sdf1.parse(this.storage_detail_date_btn.getText().toString());
			// Formatting now and parsing it back drops the time of day, so the subtraction
			// compares two midnights; a date equal to today gives 0, which is not below 0.
			date2 = sdf1.parse(sdf1.format(new Date()));
			if (date1.getTime() - date2.getTime() < 0) { // 开始时间小于当前时间
				Tools.showToast(this, re.getString(R.string.send_add_date_ts));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 处理方法选择验证
	 */
	public boolean VerificationHandleData() {
		// Blocks submit while the status button still shows the pending-review text, then requires
		// handling remarks unless status is "4".
		boolean result = false;

		if (storage_detail_status_btn.getText().toString().equals(re.getString(R.string.storage_status_dsh_title))) {
			Tools.showToast(this, re.getString(R.string.storage_status_choice_title));
		} else if ( !status.equals("4") && storage_detail_remarks_et.getText().toString().length() == 0 ) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.sell_remarks_input_ts));
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取订单资料
	 */
	public void RequestStorageDetailData() {
		// Does nothing at all when Tools.isNetwork is false: no dialog, no toast, and isSuccess
		// keeps its value.
		if (Tools.isNetwork(this)) {
			// The dialog is held in the shared field so both callbacks can cancel it; each new
			// request replaces the reference.
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.storage_detail_request_title), 1);
			dialog.show();
			JSONObject storageDetailJson = new JSONObject();
			try {
				// userId comes from the application-wide context, orderId from the launching
				// Intent.
				storageDetailJson.put("userId", RalrabexApplication.gAppContext.userId); // 用户ID
				storageDetailJson.put("orderId", orderId); // 订单ID
			}  catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Tools.getURL2 is given the JSON body and the endpoint chosen in onCreate.
			post.post(Tools.getURL2(storageDetailJson, url), 
					new ResponseResultHandler<String>() {  
				@Override
				public void onSuccess(String str) {
					super.onSuccess(str);
					if (dialog != null) {
						dialog.cancel();
					}
					JSONObject json;
					try {
						json = new JSONObject(str);
						// flag "0" is success and any other flag shows the generic error toast. A
						// body that is not JSON, or that lacks flag or result, only prints the
						// stack trace, so no toast appears and isSuccess stays false.
						if (json.getString("flag").equals("0")) { // 请求成功
							StorageDetailInfo(json.getJSONObject("result")); // 订单信息
							// Set after StorageDetailInfo returns; that method catches its own
							// JSONException, so a partly filled screen still counts as loaded.
							isSuccess = true;
						} else {
							RequestFailure();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if (dialog != null) {
						dialog.cancel();
					}
					// Network failure shows the same generic toast as a non-zero flag.
					RequestFailure();
				}
			});
		}
	}
	
	/**
	 * 修改订单信息
	 */
	public void SaveSellData() {
		// Sends the whole edited order to carOrder/update.do; runs only when Tools.isNetwork is
		// true and gives no message otherwise.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.send_request_title), 1);
			dialog.show();
			JSONObject storageUpdateJson = new JSONObject();
			
			JSONArray cars = new JSONArray();
			try {
				storageUpdateJson.put("userId", RalrabexApplication.gAppContext.userId); // 用户ID
				storageUpdateJson.put("orderId", orderId); // 订单ID
				
				storageUpdateJson.put("customId", customId); // 购买者ID
				// Comma-joined ids of loaded rows removed since the screen opened, with a trailing
				// comma, or "" when none were removed.
				storageUpdateJson.put("ids", delIds); // 删除的的ID
				storageUpdateJson.put("sendTime", storage_detail_date_btn.getText().toString()); // 录入时间
				// customName and orderDate are captured before the request because the success
				// callback copies them into the result Intent.
				customName = storage_buyers_tv.getText().toString();
				orderDate = storage_detail_date_btn.getText().toString();
				storageUpdateJson.put("shortDesc", storage_Edetail_remarks_et.getText().toString()); // 备注
				storageUpdateJson.put("extra", storage_add_Epj_et.getText().toString()); // 评级
				storageUpdateJson.put("ca_inf", storage_add_Egxp_et.getText().toString()); // 工信部信息
				
				// Only the shipped-status text maps to "3"; any other button text, including the
				// pending text set on load, sends "0". The same code is kept in status for the
				// result Intent.
				if (this.storage_detail_status_btn.getText().equals(re.getString(R.string.storage_status_fc_title))) {
					storageUpdateJson.put("status", "3"); // 状态 已发车
					status = "3";
				} else {
					storageUpdateJson.put("status", "0"); // 状态 待审核
					status = "0";
				}
				
				// 车商品信息 
				if (listViews.size() > 0) {
					// Rows are sent in listViews order. Each row's hidden id TextView holds the
					// server id filled by AddGoodsEditInput; AddGoodsInput never sets it for new
					// rows.
					for (int i = 0; i < listViews.size(); i++) {
						TextView add_item_brand_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_brand_tv); // 品牌
						TextView add_item_model_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_model_tv); // 型号
						TextView add_item_color_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_color_tv); // 颜色
						TextView add_item_brandId_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_brandId_tv); // 品牌Id
						TextView add_item_modelId_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_modelId_tv); // 型号Id
						TextView add_item_colorId_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_colorId_tv); // 颜色Id
						TextView add_item_configId_tv = (TextView) listViews.get(i).findViewById(R.id.add_item_configId_tv); // 型号配置Id
						EditText inputEt3 = (EditText) listViews.get(i).findViewById(R.id.add_count_et); // 数量
						EditText inputEt4 = (EditText) listViews.get(i).findViewById(R.id.add_remarks_et); // 备注信息
						TextView add_id_tv = (TextView) listViews.get(i).findViewById(R.id.add_id_tv); // 车辆id
						
						JSONObject addJson = new JSONObject();
						addJson.put("id", add_id_tv.getText().toString()); // 车辆id
						addJson.put("carBrand", add_item_brand_tv.getText().toString()); // 品牌
						addJson.put("carType", add_item_model_tv.getText().toString()); // 型号
						addJson.put("carColor", add_item_color_tv.getText().toString()); // 颜色
						addJson.put("brandId", add_item_brandId_tv.getText().toString()); // 品牌Id
						addJson.put("typeId", add_item_modelId_tv.getText().toString()); // 型号Id
						addJson.put("colorId", add_item_colorId_tv.getText().toString()); // 颜色Id
						addJson.put("configId", add_item_configId_tv.getText().toString()); // 配置Id
						// Count and row remark are trimmed; the picked names and ids are sent
						// exactly as shown.
						addJson.put("carCount", inputEt3.getText().toString().trim()); // 数量
						addJson.put("carDesc", inputEt4.getText().toString().trim()); // 备注信息
						cars.put(addJson);
					}
				}
				// cars is always added, as an empty array when there are no rows.
				storageUpdateJson.put("cars", cars);
			} catch (JSONException e1) {
				// A JSONException here only prints the trace; the request still goes out with the
				// fields put before the failure.
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(storageUpdateJson, "carOrder/update.do"), 
					new ResponseResultHandler<String>() {  
				@Override
				public void onSuccess(String str) {
					super.onSuccess(str);
					if (dialog != null) {
						dialog.cancel();
					}
					JSONObject json;
					try {
						json = new JSONObject(str);
						// flag "0" is success, "1" and "2" have their own messages, and any other
						// value gets the generic save failure.
						String resultCord = json.getString("flag");
						if (resultCord.equals("0")) {
							Tools.showToast(StorageDetailActivity.this, re.getString(R.string.personal_save_success_title));
							
							try {
								Intent it = new Intent();
								it.putExtra("customName", customName);
								it.putExtra("status",status);
								// startTime is returned as milliseconds in text, parsed from the
								// sdf1 date, so it is midnight of that day in the default time
								// zone. If orderDate fails to parse, setResult is skipped but the
								// activity still exits.
								it.putExtra("startTime",sdf1.parse(orderDate).getTime()+"");
								StorageDetailActivity.this.setResult(RESULT_OK, it);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							
							// Exits only on success; every failure keeps the screen open so the
							// user can retry.
							ExitActivity();
						} else if (resultCord.equals("1")) {
							Tools.showToast(StorageDetailActivity.this, re.getString(R.string.send_request_not_card_ts));
						} else if (resultCord.equals("2")) {
							Tools.showToast(StorageDetailActivity.this, re.getString(R.string.stock_sendOrder_failure));
						} else {
							Tools.showToast(StorageDetailActivity.this, re.getString(R.string.personal_save_failure_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if (dialog != null) {
						dialog.cancel();
					}
					Tools.showToast(StorageDetailActivity.this, re.getString(R.string.personal_save_failure_title));
				}
			});
		}
	}
	
	/**
	 * 处理订单
	 */
	public void RequestOrderHandle() {
		// Sends only the status code and handling remarks to carOrder/bUpdate.do; status is
		// whatever the field holds at submit time.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.storage_order_Handle_title), 1);
			dialog.show();
			JSONObject storageHandleJson = new JSONObject();
			try {
				storageHandleJson.put("userId", RalrabexApplication.gAppContext.userId); // 用户ID
				storageHandleJson.put("orderId", orderId); // 订单ID
				storageHandleJson.put("status", status); // 状态
				storageHandleJson.put("shortDesc", storage_detail_remarks_et.getText().toString()); // 处理意见
			}  catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(storageHandleJson, "carOrder/bUpdate.do"), 
					new ResponseResultHandler<String>() {  
				@Override
				public void onSuccess(String str) {
					super.onSuccess(str);
					if (dialog != null) {
						dialog.cancel();
					}
					JSONObject json;
					try {
						json = new JSONObject(str);
						if (json.getString("flag").equals("0")) { // 请求成功
							Tools.showToast(StorageDetailActivity.this, re.getString(R.string.storage_order_handle_success_title));
							
							try {
								Intent it = new Intent();
								it.putExtra("customName", customName);
								it.putExtra("status",status);
								// orderDate here is the value set on load, since this path never
								// reads the date button.
								it.putExtra("startTime",sdf1.parse(orderDate).getTime()+"");
								StorageDetailActivity.this.setResult(RESULT_OK, it);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							
							// Same exit path as a successful save, after the result Intent is set.
							ExitActivity();
						} else {
							Tools.showToast(StorageDetailActivity.this, re.getString(R.string.storage_order_handle_failure_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if (dialog != null) {
						dialog.cancel();
					}
					Tools.showToast(StorageDetailActivity.this, re.getString(R.string.storage_order_handle_failure_title));
				}
			});
		}
	}
	
	
	/**
	 * StorageDetailInfo 加载订单详情数据 
	 */
	public void StorageDetailInfo(JSONObject detailJson) {
		// Fills the screen from the result object. Any missing key throws JSONException, caught at
		// the end, so the fields after it stay unfilled. isEdit then decides between the editable
		// and read-only layouts.
		try {
			storage_detail_order_tv.setText(detailJson.getString("orderIsn")); // 订单号
			// customId is set from customMobile, and the history loop below decides each remark's
			// author by comparing the entry's mobile with it.
			customId = detailJson.getString("customMobile");
			status = detailJson.getString("status");
			carsArray = detailJson.getJSONArray("cars");
			isEdit = detailJson.getString("isEdit");
			descVos = detailJson.getJSONArray("descVos");
			
			// 历史备注展示
			if (descVos != null && descVos.length() > 0) {
				for (int i = 0; i < descVos.length(); i++) {
					View view = inflater.inflate(R.layout.remarks_list_item, null);
					list_item_tv1 = (TextView) view.findViewById(R.id.list_item_tv1);
					list_item_tv2 = (TextView) view.findViewById(R.id.list_item_tv2);
					String busiStr = re.getString(R.string.storage_item_buyers_title);
					// For in-stock details the buyer's own entries get the buyer label and the
					// others the second label; for any other detailType the two labels swap.
					if (detailType.equals("storageDetail")) { // 在库详情
						if (descVos.getJSONObject(i).getString("mobile").equals(customId)) { //购买者
							busiStr = re.getString(R.string.storage_item_buyers_title);
						} else { // 保障商
							busiStr = re.getString(R.string.send_item_buyers_title);
						}
					} else {
						if (descVos.getJSONObject(i).getString("mobile").equals(customId)) {
							busiStr = re.getString(R.string.send_item_buyers_title);
						} else {
							busiStr = re.getString(R.string.storage_item_buyers_title);
						}
					}
					// addTime is epoch milliseconds as text; the third entry's heading reads "3.",
					// the label, two spaces and the sdf2 date-time.
					list_item_tv1.setText( (i + 1) + "." + busiStr + "  " + sdf2.format(new Date(Long.parseLong(descVos.getJSONObject(i).getString("addTime"))))); // 历史备注标题
					list_item_tv2.setText(descVos.getJSONObject(i).getString("shortDesc"));
					remarks_linear.addView(view);
				}
			}
			
			if (isEdit.equals("0")) { // 可修改
				// The editable branch always starts the status button on the pending-review text.
				statusStrId = R.string.storage_status_dsh_title; // 状态描述
				if (detailType.equals("sendDetail")) {
					storage_remarks_linear.setVisibility(View.GONE);
				} else {
					storage_remarks_linear.setVisibility(View.VISIBLE);
					storage_detail_status_tv.setVisibility(View.GONE); // 状态
					storage_submit_btn.setVisibility(View.VISIBLE); // 操作按钮显示
				}
				storage_detail_status_tv.setVisibility(View.GONE); // 状态
				storage_detail_status_btn.setVisibility(View.VISIBLE); // 状态选择显示
				storage_text_linear.setVisibility(View.GONE); // 纯文本显示隐藏
				storage_edit_linear.setVisibility(View.VISIBLE); // 可编辑显示显示
				storage_add_goods_btn.setVisibility(View.VISIBLE); // 增加车辆显示显示
				storage_otherText_linear.setVisibility(View.GONE); // 综合信息布局 纯文本
				storage_otherEdit_linear.setVisibility(View.VISIBLE); // 综合信息布局 可编辑 显示
				// This overrides the visibility set by the detailType check above, so the status
				// section ends hidden for both detail types.
				storage_remarks_linear.setVisibility(View.GONE); // 销售状态隐藏
				storage_submit_btn.setVisibility(View.VISIBLE); // 操作按钮显示
				
				storage_buyers_tv.setText(detailJson.getString("customName")); // 购买者人
				// startTime is parsed as a long from text; the button and orderDate both get the
				// same sdf1 date.
				storage_detail_date_btn.setText(sdf1.format(new Date(Long.parseLong(detailJson.getString("startTime")))));
				orderDate = sdf1.format(new Date(Long.parseLong(detailJson.getString("startTime"))));
				storage_add_Epj_et.setText(detailJson.getString("extra"));
				storage_add_Egxp_et.setText(detailJson.getString("ca_inf"));
				// The first history entry's text seeds the editable remark box.
				if (descVos.length() > 0) {
					storage_Edetail_remarks_et.setText(descVos.getJSONObject(0).getString("shortDesc"));
				}
				// Builds the editable car rows from carsArray.
				AddGoodsEditInput();
							
			} else {
				// 状态描述 描述
				if (status.equals("0")) { // 待审核
					statusStrId = R.string.storage_status_dsh_title; // 状态描述
					if (detailType.equals("sendDetail")) {
						storage_remarks_linear.setVisibility(View.GONE);
					} else {
						storage_remarks_linear.setVisibility(View.VISIBLE);
						storage_detail_status_btn.setVisibility(View.VISIBLE);
						storage_detail_status_tv.setVisibility(View.GONE); // 状态
						storage_submit_btn.setVisibility(View.VISIBLE); // 操作按钮显示
					}
				} else if (status.equals("1")) {
					if (detailType.equals("sendDetail")) {
						statusStrId = R.string.storage_status_yw_title; // 状态描述
						storage_remarks_linear.setVisibility(View.VISIBLE);
						storage_submit_btn.setVisibility(View.VISIBLE); // 操作按钮显示
						status = "2";
					} else {
						statusStrId = R.string.storage_status_mjyw1_title; // 状态描述
						storage_remarks_linear.setVisibility(View.GONE);
					}
				} else if (status.equals("2") ) {
					if (detailType.equals("sendDetail")) {
						statusStrId = R.string.storage_status_mjyw2_title; // 状态描述
						storage_remarks_linear.setVisibility(View.GONE);
					} else {
						statusStrId = R.string.storage_status_yw_title; // 状态描述
						storage_remarks_linear.setVisibility(View.VISIBLE);
						storage_detail_status_btn.setVisibility(View.VISIBLE);
						storage_detail_status_tv.setVisibility(View.GONE); // 状态
						storage_submit_btn.setVisibility(View.VISIBLE); // 操作按钮显示
						status = "1";
					}
				} else if (status.equals("3") ) { // 已发车
					// Statuses "3" and "4" hide the submit button, so no action can be taken from
					// this screen.
					statusStrId = R.string.storage_status_yfc_title; // 状态描述
					storage_remarks_linear.setVisibility(View.GONE);
					storage_submit_btn.setVisibility(View.GONE); // 操作按钮隐藏
				} else if (status.equals("4")) { // 已确认
					statusStrId = R.string.storage_status_yqr_title; // 状态描述
					storage_remarks_linear.setVisibility(View.GONE);
					storage_submit_btn.setVisibility(View.GONE); // 操作按钮隐藏
				}
				
				
				storage_detail_mobile_tv.setText(detailJson.getString("customMobile"));
				storage_detail_custom_tv.setText(detailJson.getString("customName")); // 购买者人
				storage_detail_date_tv.setText(sdf1.format(new Date(Long.parseLong(detailJson.getString("startTime")))));
				orderDate = sdf1.format(new Date(Long.parseLong(detailJson.getString("startTime"))));
				storage_detail_pj_tv.setText(detailJson.getString("extra")); // 评级
				storage_detail_gxp_tv.setText(detailJson.getString("ca_inf")); // 工信部			
				
				// Builds plain-text car lines instead of editable rows.
				AddGoodsText();
			}
			// Read after the branch so both modes have the name ready for the result Intent.
			customName = detailJson.getString("customName");
			storage_detail_status_tv.setText(re.getString(statusStrId)); // 状态
			storage_detail_status_btn.setText(re.getString(statusStrId)); // 操作按钮文本
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加商品信息处理 可编辑
	 */
	public void AddGoodsEditInput() {
		// Builds one editable row per car, filling visible names, hidden ids and the server row
		// id, and wires each row's pickers and delete button. Each row is added to goodsLinears
		// and listViews in the same order, which keeps indexOf in step with screen position.
		try {
			if (carsArray != null && carsArray.length() > 0) {
				for (int j = 0; j < carsArray.length(); j++) {
					
					// Held final so the delete listener can read this row's server id when it
					// runs.
					final JSONObject addJson = carsArray.getJSONObject(j);
					
					final View layout = inflater.inflate(R.layout.send_goods_add_view, null);

					Button add_item_stock_btn = (Button) layout.findViewById(R.id.add_item_stock_btn);
					Button btn = (Button) layout.findViewById(R.id.delBtn);
					LinearLayout add_item_brand_linear = (LinearLayout) layout.findViewById(R.id.add_item_brand_linear);
					LinearLayout add_item_model_linear = (LinearLayout) layout.findViewById(R.id.add_item_model_linear);
					LinearLayout add_item_color_linear = (LinearLayout) layout.findViewById(R.id.add_item_color_linear);
					LinearLayout add_item_config_linear = (LinearLayout) layout.findViewById(R.id.add_item_config_linear);
					
					final TextView add_item_brand_tv = (TextView) layout.findViewById(R.id.add_item_brand_tv); // 品牌
					final TextView add_item_model_tv = (TextView) layout.findViewById(R.id.add_item_model_tv); // 车型
					final TextView add_item_color_tv = (TextView) layout.findViewById(R.id.add_item_color_tv); // 颜色
					final TextView add_item_config_tv = (TextView) layout.findViewById(R.id.add_item_config_tv); // 配置
					TextView add_item_brandId_tv = (TextView) layout.findViewById(R.id.add_item_brandId_tv); // 品牌Id
					TextView add_item_modelId_tv = (TextView) layout.findViewById(R.id.add_item_modelId_tv); // 车型Id
					TextView add_item_colorId_tv = (TextView) layout.findViewById(R.id.add_item_colorId_tv); // 颜色Id
					TextView add_item_configId_tv = (TextView) layout.findViewById(R.id.add_item_configId_tv); // 配置Id
					final EditText inputEt3 = (EditText) layout.findViewById(R.id.add_count_et); // 数量
					final EditText inputEt4 = (EditText) layout.findViewById(R.id.add_remarks_et); // 备注信息
					
					TextView add_id_tv = (TextView) layout.findViewById(R.id.add_id_tv); // ID
					
					//封装车辆信息
					add_id_tv.setText(addJson.getString("id")); //ID
					add_item_brand_tv.setText(addJson.getString("carBrand")); // 品牌
					add_item_model_tv.setText(addJson.getString("carType")); // 车型
					add_item_color_tv.setText(addJson.getString("carColor")); // 颜色
					add_item_config_tv.setText(addJson.getString("configName")); // 配置
					add_item_brandId_tv.setText(addJson.getString("brandId"));	//品牌ID
					add_item_modelId_tv.setText(addJson.getString("typeId"));	//车型ID
					add_item_colorId_tv.setText(addJson.getString("colorId"));	//颜色ID
					add_item_configId_tv.setText(addJson.getString("configId"));	//配置ID
					inputEt3.setText(addJson.getString("carCount")); //预计数量
					inputEt4.setText(addJson.getString("shortDesc"));	 //备注信息
					
					add_item_stock_btn.setOnClickListener(new OnClickListener() { // 库存车辆选择
						@Override
						public void onClick(View arg0) {
							// The index is looked up at click time, not captured, so it stays
							// right after other rows are removed.
							SelectStockData(listViews.indexOf(layout)); // 库存车辆选择
						}
					});
					
					add_item_brand_linear.setOnClickListener(new OnClickListener() { // 品牌选择
						@Override
						public void onClick(View arg0) {
							SelectType(listViews.indexOf(layout), "brand");
						}
					});
					
					add_item_model_linear.setOnClickListener(new OnClickListener() { // 车型选择
						@Override
						public void onClick(View arg0) {
							SelectType(listViews.indexOf(layout), "model");
						}
					});
					add_item_color_linear.setOnClickListener(new OnClickListener() { // 颜色选择
						@Override
						public void onClick(View arg0) {
							SelectType(listViews.indexOf(layout), "color");
						}
					});
					add_item_config_linear.setOnClickListener(new OnClickListener() { // 配置选择
						@Override
						public void onClick(View arg0) {
							SelectType(listViews.indexOf(layout), "config");
						}
					});

					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// At least one row must remain; deleting the last one only shows a
							// toast.
							if (listViews.size() > 1) {
								// 判断编辑框是否有值
								if (add_item_brand_tv.getText().toString().equals(re.getString(R.string.type_select_brand_title))
										&& add_item_model_tv.getText().toString().equals(re.getString(R.string.type_select_model_title))
										&& add_item_color_tv.getText().toString().equals(re.getString(R.string.type_select_color_title))
										&& inputEt3.getText().toString().trim().length() <= 0
										&& inputEt4.getText().toString().trim().length() <= 0
										) {
									// A row still showing all placeholders with empty count and
									// remark is removed at once; any other row asks for
									// confirmation first.
									DelGoods(layout);
									try {
										// Removing a loaded row appends its server id and a comma
										// to delIds so the save request can send it.
										delIds = delIds + addJson.getString("id") + ",";
									} catch (JSONException e) {
										e.printStackTrace();
									} // 删除车辆记录id								
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(StorageDetailActivity.this);
									builder.setTitle(re.getString(R.string.dialog_title));
									builder.setCancelable(false);
									builder.setMessage(re.getString(R.string.send_del_ts));
									builder.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();
											DelGoods(layout);
											try {
												delIds = delIds + addJson.getString("id") + ",";
											} catch (JSONException e) {
												e.printStackTrace();
											} // 删除车辆记录id	
										}
									});
									builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();						
										}
									});
									Dialog noticeDialog = builder.create();
									noticeDialog.show();
								}
							} else {
								Tools.showToast(StorageDetailActivity.this, re.getString(R.string.storage_detail_del_ts));
							}
						}
					});
					// View and list entry are appended together; DelGoods removes from both,
					// keeping them aligned.
					goodsLinears.addView(layout);
					listViews.add(layout);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 品牌、车型、颜色、配置选择
	 */
	public void SelectType(int type, String name) {
		// Stores the row index and field name for onActivityResult, then opens TypeSelectActivity
		// with a type code: color 0, model 1, brand 2, anything else 3. Without network nothing
		// opens and the stored index and name keep their old values.
		if (Tools.isNetwork(this)) {
			selectType = type;
			selectName = name;
			
			Intent selectIntent = new Intent(StorageDetailActivity.this, TypeSelectActivity.class);
			if (name.equals("color")) { //颜色控件
				selectIntent.putExtra("type",  "0");
			} else if (name.equals("model")) { //车型控件
				selectIntent.putExtra("type",  "1");
			} else if (name.equals("brand")) {
				selectIntent.putExtra("type",  "2");
			} else {
				selectIntent.putExtra("type",  "3");
			}
			startActivityForResult(selectIntent, 0);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}
	
	/**
	 * 车辆型号信息获取
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picker that returns anything but RESULT_OK changes nothing. A non-empty stockStr fills
		// the whole row at selectStockIndex; otherwise a typeId other than "-1" fills one field of
		// the row at selectType, chosen by selectName; otherwise a customId other than "-1" sets
		// the buyer.
		if (resultCode == RESULT_OK) { //数据已更新
			String typeId = data.getStringExtra("typeId");
			String typeName = data.getStringExtra("typeName");
			String stockStr = data.getStringExtra("stockStr");
			if (stockStr != null && stockStr.length() > 0) {
				JSONObject stockJson;
				try {
					stockJson = new JSONObject(stockStr);
					//封装车辆信息
					View layout = listViews.get(selectStockIndex);
					TextView add_item_brand_tv = (TextView) layout.findViewById(R.id.add_item_brand_tv); // 品牌
					TextView add_item_brandId_tv = (TextView) layout.findViewById(R.id.add_item_brandId_tv); // 品牌ID
					TextView add_item_model_tv = (TextView) layout.findViewById(R.id.add_item_model_tv); // 车型
					TextView add_item_modelId_tv = (TextView) layout.findViewById(R.id.add_item_modelId_tv); // 车型ID
					TextView add_item_color_tv = (TextView) layout.findViewById(R.id.add_item_color_tv); // 颜色
					TextView add_item_colorId_tv = (TextView) layout.findViewById(R.id.add_item_colorId_tv); // 颜色ID
					TextView add_item_config_tv = (TextView) layout.findViewById(R.id.add_item_config_tv); // 配置
					TextView add_item_configId_tv = (TextView) layout.findViewById(R.id.add_item_configId_tv); // 配置ID
					
					add_item_brand_tv.setText(stockJson.getString("carBrand")); // 品牌
					add_item_model_tv.setText(stockJson.getString("carType")); // 车型
					add_item_color_tv.setText(stockJson.getString("carColor")); // 颜色
					add_item_config_tv.setText(stockJson.getString("configName")); // 配置
					add_item_brandId_tv.setText(stockJson.getString("brandId")); // 品牌ID
					add_item_modelId_tv.setText(stockJson.getString("typeId")); // 车型ID
					add_item_colorId_tv.setText(stockJson.getString("colorId")); // 颜色ID
					add_item_configId_tv.setText(stockJson.getString("configId")); // 配置ID
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (typeId != null && !typeId.equals("-1")) { // 品牌型号选择
					View layout = listViews.get(selectType);
					TextView add_item_brand_tv = (TextView) layout.findViewById(R.id.add_item_brand_tv); // 品牌
					TextView add_item_brandId_tv = (TextView) layout.findViewById(R.id.add_item_brandId_tv); // 品牌ID
					TextView add_item_model_tv = (TextView) layout.findViewById(R.id.add_item_model_tv); // 车型
					TextView add_item_modelId_tv = (TextView) layout.findViewById(R.id.add_item_modelId_tv); // 车型ID
					TextView add_item_color_tv = (TextView) layout.findViewById(R.id.add_item_color_tv); // 颜色
					TextView add_item_colorId_tv = (TextView) layout.findViewById(R.id.add_item_colorId_tv); // 颜色ID
					TextView add_item_config_tv = (TextView) layout.findViewById(R.id.add_item_config_tv); // 配置
					TextView add_item_configId_tv = (TextView) layout.findViewById(R.id.add_item_configId_tv); // 配置ID

					// Only the chosen field changes; picking a new brand leaves the row's model,
					// color and config as they were.
					if (selectName.equals("color")) {
						add_item_colorId_tv.setText(typeId);
						add_item_color_tv.setText(typeName);
					} else if (selectName.equals("model")) {
						add_item_modelId_tv.setText(typeId);
						add_item_model_tv.setText(typeName);
					} else if (selectName.equals("brand")) {
						add_item_brandId_tv.setText(typeId);
						add_item_brand_tv.setText(typeName);
					} else {
						add_item_configId_tv.setText(typeId);
						add_item_config_tv.setText(typeName);
					}
				} else if (data.getStringExtra("customId") != null && !data.getStringExtra("customId").equals("-1")) {
					// In this case typeName carries the buyer's display name.
					customId = data.getStringExtra("customId");
					storage_buyers_tv.setText(typeName);
				}
			}
		}
	}
	
	/**
	 * 添加商品信息处理 输入
	 */
	public void AddGoodsInput() {
		// Appends an empty editable row. Unlike AddGoodsEditInput it fills no ids, and deleting it
		// adds nothing to delIds.
		final View layout = inflater.inflate(R.layout.send_goods_add_view, null);

		Button add_item_stock_btn = (Button) layout.findViewById(R.id.add_item_stock_btn);
		Button btn = (Button) layout.findViewById(R.id.delBtn);
		LinearLayout add_item_brand_linear = (LinearLayout) layout.findViewById(R.id.add_item_brand_linear);
		LinearLayout add_item_model_linear = (LinearLayout) layout.findViewById(R.id.add_item_model_linear);
		LinearLayout add_item_color_linear = (LinearLayout) layout.findViewById(R.id.add_item_color_linear);
		LinearLayout add_item_config_linear = (LinearLayout) layout.findViewById(R.id.add_item_config_linear);
		
		add_item_brand_linear.setOnClickListener(new OnClickListener() { // 品牌选择
			@Override
			public void onClick(View arg0) {
				SelectType(listViews.indexOf(layout), "brand");
			}
		});
		
		add_item_model_linear.setOnClickListener(new OnClickListener() { // 车型选择
			@Override
			public void onClick(View arg0) {
				SelectType(listViews.indexOf(layout), "model");
			}
		});
		add_item_color_linear.setOnClickListener(new OnClickListener() { // 颜色选择
			@Override
			public void onClick(View arg0) {
				SelectType(listViews.indexOf(layout), "color");
			}
		});
		add_item_config_linear.setOnClickListener(new OnClickListener() { // 配置选择
			@Override
			public void onClick(View arg0) {
				SelectType(listViews.indexOf(layout), "config");
			}
		});
		
		add_item_stock_btn.setOnClickListener(new OnClickListener() { // 库存车辆选择
			@Override
			public void onClick(View arg0) {
				SelectStockData(listViews.indexOf(layout)); // 库存车辆选择
			}
		});
		
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Views are looked up at click time from this row's own layout.
				TextView add_item_brand_tv = (TextView) layout.findViewById(R.id.add_item_brand_tv); // 品牌
				TextView add_item_model_tv = (TextView) layout.findViewById(R.id.add_item_model_tv); // 车型
				TextView add_item_color_tv = (TextView) layout.findViewById(R.id.add_item_color_tv); // 颜色
				final EditText inputEt3 = (EditText) layout.findViewById(R.id.add_count_et); // 数量
				final EditText inputEt4 = (EditText) layout.findViewById(R.id.add_remarks_et); // 备注信息
				
				// Same rule as the loaded rows: at least one row must remain on screen.
				if (listViews.size() > 1) {
					// 判断编辑框是否有值
					if (add_item_brand_tv.getText().toString().equals(re.getString(R.string.type_select_brand_title))
							&& add_item_model_tv.getText().toString().equals(re.getString(R.string.type_select_model_title))
							&& add_item_color_tv.getText().toString().equals(re.getString(R.string.type_select_color_title))
							&& inputEt3.getText().toString().trim().length() <= 0
							&& inputEt4.getText().toString().trim().length() <= 0
							) {
						DelGoods(layout);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(StorageDetailActivity.this);
						builder.setTitle(re.getString(R.string.dialog_title));
						builder.setCancelable(false);
						builder.setMessage(re.getString(R.string.send_del_ts));
						builder.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								DelGoods(layout);
							}
						});
						builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();						
							}
						});
						Dialog noticeDialog = builder.create();
						noticeDialog.show();
					}
				} else {
					Tools.showToast(StorageDetailActivity.this, re.getString(R.string.storage_detail_del_ts));
				}
			}
		});
		goodsLinears.addView(layout);
		listViews.add(layout);
	}
	
	/**
	 * 商品删除
	 * @param delView
	 */
	public void DelGoods(View delView) {
		// Removes the row from both the container and listViews; later rows shift down by one
		// index, which is why the listeners use indexOf.
		goodsLinears.removeView(delView);
		listViews.remove(delView);
	}
	
	/**
	 * 添加商品信息处理 纯文本
	 */
	public void AddGoodsText() {
		try {
			if (carsArray != null && carsArray.length() > 0) {
				for (int i = 0; i < carsArray.length(); i++) {
					View view_item = inflater.inflate(R.layout.storage_detail_item, null);
					storage_detail_item_tv1 = (TextView) view_item.findViewById(R.id.storage_detail_item_tv1);
					storage_detail_item_tv2 = (TextView) view_item.findViewById(R.id.storage_detail_item_tv2);
					
					// json is a shared field reused for each car; after the loop it still holds
					// the last car.
					json = carsArray.getJSONObject(i);
					storage_detail_item_tv1.setText((i+1) + ". " + json.getString("carBrand") + " " 
					+ json.getString("carType") + " " + json.getString("carColor") + " " + json.getString("configName") + " : " + json.getString("carCount") + re.getString(R.string.storage_item_unit_title));
					storage_detail_item_tv2.setText(json.getString("shortDesc")); // 备注
					if ( (i+1) == carsArray.length()) {
						view_item.findViewById(R.id.storage_item_view).setVisibility(android.view.View.GONE);
					}
					goodsLinears.addView(view_item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求错误提示
	 */
	public void RequestFailure() {
		// Shared by the non-zero flag and the network failure paths of the detail load.
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	
	/**
	 * 时间选择 POP
	 */
	public void popTimeMenu(final Button timeBtn) {
		// Seeds the picker from the button's text when it is a yyyy-MM-dd date, otherwise from the
		// current time. Confirming writes wheelMain.getTime() back into the same button;
		// cancelling leaves it unchanged.
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// A new WheelMain is built on each open, so the field always refers to the picker in the
		// latest dialog.
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight = screenInfo.getHeight();
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(timeStr, "yyyy-MM-dd")) {
			try {
				calendar.setTime(sdf1.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March is 2; it is passed to WheelMain unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(this)
		.setTitle(re.getString(R.string.playback_choice_time_title))
		.setView(timepickerview)
		.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The confirm listener reads the wheelMain field when it fires, which at that
				// point is the picker built for this dialog.
				timeBtn.setText(wheelMain.getTime());
			}
		})
		.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.show();
	}
	
	/**
	 * 退出
	 */
	public void ExitActivity() {
		// The slide-left transition is set right after finish so it replaces the default exit
		// animation.
		StorageDetailActivity.this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key-up runs the same exit as the back button; the method returns false for every
		// key, reporting the event as not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen opened again before this one is destroyed keeps its handle
		if (intance == this) {
			intance = null;
		}
	}
}
