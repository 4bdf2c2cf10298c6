/*
 * Shows one stock record, either read-only or as an editable form, chosen by the intent extra
 * "type". With "0", the detail text views are filled from the JSON string in the "json" extra.
 * With any other value, the "id" extra is posted to storage/inf.do and the reply fills the edit
 * form. Brand, model, color and config are picked through TypeSelectActivity, and selectType
 * carries which one is being picked until the result returns. Submit loads the record again until
 * a load has succeeded; after that it validates the form, posts to storage/update.do, refreshes
 * any open stock list screens through their static instance fields, and finishes.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class StockDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Formats each remark's addTime (epoch milliseconds) in StockInfo as "yyyy-MM-dd HH:mm:ss" in
	 * the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set at the end of onCreate so other screens can reach the most recently created instance;
	 * this class never resets it.
	 */
	public static StockDetailActivity instance=null; 

	// 布局
	private LinearLayout stock_detail_linear, stock_edit_linear,
			stock_add_brand_linear, stock_add_model_linear,
			stock_add_color_linear, stock_add_config_linear;
	// 文本框
	private TextView stock_add_brand_tv, stock_add_model_tv,
			stock_add_color_tv, stock_add_config_tv;
	// 文本框
	private TextView detail_brand_tv, detail_model_tv, detail_color_tv,
			detail_config_tv, detail_count_tv;
	// 输入框
	private EditText stock_add_count_et;
	// 按钮
	private Button detail_back_btn;
	// 字符资源
	private Resources re = null;
	/**
	 * Remark entries from the loaded record; StockInfo reads "addTime" and "shortDesc" from each
	 * one.
	 */
	private JSONArray descVos = new JSONArray();
	private LayoutInflater inflater = null;
	private LinearLayout remarks_linear = null;

	/**
	 * Only list_item_tv2 is given an explicit null; StockInfo overwrites both for every remark
	 * row, so afterwards they point at the last row's views.
	 */
	private TextView list_item_tv1, list_item_tv2 = null;
	/**
	 * 自建的加载窗体
	 */
	private CustomProgressDialog dialog = null;

	/**
	 * 输入框
	 */
	private EditText stock_add_remarks_et = null;
	private Button detail_submit_btn = null;

	/**
	 * Filled only in read-only mode, from the "json" intent extra.
	 */
	private JSONObject json = null;
	/**
	 * 布局类型
	 */
	private String detailType = "0";
	/**
	 * Record id sent to both storage/inf.do and storage/update.do; it stays "0" in read-only mode.
	 */
	private String id = "0";
	
	/**
	 * Becomes true only after storage/inf.do answers with flag "0"; until then the submit button
	 * reloads the record instead of saving.
	 */
	private boolean isSuccess=false;

	/**
	 * 选择类型
	 */
	private int selectType = 0;
	/**
	 * "-1" means nothing is selected; VerificationData rejects the form while any of these four is
	 * still "-1".
	 */
	private String brandId = "-1";
	private String modelId = "-1";
	private String colorId = "-1";
	private String configId = "-1";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_detail);

		// 获取字符资源的实例
		re = getResources();
		// The caller must supply "type", because the mode check below calls equals on it.
		detailType = getIntent().getStringExtra("type");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 线性布局
		stock_detail_linear = (LinearLayout) findViewById(R.id.stock_detail_linear);
		stock_edit_linear = (LinearLayout) findViewById(R.id.stock_edit_linear);
		stock_add_brand_linear = (LinearLayout) findViewById(R.id.stock_add_brand_linear);
		stock_add_model_linear = (LinearLayout) findViewById(R.id.stock_add_model_linear);
		stock_add_color_linear = (LinearLayout) findViewById(R.id.stock_add_color_linear);
		stock_add_config_linear = (LinearLayout) findViewById(R.id.stock_add_config_linear);
		remarks_linear = (LinearLayout) findViewById(R.id.remarks_linear);

		// 文本框
		stock_add_brand_tv = (TextView) findViewById(R.id.stock_add_brand_tv);
		stock_add_model_tv = (TextView) findViewById(R.id.stock_add_model_tv);
		stock_add_color_tv = (TextView) findViewById(R.id.stock_add_color_tv);
		stock_add_config_tv = (TextView) findViewById(R.id.stock_add_config_tv);

		detail_brand_tv = (TextView) findViewById(R.id.detail_brand_tv);
		detail_model_tv = (TextView) findViewById(R.id.detail_model_tv);
		detail_color_tv = (TextView) findViewById(R.id.detail_color_tv);
		detail_config_tv = (TextView) findViewById(R.id.detail_config_tv);
		detail_count_tv = (TextView) findViewById(R.id.detail_count_tv);

		// 输入框
		stock_add_count_et = (EditText) findViewById(R.id.stock_add_count_et);
		stock_add_remarks_et = (EditText) findViewById(R.id.stock_add_remarks_et);

		// 按钮
		detail_back_btn = (Button) findViewById(R.id.detail_back_btn);
		detail_submit_btn = (Button) findViewById(R.id.detail_submit_btn);
		// 按钮事件
		stock_add_brand_linear.setOnClickListener(this);
		stock_add_model_linear.setOnClickListener(this);
		stock_add_color_linear.setOnClickListener(this);
		stock_add_config_linear.setOnClickListener(this);

		detail_back_btn.setOnClickListener(this);
		detail_submit_btn.setOnClickListener(this);

		// 判断加载布局
		if (detailType.equals("0")) {

			// Read-only mode: only the detail panel is shown and there is nothing to submit.
			stock_detail_linear.setVisibility(View.VISIBLE);
			stock_edit_linear.setVisibility(View.GONE);
			detail_submit_btn.setVisibility(View.GONE);
			try {

				// If the JSON fails to parse, only the stack trace is printed; fields set before
				// the failing key keep their text and the rest keep their layout defaults.
				json = new JSONObject(getIntent().getStringExtra("json"));
				detail_brand_tv.setText(json.getString("carBrand"));
				detail_model_tv.setText(json.getString("carModel"));
				detail_color_tv.setText(json.getString("carColor"));
				detail_config_tv.setText(json.getString("configName"));
				detail_count_tv.setText(json.getString("count"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Edit mode: the record is fetched by id and the submit button is shown.
			id = getIntent().getStringExtra("id");
			stock_detail_linear.setVisibility(View.GONE);
			stock_edit_linear.setVisibility(View.VISIBLE);
			detail_submit_btn.setVisibility(View.VISIBLE);
			RequestStockDetail();
		}
		instance=this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_btn:
			ExitActivity();
			break;
		case R.id.detail_submit_btn:
			// A save needs a loaded record, so that the selection ids come from the server before
			// they are validated.
			if (isSuccess) {
				if (VerificationData()) {
					SaveStock();
				}
			}else{
				RequestStockDetail();
			}
			
			break;
		case R.id.stock_add_brand_linear:
			// selectType codes are 0 color, 1 model, 2 brand and 3 config; the code is passed to
			// TypeSelectActivity as a string and read again in onActivityResult.
			selectType = 2;
			SelectType();
			break;
		case R.id.stock_add_model_linear:
			selectType = 1;
			SelectType();
			break;
		case R.id.stock_add_color_linear:
			selectType = 0;
			SelectType();
			break;
		case R.id.stock_add_config_linear:
			selectType = 3;
			SelectType();
			break;
		}
	}

	/**
	 * 进入类型选择
	 */
	public void SelectType() {
		if (Tools.isNetwork(this)) {
			Intent selectIntent = new Intent(this, TypeSelectActivity.class);
			selectIntent.putExtra("type", selectType + "");
			// onActivityResult does not look at the request code; it relies on selectType still
			// holding the value set by the click.
			startActivityForResult(selectIntent, 0);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			String typeId = data.getStringExtra("typeId");
			// A null or "-1" result leaves the earlier selection and label unchanged.
			if (typeId != null && !typeId.equals("-1")) {
				if (selectType == 0) {
					colorId = typeId;
					stock_add_color_tv.setText(data.getStringExtra("typeName"));
				} else if (selectType == 1) {
					modelId = typeId;
					stock_add_model_tv.setText(data.getStringExtra("typeName"));
				} else if (selectType == 2) {
					brandId = typeId;
					stock_add_brand_tv.setText(data.getStringExtra("typeName"));
				} else {
					configId = typeId;
					stock_add_config_tv.setText(data
							.getStringExtra("typeName"));
				}
			}
		}
	}

	/**
	 * 验证提交数据
	 */
	public boolean VerificationData() {
		// Checks run in order and stop at the first failure. For example, with a brand chosen but
		// modelId still "-1", only the model toast is shown and count is not checked.
		boolean bl = false;
		if (brandId.equals("-1")) {
			Tools.showToast(this,
					re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.type_select_brand_title));
		} else if (modelId.equals("-1")) {
			Tools.showToast(this,
					re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.type_select_model_title));
		} else if (colorId.equals("-1")) {
			Tools.showToast(this,
					re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.type_select_color_title));
		} else if (configId.equals("-1")) {
			Tools.showToast(this,
					re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.type_select_config_title));
		} else if (stock_add_count_et.getText().toString().length() == 0) {
			Tools.showToast(this,
					re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.send_add_count_input_ts));
		} else if (Integer.parseInt(stock_add_count_et.getText().toString()) == 0) {
			// Integer.parseInt rejects text that is not an integer, such as a value above
			// 2147483647, by throwing NumberFormatException. Text such as "0" or "00" parses to
			// zero and is refused here.
			Tools.showToast(this,
					re.getString(R.string.guarantee_please_title)
							+ re.getString(R.string.guarantee_card_count_input_ts));
		} else {
			bl = true;
		}
		return bl;
	}

	/**
	 * 请求库存单个信息
	 */
	public void RequestStockDetail() {
		if (Tools.isNetwork(this)) {
			// The dialog goes into the shared field that SaveStock also uses, and each callback
			// cancels whatever the field holds when it runs.
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.stock_detail_request_ts),
					1);
			dialog.show();
			JSONObject objectJSON = new JSONObject();
			try {
				objectJSON.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost rhp = new HttpRequestHandlerPost();
			// The id JSON and the endpoint path are handed to Tools.getURL2, and the response is
			// handled asynchronously in the callbacks below.
			rhp.post(Tools.getURL2(objectJSON, "storage/inf.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							dialog.cancel();
							try {
								JSONObject jo = new JSONObject(content);
								String result = jo.getString("flag");
								// Flag "0" means the record was found; the form is filled from
								// "results".
								if (result.equals("0")) {
									isSuccess=true;
									StockInfo(jo.getJSONObject("results"));
								} else {
									Tools.showToast(StockDetailActivity.this,
											re.getString(R.string.request_error_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// isSuccess is left unchanged, so after a failed first load the next
							// submit tap retries the request.
							dialog.cancel();
							Tools.showToast(StockDetailActivity.this,
									re
											.getString(R.string.request_error_title));
						}
					});
		}

	}

	/**
	 * 保存库存信息
	 */
	public void SaveStock() {
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.personal_save_title),
					1);
			dialog.show();
			JSONObject objectJSON = new JSONObject();
			try {
				objectJSON.put("id", id);
				// Count and the three names are sent as the displayed text. The config is sent
				// only as configId.
				objectJSON.put("count", stock_add_count_et.getText().toString());
				objectJSON.put("desc", stock_add_remarks_et.getText()
						.toString());
				objectJSON.put("brand", stock_add_brand_tv.getText().toString());
				objectJSON.put("color", stock_add_color_tv.getText().toString());
				objectJSON.put("model", stock_add_model_tv.getText().toString());
				objectJSON.put("brandId", brandId);
				objectJSON.put("colorId", colorId);
				objectJSON.put("modelId", modelId);
				objectJSON.put("configId", configId);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost rhp = new HttpRequestHandlerPost();
			rhp.post(Tools.getURL2(objectJSON, "storage/update.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							dialog.cancel();
							try {
								JSONObject jo = new JSONObject(content);
								String result = jo.getString("flag");
								// 判断是否成功
								if (result.equals("0")) {
									// 成功后刷新库存列表并退出本页面
									Tools.showToast(
											StockDetailActivity.this,
											re.getString(R.string.personal_save_success_title));
									// Refreshes other open screens through their static instances,
									// passing false, before this page closes.
									if (StockManageActivity.instance!=null) {
										StockManageActivity.instance.RefreshStockListData(false);
									}
									if (StockDataActivity.instance!=null) {
										StockDataActivity.instance.RefreshStockData(false);
									}
									ExitActivity();
								} else if (result.equals("1")) {
									Tools.showToast(
											StockDetailActivity.this,
											re.getString(R.string.stock_detail_save_ts));
								} else {
									// 失败保留本页面，提示失败
									Tools.showToast(
											StockDetailActivity.this,
											re.getString(R.string.personal_save_failure_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply that cannot be parsed is routed to onFailure, which
								// cancels the dialog and shows the save failure toast.
								onFailure(e, content);
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							dialog.cancel();
							Tools.showToast(StockDetailActivity.this,
									re
											.getString(R.string.personal_save_failure_title));
						}
					});
		}

	}

	/**
	 * 把对象转成界面参数
	 * 
	 * @param infoJson
	 */
	public void StockInfo(JSONObject infoJson) {
		try {
			stock_add_brand_tv.setText(infoJson.getString("carBrand"));
			stock_add_model_tv.setText(infoJson.getString("carModel"));
			stock_add_color_tv.setText(infoJson.getString("carColor"));
			stock_add_config_tv.setText(infoJson.getString("configName"));
			stock_add_count_et.setText(infoJson.getString("count"));
			// These ids replace the "-1" defaults, so a loaded record passes the selection checks
			// without re-picking.
			brandId=infoJson.getString("brandId");
			modelId=infoJson.getString("modelId");
			colorId=infoJson.getString("colorId");
			configId=infoJson.getString("configId");
			// If "descVos" is missing, getJSONArray throws, so no remark rows are added, but the
			// fields and ids above are already set.
			descVos = infoJson.getJSONArray("descVos");
			if (descVos != null) {
				if (descVos.length() > 0) {
					for (int k = 0; k < descVos.length(); k++) {
						View v = inflater.inflate(R.layout.remarks_list_item,
								null);
						list_item_tv1 = (TextView) v
								.findViewById(R.id.list_item_tv1);
						list_item_tv2 = (TextView) v
								.findViewById(R.id.list_item_tv2);
						// Row label is the 1-based position plus the formatted time: the first
						// entry reads "1. " followed by a yyyy-MM-dd HH:mm:ss date. An addTime
						// that is not numeric throws NumberFormatException, which the
						// JSONException catch does not handle.
						list_item_tv1.setText((k + 1)
								+ ". "
								+ sdf.format(new Date(Long.parseLong(descVos
										.getJSONObject(k)
										.getString("addTime")))));
						list_item_tv2.setText(descVos.getJSONObject(k)
								.getString("shortDesc"));
						// Rows are appended under any views the layout already puts in
						// remarks_linear, one per remark in array order.
						remarks_linear.addView(v);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面初始化
	 */
	public void InitActivity() {
		// Returns the brand, model and color selections to the unselected "-1" state and shows
		// their prompt titles, and clears both inputs.
		selectType = 0;
		brandId = "-1";
		modelId = "-1";
		colorId = "-1";
		stock_add_count_et.setText("");
		stock_add_remarks_et.setText("");

		stock_add_brand_tv.setText(re.getString(R.string.type_select_brand_title));
		stock_add_model_tv.setText(re.getString(R.string.type_select_model_title));
		stock_add_color_tv.setText(re.getString(R.string.type_select_color_title));
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 退出界面设置
	 */
	public void ExitActivity() {
		// The slide-left transition is applied right after finish so the page leaves in the
		// direction opposite to how selection screens enter.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on key up with the same exit transition as the back button;
		// false is returned in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}


}
