/*
 * Collects a card count and remarks and posts them with the user id to "card/apply.do". The save
 * button validates the count, shows a progress dialog and sends the request. On a "0" flag it asks
 * the list screen, through its static instance, to reload without a dialog, then closes with a
 * slide animation. The back button and the back key both go through ExitActivity, which asks for
 * confirmation when either field has text.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加卡券
 */
public class GuaranteeCardAddActivity extends Activity{

	public static GuaranteeCardAddActivity instance = null;

	private Resources re = null;
	private CustomProgressDialog dialog = null;

	private Button card_add_btn;
	private EditText card_add_count_et;
	private EditText card_add_remarks_et = null;
	private Button card_add_back_btn = null;

	public int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gurantee_card_add);
		
		re = this.getResources();
		
		card_add_btn = (Button) this.findViewById(R.id.card_add_btn);
		card_add_back_btn = (Button) this.findViewById(R.id.card_add_back_btn);
		card_add_count_et = (EditText) this.findViewById(R.id.card_add_count_et);
		card_add_remarks_et = (EditText) this.findViewById(R.id.card_add_remarks_et);

		card_add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(VerificationData()){
					SaveCardDate();
				}
			}
		});

		card_add_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ExitActivity();
			}
		});

		instance = this;
	}

	/**
	 * Returns true only for non-empty text that does not parse to zero; "0" and "00" are rejected,
	 * while "007" passes as 7.
	 */
	public boolean VerificationData() {
		boolean flag = false;
		
		if (card_add_count_et.getText().toString().length() == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(R.string.send_add_count_input_ts));
		} else if (Integer.parseInt(card_add_count_et.getText().toString()) == 0) {
			Tools.showToast(this, re.getString(R.string.guarantee_please_title)
					+ re.getString(R.string.guarantee_card_count_input_ts));
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 保存数据
	 */
	public void SaveCardDate() {
		// 网络判断
		if (Tools.isNetwork(this)) {
			// 提示框
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.guarantee_request_save_title), 1);
			dialog.show();

			JSONObject cardAddJson = new JSONObject();
			
			try {
				cardAddJson.put("userId", RalrabexApplication.gAppContext.userId);
				// The count is sent as the typed text, not as the parsed number.
				cardAddJson.put("count", card_add_count_et.getText().toString());
				cardAddJson.put("shortDesc", card_add_remarks_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(cardAddJson, "card/apply.do"), new ResponseResultHandler<String>() {

				public void onSuccess(String t) {
					super.onSuccess(t);

					// The dialog is always created before the post, so it is not null when either
					// callback runs.
					dialog.cancel();

					try {
						JSONObject resultJson = new JSONObject(t);
						if (resultJson.getString("flag").equals("0")) {
							Tools.showToast(GuaranteeCardAddActivity.this,
									re.getString(R.string.personal_save_success_title));
							if (GuaranteeCardActivity.instance != null) {
								// Passing false reloads the list from the first page without
								// showing its progress dialog.
								GuaranteeCardActivity.instance.RefreshCardData(false);
							}

							GuaranteeCardAddActivity.this.finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

						} else {
							Tools.showToast(GuaranteeCardAddActivity.this,
									re.getString(R.string.personal_save_failure_title));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON takes the same path as a network failure:
						// cancel the dialog and show the failure toast.
						onFailure(e, t);
					}
				}

				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					dialog.cancel();
					Tools.showToast(GuaranteeCardAddActivity.this,
							re.getString(R.string.personal_save_failure_title));
				}
			});
		}
	}

	/**
	 * 退出Activity
	 */
	public void ExitActivity() {
		// A confirmation is asked for only when some text has been entered; an empty form closes
		// at once.
		if (card_add_count_et.getText().toString().length() > 0
				|| card_add_remarks_et.getText().toString().length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(re.getString(R.string.dialog_title));
			// The dialog cannot be dismissed by tapping outside it, so the user must pick confirm
			// or cancel.
			builder.setCancelable(false);
			builder.setMessage(re.getString(R.string.send_add_exit_ts));

			builder.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					GuaranteeCardAddActivity.this.finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		} else {
			GuaranteeCardAddActivity.this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is routed through the same exit check as the back button; every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
	
}
