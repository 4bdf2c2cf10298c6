/*
 * Shows one warranty card, looked up by the "id" intent extra, and lets the user process it when
 * its status is "0". onCreate binds the views and starts RequestCardDetailData, which posts to
 * card/inf.do. On flag "0", CardDetailInfo fills the views, appends one remark row per descVos
 * entry, and sets isSuccess. The submit button then does one of two things: if the detail never
 * loaded, it repeats that request; otherwise it checks the count and posts card/handle.do with the
 * id, status, count and remarks. Both requests share the dialog field for their progress display.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三包详情
 */
@SuppressLint("SimpleDateFormat")
public class GuaranteeCarDetailActivity extends Activity implements View.OnClickListener {

	// 当前类的实例
	public static GuaranteeCarDetailActivity instance = null;
	// 返回按钮
	private Button storage_detail_back_btn;
	// 备注列表
	private LinearLayout card_remarks_linear = null;
	// 备注、数量内容布局
	private View remarks_line;
	private Resources resources = null;
	/**
	 * Overwritten in onCreate with the intent extra, so it is null when the extra is absent.
	 */
	private String id = "";
	/**
	 * Empty until a detail response sets it from the server's "status"; RequestCardHandle sends
	 * whatever value it holds at submit time.
	 */
	public String status = "";
	/**
	 * Turns epoch-millisecond values from the server into text, using the device time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 处理时间
	private TextView card_detail_confirm_time_tv;
	// 提交时间
	private TextView card_detail_apply_time_tv;
	// 状态
	private TextView card_detail_status_tv;
	// 数量
	private EditText card_detail_count_et;
	// 批准数量
	private TextView card_detail_count_tv;
	// 备注
	private EditText card_detail_remarks_et;
	// 状态按钮
	private Button card_detail_status_btn;
	private PopMenuActivity popMenu = null;
	/**
	 * Each request replaces this with a new dialog, and both request callbacks cancel whichever
	 * dialog the field holds when the callback runs.
	 */
	private CustomProgressDialog dialog = null;
	private LayoutInflater inflater = null;

	private JSONArray descVos = new JSONArray();
	private TextView list_item_tv1;
	private Button detail_submit_btn = null;
	/**
	 * True only once a detail response with flag "0" has reached CardDetailInfo; it decides
	 * whether submit processes the card or re-fetches it.
	 */
	private boolean isSuccess = false;
	/**
	 * Both list_item fields are reassigned for every remark row, so they point only at the last
	 * row built.
	 */
	private TextView list_item_tv2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, or the framework
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guarantee_card_detail);

		resources = this.getResources();

		// 获取三包的id
		id = this.getIntent().getStringExtra("id");

		popMenu = new PopMenuActivity();

		inflater = (LayoutInflater) GuaranteeCarDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		card_remarks_linear = (LinearLayout) findViewById(R.id.card_remarks_linear);

		card_detail_count_tv = (TextView) findViewById(R.id.card_detail_count_tv);// 批准数量

		card_detail_apply_time_tv = (TextView) findViewById(R.id.card_detail_apply_time_tv);// 提交时间

		card_detail_status_tv = (TextView) findViewById(R.id.card_detail_status_tv);// 状态

		card_detail_confirm_time_tv = (TextView) findViewById(R.id.card_detail_confirm_time_tv);// 处理时间

		card_detail_count_et = (EditText) findViewById(R.id.card_detail_count_et);// 数量

		card_detail_remarks_et = (EditText) findViewById(R.id.card_detail_remarks_et);// 备注

		remarks_line = findViewById(R.id.remarks_line);// 备注、数量内容布局

		storage_detail_back_btn = (Button) findViewById(R.id.storage_detail_back_btn);// 返回

		detail_submit_btn = (Button) findViewById(R.id.detail_submit_btn);// 提交

		card_detail_status_btn = (Button) findViewById(R.id.card_detail_status_btn);// 状态

		// 按钮的点击事件
		storage_detail_back_btn.setOnClickListener(this);
		detail_submit_btn.setOnClickListener(this);
		card_detail_status_btn.setOnClickListener(this);

		// 请求三包详情数据
		RequestCardDetailData();

		// Assigned after the request starts; the request is asynchronous, so its callbacks run
		// after this line.
		instance = this;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.storage_detail_back_btn:// 返回按钮

			// 退出当前页面
			ExitActivity();

			break;
		case R.id.detail_submit_btn:// 提交按钮
			// Before the detail has loaded, status and count are not yet valid, so the button
			// retries the load instead of submitting.
			if (isSuccess) {
				if (VerificationInputData()) {
					RequestCardHandle();
				}
			} else {
				// 请求三包详情数据
				RequestCardDetailData();
			}

			break;
		case R.id.card_detail_status_btn:// 状态按钮

			popMenu.popMenu(card_detail_status_btn, GuaranteeCarDetailActivity.this, 18);

			break;
		}
	}

	/**
	 * 校验输入的数量是否有效
	 */
	public boolean VerificationInputData() {

		// Stays false unless the text is non-empty and parses to a non-zero int; for example ""
		// and "0" each show a prompt, while "3" passes.
		boolean isflat = false;

		if (card_detail_count_et.getText().toString().length() == 0) {
			Tools.showToast(GuaranteeCarDetailActivity.this,
					resources.getString(R.string.guarantee_please_title) + resources.getString(R.string.send_add_count_input_ts));
		} else if (Integer.parseInt(card_detail_count_et.getText().toString()) == 0) {
			Tools.showToast(GuaranteeCarDetailActivity.this,
					resources.getString(R.string.guarantee_please_title) + resources.getString(R.string.guarantee_card_count_input_ts));
		} else {
			isflat = true;
		}
		return isflat;
	}

	/**
	 * 请求三包详情数据
	 */
	public void RequestCardDetailData() {
		// 加载进度条对话框
		if (Tools.isNetwork(GuaranteeCarDetailActivity.this)) {

			// Reached only when Tools.isNetwork reports a connection; without one the method
			// returns with no dialog and no message.
			dialog = Tools.cereateProgressDialog(GuaranteeCarDetailActivity.this,
					resources.getString(R.string.guarantee_card_detail_request_ts), 1);

			// 加载进度条
			dialog.show();

			JSONObject cardDetailJson = new JSONObject();
			try {
				cardDetailJson.put("id", id);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost detailPost = new HttpRequestHandlerPost();

			detailPost.post(Tools.getURL2(cardDetailJson, "card/inf.do"), new ResponseResultHandler<String>() {

				public void onSuccess(String content) {
					super.onSuccess(content);

					if (dialog != null) {
						// 退出进度条
						dialog.cancel();
					}

					try {

						// A malformed body, or a missing "flag" or "results", lands in the catch
						// below, which only prints the trace; the dialog is already cancelled and
						// no toast appears.
						JSONObject result = new JSONObject(content);

						// 如果成功，则处理业务逻辑
						if (result.getString("flag").equals("0")) {

							// 请求三包详情数据成功
							CardDetailInfo(result.getJSONObject("results"));

							// CardDetailInfo catches its own JSONException, so this is set even if
							// that method stopped partway through the fields.
							isSuccess = true;
						} else {
							RequestFailure();
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);

					if (dialog != null) {
						// 退出进度条
						dialog.cancel();

					}

					// 请求网络失败
					RequestFailure();
				}
			});
		}
	}


	/**
	 * 请求三包处理信息
	 */
	public void RequestCardHandle() {
		// 弹出对话框
		if (Tools.isNetwork(GuaranteeCarDetailActivity.this)) {
			// Same flow as the detail request: the method does nothing when offline, and the
			// dialog is cancelled in both callbacks.
			dialog = Tools.cereateProgressDialog(GuaranteeCarDetailActivity.this, resources.getString(R.string.personal_save_title), 1);
			// 加载进度条
			dialog.show();

			JSONObject storageHandleJson = new JSONObject();

			try {
				storageHandleJson.put("userId", RalrabexApplication.gAppContext.userId);
				storageHandleJson.put("id", id);
				// Submitted exactly as held in the public field, including the server's original
				// value if nothing changed it.
				storageHandleJson.put("status", status);
				// Sent as the raw field text; VerificationInputData has already rejected empty
				// text and zero.
				storageHandleJson.put("count", card_detail_count_et.getText().toString());
				storageHandleJson.put("desc", card_detail_remarks_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost handlePost = new HttpRequestHandlerPost();

			handlePost.post(Tools.getURL2(storageHandleJson, "card/handle.do"), new ResponseResultHandler<String>() {

				public void onSuccess(String content) {
					super.onSuccess(content);

					if (dialog != null) {
						// 退出进度条
						dialog.cancel();

					}
					try {
						JSONObject result = new JSONObject(content);

						if (result.getString("flag").equals("0")) {

							Tools.showToast(GuaranteeCarDetailActivity.this, resources.getString(R.string.personal_save_success_title));

							// 退出当前Activity
							GuaranteeCarDetailActivity.this.finish();
							// Runs after finish() so the slide animation replaces the default exit
							// transition.
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						} else {
							Tools.showToast(GuaranteeCarDetailActivity.this, resources.getString(R.string.personal_save_failure_title));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);

					if (dialog != null) {
						// 退出进度条
						dialog.cancel();

					}
					// A network failure gets the same save-failure toast as a non-"0" flag, not
					// the general request error.
					Tools.showToast(GuaranteeCarDetailActivity.this, resources.getString(R.string.personal_save_failure_title));
				}
			});
		}

	}

	/**
	 * 请求三包详情信息成功
	 * 
	 * @param detailJson
	 */
	public void CardDetailInfo(JSONObject detailJson) {
		try {
			// getJSONArray throws if "descVos" is absent or not an array, which skips every view
			// update below.
			descVos = detailJson.getJSONArray("descVos");// 处理备注信息

			status = detailJson.getString("status");// 三包卡状态

			card_detail_count_tv.setText(detailJson.getString("count"));// 批准数量

			// "applyTime" must be a decimal millisecond string; Long.parseLong throws
			// NumberFormatException on anything else, and the JSONException catch does not handle
			// it.
			card_detail_apply_time_tv.setText(sdf.format(new Date(Long.parseLong(detailJson.getString("applyTime")))));// 提交时间

			// An unprocessed card (status "0") has no processing time yet; its text is set below.
			if (!status.equals("0")) {
				// The key is read as "confireTime", and only for processed cards.
				card_detail_confirm_time_tv.setText(sdf.format(new Date(Long.parseLong(detailJson.getString("confireTime")))));// 处理时间
			}

			// Status "0" switches the page into edit mode: it shows the inputs, the status button
			// and submit, and hides the read-only count and status labels.
			if (status.equals("0")) {// 未处理

				card_detail_confirm_time_tv.setText(resources.getString(R.string.repair_add_wcl_title));// 处理时间

				card_detail_status_btn.setText(resources.getString(R.string.repair_add_wcl_title));// 状态

				card_detail_status_tv.setText(resources.getString(R.string.repair_add_wcl_title));// 状态

				// Pre-fills the editable count with the count the server sent, so submitting
				// unchanged resends that number.
				card_detail_count_et.setText(detailJson.getString("count"));//数量

				detail_submit_btn.setVisibility(View.VISIBLE);

				card_detail_count_et.setVisibility(View.VISIBLE);// 数量

				card_detail_remarks_et.setVisibility(View.VISIBLE);// 备注

				remarks_line.setVisibility(View.VISIBLE);// 数量备注的布局

				card_detail_status_btn.setVisibility(View.VISIBLE);// 状态按钮

				card_detail_count_tv.setVisibility(View.GONE);// 批准数量

				card_detail_status_tv.setVisibility(View.GONE);// 左边的状态

			} else if (status.equals("1")) {// 同意

				// Status "1" keeps the read-only layout and shows the approved label.
				card_detail_status_tv.setText(resources.getString(R.string.guarantee_card_status_success_title));

			} else {// 拒绝

				// Any status other than "0" or "1", including an empty string, is shown with the
				// rejected label.
				card_detail_status_tv.setText(resources.getString(R.string.guarantee_card_status_cancel_title));

			}

			if (descVos != null && descVos.length() > 0) {

				for (int k = 0; k < descVos.length(); k++) {

					// Inflated with no parent, so the row's root layout parameters are dropped
					// before addView attaches it.
					View remarksView = inflater.inflate(R.layout.remarks_list_item, null);

					list_item_tv1 = (TextView) remarksView.findViewById(R.id.list_item_tv1);

					list_item_tv2 = (TextView) remarksView.findViewById(R.id.list_item_tv2);

					String busiStr = resources.getString(R.string.storage_item_buyers_title);

					// Rows whose "mobile" equals the logged-in app username get the other role
					// label; every remaining row keeps the default one.
					if (descVos.getJSONObject(k).getString("mobile").equals(RalrabexApplication.gAppContext.username)) {

						busiStr = resources.getString(R.string.send_item_buyers_title);

					}

					// Numbering starts at 1: for k = 0 the line starts with "1." and is followed
					// by the label and the formatted "addTime".
					list_item_tv1.setText(
							(k + 1) + "." + busiStr + "  " + sdf.format(new Date(Long.parseLong(descVos.getJSONObject(k).getString("addTime")))));

					list_item_tv2.setText(descVos.getJSONObject(k).getString("shortDesc"));

					// 添加备注列表
					card_remarks_linear.addView(remarksView);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求网络失败
	 */
	public void RequestFailure() {
		// Toast提示
		Tools.showToast(GuaranteeCarDetailActivity.this, resources.getString(R.string.request_error_title));
	}

	/**
	 * 关闭当前页面
	 */
	public void ExitActivity() {
		// 退出当前Activity
		this.finish();
		// Gives leaving by the back button or the back key the same slide animation as leaving
		// after a successful save.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Every back-key release finishes the activity through ExitActivity.
			ExitActivity();

			break;
		default:
			break;
		}

		// Returns false for all keys and never calls super.onKeyUp.
		return false;
	}
}
