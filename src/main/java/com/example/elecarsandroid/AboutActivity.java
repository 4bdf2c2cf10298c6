/*
 * Shows an about screen with the app name and installed version name, plus buttons that open
 * AboutWebActivity for the product, function or liebar page, open this app's store listing, or
 * check for a newer version. Tapping the new-version row calls CheckVersion, which posts to the
 * server while a progress dialog is shown. On a successful reply it keeps the parsed JSON in
 * resultJson and the server version in serviceCode, then isUpdate compares that with the installed
 * versionCode. When the server is newer, isUpdate hands the reply's version, url and name to
 * UpdateManager, which shows its notice. The back button and the back key both finish the screen
 * with a slide-left animation.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;
import com.ralrabex.update.UpdateManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity{
	private Resources re = null;
	private Button about_back_btn;		//返回事件;
	private Button sys_product_btn;	
	private Button sys_score_btn;
	private Button sys_function_btn;
	private CustomProgressDialog dialog = null;		//屏显内容;
	
	private LinearLayout sys_new_linear = null;
	private Button sys_liebar_btn=null;
	private TextView about_name_tv=null;
	private ImageView new_iv=null;	//是否更新
	
	/**
	 * Stays 0 until a reply with flag "0" arrives; CheckVersion sets it just before calling
	 * isUpdate, which is the only reader.
	 */
	private int serviceCode = 0 ;   //服务器上版本号.
	private UpdateManager update = null;	//更新
	/**
	 * Kept as a field so that isUpdate can still read url and name after the network callback has
	 * parsed the reply.
	 */
	private JSONObject resultJson = null;	//返回结果;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content is set, so this has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);	
		
		re = this.getResources();
		sys_new_linear = (LinearLayout)findViewById(R.id.sys_new_linear);
		about_back_btn = (Button)findViewById(R.id.about_back_btn);
		sys_product_btn = (Button)findViewById(R.id.sys_product_btn);
		sys_function_btn= (Button)findViewById(R.id.sys_function_btn);
		sys_liebar_btn=(Button)findViewById(R.id.sys_liebar_btn);
		sys_score_btn = (Button)findViewById(R.id.sys_score_btn);
		about_name_tv = (TextView)findViewById(R.id.about_name_tv);
		new_iv=(ImageView)findViewById(R.id.new_iv);
		// If the package lookup fails, the title keeps its layout text and only a stack trace is
		// printed.
		try{
			
			about_name_tv.setText(re.getString(R.string.app_name)
					+" " +	this.getPackageManager().getPackageInfo("com.example.elecarsandroid", 0).versionName);
		}catch(NameNotFoundException e){
			e.printStackTrace();
		}
		
		sys_new_linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckVersion();
			}
		});
		
		
		about_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitActivity();
			}
		});
		// The three page buttons differ only in the type extra, which AboutWebActivity uses to
		// pick both the heading and the URL it loads.
		sys_product_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(AboutActivity.this,AboutWebActivity.class);
				detailIntent.putExtra("type","product");
				startActivity(detailIntent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		sys_function_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(AboutActivity.this,AboutWebActivity.class);
				detailIntent.putExtra("type","function");
				startActivity(detailIntent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		sys_liebar_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(AboutActivity.this,AboutWebActivity.class);
				detailIntent.putExtra("type","liebar");
				startActivity(detailIntent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		sys_score_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a market: URI from the running package name, so a store app can open this
				// app's own page.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// The marker shows at once when MainActivity's isUpdate flag is set; isUpdate below also
		// shows it after a check finds a newer version.
		if (MainActivity.instance.isUpdate) {
			new_iv.setVisibility(View.VISIBLE);
		}
		// Created here so that isUpdate can fill its mHashMap before calling showNoticeDialog.
		update=new UpdateManager(this); 
	}
	/* 检测版本号 */
	public void CheckVersion() {
		// Without a network the tap does nothing. Otherwise an empty JSON body goes to
		// user_checkVersion.do, and the dialog is cancelled on both success and failure.
		if (Tools.isNetwork(AboutActivity.this)) {
			// 屏显;
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.request_new_version_title),
					1);
			dialog.show();
			JSONObject updateJson = new JSONObject();
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(updateJson,"user_checkVersion.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								resultJson = new JSONObject(result);
								if (resultJson.getString("flag").equals("0")) {
									// Example: a reply with flag "0" and version "5" sets
									// serviceCode to 5 and goes on to the comparison; any other
									// flag ends silently.
									serviceCode=Integer.parseInt(resultJson.getString("version"));
									isUpdate(); //是否更新.
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable throwable, String strMsg) {
							super.onFailure(throwable, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
						}
					});
		}
	}
	
	
	/**
	 * Example: serviceCode 5 against installed 4 fills the map, shows the marker and opens the
	 * notice, while 4 or lower only shows the up-to-date toast. A missing url or name throws
	 * before the marker or the dialog appears.
	 */
	private void isUpdate(){
		int versionCode=getVersionCode();  //软件版本号

		//服务器版本大于当前版本，提示更新
		if(serviceCode>versionCode){ 
			update.mHashMap=new HashMap<String, String>();
			try {
				update.mHashMap.put("version", resultJson.getString("version"));
				update.mHashMap.put("url", resultJson.getString("url"));
				update.mHashMap.put("name", resultJson.getString("name"));
				
				new_iv.setVisibility(View.VISIBLE);
				update.showNoticeDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}else{  //当前版本已经是最新
			Tools.showToast(this, re.getString(R.string.request_not_update_title));
		}	
	}
	
	
	
	/**
	 * Returns 0 when the package can't be found, so any positive server version then counts as
	 * newer.
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = this.getPackageManager().getPackageInfo(
					"com.example.elecarsandroid", 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * The slide-left transition is set after finish so that it replaces the default closing
	 * animation.
	 */
	public void ExitActivity(){
		//销毁该Activity
		this.finish();
		//跳转退出效果
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up; returning false leaves the event unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitActivity();
		}
		return false;
	} 
}
