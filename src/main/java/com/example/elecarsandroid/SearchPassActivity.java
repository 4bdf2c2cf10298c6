/*
 * Lets a user recover a password by phone number, checking the number, requesting an SMS code and
 * then handing off to the password-setting screen. The get-code button validates the number and
 * asks the server whether it is registered. Only a registered number triggers the SMS request and
 * a 60-second countdown on the button. A background thread decrements the shared volatile counter
 * once per second and posts messages to the main-thread handler, which redraws the label and, at
 * zero, resets the counter and the button. The next button needs a prior code request, a non-empty
 * code and an unchanged phone number.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
 * @description 该界面是找回密码
 * 
 */
public class SearchPassActivity extends Activity {
	// 电话输入框
	private EditText search_username_et;
	// 输入验证码
	private EditText search_code_et = null;
	// 获取验证码按钮
	private Button search_code_btn;
	// 返回按钮
	private Button search_back_btn;
	// 国际化
	private Resources re = null;
	// 请求对话框
	private CustomProgressDialog dialog = null;
	// 下一步按钮
	private Button search_next_btn = null;
	// 记录输验证
	private String verificationStr = "";
	// 信息确认定时器
	private Handler mHandler = null;
	// 信息确认定时器发送用信息
	private final int ISCOUNT = 0;
	// 停止发信息
	private final int ISSTOP = 1;
	/**
	 * Incremented once per code request. VerificationMsgcode refuses while it is still 0, so the
	 * next step is blocked until a code has been requested in this activity instance.
	 */
	private int msgCount = 0;
	// 频率 单位秒s
	private volatile int msgTimeCount = 60;
	// 停止确定定时
	private volatile boolean isMsg = false;
	/**
	 * Set only in the SMS success callback to the number the code was sent to. It stays empty if
	 * that request fails, and the next step then always shows the mismatch toast.
	 */
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_pass);
		/* 国际化 */
		re = this.getResources();
		/* 初始化控件 */
		search_back_btn = (Button) findViewById(R.id.search_back_btn);
		search_code_btn = (Button) findViewById(R.id.search_code_btn);
		search_next_btn = (Button) findViewById(R.id.search_next_btn);
		search_username_et = (EditText) findViewById(R.id.search_username_et);
		search_code_et = (EditText) findViewById(R.id.search_code_et);
		/* 返回按钮 */
		search_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchPassActivity.this.finish();
				/* 跳转动画 */
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
		/* 获取验证码按钮 */
		search_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/* 输入验证 */
				if (VerificationUsername()) {
					// The button label acts as state: only the initial prompt or the re-send label
					// allows a request. During the countdown the label holds the seconds text, so
					// taps do nothing.
					if (search_code_btn
							.getText()
							.toString()
							.equals(re.getString(R.string.register_msg_title))
							|| search_code_btn
									.getText()
									.toString()
									.equals(
											re
													.getString(R.string.register_re_msg)))
						/* 判断是否注册 */
						isRegister();
				}
			}
		});
		/* 下一步*/
		search_next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 下一步处理验证验证码 */
				if (VerificationUsername() && VerificationMsgcode())
					if(mobile.equals(search_username_et.getText().toString())){
						RalrabexApplication.gAppContext.username = search_username_et.getText().toString();
						Intent intent = new Intent(SearchPassActivity.this,
								SetPassActivity.class);
						// The code is not compared locally; it is only forwarded to the next
						// screen as the extra "code".
						intent.putExtra("code", search_code_et.getText().toString());
						SearchPassActivity.this.finish();
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}else{
						Tools.showToast(SearchPassActivity.this, re
								.getString(R.string.register_update_mobile_ts));
					}
				
			}
		});
		/* 获取验证码计时器处理 */
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Redraws the label from the current counter value, e.g. after the first tick it
				// shows 59 followed by the suffix text.
				case ISCOUNT:
					/*	时间减一处理  */
					search_code_btn.setText(msgTimeCount+re.getString(R.string.register_re_time));	
					break;
				case ISSTOP:
					// Resetting the flag and the counter here on the main thread readies the next
					// countdown. The re-send label set below is one the click handler accepts
					// again.
					isMsg = false;
					msgTimeCount = 60;
					search_code_btn
							.setBackgroundResource(R.drawable.msg_code_bg);
					search_code_btn.setText(re
							.getString(R.string.register_re_msg));
					search_code_btn.setTextColor(re.getColor(R.color.white));
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * @函数功能: 手机号验证
	 * @输入参数: 无
	 * @返回值: boolean
	 */
	public boolean VerificationUsername() {
		// Shared with VerificationMsgcode and overwritten by whichever validator runs last.
		verificationStr = search_username_et.getText().toString();
		// A nonzero result from Tools.isEmpty is taken as non-empty input, so an empty field gets
		// the same toast as a malformed number.
		if (Tools.isEmpty(verificationStr) != 0) {
			if (Tools.isMobile(verificationStr)) {
				return true;
			} else {
				Tools.showToast(this, re.getString(R.string.share_mobile_ts));
				return false;
			}

		} else {
			Tools.showToast(this, re.getString(R.string.share_mobile_ts));
			return false;
		}
	}
	
	/**
	 * @函数功能: 验证码验证
	 * @输入参数: 无
	 * @返回值: boolean
	 */
	public boolean VerificationMsgcode() {
		verificationStr = search_code_et.getText().toString();
		// Checked before the code text, so the empty-code toast only appears once a code has been
		// requested.
		if(msgCount == 0){
			Tools.showToast(this, re.getString(R.string.register_msg_code_ts1));
			return false;
		}
		if (Tools.isEmpty(verificationStr) != 0) {
			return true;
		} else {
			Tools.showToast(this, re.getString(R.string.register_msg_code_ts2));
			return false;
		}
	}
	
	/**
	 * @函数功能: 请求验证码（服务器生成并发送，重置密码时由服务器核对）
	 * @输入参数: 无
	 * @返回值: 无
	 */
	public void RequestVerificationCode() {
		// Incremented before sending, so the count rises even when the network check or the SMS
		// request fails.
		msgCount++;
		/*请求发送验证码 */
		sendMsg();
	}
	/**
	 * @函数功能: 发送验证码
	 * @输入参数: 无
	 * @返回值: 无
	 */
	public void sendMsg() {
		/*监测网络状态，是否连接网络 */
		if (Tools.isNetwork(this)) {
				JSONObject registerJson = new JSONObject();
				try {
					registerJson.put("mobile", search_username_et.getText().toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				// On success the response body is ignored; only the current phone text is recorded
				// as the number the code went to.
				post.post(Tools.getURL(registerJson, "user_sms.do"),
						new ResponseResultHandler<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								mobile = search_username_et.getText().toString();
								Tools.showToast(
										SearchPassActivity.this,
										re.getString(R.string.register_sendMsg_success_ts));
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
							}
						});
			}
	}
	

	/**
	 * @函数功能: 判断是否注册
	 * @输入参数: 无
	 * @返回值: 无
	 */
	public void isRegister() {
		/*监测网络状态，是否连接网络 */
		if (Tools.isNetwork(this)) {
			// Kept in a field so both callbacks can cancel it; the null checks guard against it
			// never having been created.
			dialog = Tools.cereateProgressDialog(this, re
					.getString(R.string.register_msg_request_ts),
					1);
			dialog.show();
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("mobile", search_username_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson, "user_checkMobile.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null)
								dialog.cancel();
							try {
								JSONObject jsonObj = new JSONObject(t);
								// A flag of "0" means not registered and shows a toast, while "1"
								// starts the request and the countdown. Any other value or an
								// unparseable body only closes the dialog.
								String resultCord = jsonObj.getString("flag");
								if (resultCord
										.equals("0")) {
									Tools.showToast(
											SearchPassActivity.this,
											re
													.getString(R.string.search_pass_notRegister_ts));
								} else if (resultCord
										.equals("1")) {
									// Must be true before MsgTime starts its thread, or the loop
									// condition fails at once and no countdown runs.
									isMsg = true;
									RequestVerificationCode();
									MsgTime();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null)
								dialog.cancel();
						}
					});
		}
		
	}
	
	/**
	 * @函数功能: 短信验证码计时器
	 * @输入参数: 无
	 * @返回值: 无
	 */
	public void MsgTime() {
		/*更改按钮背景 */
		search_code_btn.setBackgroundResource(R.drawable.yanzheng_hui);
		search_code_btn.setTextColor(re.getColor(R.color.msg_code_color));
		/*启动多线程 */
		new Thread() {
			@Override
			public void run() {
				// Trace: the counter starts at 60 and the first pass drops it to 59 and posts
				// ISCOUNT. The sixtieth pass reaches 0, posts ISCOUNT then ISSTOP and exits
				// without sleeping, so about 59 seconds elapse.
				while (isMsg) {
					/* 时间减一 */
					msgTimeCount--;
					if (msgTimeCount != 60)
						mHandler.sendEmptyMessage(ISCOUNT);
					if (msgTimeCount == 0) {
						mHandler.sendEmptyMessage(ISSTOP);
						// The loop ends here, but isMsg and the counter are reset later by the
						// handler on the main thread.
						break;/* 计时结束，重新获取时另起计时 */
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * @函数功能: 返回键
	 * @输入参数: 无
	 * @返回值: boolean
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		/* 是否是返回键 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
		// The back key finishes the activity with the slide animation, yet the event is still
		// passed to the superclass.
		return super.onKeyUp(keyCode, event);
	}

}
