/*
 * Shows the details of one device, whose devId arrives in the launching Intent. onCreate binds the
 * views and immediately calls RequestDevDetail, which posts the devId to act_newDetail.do while a
 * progress dialog is shown. A flag of "0" passes the response's basic object to SetBasic, which
 * fills the labels. The back button and the back key both leave through ExitActivity, so the
 * slide-left transition plays either way, and tapping the mobile number passes it to Tools.dial.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class GoodsDetailActivity extends Activity {
	public static GoodsDetailActivity instance = null;
	private Resources re = null;
	/** 时间格式化对象 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private Button detail_back_btn = null;
	
	private TextView detail_carnum_tv = null;
	private TextView detail_imei_tv = null;
	private TextView detail_addTime_tv = null;
	private TextView detail_time_tv = null;
	private TextView detail_status_tv = null;
	private TextView detail_name_tv = null;
	private TextView detail_mobile_tv = null;
	private TextView detail_address_tv = null;
	private CustomProgressDialog dialog = null;
	
	/**
	 * Replaced in onCreate by the devId extra, which is null if the Intent carries none.
	 */
	private String devId = "";
	private JSONObject detailJson = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		devId = getIntent().getStringExtra("devId");
		re = getResources();
		
		detail_back_btn = (Button) findViewById(R.id.detail_back_btn);
		
		detail_carnum_tv = (TextView) findViewById(R.id.detail_carnum_tv);
		detail_imei_tv = (TextView) findViewById(R.id.detail_imei_tv);
		detail_addTime_tv = (TextView) findViewById(R.id.detail_addTime_tv);
		detail_time_tv = (TextView) findViewById(R.id.detail_time_tv);
		detail_status_tv = (TextView) findViewById(R.id.detail_status_tv);
		detail_name_tv = (TextView) findViewById(R.id.detail_name_tv);
		detail_mobile_tv = (TextView) findViewById(R.id.detail_mobile_tv);
		detail_address_tv = (TextView) findViewById(R.id.detail_address_tv);
		
		detail_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		
		detail_mobile_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tools.dial(GoodsDetailActivity.this,detail_mobile_tv.getText().toString());
			}
		});
		RequestDevDetail();
	}
	
	/*请求设备详情*/
	public void RequestDevDetail(){
		// When offline, nothing is requested and no message is shown, so the labels keep their
		// layout defaults.
		if (Tools.isNetwork(GoodsDetailActivity.this)) {
			dialog = Tools.cereateProgressDialog(GoodsDetailActivity.this, re.getString(R.string.dev_detail_request_title) ,1);
			dialog.show();
			
			JSONObject detailRequestJson = new JSONObject();
			try {
				detailRequestJson.put("devId", devId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(detailRequestJson, "act_newDetail.do"), new ResponseResultHandler<String>() {
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}
					try {
						detailJson = new JSONObject(t);
						// Any flag other than "0" shows the error toast; a response that fails to
						// parse only prints the stack trace and shows no toast.
						if (detailJson.getString("flag").equals("0")) {
							SetBasic(detailJson.getJSONObject("basic"));
						} else {
							Tools.showToast(GoodsDetailActivity.this,re.getString(R.string.request_error_title));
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
					Tools.showToast(GoodsDetailActivity.this,re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	/*设置设备详情*/
	public void SetBasic(JSONObject basicJson){
		try {
			detail_carnum_tv.setText(basicJson.getString("sim"));
			detail_imei_tv.setText(basicJson.getString("imei"));
			// addTime and limitTime are epoch-millisecond strings formatted as yyyy-MM-dd
			// HH:mm:ss; if a key is missing, the labels after it, including the status, are not
			// set.
			detail_addTime_tv.setText(sdf.format(new Date(Long.parseLong(basicJson.getString("addTime")))));
			detail_time_tv.setText(sdf.format(new Date(Long.parseLong(basicJson.getString("limitTime")))));
			detail_name_tv.setText(basicJson.getString("userName"));
			detail_mobile_tv.setText(basicJson.getString("mobile"));
			detail_address_tv.setText(basicJson.getString("address"));
			
			// Status "0" and "1" each have their own text, and any other value falls through to
			// the third text.
			if (basicJson.getString("status").equals("0")) {
				detail_status_tv.setText(re.getString(R.string.dev_status_wjh_title));
			} else if (basicJson.getString("status").equals("1")) {
				detail_status_tv.setText(re.getString(R.string.dev_status_zc_title));
			} else {
				detail_status_tv.setText(re.getString(R.string.dev_status_sx_title));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*退出Activity*/
	public void ExitActivity(){
		this.finish();
		// Called right after finish so the slide-left animation replaces the default closing
		// transition.
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled here, and the event is still passed on to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return super.onKeyUp(keyCode, event);
	}
}
