/*
 * Serves one add-or-edit screen for colours, models, brands and configurations, chosen by the
 * "addType" intent extra: codes "0" to "3" create an entry, while the other codes edit an entry
 * passed as JSON in the "detail" extra. onCreate sets the labels and, for code "7", fetches the
 * current values from the server through RequestConfigData. The submit button runs
 * VerificationData, then calls AddTypeDate when detailJson is null or SaveTypeDate otherwise. On
 * success, both refresh the matching list screen through its static instance and close. The back
 * button and the hardware back key both go through ExitActivity.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

//品牌增加
public class BrandAddActivity extends Activity{
	
	private Resources re=null;
	private CustomProgressDialog dialog=null;
	private EditText add_name_et=null,add_remarks_et=null;
	private TextView add_name_tv=null,add_remarks_tv=null,top_title_tv=null;
	private Button add_back_btn=null,add_submit_btn=null;
	/**
	 * The default is replaced by the intent extra in onCreate. This code then picks the labels,
	 * the endpoint, the "type" field and which list screen is refreshed.
	 */
	private String addType="2";
	/**
	 * Holds the entry being edited. A non-null value sends submit to the update path, and it stays
	 * null in create mode.
	 */
	private JSONObject detailJson=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature  (Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_add);
		re=getResources();
		//取值
		addType=getIntent().getStringExtra("addType");
		//查找
		add_name_et=(EditText)findViewById(R.id.add_name_et);
		add_remarks_et=(EditText)findViewById(R.id.add_remarks_et);
		add_name_tv=(TextView)findViewById(R.id.add_name_tv);
		add_remarks_tv=(TextView)findViewById(R.id.add_remarks_tv);
		top_title_tv=(TextView)findViewById(R.id.top_title_tv);
		add_back_btn=(Button)findViewById(R.id.add_back_btn);
		add_submit_btn=(Button)findViewById(R.id.add_submit_btn);
		//加载界面布局
		if(addType.equals("0")){
			top_title_tv.setText(re.getString(R.string.color_add_title));
			add_name_tv.setText(re.getString(R.string.color_add_name_title));
			add_remarks_tv.setText(re.getString(R.string.color_add_remarks_title));
		}else if(addType.equals("1")){
			top_title_tv.setText(re.getString(R.string.model_add_title));
			add_name_tv.setText(re.getString(R.string.model_add_name_title));
			add_remarks_tv.setText(re.getString(R.string.model_add_remarks_title));
		}else if(addType.equals("2")){
			// The brand case changes only the title, so the name and remark labels keep the texts
			// from the layout.
			top_title_tv.setText(re.getString(R.string.brand_add_title));
		}else if(addType.equals("3")){
			top_title_tv.setText(re.getString(R.string.config_add_title));
			add_name_tv.setText(re.getString(R.string.config_add_name_title));
			add_remarks_tv.setText(re.getString(R.string.config_add_remarks_title));
		}else{
			try {
				// If the extra fails to parse, the exception is caught below and detailJson stays
				// null, so submit would then take the add path.
				detailJson=new JSONObject(getIntent().getStringExtra("detail"));
				if(addType.equals("7")){
					// For configurations, only "id" is read from the passed JSON, and the fields
					// are filled later by the server response.
					RequestConfigData(detailJson.getString("id"));
				}else{
					add_name_et.setText(detailJson.getString("name"));
					add_remarks_et.setText(detailJson.getString("shortDesc"));
				}
				if(addType.equals("4")){
					top_title_tv.setText(re.getString(R.string.brand_detail_title));
				}else if(addType.equals("5")){
					top_title_tv.setText(re.getString(R.string.model_detail_title));
					add_name_tv.setText(re.getString(R.string.model_add_name_title));
					add_remarks_tv.setText(re.getString(R.string.model_add_remarks_title));
				}else if(addType.equals("6")){
					top_title_tv.setText(re.getString(R.string.color_detail_title));
					add_name_tv.setText(re.getString(R.string.color_add_name_title));
					add_remarks_tv.setText(re.getString(R.string.color_add_remarks_title));
				}else{
					// This branch covers "7" and any other code outside "4" to "6".
					top_title_tv.setText(re.getString(R.string.config_detail_title));
					add_name_tv.setText(re.getString(R.string.config_add_name_title));
					add_remarks_tv.setText(re.getString(R.string.config_add_remarks_title));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//点击提交
		add_submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(VerificationData()){
					// Submitting is blocked until every check in VerificationData passes.
					if(detailJson==null)AddTypeDate();else SaveTypeDate();
				}
			}
		});
		//点击返回
		add_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ExitActivity();				
			}
		});
	}
	
	/**
	 * 请求配置详情
	 */
	public void RequestConfigData(String id){
		// When the network check fails, nothing is requested and the fields stay empty.
		if(Tools.isNetwork(this)){
			// The created dialog is kept in the field so the callbacks can cancel it when the
			// response arrives.
			dialog=Tools.cereateProgressDialog(this, re.getString(R.string.guarantee_card_detail_request_ts), 1);
			dialog.show();
			JSONObject typeAddJson=new JSONObject();
			try {
				typeAddJson.put("id", id);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post=new HttpRequestHandlerPost();
			post.post(Tools.getURL2(typeAddJson, "config/inf.do"), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The progress dialog is closed first, so it also goes away if parsing below
					// throws.
					if(dialog!=null)dialog.cancel();
					try {
						JSONObject resultJson=new JSONObject(t);
						// A flag of "0" marks success. The "results" object then carries the
						// stored name and shortDesc.
						if(resultJson.getString("flag").equals("0")){
							add_name_et.setText(resultJson.getJSONObject("results").getString("name"));
							add_remarks_et.setText(resultJson.getJSONObject("results").getString("shortDesc"));
						}else{
							Tools.showToast(BrandAddActivity.this, re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t,String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null)dialog.cancel();
					Tools.showToast(BrandAddActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	/**
	 * 请求增加类型接口
	 */
	public void AddTypeDate(){
		if(Tools.isNetwork(this)){
			dialog=Tools.cereateProgressDialog(this, re.getString(R.string.guarantee_request_save_title),1);
			dialog.show();
			JSONObject typeAddJson=new JSONObject();
			try {
				// The request carries the current user's id from the application object together
				// with the entered texts.
				typeAddJson.put("userId", RalrabexApplication.gAppContext.userId);
				typeAddJson.put("name", add_name_et.getText().toString());
				typeAddJson.put("shortDesc", add_remarks_et.getText().toString());
				// For adds, the type sent is the addType code itself as a string, for example "1"
				// for a model.
				typeAddJson.put("type", addType);
			}catch (JSONException e1) {
				e1.printStackTrace();
			}
			String addUrl="attribute/add.do";
			// Only configurations use config/add.do; colours, models and brands share
			// attribute/add.do.
			if(addType.equals("3"))addUrl="config/add.do";
			HttpRequestHandlerPost post=new HttpRequestHandlerPost();
			post.post(Tools.getURL2(typeAddJson, addUrl), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null)dialog.cancel();
					try {
						JSONObject resultJson=new JSONObject(t);
						// A flag of "0" means saved, "1" shows the duplicate-name message, and any
						// other value shows the generic failure toast.
						String resultCord=resultJson.getString("flag");
						if(resultCord.equals("0")){
							Tools.showToast(BrandAddActivity.this, re.getString(R.string.personal_save_success_title));
							//刷新列表
							if(BrandManageActivity.instance!=null&&addType.equals("2"))BrandManageActivity.instance.RefreshBrandData(false);else
							if(ModelManageActivity.instance!=null&&addType.equals("1"))ModelManageActivity.instance.RefreshModelData(false);else
							if(ColorManageActivity.instance!=null&&addType.equals("0"))ColorManageActivity.instance.RefreshColrData(false);else
							if(ConfigManageActivity.instance!=null&&addType.equals("3"))ConfigManageActivity.instance.RefreshConfigData(false);
							// Before closing, the list screen matching the code (2 brand, 1 model,
							// 0 colour, 3 config) is refreshed if its static instance exists. The
							// chained else means at most one list is refreshed.
							finish();
							overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
						}else if(resultCord.equals("1"))Tools.showToast(BrandAddActivity.this, re.getString(R.string.manage_save_repeat_ts));
						else
							Tools.showToast(BrandAddActivity.this, re.getString(R.string.personal_save_failure_title));
					} catch (JSONException e) {
						e.printStackTrace();
						// An unreadable response is handled like a network failure. The dialog
						// cancel there is harmless because the dialog is already cancelled.
						onFailure(e, t);
					}
					
				}
				@Override
				public void onFailure(Throwable t,String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null)dialog.cancel();
					Tools.showToast(BrandAddActivity.this, re.getString(R.string.personal_save_failure_title));
				}
			});
		}
	}
	
	/**
	 * 请求修改类型接口
	 */
	public void SaveTypeDate(){
		if(Tools.isNetwork(this)){
			dialog=Tools.cereateProgressDialog(this, re.getString(R.string.guarantee_request_save_title),1);
			dialog.show();
			JSONObject typeSaveJson=new JSONObject();
			try {
				typeSaveJson.put("userId", RalrabexApplication.gAppContext.userId);
				// The id of the edited entry comes from the JSON passed in the "detail" extra, so
				// the server updates that record.
				typeSaveJson.put("id", detailJson.getString("id"));
				typeSaveJson.put("name", add_name_et.getText().toString());
				typeSaveJson.put("shortDesc", add_remarks_et.getText().toString());
				// Edit codes map back to attribute types as numbers: 4 becomes 2, 5 becomes 1, and
				// 6 or any other code becomes 0.
				if(addType.equals("4"))typeSaveJson.put("type", 2);else
				if(addType.equals("5"))typeSaveJson.put("type", 1);else
				if(addType.equals("6"))typeSaveJson.put("type", 0);else
					typeSaveJson.put("type", 0);
			}catch (JSONException e1) {
				e1.printStackTrace();
			}
			String updateUrl="attribute/update.do";
			// Only configuration edits ("7") use config/update.do; the other codes update through
			// attribute/update.do.
			if(addType.equals("7"))updateUrl="config/update.do";
			HttpRequestHandlerPost post=new HttpRequestHandlerPost();
			post.post(Tools.getURL2(typeSaveJson, updateUrl), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null)dialog.cancel();
					try {
						JSONObject resultJson=new JSONObject(t);
						String resultCord=resultJson.getString("flag");
						// The flag handling matches AddTypeDate, but the refresh uses the edit
						// codes 4 to 7 in place of 2, 1, 0 and 3.
						if(resultCord.equals("0")){
							Tools.showToast(BrandAddActivity.this, re.getString(R.string.personal_save_success_title));
							//刷新列表
							if(BrandManageActivity.instance!=null&&addType.equals("4"))BrandManageActivity.instance.RefreshBrandData(false);else
							if(ModelManageActivity.instance!=null&&addType.equals("5"))ModelManageActivity.instance.RefreshModelData(false);else
							if(ColorManageActivity.instance!=null&&addType.equals("6"))ColorManageActivity.instance.RefreshColrData(false);else
							if(ConfigManageActivity.instance!=null&&addType.equals("7"))ConfigManageActivity.instance.RefreshConfigData(false);
							finish();
							overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
						}else if(resultCord.equals("1"))Tools.showToast(BrandAddActivity.this, re.getString(R.string.manage_save_repeat_ts));
						else
							Tools.showToast(BrandAddActivity.this, re.getString(R.string.personal_save_failure_title));
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(e, t);
					}
					
				}
				@Override
				public void onFailure(Throwable t,String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null)dialog.cancel();
					Tools.showToast(BrandAddActivity.this, re.getString(R.string.personal_save_failure_title));
				}
			});
		}
	}
	
	/**
	 * 验证数据
	 */
	public boolean VerificationData(){
		// The checks run in order, and the first failing one shows a toast, focuses its field and
		// returns false. Emptiness is tested on trimmed text, but length is tested on raw text
		// including spaces.
		if(add_name_et.getText().toString().trim().length()==0){
			Tools.showToast(BrandAddActivity.this,re.getString(R.string.guarantee_please_title)+re.getString(R.string.personal_busi_name_ts));
			// A name made only of spaces is cleared, so the user starts again from an empty field.
			add_name_et.setText("");
			Tools.SetEditTextFocus(add_name_et);
		}else
		if((addType.equals("0")||addType.equals("2")||addType.equals("4")||addType.equals("6"))&&add_name_et.getText().toString().length()>10){
			Tools.showToast(BrandAddActivity.this,re.getString(R.string.manage_name_input_ts2));
			Tools.SetEditTextFocus(add_name_et);
		}else
		if(add_name_et.getText().toString().length()>20){
			Tools.showToast(BrandAddActivity.this,re.getString(R.string.manage_name_input_ts1));
			Tools.SetEditTextFocus(add_name_et);
		}else
		if(add_remarks_et.getText().toString().trim().length()==0){
			// The remark field is required too; a remark made only of spaces is cleared like the
			// name.
			Tools.showToast(BrandAddActivity.this,re.getString(R.string.config_add_remarks_isNull_ts));
			add_remarks_et.setText("");
			Tools.SetEditTextFocus(add_remarks_et);
		}else{
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode){
		// The back key always leads to ExitActivity, which decides whether to close at once or ask
		// for confirmation first.
		case KeyEvent.KEYCODE_BACK:   
			ExitActivity();
		break;
		}
		// False is returned even after handling back, so the key is not reported as consumed.
		return false; 
	}
	
	//关闭修改页面
	public void ExitActivity(){
		// The edit codes close at once without asking, even when the fields were changed.
		if(!(addType.equals("0")||addType.equals("1")||addType.equals("2")||addType.equals("3"))){
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}else
			if(add_name_et.getText().toString().length()<=0&&add_remarks_et.getText().toString().length()<=0){
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}else{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(re.getString(R.string.dialog_title));
				// Not cancelable, so the dialog can only be closed through one of its two buttons.
				builder.setCancelable(false);
				builder.setMessage(re.getString(R.string.send_add_exit_ts));
				//点击确认的响应事件
				builder.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int arg1) {	
				    	// This parameter shadows the progress-dialog field, so only the
				    	// confirmation dialog is dismissed here.
				    	dialog.dismiss();
				    	finish();
				    	overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				    }
				});
				//点击取消的响应事件
				builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int arg1) {
				    	// Cancelling only closes the dialog and leaves the typed text in place.
				    	dialog.dismiss(); 
				    }
				});
				//生成对话框
				Dialog noticeDialog = builder.create();
				noticeDialog.show();
			}
	}
}
