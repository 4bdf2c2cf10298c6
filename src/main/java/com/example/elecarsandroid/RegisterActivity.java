/*
 * Registers a new account whose user name is a mobile number, using two server round trips. The
 * code button validates the form, asks user_checkMobile.do whether the number is free, then
 * requests an SMS code from user_sms.do and starts a 60-second countdown thread. The register
 * button validates again, requires that a code was requested for the number still in the field,
 * and posts to user_add.do. The countdown thread and mHandler share isMsg and msgTimeCount, and
 * the handler repaints the code button on the UI thread. Leaving with typed input asks for
 * confirmation first.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 *
 */
@SuppressWarnings("deprecation")
public class RegisterActivity extends Activity {

	//引用资料文件
	private Resources re = null;
	
	//Handler更新UI控件
	private Handler mHandler = null;
	
	//获取动态数据dialog
	private CustomProgressDialog dialog = null;

	//文本输入框
	private EditText register_username_et, register_pass_et, 
	register_confirmpass_et,
	register_code_et = null;
	
	//button框
	private Button register_btn,register_back_btn;
	/**
	 * The label of this button also acts as state: its click handler only reacts while it shows
	 * the initial or the resend text, so clicks during a countdown are ignored.
	 */
	private Button register_code_btn = null;
	
	//临时数据处理
	private String verificationStr = "";
	
	//短信验证判断是否执行
	private volatile boolean isMsg = false;
	
	//短信验证60秒倒计时
	private volatile int msgTimeCount = 60;
	//倒计时消息类型（0为计时 1为停止）
	private final int ISCOUNT = 0;
	/**
	 * Message.what codes that the countdown thread sends to mHandler.
	 */
	private final int ISSTOP = 1;
	//判断发送短信了几次
	private int msgCount = 0;
	/**
	 * Number for which the last SMS request succeeded, set in sendMsg's callback; while empty,
	 * registration is refused. msgCount is bumped before the request is sent, so it counts
	 * attempts, not deliveries.
	 */
	private String mobile = "";
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		re = getResources();
		
		register_username_et = (EditText)findViewById(R.id.register_username_et);
		register_pass_et = (EditText)findViewById(R.id.register_pass_et);
		register_confirmpass_et = (EditText)findViewById(R.id.register_confirmpass_et);
		register_code_et = (EditText)findViewById(R.id.register_code_et);
		register_btn = (Button)findViewById(R.id.register_btn);
		register_back_btn = (Button)findViewById(R.id.register_back_btn);
		register_code_btn = (Button)findViewById(R.id.register_code_btn);
		
		//注册Button
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//用户名
				if(VerificationUsername()){
					//密码
					if(VerificationPassword()){
						//确认密码
						if(VerificationConfirmPassword()){
							//短信验证码
							if(VerificationMsgcode()){
								// The checks run in form order and stop at the first failing
								// field, so only one toast shows. This last test refuses
								// registration if the number was edited after the code was sent.
								if(mobile.equals(register_username_et.getText().toString())){
									//Button连接注册数据请求
									toRegister();
								}else{
									Tools.showToast(RegisterActivity.this, re.getString(R.string.register_update_mobile_ts));
								}
							}
						}
					}
				}
			}
		});
		
		//获取短信验证码Button
		register_code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//用户名
				if(VerificationUsername()){
					//密码
					if(VerificationPassword()){
						//确认密码
						if(VerificationConfirmPassword()){
							// The initial and resend labels are the only states that allow a new
							// request; during a countdown the label holds a number.
							if(register_code_btn.getText().toString().equals(re.getString(R.string.register_msg_title))
									|| register_code_btn.getText().toString().equals(re.getString(R.string.register_re_msg))){
								//点击注册验证手机号是否可以注册
								isRegister();
							}
						}
					}
				}
			}
		});
		
		//返回Button
		register_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		
		//设置Handler让短信验证UI显示状态
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A Handler built without a Looper binds to the thread that created it, here the
				// main thread, so countdown messages update the button on the UI thread.
				switch(msg.what){
				case ISCOUNT:
					// With msgTimeCount at 59, the label becomes "59" followed by the
					// register_re_time text.
					register_code_btn.setText(msgTimeCount + "" + re.getString(R.string.register_re_time));
					break;
				case ISSTOP:
					// Restores the idle state so the label matches register_re_msg again and a new
					// request is accepted; the reset to 60 lets the next countdown start from the
					// top.
					isMsg = false;
					msgTimeCount = 60;
					register_code_btn.setBackgroundResource(R.drawable.msg_code_bg);
					register_code_btn.setText(re.getString(R.string.register_re_msg));
					register_code_btn.setTextColor(re.getColor(R.color.white));
					break;
				}
			}
		};
	}

	/**
	 * Does nothing without network. Otherwise it shows a progress dialog and posts name, pwd and
	 * code with a fixed systemCode of "0"; the server checks the SMS code.
	 */
	public void toRegister(){
		//判断是否有网络是否可用
		if (Tools.isNetwork(RegisterActivity.this)) {
			dialog = Tools.cereateProgressDialog(RegisterActivity.this,
					re.getString(R.string.register_request_title), 1);
			dialog.show();
			
			//创建一个Json对象
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("name", register_username_et.getText().toString());
				registerJson.put("pwd", register_pass_et.getText().toString());
				registerJson.put("code", register_code_et.getText().toString());
				registerJson.put("systemCode", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			//Http post请求方法
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson, "user_add.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject json = new JSONObject(t);
								String resultCord = json.getString("flag");
								// Flag "0" means registered; "1" and "2" have their own messages;
								// any other flag or unparsable body gets the generic failure
								// toast.
								if (resultCord.equals("0")) {
									Tools.showToast(RegisterActivity.this, re
											.getString(R.string.register_success_ts));
									// On success the screen closes with the same slide animation
									// used by ExitActivity.
									finish();
									overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
								} else if (resultCord.equals("1")) {
									Tools.showToast(RegisterActivity.this,
											re.getString(R.string.register_failure_result_ts));
								} else if (resultCord.equals("2")) {
									Tools.showToast(RegisterActivity.this,
											re.getString(R.string.register_msg_code_ts3));
								} else {
									Tools.showToast(RegisterActivity.this,
											re.getString(R.string.register_failure_ts));
								}
							} catch (JSONException e) {
								Tools.showToast(RegisterActivity.this,
										re.getString(R.string.register_failure_ts));
								e.printStackTrace();
							}

						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
							Tools.showToast(RegisterActivity.this,re.getString(R.string.register_failure_ts));
						}
					});
		}
	}
	
	/**
	 * Sends the SMS request without a progress dialog. Only isRegister reaches it, through
	 * RequestVerificationCode, after the number has been accepted.
	 */
	public void sendMsg(){
		//判断是否有网络是否可用
		if (Tools.isNetwork(RegisterActivity.this)) {
			//创建一个Json对象
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("mobile", register_username_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			//Http post请求方法
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson, "user_sms.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// The field is read when the response arrives, not when the request
							// was sent, so an edit made in between is what gets stored.
							mobile = register_username_et.getText().toString();
							Tools.showToast(RegisterActivity.this, re
									.getString(R.string.register_sendMsg_success_ts));
						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) {
							// A failed send is silent; the countdown still runs and msgCount is
							// already nonzero.
							super.onFailure(t, strMsg);
						}
					});
		}
	}
	
	/**
	 * Checks whether the number may register. Only flag "0" starts the SMS request and the
	 * countdown.
	 */
	public void isRegister(){
		//判断是否有网络是否可用
		if (Tools.isNetwork(RegisterActivity.this)) {
			dialog = Tools.cereateProgressDialog(RegisterActivity.this,
					re.getString(R.string.register_msg_request_ts), 1);
			dialog.show();
			
			//创建一个Json对象
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("mobile", register_username_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			//Http post请求方法
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson, "user_checkMobile.do"),
					new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}
					try {
						JSONObject json = new JSONObject(t);
						String resultCord = json.getString("flag");
						if (resultCord.equals("0")) {
							// isMsg must be true before MsgTime starts, or the thread's loop would
							// exit at once.
							isMsg = true;
							//获取短信验证码
							RequestVerificationCode();
							//点击按钮触发时间
							MsgTime();
						} else if (resultCord.equals("1")) {
							// Flag "1" shows a toast; other flags and parse errors only close the
							// dialog.
							Tools.showToast(RegisterActivity.this, 
									re.getString(R.string.register_failure_result_ts));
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
				}
			});
		}
	}
	
	//判断注册用户名
	public boolean VerificationUsername(){
		// The number fails if Tools.isEmpty returns 0 or Tools.isMobile rejects it; both branches
		// end by returning isTrue.
		boolean isTrue = true;
		verificationStr = register_username_et.getText().toString();
		if((Tools.isEmpty(verificationStr) == 0) || (!Tools.isMobile(verificationStr))){
			Tools.showToast(RegisterActivity.this, re.getString(R.string.share_mobile_ts));
			isTrue = false;
		}else{
			return isTrue;
		}
		return isTrue;
	}
	
	//判断注册密码
	public boolean VerificationPassword(){
		boolean isTrue = true;
		verificationStr = register_pass_et.getText().toString();
		// Length must be 6 to 20 inclusive: a 5-character password is rejected, a 20-character one
		// passes.
		if((Tools.isEmpty(verificationStr) == 0) 
				|| (verificationStr.length() < 6 || verificationStr.length() > 20)){
			Tools.showToast(RegisterActivity.this, re.getString(R.string.register_pass_ts1));
			isTrue = false;
		}else{
			return isTrue;
		}
		return isTrue;
	}
	
	//判断确认密码
	public boolean VerificationConfirmPassword(){
		boolean isTrue = true;
		verificationStr = register_confirmpass_et.getText().toString();
		// An empty confirmation and a mismatch get separate messages; the comparison is exact,
		// including case.
		if(Tools.isEmpty(verificationStr) == 0){
			Tools.showToast(RegisterActivity.this, re.getString(R.string.modify_pass_ts3));
			isTrue = false;
		}else if(!verificationStr.equals(register_pass_et.getText().toString())){
			Tools.showToast(RegisterActivity.this, re.getString(R.string.modify_pass_ts4));
			isTrue = false;
		}else{
			return isTrue;
		}
		return isTrue;
	}
	
	//判断短信验证码
	public boolean VerificationMsgcode(){
		boolean isTrue = true;
		verificationStr = register_code_et.getText().toString();
		// msgCount of 0 means no code was requested on this screen, so this is checked before the
		// field and the toast asks the user to fetch a code.
		if(msgCount == 0){
			Tools.showToast(RegisterActivity.this, re.getString(R.string.register_msg_code_ts1));
			isTrue = false;
		}else if(Tools.isEmpty(verificationStr) == 0){
			Tools.showToast(RegisterActivity.this, re.getString(R.string.register_msg_code_ts2));
			isTrue = false;
		}else{
			return isTrue;
		}
		return isTrue;
	}
	
	//获取六位数验证码（服务器生成并发送，注册时由服务器核对）
	public void RequestVerificationCode(){
		// Increments before sending, so a failed send still counts.
		msgCount ++;
		sendMsg();
	}
	
	//点击按钮触发时间
	public void MsgTime(){
		// Greys the button for the countdown; the ISSTOP handler restores the normal background
		// and color.
		register_code_btn.setBackgroundResource(R.drawable.yanzheng_hui);
		register_code_btn.setTextColor(re.getColor(R.color.msg_code_color));
		new Thread(){
			@Override
			public void run(){
				// Each pass decrements and then sleeps 1 s: 60 becomes 59 and posts ISCOUNT. When
				// it reaches 0 it posts ISCOUNT for the "0" label, then ISSTOP, and exits after
				// about 60 s.
				while (isMsg) {
					msgTimeCount--;
					if(msgTimeCount != 60){
						mHandler.sendEmptyMessage(ISCOUNT);
					}
					if(msgTimeCount == 0){
						mHandler.sendEmptyMessage(ISSTOP);
						break;//计时结束，重新获取时另起计时
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	//退出注册页面
		public void ExitActivity(){
			// Asks for confirmation only when the username or password field has text; text in the
			// confirmation and code fields alone does not trigger it.
			if(register_username_et.getText().toString().length() > 0
					|| register_pass_et.getText().toString().length() > 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setTitle(re.getString(R.string.dialog_title));
				builder.setCancelable(false);
				builder.setMessage(re.getString(R.string.register_dialog_exit_sys_ts));
				builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								finish();
								overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
							}
						});
				builder.setNegativeButton(re.getString(R.string.dialog_cancel_title),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						});
				Dialog noticeDialog = builder.create();
				noticeDialog.show();
			}else{
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key release goes through ExitActivity so it gets the same confirmation; returning
		// false leaves the event to other handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
}
