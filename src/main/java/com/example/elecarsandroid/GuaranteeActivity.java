/*
 * Loads and saves six warranty values, sent as partA to partF, for the current user. onCreate
 * requests the stored values from car/g_inf.do and fills the six fields; the save button saves
 * only after such a load has succeeded and otherwise retries the load. Saving checks that all six
 * fields are non-empty, parses each as an int and posts them to car/guarantee.do, then shows a
 * success or failure toast. Each request shows a progress dialog that both its callbacks cancel.
 */
package com.example.elecarsandroid;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 质保期设置
 */
public class GuaranteeActivity extends BaseActivity{

	private Resources re = null;
	private CustomProgressDialog dialog = null;  //进度条对话框
	
	private EditText gurantee_cart_et = null;
	private EditText gurantee_dj_et = null;     //电机
	private EditText gurantee_cj_et = null;     //车架
	private EditText gurantee_dc_et = null;     //电池
	private EditText gurantee_kzq_et = null;    //控制器
	private EditText gurantee_cdq_et = null;    //充电器
	private Button guarantee_save_btn = null;   //保存按钮
	
	/**
	 * Rebuilt from scratch for each request.
	 */
	private JSONObject guaranteeJson = null;
	/**
	 * Becomes true only after a load answered with flag "0" and is never reset, so every later
	 * click saves.
	 */
	private boolean isSuccess = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guarantee_set);
		
		re = getResources();
		
		guarantee_save_btn = (Button)findViewById(R.id.guarantee_save_btn);   //保存按钮
		gurantee_cart_et = (EditText)findViewById(R.id.gurantee_cart_et);
		gurantee_dj_et = (EditText)findViewById(R.id.gurantee_dj_et);          // 电机
		gurantee_cj_et = (EditText)findViewById(R.id.gurantee_cj_et);          // 车架
		gurantee_dc_et = (EditText)findViewById(R.id.gurantee_dc_et);          // 电池
		gurantee_kzq_et = (EditText)findViewById(R.id.gurantee_kzq_et);        // 控制器
		gurantee_cdq_et = (EditText)findViewById(R.id.gurantee_cdq_et);        // 充电器
		
		guarantee_save_btn.setOnClickListener(new View.OnClickListener() {   // 质保期设置
			
			public void onClick(View arg0) {
				// E.g. first load failed: isSuccess is false, so the click loads again instead of
				// saving.
				if (isSuccess){
					if (VerificationData()){
						SaveGuaranteeDate();
					}
				}else{
					RequestGuaranteeDate();
				}
			}
		});
	
		// Initial load of the stored values.
		RequestGuaranteeDate();		
	}
	
	// 校验数据
	public boolean VerificationData(){
		// Fields are checked in screen order and only the first empty one gets a toast; true is
		// returned only when all six are non-empty, and whitespace counts as content.
		if (this.gurantee_cart_et.getText().toString().length() == 0){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + 
					re.getString(R.string.guarantee_cart_input_ts));
		}else if(this.gurantee_dj_et.getText().toString().length() == 0){
			Tools.showToast(this, re.getString(R.string.guarantee_dianji_input_ts));
		}else if(this.gurantee_cj_et.getText().toString().length() == 0){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + 
					re.getString(R.string.guarantee_chejia_input_ts));
		}else if(this.gurantee_dc_et.getText().toString().length() == 0){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + 
					re.getString(R.string.guarantee_dianchi_input_ts));
		}else if(this.gurantee_kzq_et.getText().toString().length() == 0){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + 
					re.getString(R.string.guarantee_kzq_input_ts));
		}else if(this.gurantee_cdq_et.getText().toString().length() == 0){
			Tools.showToast(this, re.getString(R.string.guarantee_please_title) + 
					re.getString(R.string.guarantee_cdq_input_ts));
		}else{
			return true;
		}
		return false;
		
	}
	
	// 请求质保期数据
	public void RequestGuaranteeDate(){
		
		// Without a network it returns with no dialog and no message.
		if (!Tools.isNetwork(this)) return;
		// The field is replaced per request and the callbacks cancel whichever dialog it holds.
		this.dialog = Tools.cereateProgressDialog(this, re.getString(R.string.guarantee_request_date_title), 1);
		dialog.show();
		guaranteeJson = new JSONObject();
		try {
			guaranteeJson.put("userId", RalrabexApplication.gAppContext.userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(guaranteeJson, "car/g_inf.do"), new ResponseResultHandler<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dialog.cancel();
				
				try {
					JSONObject resultJson = new JSONObject(t);
					
                    // Any other flag leaves the fields as they are, isSuccess unchanged and shows
                    // no message.
                    if (resultJson.getString("flag").equals("0")){
                    	JSONObject results = resultJson.getJSONObject("result");
                    	gurantee_cart_et.setText(results.getString("partA"));
                    	gurantee_dj_et.setText(results.getString("partB"));
                    	gurantee_cj_et.setText(results.getString("partC"));
                    	gurantee_dc_et.setText(results.getString("partD"));
                    	gurantee_kzq_et.setText(results.getString("partE"));
                    	gurantee_cdq_et.setText(results.getString("partF"));
                    	// From now on the save button saves.
                    	isSuccess = true;
                    }
					
				} catch (JSONException e) {
					// A malformed response is only logged; the user sees no message.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A transport failure keeps isSuccess false, so the next click retries the load.
				dialog.cancel();
				Tools.showToast(GuaranteeActivity.this, re.getString(R.string.request_error_title));
			}
		});
	}
	
	// 保存质保期数据
	public void SaveGuaranteeDate(){
		// Like the load, it returns silently without a network.
		if (!Tools.isNetwork(this)) return;
		dialog = Tools.cereateProgressDialog(
				this, re.getString(R.string.guarantee_request_save_title), 1);
		dialog.show();

		guaranteeJson = new JSONObject();
		try {
			guaranteeJson.put("userId", RalrabexApplication.gAppContext.userId);
			// Each field must hold text Integer.parseInt accepts, such as "12" or "-3";
			// VerificationData checks only that it is non-empty.
			guaranteeJson.put("partA", Integer.parseInt(gurantee_cart_et.getText().toString()));
			guaranteeJson.put("partB", Integer.parseInt(gurantee_dj_et.getText().toString()));   // 电机
			guaranteeJson.put("partC", Integer.parseInt(gurantee_cj_et.getText().toString()));   // 车架
			guaranteeJson.put("partD", Integer.parseInt(gurantee_dc_et.getText().toString()));   // 电池
			guaranteeJson.put("partE", Integer.parseInt(gurantee_kzq_et.getText().toString()));  // 控制器
			guaranteeJson.put("partF", Integer.parseInt(gurantee_cdq_et.getText().toString()));  // 充电器	
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(guaranteeJson, "car/guarantee.do"), new ResponseResultHandler<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dialog.cancel();
				try {
					JSONObject resultJson = new JSONObject(t);
					// Flag "0" means saved; any other flag shows the failure toast.
					if (resultJson.getString("flag").equals("0")){
						Tools.showToast(GuaranteeActivity.this, re.getString(R.string.personal_save_success_title));
					}else{
						Tools.showToast(GuaranteeActivity.this, re.getString(R.string.personal_save_failure_title));
					}
					
				} catch (JSONException e) {
					// A malformed response is only logged, after the dialog is already closed.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				dialog.cancel();
				// Same failure toast as a non-zero flag, so the user cannot tell the two apart.
				Tools.showToast(GuaranteeActivity.this, re.getString(R.string.personal_save_failure_title));
			}
		});
	}
}
