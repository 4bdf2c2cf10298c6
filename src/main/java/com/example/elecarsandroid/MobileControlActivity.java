/*
 * Android screen that sends on/off commands for a chosen device over HTTP and loads the user's
 * device list. onCreate routes ten buttons to one click handler and starts the device-list
 * request, which fills parallel name and id arrays. Each command button posts devId with an
 * ordinal from 0 to 7 to "cmd_sent.do", shows a progress dialog that the response callback closes,
 * and toasts the outcome. Nothing in this class assigns devId, so while it stays empty a command
 * only shows a prompt toast. The static instance field gives other classes the most recently
 * created activity.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileControlActivity extends Activity implements View.OnClickListener{
    /**
     * Assigned at the end of onCreate, so it stays null until the first onCreate finishes, and
     * this class never clears it.
     */
    public static MobileControlActivity instance = null;
    
	private Resources re = null;
	private Button mobile_back_btn = null;
	private Button detail_power_kai_btn = null;
	private Button detail_power_guan_btn = null;
	private Button detail_alarm_kai_btn = null;
	private Button detail_alarm_guan_btn = null;
	private Button detail_suo_kai_btn = null;
	private Button detail_suo_guan_btn = null;
	private Button detail_dang_gao_btn = null;
	private Button detail_dang_di_btn = null;
	private Button control_dev_btn = null;
	private PopMenuActivity popMenu = null;
	
	private CustomProgressDialog dialog = null;
	
	/**
	 * Empty means no device is chosen; ControlRequest checks its length before sending anything.
	 */
	public String devId = "";
	/**
	 * Only the first RequestDevList call shows a progress dialog; later calls load quietly.
	 */
	private boolean isFirst = true;
	
	/**
	 * Parallel with devIds: devStrs[i] is the name of the device whose id is devIds[i]. Both stay
	 * null until a non-empty list arrives.
	 */
	public String [] devStrs = null;
	public String [] devIds = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content, so this call
		// comes first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_control);
        re = getResources();
        popMenu=new PopMenuActivity();
        mobile_back_btn = (Button) findViewById(R.id.mobile_back_btn);
        control_dev_btn = (Button) findViewById(R.id.control_dev_btn);
        detail_power_kai_btn = (Button) findViewById(R.id.detail_power_kai_btn);
        detail_power_guan_btn = (Button) findViewById(R.id.detail_power_guan_btn);
        detail_alarm_kai_btn = (Button) findViewById(R.id.detail_alarm_kai_btn);
        detail_alarm_guan_btn = (Button) findViewById(R.id.detail_alarm_guan_btn);
        detail_suo_kai_btn = (Button) findViewById(R.id.detail_suo_kai_btn);
        detail_suo_guan_btn = (Button) findViewById(R.id.detail_suo_guan_btn);
        detail_dang_gao_btn = (Button) findViewById(R.id.detail_dang_gao_btn);
        detail_dang_di_btn = (Button) findViewById(R.id.detail_dang_di_btn);
        
        mobile_back_btn.setOnClickListener(this);
        control_dev_btn.setOnClickListener(this);
        detail_power_kai_btn.setOnClickListener(this);
        detail_power_guan_btn.setOnClickListener(this);
        detail_alarm_kai_btn.setOnClickListener(this);
        detail_alarm_guan_btn.setOnClickListener(this);
        detail_suo_kai_btn.setOnClickListener(this);
        detail_suo_guan_btn.setOnClickListener(this);
        detail_dang_gao_btn.setOnClickListener(this);
        detail_dang_di_btn.setOnClickListener(this);
        
        RequestDevList();
        instance = this;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobile_back_btn:
			ExitActivity();
			break;
		case R.id.control_dev_btn:
			popMenu.popMenu(control_dev_btn, this, 5);
			break;
		// Each button pair uses consecutive ordinals, the "kai"/"gao" button even and the
		// "guan"/"di" button odd (power: kai 0, guan 1).
		case R.id.detail_power_guan_btn:
			ControlRequest(1, re.getString(R.string.mobile_power_guan));
			break;
		case R.id.detail_power_kai_btn:
			ControlRequest(0, re.getString(R.string.mobile_power_kai));
			break;
		case R.id.detail_alarm_guan_btn:
			ControlRequest(3, re.getString(R.string.mobile_alarm_guan));
			break;
		case R.id.detail_alarm_kai_btn:
			ControlRequest(2, re.getString(R.string.mobile_alarm_kai));
			break;
		case R.id.detail_suo_guan_btn:
			ControlRequest(5, re.getString(R.string.mobile_add_guan));
			break;
		case R.id.detail_suo_kai_btn:
			ControlRequest(4, re.getString(R.string.mobile_add_kai));
			break;
		case R.id.detail_dang_di_btn:
			ControlRequest(7, re.getString(R.string.mobile_suo_guan));
			break;
		case R.id.detail_dang_gao_btn:
			ControlRequest(6, re.getString(R.string.mobile_suo_kai));
			break;
		}
	}
	
	/**
	 * type becomes "ioOrdinal" in the request, and toastStr is shown only when the server replies
	 * with flag "0". With no network the method does nothing, not even a toast.
	 */
	public void ControlRequest(int type, final String toastStr){
		if(Tools.isNetwork(this)){
			if(devId.length() == 0){
				Tools.showToast(this, re.getString(R.string.mobile_choice_title) + " !");
			}else{
				// Overwrites the shared dialog field; the callbacks below cancel whatever dialog
				// the field holds when the response arrives.
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.mobile_request_title), 0);
				dialog.show();
				JSONObject controlJson = new JSONObject();
				try {
					controlJson.put("devId", devId);
					controlJson.put("ioOrdinal", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				post.post(Tools.getURL(controlJson, "cmd_sent.do"), new ResponseResultHandler<String>() {
									
					public void onSuccess(String t) {
						super.onSuccess(t);
						dialog.cancel();
						
						try {
							JSONObject json = new JSONObject(t);
							// Any flag other than "0" counts as a failure, as does a missing flag
							// or a body that is not JSON.
							if(json.getString("flag").equals("0")){
								Tools.showToast(MobileControlActivity.this, toastStr);
							}else{
								Tools.showToast(MobileControlActivity.this, re.getString(R.string.mobile_handle_failure_title));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that cannot be parsed goes through the same failure path, so
							// the user still gets the failure toast and the dialog closes.
							onFailure(e, t);
						}
					}
					
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Tools.showToast(MobileControlActivity.this, re.getString(R.string.mobile_handle_failure_title));
						dialog.cancel();
					}
				});
			}
		}
	}
	
	/**
	 * Sends the logged-in username as "mobile". Only a reply with flag "0" updates the device
	 * arrays; other flags and parse errors just close the dialog.
	 */
	public void RequestDevList(){
		if(Tools.isNetwork(this)){
			if(isFirst){
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.cart_request_list_title), 1);
				dialog.show();
				isFirst = false;
			}
			
			JSONObject devJson = new JSONObject();
			try {
				devJson.put("mobile", RalrabexApplication.gAppContext.username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(devJson, "devManage_uList.do"), new ResponseResultHandler<String>() {
								
				public void onSuccess(String t) {
					super.onSuccess(t);
					// On calls after the first, no new dialog is made, so the field may be null or
					// may hold an earlier dialog.
					if(MobileControlActivity.this.dialog != null){
						MobileControlActivity.this.dialog.cancel();
					}
					
					try {
						JSONObject resultJson = new JSONObject(t);
						if(resultJson.getString("flag").equals("0")){
							SaveDev(resultJson.getJSONArray("results"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(MobileControlActivity.this.dialog != null){
						MobileControlActivity.this.dialog.cancel();
					}
				}
			});
		}
	}
	
	/**
	 * A null or empty array shows a toast and keeps the previous arrays. An entry that fails to
	 * parse leaves null at its index in both arrays.
	 */
	public void SaveDev(JSONArray jsonArray){
		if(jsonArray != null && jsonArray.length() > 0){
			devStrs = new String[jsonArray.length()];
			devIds = new String[jsonArray.length()];
			for(int j = 0; j < jsonArray.length(); j ++){
				try {
					devStrs[j] = jsonArray.getJSONObject(j).getString("name");
					devIds[j] = jsonArray.getJSONObject(j).getString("devId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			Tools.showToast(this, re.getString(R.string.dev_null_title));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The update check runs only while MainActivity has an instance.
		if(MainActivity.instance != null){
			MainActivity.instance.isUpdateSys();
		}
	}
	
	public void ExitActivity(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false for every key, so the event is never marked as handled here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitActivity();
		}
		return false;
	}
}
