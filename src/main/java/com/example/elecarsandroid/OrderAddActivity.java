/*
 * Collects a multi-car order on one screen: a fixed first car row plus any number of extra
 * inflated rows tracked in listViews, validates every field, and posts the whole order as JSON.
 * Buyer and brand/model/color/config pickers run as child activities; their results come back
 * through onActivityResult, routed by selectType and selectName, which are set just before the
 * picker launches. On exit, unsaved input can be stored in the draft_info table in the same JSON
 * shape, and DraftInfo reads it back during onCreate, rebuilding the extra rows. A successful post
 * clears the draft and asks an open OrderOwnListActivity to refresh.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
 * The suppression covers sdf, a SimpleDateFormat built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class OrderAddActivity extends Activity implements OnClickListener {
	/**
	 * Static handle to the open screen, set as the last step of onCreate and cleared in onDestroy
	 * only while it still points at this instance.
	 */
	public static OrderAddActivity intance = null;
	private Resources re = null;
	/**
	 * Day-only pattern shared by the time button text, VerificationTime and popTimeMenu, so the
	 * button must hold yyyy-MM-dd text for those parses to succeed.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Button save_add_btn;
	private Button send_add_back_btn;
	private Button send_add_goods_btn;
	private Button send_add_time_btn;
	private CustomProgressDialog dialog = null;
	private EditText send_add_num_et;
	private EditText send_add_count_et;
	private EditText send_add_remarks_et;
	private LayoutInflater inflater = null;
	private LinearLayout send_goods_linear;
	/**
	 * Extra goods rows, in the same order they were added to send_goods_linear; validation and the
	 * JSON builders walk it in this order, so cars[1] is listViews[0], and a non-negative
	 * selectType indexes into it.
	 */
	private List<View> listViews = new ArrayList<View>();
	private LinearLayout send_buyers_linear = null;
	private LinearLayout send_brand_linear;
	private LinearLayout send_model_linear;
	private LinearLayout send_color_linear;
	private LinearLayout send_config_linear;
	private EditText send_add_goods_remarks_et = null;
	private TextView send_add_buyers_tv = null;
	private WheelMain wheelMain;
	/**
	 * Kept false here, so the picker shows only year, month and day, matching sdf.
	 */
	private boolean hasTime = false;
	public String[] userMobiles = null;
	public String[] userNames = null;
	/**
	 * Empty means no buyer chosen; VerificationData rejects that, ExitActivity treats non-empty as
	 * unsaved input, and the value is sent as sellerMobile.
	 */
	private String customId = "";
	private EditText send_add_brand_et,send_add_model_et,send_add_color_et,send_add_config_et;
	private TextView send_add_brand_tv,send_add_model_tv,send_add_color_tv,send_add_config_tv;
	/**
	 * -1 makes a picker result fill the main row's fields; any other value is read as an index
	 * into listViews.
	 */
	private int selectType=0;
	/**
	 * One of "brand", "model", "color"; any other value is handled as config by SelectType and
	 * onActivityResult.
	 */
	private String selectName="brand";
	/**
	 * "-1" marks nothing picked; ExitActivity compares these four against it, while the posted and
	 * drafted JSON take the field text rather than these ids.
	 */
	private String brandId="-1";
	private String modelId="-1";
	private String colorId="-1";
	private String configId="-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_add);
		re = this.getResources();
		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		send_goods_linear = (LinearLayout) this
				.findViewById(R.id.send_goods_linear);
		send_buyers_linear = (LinearLayout) this
				.findViewById(R.id.send_buyers_linear);
		send_brand_linear = (LinearLayout) this
				.findViewById(R.id.send_brand_linear);
		send_model_linear = (LinearLayout) this
				.findViewById(R.id.send_model_linear);
		send_color_linear = (LinearLayout) this
				.findViewById(R.id.send_color_linear);
		send_config_linear = (LinearLayout) this
				.findViewById(R.id.send_config_linear);
		send_add_back_btn = (Button) this.findViewById(R.id.send_add_back_btn);
		save_add_btn = (Button) this.findViewById(R.id.save_add_btn);
		send_add_goods_btn = (Button) this
				.findViewById(R.id.send_add_goods_btn);
		send_add_time_btn = (Button) this.findViewById(R.id.send_add_time_btn);
		send_add_brand_et = (EditText) findViewById(R.id.send_add_brand_et);
		send_add_model_et = (EditText) findViewById(R.id.send_add_model_et);
		send_add_color_et = (EditText) findViewById(R.id.send_add_color_et);
		send_add_config_et = (EditText) findViewById(R.id.send_add_config_et);
		send_add_num_et = (EditText) this.findViewById(R.id.send_add_num_et);
		send_add_remarks_et = (EditText) this
				.findViewById(R.id.send_add_remarks_et);
		send_add_count_et = (EditText) this.findViewById(R.id.send_add_count_et);
		send_add_goods_remarks_et = (EditText) this
				.findViewById(R.id.send_add_goods_remarks_et);
		send_add_buyers_tv = (TextView) this
				.findViewById(R.id.send_add_buyers_tv);
		send_add_brand_tv = (TextView) findViewById(R.id.send_add_brand_tv);
		send_add_model_tv = (TextView) findViewById(R.id.send_add_model_tv);
		send_add_color_tv = (TextView) findViewById(R.id.send_add_color_tv);
		send_add_config_tv = (TextView) findViewById(R.id.send_add_config_tv);
		// Defaults to today; DraftInfo runs later and may overwrite it with a saved sendTime.
		send_add_time_btn.setText(sdf.format(new Date()));

		send_buyers_linear.setOnClickListener(this);
		send_brand_linear.setOnClickListener(this);
		send_model_linear.setOnClickListener(this);
		send_color_linear.setOnClickListener(this);
		send_config_linear.setOnClickListener(this);
		send_add_back_btn.setOnClickListener(this);
		send_add_goods_btn.setOnClickListener(this);
		send_add_time_btn.setOnClickListener(this);
		save_add_btn.setOnClickListener(this);
		// DraftInfo must run after every view above is bound, because it writes into them and
		// inflates rows into send_goods_linear.
		DraftInfo();
		intance=this;
	}

	@Override
	public void onClick(View v) {
		// One listener serves the nine views registered in onCreate, dispatched by id.
		switch (v.getId()) {
		case R.id.send_add_back_btn:
			ExitActivity();
			break;
		case R.id.save_add_btn:
			// Posting happens only after every check passes; SaveSendOrderData then also requires
			// a network.
			if (VerificationData()) {
				SaveSendOrderData();
			}
			break;
		// The buyer picker shares request code 0 with the type picker; onActivityResult tells them
		// apart by whether a usable typeId or a customId comes back.
		case R.id.send_buyers_linear:
			Intent selectIntent = new Intent(this, BusiSelectActivity.class);
			selectIntent.putExtra("selectType", "1");
			this.startActivityForResult(selectIntent, 0);
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		case R.id.send_add_time_btn:
			popTimeMenu(send_add_time_btn);
			break;
		case R.id.send_brand_linear:
			// -1 as the row index sends the picked brand into the main row rather than an extra
			// row.
			SelectType(-1,"brand");
			break;
		case R.id.send_model_linear:
			SelectType(-1,"model");
			break;
		case R.id.send_color_linear:
			SelectType(-1,"color");
			break;
		case R.id.send_config_linear:
			SelectType(-1,"config");
			break;
			
		case R.id.send_add_goods_btn:
			AddGoodsEditText();
			break;
		}
	}
	
	/**
	 * When Tools.isNetwork returns false nothing launches, and selectType and selectName keep
	 * their old values. Otherwise the picker gets a type code: color "0", model "1", brand "2",
	 * anything else "3"; for example, SelectType(-1,"model") sends "1" and the result later lands
	 * in send_add_model_et.
	 */
	public void SelectType(int type,String name){
		if(Tools.isNetwork(this)){
			selectType=type;
			selectName=name;
			Intent selectIntent = new Intent(this, TypeSelectActivity.class);
			if(name.equals("color")){
				selectIntent.putExtra("type", "0");
			}else if(name.equals("model")){
				selectIntent.putExtra("type", "1");
			}else if(name.equals("brand")){
				selectIntent.putExtra("type", "2");
			}else{
				selectIntent.putExtra("type", "3");
			}
			this.startActivityForResult(selectIntent, 0);
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
	}
	/**
	 * Only RESULT_OK is handled. A typeId other than null or "-1" is a type pick, routed by the
	 * selectType and selectName saved in SelectType; otherwise a customId other than "-1" is a
	 * buyer pick. Example: selectType -1, selectName "color", typeId "7" sets colorId to "7" and
	 * shows typeName in the color field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String typeId = data.getStringExtra("typeId");
			String typeName = data.getStringExtra("typeName");
			if (typeId != null && !typeId.equals("-1")) {
				if(selectType==-1){
					if(selectName.equals("color")){
						colorId=typeId;
						send_add_color_et.setText(typeName);
					}else if(selectName.equals("model")){
						modelId=typeId;
						send_add_model_et.setText(typeName);
					}else if(selectName.equals("brand")){
						brandId=typeId;
						send_add_brand_et.setText(typeName);
					}else{
						configId=typeId;
						send_add_config_et.setText(typeName);
					}
				}else{
					// selectType must still match the row that was picked for, so it has to be a
					// current index into listViews.
					View layout = listViews.get(selectType);
					 TextView add_item_brand_tv = (TextView) layout.findViewById(R.id.add_item_brand_tv);
					 TextView add_item_brandId_tv = (TextView) layout.findViewById(R.id.add_item_brandId_tv);
					 TextView add_item_model_tv = (TextView) layout.findViewById(R.id.add_item_model_tv);
					 TextView add_item_modelId_tv = (TextView) layout.findViewById(R.id.add_item_modelId_tv);
					 TextView add_item_color_tv = (TextView) layout.findViewById(R.id.add_item_color_tv);
					 TextView add_item_colorId_tv = (TextView) layout.findViewById(R.id.add_item_colorId_tv);
					 TextView add_item_config_tv = (TextView) layout.findViewById(R.id.add_item_config_tv);
					 TextView add_item_configId_tv = (TextView) layout.findViewById(R.id.add_item_configId_tv);
					 // Each branch writes the id and the display name into the matching pair of
					 // text views inside that row.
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
				}
			}else if(data.getStringExtra("customId") != null && !data.getStringExtra("customId").equals("-1")){
				customId =data.getStringExtra("customId");
				send_add_buyers_tv.setText(typeName);
			}
		}
	}

	// 添加货物输入框
	public void AddGoodsEditText() {
		
		// The row is inflated with no parent and attached explicitly below; layout is final so the
		// delete listener can capture it. Rows added here always ask for confirmation before
		// deleting.
		final View layout = inflater.inflate(R.layout.order_goods_add_view,
				null);
		Button btn = (Button) layout.findViewById(R.id.delBtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderAddActivity.this);
				builder.setTitle(re.getString(R.string.dialog_title));
				builder.setCancelable(false);
				builder.setMessage(re.getString(R.string.send_del_ts));
				builder.setPositiveButton(
						re.getString(R.string.dialog_confirm_title),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
								// The row leaves both the list and the container, keeping list
								// indexes, validation and the cars array in step with the screen.
								listViews.remove(layout);
								send_goods_linear.removeView(layout);
							}
						});
				builder.setNegativeButton(
						re.getString(R.string.dialog_cancel_title),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						});
				Dialog noticeDialog = builder.create();
				noticeDialog.show();
			}
		});

		// Added to the container and the list together, in the same order.
		send_goods_linear.addView(layout);
		listViews.add(layout);
	}

	// 验证数据
	public boolean VerificationData() {
		// Checks run in a fixed order and stop at the first failure, which shows a toast and
		// usually focuses the field. The order number is trimmed and must be 1 to 20 characters;
		// for example, "  AB12 " trims to 4 and passes.
		if (send_add_num_et.getText().toString().trim().length() == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(R.string.order_add_num_input_ts));
			Tools.SetEditTextFocus(send_add_num_et);
			return false;
		} else if (send_add_num_et.getText().toString().trim().length() > 20) {
			Tools.showToast(this, re.getString(R.string.order_add_num2_input_ts));
			Tools.SetEditTextFocus(send_add_num_et);
			return false;
		}else if (customId.length() == 0) {
			Tools.showToast(this, re.getString(R.string.order_add_select_mj_input_ts));
			return false;
		}else if (!VerificationTime()) {
			return false;
		} else if(send_add_brand_et.getText().toString().length() == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(R.string.goods_add_brand_input_ts));
			Tools.SetEditTextFocus(send_add_brand_et);
			return false;
		}else if (send_add_brand_et.getText().toString().length()>10) {
			Tools.showToast(this, re.getString(R.string.order_add_brand_ts));
			Tools.SetEditTextFocus(send_add_brand_et);
			return false;
		}else if(send_add_model_et.getText().toString().length() == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(R.string.sell_model_input_ts));
			Tools.SetEditTextFocus(send_add_model_et);
			return false;
		}else if (send_add_model_et.getText().toString().length()>20) {
			Tools.showToast(this, re.getString(R.string.order_add_model_ts));
			Tools.SetEditTextFocus(send_add_model_et);
			return false;
		}else if(send_add_color_et.getText().toString().length() == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(R.string.goods_add_card_color_ts));
			Tools.SetEditTextFocus(send_add_color_et);
			return false;
		}else if (send_add_color_et.getText().toString().length()>10) {
			Tools.showToast(this, re.getString(R.string.order_add_color_ts));
			Tools.SetEditTextFocus(send_add_color_et);
			return false;
		} else if(send_add_config_et.getText().toString().length() == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(R.string.goods_add_card_config_ts));
			Tools.SetEditTextFocus(send_add_config_et);
			return false;
		}else if (send_add_config_et.getText().toString().length()>100) {
			Tools.showToast(this, re.getString(R.string.order_add_config_ts));
			Tools.SetEditTextFocus(send_add_config_et);
			return false;
		}else if (!VerificationInputData(send_add_count_et, 2)) {
			return false;
		} else if (Integer.parseInt(send_add_count_et.getText().toString()) <= 0) {
			Tools.showToast(this, re.getString(R.string.order_add_count_ts));
			Tools.SetEditTextFocus(send_add_count_et);
			return false;
		}
		
		// Every extra row gets the same limits as the main row, in list order, so the first bad
		// row found is the one focused.
		if (listViews.size() > 0) {
			for (int i = 0; i < listViews.size(); i++) {
				EditText order_item_add_brand_et=(EditText) listViews.get(i).findViewById(R.id.order_item_add_brand_et);
				EditText order_item_add_model_et=(EditText) listViews.get(i).findViewById(R.id.order_item_add_model_et);
				EditText order_item_add_color_et=(EditText) listViews.get(i).findViewById(R.id.order_item_add_color_et);
				EditText order_item_add_config_et=(EditText) listViews.get(i).findViewById(R.id.order_item_add_config_et);
				EditText order_item_add_count_et=(EditText) listViews.get(i).findViewById(R.id.order_item_add_count_et);
				if(order_item_add_brand_et.getText().toString().length() == 0) {
					Tools.showToast(this, re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.goods_add_brand_input_ts));
					Tools.SetEditTextFocus(order_item_add_brand_et);
					return false;
				}else if (order_item_add_brand_et.getText().toString().length()>10) {
					Tools.showToast(this, re.getString(R.string.order_add_brand_ts));
					Tools.SetEditTextFocus(order_item_add_brand_et);
					return false;
				}else if(order_item_add_model_et.getText().toString().length() == 0) {
					Tools.showToast(this, re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.sell_model_input_ts));
					Tools.SetEditTextFocus(order_item_add_model_et);
					return false;
				}else if (order_item_add_model_et.getText().toString().length()>20) {
					Tools.showToast(this, re.getString(R.string.order_add_model_ts));
					Tools.SetEditTextFocus(order_item_add_model_et);
					return false;
				}else if(order_item_add_color_et.getText().toString().length() == 0) {
					Tools.showToast(this, re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.goods_add_card_color_ts));
					Tools.SetEditTextFocus(order_item_add_color_et);
					return false;
				}else if (order_item_add_color_et.getText().toString().length()>10) {
					Tools.showToast(this, re.getString(R.string.order_add_color_ts));
					Tools.SetEditTextFocus(order_item_add_color_et);
					return false;
				} else if(order_item_add_config_et.getText().toString().length() == 0) {
					Tools.showToast(this, re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.goods_add_card_config_ts));
					Tools.SetEditTextFocus(order_item_add_config_et);
					return false;
				}else if (order_item_add_config_et.getText().toString().length()>100) {
					Tools.showToast(this, re.getString(R.string.order_add_config_ts));
					Tools.SetEditTextFocus(order_item_add_config_et);
					return false;
				}else if (!VerificationInputData(order_item_add_count_et, 2)) {
					return false;
				} else if (Integer.parseInt(order_item_add_count_et.getText().toString()) <= 0) {
					Tools.showToast(this, re.getString(R.string.order_add_count_ts));
					Tools.SetEditTextFocus(order_item_add_count_et);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Both sides are reduced to a calendar day, so any time of day is ignored. Today's date gives
	 * a difference of 0 and passes, and yesterday gives a negative difference and fails. If the
	 * button text does not parse, the exception is only logged and the check passes.
	 */
	public boolean VerificationTime(){
		try {
			Date date1 = sdf.parse(send_add_time_btn.getText().toString());
			// Formatting now and parsing it back truncates the current time to midnight of today.
			Date date2 = sdf.parse(sdf.format(new Date()));
			if((date1.getTime()-date2.getTime())<0){
				Tools.showToast(this, re.getString(R.string.send_add_date_ts));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Only checks that the trimmed text is not empty. type 1 selects the color prompt, type 2 the
	 * count prompt, and any other value the default prompt.
	 */
	public boolean VerificationInputData(EditText inputEt, int type) {
		if (inputEt.getText().toString().trim().length() == 0) {
			int strId = R.string.send_add_xh_input_ts;
			if (type == 1) {
				strId = R.string.send_add_color_input_ts;
			} else if (type == 2) {
				strId = R.string.send_add_count_input_ts;
			}
			Tools.SetEditTextFocus(inputEt);
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(strId));
			return false;
		}
		return true;
	}

	/**
	 * Builds the order JSON with userId, orderIsn, sellerMobile taken from customId, sendTime,
	 * shortDesc and a cars array holding the main row first and then each listViews row. It posts
	 * this through Tools.getURL2 to applyOrder/add.do, with a progress dialog that either callback
	 * closes.
	 */
	public void SaveSendOrderData() {
		if (!Tools.isNetwork(this)) {
			return;
		}
		dialog = Tools.cereateProgressDialog(this,
				re.getString(R.string.send_request_title), 1);
		dialog.show();
		JSONObject orderAddJson = new JSONObject();
		JSONArray cars=new JSONArray();
		try {
			orderAddJson.put("userId", RalrabexApplication.gAppContext.userId);
			orderAddJson.put("orderIsn", send_add_num_et.getText().toString().trim());
			orderAddJson.put("sellerMobile", customId);
			orderAddJson.put("sendTime", send_add_time_btn.getText().toString());
			orderAddJson.put("shortDesc", send_add_remarks_et.getText().toString());
			JSONObject goodsJson = new JSONObject();
			goodsJson.put("carBrand", send_add_brand_et.getText().toString());
			goodsJson.put("carType", send_add_model_et.getText().toString());
			goodsJson.put("carColor", send_add_color_et.getText().toString());
			goodsJson.put("configDesc", send_add_config_et.getText().toString());
			goodsJson.put("carCount", send_add_count_et.getText().toString().trim());
			goodsJson.put("carDesc", send_add_goods_remarks_et.getText().toString().trim());
			// The main row is always cars[0], even though only extra rows live in listViews.
			cars.put(goodsJson);
			if (listViews.size() > 0) {
				for (int j = 0; j < listViews.size(); j++) {
					EditText order_item_add_brand_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_brand_et);
					EditText order_item_add_model_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_model_et);
					EditText order_item_add_color_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_color_et);
					EditText order_item_add_config_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_config_et);
					EditText order_item_add_count_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_count_et);
					EditText order_item_add_remarks_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_remarks_et);
					JSONObject addJson = new JSONObject();
					addJson.put("carBrand", order_item_add_brand_et.getText().toString());
					addJson.put("carType", order_item_add_model_et.getText().toString());
					addJson.put("carColor", order_item_add_color_et.getText().toString());
					addJson.put("configDesc", order_item_add_config_et.getText().toString());
					addJson.put("carCount", order_item_add_count_et.getText().toString().trim());
					addJson.put("carDesc", order_item_add_remarks_et.getText().toString().trim());
					cars.put(addJson);
				}
			}
			orderAddJson.put("cars", cars);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(orderAddJson,
				"applyOrder/add.do"),
				new ResponseResultHandler<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The progress dialog is closed before the reply is parsed, so it also
						// goes away when the reply is not valid JSON.
						if (dialog != null) {
							dialog.cancel();
						}
						try {
							JSONObject jsonObject = new JSONObject(t);
							// "0" means saved, "1" shows the order_request_ts message, and any
							// other flag is treated as a failed save.
							String resultCord = jsonObject
									.getString("flag");
							if (resultCord.equals("0")) { // 保存成功
								Tools.showToast(
										OrderAddActivity.this,
										re.getString(R.string.personal_save_success_title));
								// The list screen, when it is open, refreshes to include the new
								// order.
								if (OrderOwnListActivity.intance != null) {
									OrderOwnListActivity.intance.RefreshOrderData(false);
								}
								// After a successful post, only this user's orderDetail is
								// blanked, so DraftInfo restores nothing next time; the
								// sendOrderDetail column is left alone.
								String sql = "update draft_info set orderDetail='' where userId='"
										+ RalrabexApplication.gAppContext.userId + "'";

								RalrabexApplication.gAppContext
										.getmDBHelper().execSql(
												sql);
								// finish comes after the draft is cleared, so leaving the screen
								// does not bring the posted order back as a draft.
								finish();
								OrderAddActivity.this
										.overridePendingTransition(
												R.anim.slide_left_in,
												R.anim.slide_left_out);
							} else if (resultCord.equals("1")) {
								Tools.showToast(
										OrderAddActivity.this,
										re.getString( R.string.order_request_ts));
							} else { // 保存失败
								Tools.showToast(
										OrderAddActivity.this,
										re.getString(R.string.personal_save_failure_title));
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
						Tools.showToast(
								OrderAddActivity.this,
								re
										.getString(R.string.personal_save_failure_title));
					}
				});
	}

	/**
	 * Shows a wheel date picker preset from the button's current text, or from now if that text is
	 * not a valid yyyy-MM-dd date. Confirming writes wheelMain.getTime() into the button, and
	 * cancelling leaves it unchanged.
	 */
	public void popTimeMenu(Button timeBtn) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		// Passes the screen height from ScreenInfo on to WheelMain.
		wheelMain.screenheight = screenInfo.getHeight();
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// JudgeDate screens the text first, so sdf.parse is reached only for text already accepted
		// as that pattern.
		if (JudgeDate.isDate(timeStr, "yyyy-MM-dd")) {
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2, and it is passed to WheelMain as is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// With hasTime false, the three-argument form is used, and hour and min are read but not
		// passed.
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(this)
				.setTitle(re.getString(R.string.playback_choice_time_title))
				.setView(timepickerview)
				.setPositiveButton(
						re.getString(R.string.dialog_confirm_title),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// VerificationTime later parses this text with sdf.
								timeBtn.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(
						re.getString(R.string.dialog_cancel_title),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	// 保存草稿
	public void SaveDrafts() {
		// Builds the same JSON as the upload, plus customName so DraftInfo can restore the buyer
		// label. Nothing is validated first, so partial input is saved as typed.
		JSONObject orderAddJson = new JSONObject();
		JSONArray cars=new JSONArray();
		try {
			orderAddJson.put("userId", RalrabexApplication.gAppContext.userId);
			orderAddJson.put("orderIsn", send_add_num_et.getText().toString().trim());
			orderAddJson.put("sellerMobile", customId);
			orderAddJson.put("customName", send_add_buyers_tv.getText().toString());
			orderAddJson.put("sendTime", send_add_time_btn.getText().toString());
			orderAddJson.put("shortDesc", send_add_remarks_et.getText().toString());
			JSONObject goodsJson = new JSONObject();
			goodsJson.put("carBrand", send_add_brand_et.getText().toString());
			goodsJson.put("carType", send_add_model_et.getText().toString());
			goodsJson.put("carColor", send_add_color_et.getText().toString());
			goodsJson.put("configDesc", send_add_config_et.getText().toString());
			goodsJson.put("carCount", send_add_count_et.getText().toString().trim());
			goodsJson.put("carDesc", send_add_goods_remarks_et.getText().toString().trim());
			cars.put(goodsJson);
			if (listViews.size() > 0) {
				for (int j = 0; j < listViews.size(); j++) {
					EditText order_item_add_brand_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_brand_et);
					EditText order_item_add_model_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_model_et);
					EditText order_item_add_color_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_color_et);
					EditText order_item_add_config_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_config_et);
					EditText order_item_add_count_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_count_et);
					EditText order_item_add_remarks_et=(EditText) listViews.get(j).findViewById(R.id.order_item_add_remarks_et);
					JSONObject addJson = new JSONObject();
					addJson.put("carBrand", order_item_add_brand_et.getText().toString());
					addJson.put("carType", order_item_add_model_et.getText().toString());
					addJson.put("carColor", order_item_add_color_et.getText().toString());
					addJson.put("configDesc", order_item_add_config_et.getText().toString());
					addJson.put("carCount", order_item_add_count_et.getText().toString().trim());
					addJson.put("carDesc", order_item_add_remarks_et.getText().toString().trim());
					cars.put(addJson);
				}
			}
			orderAddJson.put("cars", cars);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// escape single quotes so user text cannot break out of the SQL literal
		String draftJson = orderAddJson.toString().replace("'", "''");
		// Upsert keyed by userId: an existing draft row has orderDetail updated, otherwise a new
		// row is inserted with an empty sendOrderDetail.
		String sql = "select orderDetail from draft_info where userId='"+ RalrabexApplication.gAppContext.userId + "'";
		Cursor cursor = RalrabexApplication.gAppContext
				.getmDBHelper().querySql(sql);
		if (cursor != null && cursor.getCount() > 0) {
			sql = "update draft_info set orderDetail='"+draftJson+"' where userId='"
					+ RalrabexApplication.gAppContext.userId + "'";
		}else{
			sql = "insert into draft_info(sendOrderDetail,orderDetail,userId) values('','"
					+draftJson+"','" + RalrabexApplication.gAppContext.userId + "')";
		}
		RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
		// The cursor is closed only after the write, once it is no longer needed for the count.
		cursor.close();
	}
	
	/**
	 * Restores the screen from this user's orderDetail; an empty string, left by a successful post
	 * or a discarded draft, restores nothing. A missing key makes getString throw, which is
	 * logged, leaving any fields already filled. Cars are rebuilt by AddGoodsEditInput.
	 */
	public void DraftInfo(){
		try {
		String sql = "select orderDetail from draft_info where userId='"+ RalrabexApplication.gAppContext.userId + "'";
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
		if (cursor != null&&cursor.getCount() > 0) {
				// Only the first matching row is read.
				if(cursor.moveToNext()){
					String draftStr=cursor.getString(cursor.getColumnIndex("orderDetail"));
					if(draftStr.length()>0){
						JSONObject draftlJson =new JSONObject(draftStr);
						send_add_num_et.setText(draftlJson.getString("orderIsn"));
						customId = draftlJson.getString("sellerMobile");
						send_add_buyers_tv.setText(draftlJson.getString("customName"));
						send_add_time_btn.setText(draftlJson.getString("sendTime"));
						send_add_remarks_et.setText(draftlJson.getString("shortDesc"));
						JSONArray carsArray =draftlJson.getJSONArray("cars");
						AddGoodsEditInput(carsArray);
				}
			}
		}
		cursor.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first car always fills the main row, and each later car gets a newly inflated row,
	 * filled and added to both the container and listViews. For example, three saved cars fill the
	 * main row plus two extra rows, so listViews ends with size 2. A null or empty array changes
	 * nothing.
	 */
	public void AddGoodsEditInput(JSONArray carsArray) {
		try {
			if (carsArray != null && carsArray.length() > 0) {
				if(carsArray.length()==1){
					JSONObject addJson = carsArray.getJSONObject(0);
					send_add_brand_et.setText(addJson.getString("carBrand"));
					send_add_model_et.setText(addJson.getString("carType"));
					send_add_color_et.setText(addJson.getString("carColor"));
					send_add_config_et.setText(addJson.getString("configDesc"));
					send_add_count_et.setText(addJson.getString("carCount"));
					send_add_goods_remarks_et.setText(addJson.getString("carDesc"));
				}else{
					JSONObject addJson = carsArray.getJSONObject(0);
					send_add_brand_et.setText(addJson.getString("carBrand"));
					send_add_model_et.setText(addJson.getString("carType"));
					send_add_color_et.setText(addJson.getString("carColor"));
					send_add_config_et.setText(addJson.getString("configDesc"));
					send_add_count_et.setText(addJson.getString("carCount"));
					send_add_goods_remarks_et.setText(addJson.getString("carDesc"));
					for (int k = 1; k < carsArray.length(); k++) {
						 addJson = carsArray.getJSONObject(k);
						 final View layout = inflater.inflate(R.layout.order_goods_add_view,
								null);
						 Button btn = (Button) layout.findViewById(R.id.delBtn);
						 final EditText order_item_add_brand_et=(EditText) layout.findViewById(R.id.order_item_add_brand_et);
						 final EditText order_item_add_model_et=(EditText) layout.findViewById(R.id.order_item_add_model_et);
						 final EditText order_item_add_color_et=(EditText) layout.findViewById(R.id.order_item_add_color_et);
						 final EditText order_item_add_config_et=(EditText) layout.findViewById(R.id.order_item_add_config_et);
						 final EditText order_item_add_count_et=(EditText) layout.findViewById(R.id.order_item_add_count_et);
						 final EditText order_item_add_remarks_et=(EditText) layout.findViewById(R.id.order_item_add_remarks_et);
						 
						 order_item_add_brand_et.setText(addJson.getString("carBrand"));
						 order_item_add_model_et.setText(addJson.getString("carType"));
						 order_item_add_color_et.setText(addJson.getString("carColor"));
						 order_item_add_config_et.setText(addJson.getString("configDesc"));
						 order_item_add_count_et.setText(addJson.getString("carCount"));
						 order_item_add_remarks_et.setText(addJson.getString("carDesc"));
						 // Restored rows delete at once when all six fields are empty and ask for
						 // confirmation otherwise.
						 btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if(order_item_add_brand_et.getText().toString().length()<=0
								   &&order_item_add_model_et.getText().toString().length()<=0
								   &&order_item_add_color_et.getText().toString().length()<=0
								   &&order_item_add_config_et.getText().toString().length()<=0
								   &&order_item_add_count_et.getText().toString().length()<=0
								   &&order_item_add_remarks_et.getText().toString().length()<=0){
									DelGoods(layout);
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(
										OrderAddActivity.this);
										builder.setTitle(re.getString(R.string.dialog_title));
										builder.setCancelable(false);
										builder.setMessage(re.getString(R.string.send_del_ts));
										builder.setPositiveButton(
												re.getString(R.string.dialog_confirm_title),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int arg1) {
														dialog.dismiss();
														DelGoods(layout);
													}
												});
										builder.setNegativeButton(
												re.getString(R.string.dialog_cancel_title),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int arg1) {
														dialog.dismiss();
													}
												});
										Dialog noticeDialog = builder.create();
										noticeDialog.show();
								}
							}
						});
						 // The same container-then-list order as AddGoodsEditText keeps indexes
						 // consistent for onActivityResult and validation.
						 send_goods_linear.addView(layout);
						 listViews.add(layout);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes the row from both the container and the list, so later indexes shift down by one.
	 */
	public void DelGoods(View delView){
		send_goods_linear.removeView(delView);
		listViews.remove(delView);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
	
	/**
	 * Input counts as unsaved when there is an order number, an extra row, a buyer, a picked id or
	 * a count. Saving writes a draft and closes, discarding blanks orderDetail and closes, and
	 * with no input the screen simply closes.
	 */
	public void ExitActivity(){
		if (send_add_num_et.getText().toString().trim().length() > 0
				||listViews.size()>0
				||customId.length()>0
				||!brandId.equals("-1")
				||!modelId.equals("-1")
				||!colorId.equals("-1")
				||!configId.equals("-1")
				||send_add_count_et.getText().toString().trim().length()>0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(re.getString(R.string.dialog_title));
			// Because the dialog is cancelable, dismissing it with back or an outside tap keeps
			// the screen open with its input intact.
			builder.setCancelable(true);
			builder.setMessage(re.getString(R.string.send_add_isdraft_title));
			builder.setPositiveButton(
					re.getString(R.string.send_add_draft_save_title),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int arg1) {
							dialog.dismiss();
							// The draft is written before finish, while the views still hold their
							// text.
							SaveDrafts();
							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
					});
			builder.setNegativeButton(
					re.getString(R.string.send_add_draft_del_title),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int arg1) {
							dialog.dismiss();
							String sql = "update draft_info set orderDetail='' where userId='"
									+ RalrabexApplication.gAppContext.userId + "'";

							RalrabexApplication.gAppContext
									.getmDBHelper().execSql(
											sql);
							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
					});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}else{
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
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
