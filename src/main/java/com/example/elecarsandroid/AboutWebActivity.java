/*
 * Shows a server page chosen by the type extra from AboutActivity, with a heading that matches it.
 * onCreate picks the request path: the hardware intro for product and any unmatched type, the soft
 * intro for function. The liebar type instead rebuilds the URL through Tools.getURL2, adding the
 * app's userType to the request. Link taps stay inside the WebView, except tel: links, which go to
 * an outside app. Download links over http or https are handed to an external viewer. Back steps
 * through the page history before the activity finishes.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class AboutWebActivity extends Activity {
	
	private Resources re = null;
	
	private ProgressWebView busi_detail_webView=null;
	private RelativeLayout busi_detail_relative = null;
	private Button about_web_back_btn = null;
	private TextView about_web_tv=null;
	/**
	 * Overwritten in onCreate by the intent's type extra.
	 */
	private String type="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_web);
		
		re = this.getResources();
		type=this.getIntent().getStringExtra("type");
		busi_detail_webView = (ProgressWebView)findViewById(R.id.busi_detail_webView);
		busi_detail_relative = (RelativeLayout)findViewById(R.id.busi_detail_relative);
		about_web_tv=(TextView)findViewById(R.id.about_web_tv);
		about_web_back_btn=(Button)findViewById(R.id.about_web_back_btn);
		
		// This default path covers product and any type not matched below; an unmatched type also
		// leaves the heading at its layout text.
		String requestUrl="act_hardware_intro.do";
		if(type.equals("product")){
			about_web_tv.setText(re.getString(R.string.about_product_title));
		}else if(type.equals("function")){
			about_web_tv.setText(re.getString(R.string.about_function_title));
			requestUrl="act_soft_intro.do";
		}else if(type.equals("liebar")){
			about_web_tv.setText(re.getString(R.string.about_liebar_title));
			requestUrl="act_soft_intro.do";
		}


		about_web_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitActivity();
				
			}
		});
		
			busi_detail_webView.getSettings().setJavaScriptEnabled(true);
			busi_detail_webView.getSettings().setUseWideViewPort(true);	
			busi_detail_webView.getSettings().setBuiltInZoomControls(true);
			// busiJson is empty when the default URL is built; only for liebar is the type field
			// added and the URL rebuilt with getURL2.
			JSONObject busiJson = new JSONObject();
			String url = Tools.getURL(busiJson, requestUrl);
			if(type.equals("liebar")){
				try {
					busiJson.put("type", RalrabexApplication.gAppContext.userType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				url = Tools.getURL2(busiJson, "platform/inf.do");
			}
			busi_detail_webView.setBackgroundColor(Color.TRANSPARENT);
			busi_detail_webView.setDownloadListener(new MyWebViewDownLoadListener());
		
			// 屏蔽url跳转浏览器
			busi_detail_webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true for every URL keeps navigation out of an outside browser:
					// tel: links go to whatever handles ACTION_VIEW, and all others reload in this
					// view.
					if (url.startsWith("tel:")) {

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
					} else {
						// 如果不是打电话，直接载入
						view.loadUrl(url);
					}
					return true;
				}
			});
			busi_detail_webView.loadUrl(url);
		
		
		
	}
	/* 完成屏幕切换所执行的方法 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Hides the header bar in landscape so the page gets the whole screen, and shows it again
		// in portrait. This runs only when the activity is declared to handle orientation changes
		// itself.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			busi_detail_relative.setVisibility(View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			busi_detail_relative.setVisibility(View.VISIBLE);
		}
	}
	
	
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Only http and https links are passed on, via ACTION_VIEW; other schemes are dropped.
			if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
	}
	
	
	/** 退出当前屏显 */
	public void ExitActivity() {
		
		// Finishes only when the WebView has no earlier page to return to.
		if(busi_detail_webView.canGoBack())   // 网页可返回，返回到上一页
		{
			busi_detail_webView.goBack();
		}else  // 到首页取消当前Activity
		{
			this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same path as the on-screen back button; returning false leaves the event unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitActivity();
		}
		return false;
	}
}
