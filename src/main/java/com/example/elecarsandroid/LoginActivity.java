/*
 * Login screen that signs in either with a typed phone number and password or by scanning a QR
 * code that names one of four fixed demo accounts. Both paths go through toLogin, which posts a
 * JSON body to user_login.do. On flag "0" with a userType other than "0", it copies the user into
 * RalrabexApplication.gAppContext and opens MainActivity. Only a typed login (type 0) is written
 * to user_info by SaveUserInfo, which LoadActivity later reads for automatic login. SelectUserInfo
 * prefills the form from the newest stored row and sets the imei sent with every request,
 * generating a random one when nothing is stored.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** *登录Activity** */

public class LoginActivity extends Activity {
	private Button login_btn = null; // 登陆按钮
	private Button search_pass_btn = null; // 找回密码按钮
	private Button tiyan_btn = null; // 体验按钮
	private Button savePassButton = null; // 记住密码按钮
	private Resources re = null; // Resources实例

	private EditText username = null; // 用户名/手机号码/邮箱的控件
	private EditText password = null; // 密码控件
	private ImageView user_saomao_iv = null; // 扫描二维码
	
	private CustomProgressDialog dialog = null; // 加载进度条
	private LinearLayout to_register_linear = null; // 注册按钮
	private CheckBox savePassCb = null;  // 记住密码复选项
	/**
	 * Built by toLogin and read again by the success callback and SaveUserInfo, so it always
	 * describes the request last sent.
	 */
	private JSONObject loginJson = null;
	
	/**
	 * Maps a scanned QR text to the phone number used as the login name.
	 */
	private Map<String, String> userMap = null;
	/**
	 * Set from userMap when a scan matches; read only by toLogin with type 1.
	 */
	private String loginName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		re = this.getResources();

		// 初始化控件
		login_btn = (Button) findViewById(R.id.login_btn);
		user_saomao_iv = (ImageView) findViewById(R.id.user_saomao_iv);
		search_pass_btn = (Button) findViewById(R.id.search_pass_btn);
		tiyan_btn = (Button) findViewById(R.id.tiyan_btn);
		savePassButton = (Button) findViewById(R.id.savePassButton);

		username = (EditText) findViewById(R.id.login_username_et);
		password = (EditText) findViewById(R.id.login_password_et);
		to_register_linear = (LinearLayout) findViewById(R.id.to_register_linear);
		savePassCb = (CheckBox) findViewById(R.id.savePassCb);
		userMap = new HashMap<String, String>();
		// Only these four QR values select an account; any other scan is rejected in
		// onActivityResult.
		userMap.put("liebar-supplier", "13999999999");
		userMap.put("liebar-producer", "13400000000");
		userMap.put("liebar-agent", "13777777777");
		userMap.put("liebar-dealer", "13666666666");
		
		// Runs after the views are bound, since it writes into username, password and savePassCb.
		SelectUserInfo();

		/** 登陆 */
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A typed login proceeds only once the number and password pass VerificationData.
				if (VerificationData() ) {
					toLogin(0);
				}
			}
		});

		/** 体验 */
		tiyan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, ExperienceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		/** 跳转到注册页面 */
		to_register_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		/** 跳转到找回密码页面 */
		search_pass_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, SearchPassActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		savePassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This button only toggles the checkbox; SaveUserInfo reads the checkbox state.
				savePassCb.setChecked(!savePassCb.isChecked());
			}
		});

		/** 扫描二维码跳转 */
		user_saomao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent openCameraIntent = new Intent(LoginActivity.this, CaptureActivity.class);
				// Request code 0; onActivityResult handles the scanner result without checking the
				// code.
				startActivityForResult(openCameraIntent, 0);
				
	        	if(getParent() != null)
	        		getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	        	else
	        		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);	
				
			}
		});

		JPushInterface.stopPush(getApplicationContext());

	}

	/**
	 * 校验输入的手机号和密码
	 */
	public boolean VerificationData() {
		boolean isOk = false;
		// Checks run in order and only the first failure shows a toast; e.g. a bad number with an
		// empty password reports only the number.
		if (Tools.isMobile(username.getText().toString()) == false) {
			Tools.showToast(this, re.getString(R.string.login_mobile_title));
		} else if (password.getText().toString().length() == 0) {
			Tools.showToast(this, re.getString(R.string.login_pass_title));
		} else {
			isOk = true;
		}
		return isOk;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled scan, is ignored.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			if(userMap.get(scanResult) != null) {
				loginName = userMap.get(scanResult);
				toLogin(1);
			}
			else {
				Tools.showToast(this, "请扫描猎吧登陆二维码");
			}
		}
	}
	
	/**
	 * 登录
	 */
	public void toLogin(final int type) {
		// Without network the method does nothing: no dialog and no message.
		if (Tools.isNetwork(this) == true) {
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.login_request_title), 1);

			dialog.show();
			loginJson = new JSONObject();
			try {
				// Type 0 sends the typed credentials; any other type sends loginName with the
				// fixed demo password.
				if(type == 0) {
					loginJson.put("name", username.getText().toString());
					loginJson.put("pwd", password.getText().toString());
					loginJson.put("imei", RalrabexApplication.gAppContext.imei);
				}
				else {
					loginJson.put("name", loginName);
					loginJson.put("pwd", "<DEMO_ACCOUNT_PASSWORD>");
					loginJson.put("imei", RalrabexApplication.gAppContext.imei);
				}
				loginJson.put("systemCode", "0");

			} catch (JSONException e1) {
				// A JSONException is only printed; the request is still sent with whatever fields
				// were put.
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(loginJson, "user_login.do"),new ResponseResultHandler<String>() {

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							// The dialog closes before parsing, so it also goes away when the
							// response cannot be parsed.
							dialog.cancel();
							
							try {
								// 解析传回来的数据
								JSONObject resultJson = new JSONObject(response);
								String resultCord = resultJson.getString("flag");
								// Flag "0" means success; "1" and "2" show their own messages and
								// any other value shows the generic failure text.
								if (resultCord.equals("0")) {
									// 用户的type为"0"，表示为普通用户
									if(resultJson.getString("userType").equals("0")) {
										Tools.showToast(LoginActivity.this, "普通用户请下载猎吧个人版 !");
									}
									else {
										RalrabexApplication.gAppContext.userId = resultJson.getString("userId");
										// Name and password come from the request body, not the
										// response, so a QR login stores the demo account's
										// values.
										RalrabexApplication.gAppContext.username = loginJson.getString("name");
										RalrabexApplication.gAppContext.password = loginJson.getString("pwd");
										RalrabexApplication.gAppContext.userType = resultJson.getString("userType");
										RalrabexApplication.gAppContext.imgUrl = resultJson.getString("imgUrl");
										RalrabexApplication.gAppContext.loginMode = "0";
										// QR logins are never saved, so LoadActivity cannot later
										// auto-login as a demo account.
										if(type == 0) {
											SaveUserInfo();
										}
										Intent intent = new Intent(LoginActivity.this, MainActivity.class);
										// finish before startActivity keeps the login screen off
										// the back stack once MainActivity opens.
										LoginActivity.this.finish();
										startActivity(intent);
										if(getParent() != null)
							        		getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							        	else
							        		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);	
									}
								} else if (resultCord.equals("1")) {
									Tools.showToast(LoginActivity.this, re.getString(R.string.login_request_ts1));
								} else if (resultCord.equals("2")) {

									Tools.showToast(LoginActivity.this, re.getString(R.string.login_request_ts2));
								} else {
									Tools.showToast(LoginActivity.this, re.getString(R.string.login_failure_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable error, String strMsg) {
							super.onFailure(error, strMsg);
							// A network failure closes the dialog and shows the same text as an
							// unknown flag.
							dialog.cancel();
							Tools.showToast(LoginActivity.this, re.getString(R.string.login_failure_title));
						}

					});
		}
	}
	
	/** *保存用户信息，用于用户下次登陆（自动登陆）** */
	public void SaveUserInfo() {
		// 第一，设置登陆的用户全部为非登后登陆的用户；
		RalrabexApplication.gAppContext.getmDBHelper().execSql("update user_info set isLogin='1'");
		
		// 第二，删除此用户以前的登陆过的痕迹；
		try {
			// Removes earlier rows for this name so the table keeps one row per user; the update
			// above has already set every isLogin to '1'.
			RalrabexApplication.gAppContext.getmDBHelper().execSql("delete from user_info where username='" + loginJson.getString("name") + "'");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// isSavePass stores '0' for remember and '1' for forget, the encoding SelectUserInfo reads
		// back.
		String isSavePassStr = "1";
		if(savePassCb.isChecked()) {
			isSavePassStr = "0";
		}

		// 密码为用户任意输入，单引号需转义
		RalrabexApplication.gAppContext.getmDBHelper().execSql("insert into user_info(userId,username,password,userType,imgUrl,isLogin,isSavePass,imei) values('" 
				+ RalrabexApplication.gAppContext.userId + "','"
				+ RalrabexApplication.gAppContext.username + "','"
				+ password.getText().toString().replace("'", "''") + "','"
				+ RalrabexApplication.gAppContext.userType + "','"
				+ RalrabexApplication.gAppContext.imgUrl + "','0','"+isSavePassStr+"','"+RalrabexApplication.gAppContext.imei+"')");
	}
	
	public void SelectUserInfo() {
		// Orders by _id descending with limit 1 to pick the most recently inserted user other than
		// the experience user.
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql("select * from user_info where username != '"+RalrabexApplication.experienceUser+"' order by _id desc limit 1");
		if(cursor != null && cursor.getCount() > 0) {

			if(cursor.moveToNext()) {
				username.setText(cursor.getString(cursor.getColumnIndex("username")));
				// The password is prefilled only when the row says '0' (remember).
				if(cursor.getString(cursor.getColumnIndex("isSavePass")).equals("0")) {
					savePassCb.setChecked(true);
					password.setText(cursor.getString(cursor.getColumnIndex("password")));
				}
				else {
					savePassCb.setChecked(false);
					password.setText("");
				}
				// Reusing the stored imei keeps the same value across logins on this device.
				RalrabexApplication.gAppContext.imei = cursor.getString(cursor.getColumnIndex("imei"));
			}
		}
		else {
			// With no stored user a random imei is made; SaveUserInfo persists it after the first
			// typed login.
			RalrabexApplication.gAppContext.imei = Tools.randomStr();
		}
		
		if(!cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
     返回键时回到桌面
    **/
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent){ 
	   boolean ret = false;
			// Back opens the home screen instead of closing this activity; other keys return false
			// and get default handling.
			if(KeyEvent.KEYCODE_BACK == keyCode) {
    			Intent intent = new Intent(Intent.ACTION_MAIN);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intent.addCategory(Intent.CATEGORY_HOME);
    			startActivity(intent);
    			
    			ret = true; 
    		}
		return ret;
   } 
}
