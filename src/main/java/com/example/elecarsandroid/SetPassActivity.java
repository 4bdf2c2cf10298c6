/*
 * Sets a new password after a verification step: both fields are checked locally, then the new
 * password is posted with the stored username and a code supplied through the launching Intent.
 * Submit runs VerificationPassword before VerificationConfirmPassword, so at most one warning
 * toast appears. ResetPass shows the server's flag as a toast and closes the screen only on
 * success.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassActivity extends Activity{
	
	//国际化
	private Resources re 									= null;
	//等待动画
	private CustomProgressDialog dialog 					= null;
	
	//返回按钮
	private Button set_back_btn;
	//提交按钮
	private Button set_submit_btn							= null;
	//新密码
	private EditText set_pass_et;
	//确认密码
	private EditText set_confirmpass_et						= null;
	//验证临时存储
	private String verificationStr							= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pass);
		re = getResources();		//获取国际化资源
		set_back_btn		= (Button)findViewById(R.id.set_back_btn);
		set_submit_btn		= (Button)findViewById(R.id.set_submit_btn);
		set_pass_et			= (EditText)findViewById(R.id.set_pass_et);
		set_confirmpass_et	= (EditText)findViewById(R.id.set_confirmpass_et);
		set_back_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
		        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		});
		set_submit_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Because && short-circuits, the confirm check and its toast run only after the
				// password itself passes.
				if(VerificationPassword() && VerificationConfirmPassword()){
					ResetPass();
				}
			}
		});
	}
	
	/**
	 * 重置密码
	 */
	public void ResetPass(){
		//判断网络
		if(!Tools.isNetwork(SetPassActivity.this)) {
	        // Returns quietly without a network; no dialog and no message are shown.
	        return;
	    }else{
	    	//弹出进度条
	    	dialog = Tools.cereateProgressDialog(SetPassActivity.this,re.getString(R.string.setPass_request_ts),1);
	    	dialog.show();
	    }
	    //符合网络，进行请求
		JSONObject registerJson = new JSONObject();
		try{
			// The account is identified by the username held in the application context, sent
			// under the key mobile.
			registerJson.put("mobile", RalrabexApplication.gAppContext.username);
			registerJson.put("pwd", set_pass_et.getText().toString());
			// Verification code read from the "code" extra of the Intent that started this
			// activity.
			registerJson.put("code", getIntent().getStringExtra("code"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL(registerJson,"user_rePwd.do"), new ResponseResultHandler<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dialog.cancel();
				try {
					JSONObject resultJSON	= new JSONObject(t);
					String resultCord	= resultJSON.getString("flag");
					//重置成功
					if(resultCord.equals("0")){
						Tools.showToast(SetPassActivity.this, re.getString(R.string.setPass_success_ts));
						finish();
				        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
					//失败
					}else if(resultCord.equals("1")){
						Tools.showToast(SetPassActivity.this, re.getString(R.string.setPass_failure_ts));
					}else if(resultCord.equals("2")){
						Tools.showToast(SetPassActivity.this, re.getString(R.string.register_msg_code_ts3));
					}
				} catch (JSONException e) {
					// An unparsable reply is treated as a failed reset.
					Tools.showToast(SetPassActivity.this, re.getString(R.string.setPass_failure_ts));
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				dialog.cancel();
				Tools.showToast(SetPassActivity.this, re.getString(R.string.setPass_failure_ts));
			}
		});
	}
	
	/**
	 * 验证密码
	 */
	public boolean VerificationPassword(){
		boolean b = true;
		verificationStr = set_pass_et.getText().toString();
		//密码为空或长度不在6到20位之间
		if(Tools.isEmpty(verificationStr) == 0 || verificationStr.length() < 6 || verificationStr.length() > 20){
			Tools.showToast(SetPassActivity.this, re.getString(R.string.register_pass_ts1));
			b = false;
		}
		return b;
	}
	
	/**
	 * 验证确认密码
	 */
	public boolean VerificationConfirmPassword(){
		// Starts false, so it returns true only when the field is filled in and matches the new
		// password exactly.
		boolean b = false;
		verificationStr = set_confirmpass_et.getText().toString();
		//确认密码为空
		if(Tools.isEmpty(verificationStr) == 0 ){
			Tools.showToast(SetPassActivity.this, re.getString(R.string.modify_pass_ts3));
		//新、确认密码不匹配
		}else if(!verificationStr.equals(set_pass_et.getText().toString())){
			Tools.showToast(SetPassActivity.this, re.getString(R.string.modify_pass_ts4));
		}else{
			b = true;
		}
		return b;
	}
	
	//监听Activity的返回退出
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}
		// Back closes the screen with the same slide animation as the back button, then passes the
		// key on to the superclass.
		return super.onKeyUp(keyCode, event);
	}
}
