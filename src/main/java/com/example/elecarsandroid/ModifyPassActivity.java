/*
 * Collects the old, new and confirmation passwords, checks them in a fixed order, and then posts a
 * change request. On success it writes the new password into the local user_info table and closes
 * the screen. The checks share verificationStr as scratch space, and each check overwrites it. The
 * server reply is read from its "flag" field: "0" means success, "1" means the old password was
 * wrong, and anything else means failure.
 */
package com.example.elecarsandroid;

import android.app.Activity;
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
 * 修改密码Activity
 *
 */

public class ModifyPassActivity extends Activity{
		
	private EditText modify_old_pass; // 原密码文本框
	private EditText modify_new_pass;// 新密码文本框
	private EditText modify_confirm_pass = null;// 确认密码文本框
	private Button modify_btn;// 确认修改密码按钮
	private Button modify_back_btn = null;// 取消按钮
	private Resources re = null;
	private CustomProgressDialog dialog = null;
	/**
	 * Scratch holder for whichever field is being checked; its value is only meaningful inside the
	 * method that last set it.
	 */
	private String verificationStr = null; // 验证参数
					

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.personal_modify_pass);		

		re = this.getResources();
		modify_old_pass = (EditText)findViewById(R.id.modify_old_pass);
		modify_new_pass = (EditText)findViewById(R.id.modify_new_pass);
		modify_confirm_pass = (EditText)findViewById(R.id.modify_confirm_pass);		
		modify_btn =(Button)findViewById(R.id.modify_btn);
		modify_back_btn =(Button)findViewById(R.id.modify_back_btn);
		
		modify_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checks short-circuit, so at most one warning toast appears per tap and later
				// fields are not examined once one check fails.
				if(VerificationOldPassword()){
					//校验成功 再校验新密码
					if(VerificationNewPassword()){
						//校验成功 再校验确认密码
						if(VerificationConfirmPassword()){
							//最后判断新密码和原密码是否相同
							if(modify_old_pass.getText().toString().equals(modify_new_pass.getText().toString())){
								Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_ts5));							
							}else{
								toModifyPass();								
							}
						}
					}
				}				
			}
			
		});
		
		modify_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 关闭Activity
				ExitActivity();								
			}
			
		});			
		
	}
	
	
	/**
	 * 原密码校验方法
	 * */
	public boolean VerificationOldPassword(){	
		boolean result = true;
		
		verificationStr = modify_old_pass.getText().toString(); // 判断是否为空
		// A return of 0 from Tools.isEmpty is treated as empty.
		if(Tools.isEmpty(verificationStr) == 0){
			result = false;//旧密码为空
			Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_ts1));
			return result;
		}		
		return result;			

	}
	
	
	/**
	 * 新密码校验方法
	 * */
	public boolean VerificationNewPassword(){
		boolean result = true;
		
		verificationStr = modify_new_pass.getText().toString(); // 判断是否为空		
		// The new password must be 6 to 20 characters inclusive: lengths 5 and 21 are rejected,
		// while 6 and 20 pass.
		if(Tools.isEmpty(verificationStr) == 0||verificationStr.length()<6||verificationStr.length()>20){
			result = false;
			Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_ts2));
			return result;
		}	
		return result;
	
	}
	
	
	/**
	 * 确认密码校验方法
	 * */
	public boolean VerificationConfirmPassword(){
		boolean result = true;
		
		verificationStr = modify_confirm_pass.getText().toString(); // 判断是否为空		
		if(Tools.isEmpty(verificationStr) == 0){
			result = false;
			Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_ts3));
		}else{
			// Reads the new-password field again because verificationStr now holds the
			// confirmation text; the comparison is exact and case-sensitive.
			if(verificationStr.equals(modify_new_pass.getText().toString())==false){
				result = false;
				Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_ts4));
			}			
		}
			
		return result;
		
	}
	
	
	/**
	 * 请求修改密码
	 * */
	public void toModifyPass(){
		// With no network the method returns without showing a dialog or sending anything.
		if(Tools.isNetwork(this)){
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.modify_request_title),1);
			dialog.show();
			
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("userId", RalrabexApplication.gAppContext.userId);
				registerJson.put("oldPwd",modify_old_pass.getText().toString());
				registerJson.put("newPwd",modify_new_pass.getText().toString());
			} catch (JSONException e1) {
				// If a put fails, the request is still sent with whatever keys were already added.
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			
			post.post(Tools.getURL(registerJson,"user_updatep.do"), new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The dialog is cancelled before parsing, so it closes on every outcome,
					// including a reply that is not valid JSON.
					dialog.cancel();
					try {
						
						JSONObject json = new JSONObject(t);
						String resultCord = json.getString("flag");
						if(resultCord.equals("0")){
							//修改密码成功
							Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_success_title));
							// The local update happens before closing, while the new-password
							// field can still be read.
							UpdatePass();//修改本地表密码
							ExitActivity();//关闭Activity
						}else if(resultCord.equals("1")){
							Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_oldpass_error_title));
						}else{
							Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_failure_title));
						}

					} catch (JSONException e) {					
						Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_failure_title));
						e.printStackTrace();
					}
				}


				@Override
				public void onFailure(Throwable t,String strMsg) {
					super.onFailure(t,strMsg);
					dialog.cancel();
					Tools.showToast(ModifyPassActivity.this, re.getString(R.string.modify_pass_failure_title));
				}
				
			});
		}		
	}
	

	/**
	 * 修改本地表密码方法
	 * */
	public void UpdatePass(){
		// 更新密码，单引号转义以免破坏SQL语句
		String newPass = modify_new_pass.getText().toString().replace("'", "''");
		RalrabexApplication.gAppContext.getmDBHelper().
			execSql("update user_info set password='"+newPass+"' where userId ='"+RalrabexApplication.gAppContext.userId+"'");			
	}
	

	/**
	 * 退出activity
	 * */
	public void ExitActivity(){

		// The transition is set straight after finish so that it applies to this exit.
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false for every key, so the event is reported as unhandled even after the back
		// key has closed the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitActivity();
		}
		return false;
	}
 
	
}
