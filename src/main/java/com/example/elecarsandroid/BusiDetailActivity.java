/*
 * Shows a server page for the phone number passed in the mobile extra inside a web view, with a
 * back button that walks the page history before closing. The URL comes from Tools.getURL with the
 * number packed as JSON. Links stay inside the view except tel: links, and downloads from http or
 * https URLs are handed to another app through a view intent. On configuration changes
 * busi_detail_relative is hidden in landscape and shown in portrait.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BusiDetailActivity extends Activity {
	
	private ProgressWebView busi_detail_webView = null;
	private RelativeLayout busi_detail_relative = null;
	private Button         busi_back_btn = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busi_detail);
		
		busi_detail_webView = (ProgressWebView)findViewById(R.id.busi_detail_webView);
		busi_detail_relative = (RelativeLayout)findViewById(R.id.busi_detail_relative);
		busi_back_btn = (Button)findViewById(R.id.busi_back_btn);
		
		busi_back_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		
		//支持javascript
		busi_detail_webView.getSettings().setJavaScriptEnabled(true);
		// 设置可以支持缩放
		busi_detail_webView.getSettings().setUseWideViewPort(true);
		busi_detail_webView.getSettings().setBuiltInZoomControls(true);
		JSONObject busiJson = new JSONObject();
		try {
			busiJson.put("mobile", getIntent().getStringExtra("mobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the mobile extra is absent, getStringExtra returns null for it.
		String url = Tools.getURL(busiJson, "act_home.do");
		
		busi_detail_webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		busi_detail_webView.setDownloadListener(new DownloadListener() {
			
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Other schemes, such as data or blob URLs, are ignored and nothing is downloaded.
				if(url != null && (url.startsWith("http://") || url.startsWith("https://"))){
					//自行打开浏览器下载
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
				}
			}
		});
		
		busi_detail_webView.setWebViewClient(new WebViewClient(){
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in both branches means the view never navigates on its own: tel:
				// goes to an ACTION_VIEW intent and every other URL is loaded here explicitly.
				if(url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				return true;
			}
		});
		
		busi_detail_webView.loadUrl(url);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Other orientation values leave the visibility as it was.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			busi_detail_relative.setVisibility(View.GONE);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			busi_detail_relative.setVisibility(View.VISIBLE);
		}
	}
	
	public void ExitActivity(){
		// Back first steps through pages visited inside the web view; only on the first page does
		// the screen close with the slide-left animation.
		if(busi_detail_webView.canGoBack()){
			busi_detail_webView.goBack();
		}else{
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
        	ExitActivity();
        }
		// super.onKeyUp is not called, so on key release back is handled only through
		// ExitActivity, and every key is reported as not consumed.
		return false;
	}
}
