/*
 * Records new stock: the user picks a brand, model, color and configuration on a picker screen,
 * enters a count and a remark, and posts them. Each selector row sets selectType and opens
 * TypeSelectActivity for a result. onActivityResult uses the value selectType still holds to route
 * the returned id and name into one of four id/label pairs, where "-1" marks an id not yet chosen.
 * Saving first runs VerificationData, then posts JSON to storage/add.do. On flag "0" it reloads
 * the open stock screens through their static instances and resets this form.
 */
package com.example.elecarsandroid;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class StockAddActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Public static reference to the last created instance, assigned at the end of onCreate.
	 */
	public static StockAddActivity instance = null;
	private Resources re = null;
	private CustomProgressDialog dialog = null;
	private LinearLayout stock_add_brand_linear,stock_add_model_linear;
	private LinearLayout stock_add_color_linear;
	private LinearLayout stock_add_config_linear = null;
	private TextView stock_add_brand_tv,stock_add_model_tv,stock_add_color_tv;
	private TextView stock_add_config_tv = null;
	private EditText stock_add_count_et,stock_add_remarks_et = null;
	private Button stock_add_save_btn = null;
	//类型，0=电车颜色，1=电车型号,2=电车品牌,3配置
	private int selectType = 0;
	//电车品牌id
	private String brandId = "-1";
	//电车型号id
	private String modelId = "-1";
	//电车颜色id
	private String colorId = "-1";
	//配置id
	private String configId = "-1";
	
	
	/**
	 * Binds every view and makes this activity the click listener for the four selector rows and
	 * the save button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_add);
		re = getResources();
		//线性布局
		stock_add_brand_linear = (LinearLayout)findViewById(R.id.stock_add_brand_linear);		
		stock_add_model_linear = (LinearLayout)findViewById(R.id.stock_add_model_linear);
		stock_add_color_linear = (LinearLayout)findViewById(R.id.stock_add_color_linear);
		stock_add_config_linear = (LinearLayout)findViewById(R.id.stock_add_config_linear);
		//文本
		stock_add_brand_tv = (TextView)findViewById(R.id.stock_add_brand_tv);
		stock_add_model_tv = (TextView)findViewById(R.id.stock_add_model_tv);
		stock_add_color_tv = (TextView)findViewById(R.id.stock_add_color_tv);
		stock_add_config_tv = (TextView)findViewById(R.id.stock_add_config_tv);
		//输入框
		stock_add_count_et = (EditText)findViewById(R.id.stock_add_count_et);
		stock_add_remarks_et = (EditText)findViewById(R.id.stock_add_remarks_et);
		stock_add_save_btn = (Button)findViewById(R.id.stock_add_save_btn);
		
		//点击事件
		stock_add_brand_linear.setOnClickListener(this);
		stock_add_model_linear.setOnClickListener(this);
		stock_add_color_linear.setOnClickListener(this);
		stock_add_config_linear.setOnClickListener(this);
		stock_add_save_btn.setOnClickListener(this);
		
		// Assigned only after all views are bound and listeners set, so a caller reaching it gets
		// a fully wired form.
		instance = this;
		
	}

	@Override
	public void onClick(View v) {
		// Each selector row sets the code that onActivityResult later uses to route the returned
		// id: brand 2, model 1, color 0, config 3. Save runs only when VerificationData passes.
		switch (v.getId()) {
		case R.id.stock_add_brand_linear:
			selectType = 2;
			SelectType();
			break;
		case R.id.stock_add_model_linear:
			selectType = 1;
			SelectType();
			break;
		case R.id.stock_add_color_linear:
			selectType = 0;
			SelectType();
			break;
		case R.id.stock_add_config_linear:
			selectType = 3;
			SelectType();
			break;
		case R.id.stock_add_save_btn:
			if(VerificationData()){
				SaveStock();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择类型
	 */
	public void SelectType(){
		// When the network check fails, no picker opens and selectType keeps its new value. The
		// code is sent as a string extra (the model row sends "1"), and request code 0 is not
		// checked on return.
		if(Tools.isNetwork(StockAddActivity.this)){//通过类型启动选择类型界面
			Intent selectIntent = new Intent(StockAddActivity.this,TypeSelectActivity.class);
			selectIntent.putExtra("type",selectType+"");
			startActivityForResult(selectIntent, 0);
			//切换动画
			if(getParent()!=null){
				// When hosted inside a parent activity, the slide transition is applied through
				// the parent; otherwise it is applied to this activity.
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}else{
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		}
	}
	
	/**
	 * 返回回来选择的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 //如果接收到返回的值，-1表示传递
	    if (resultCode == RESULT_OK) {	            	
	      // Only RESULT_OK results are read, and a typeId of null or "-1" changes nothing. Routing
	      // uses the current selectType, not requestCode, so it must still hold the value set when
	      // the picker opened. For example, after tapping the color row, selectType 0 stores
	      // typeId in colorId and typeName on the color label.
	      String typeId = data.getStringExtra("typeId");
	      if(typeId!=null&&!typeId.equals("-1")){
	    	  if(selectType == 0){//电车颜色
	    		  colorId = typeId;
	    		  stock_add_color_tv.setText(data.getStringExtra("typeName"));
	    	  }else if(selectType == 1){//电车型号
	    		  modelId = typeId;
	    		  stock_add_model_tv.setText(data.getStringExtra("typeName"));
	    	  }else if(selectType == 2){//电车品牌
	    		  brandId = typeId;
	    		  stock_add_brand_tv.setText(data.getStringExtra("typeName"));
	    	  }else if(selectType == 3){//配置
	    		  configId = typeId;
	    		  stock_add_config_tv.setText(data.getStringExtra("typeName"));
	    	  }
	      }           
	    }
	} 
	
	/**
	 * 验证数据
	 * @return
	 */
	public boolean VerificationData(){
		// Checks run in a fixed order and only the first failure is reported: brand, model, color,
		// config, empty count, then zero count. For example, with a brand set but modelId "-1",
		// only the model prompt shows. Each toast joins a shared prefix string to the field's
		// title.
		boolean isCheck = false;
		if(brandId.equals("-1")){
			Tools.showToast(StockAddActivity.this,re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_brand_title));
		}else if(modelId.equals("-1")){
			Tools.showToast(StockAddActivity.this,re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_model_title));
		}else if(colorId.equals("-1")){
			Tools.showToast(StockAddActivity.this,re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_color_title));
		}else if(configId.equals("-1")){
			Tools.showToast(StockAddActivity.this,re.getString(R.string.guarantee_please_title)+re.getString(R.string.type_select_config_title));
		}else if(stock_add_count_et.getText().toString().length() == 0){
			Tools.showToast(StockAddActivity.this,re.getString(R.string.guarantee_please_title)+re.getString(R.string.send_add_count_input_ts));
		}else if(Integer.parseInt(stock_add_count_et.getText().toString()) == 0){
			Tools.showToast(StockAddActivity.this,re.getString(R.string.guarantee_please_title)+re.getString(R.string.guarantee_card_count_input_ts));
		}else{
			isCheck = true;
		}
		return isCheck;
	}
	
	/**
	 * 保存入库
	 */
	public void SaveStock(){
		// Offline, nothing is sent and no progress dialog is created.
		if(Tools.isNetwork(StockAddActivity.this)){
			dialog = Tools.cereateProgressDialog(StockAddActivity.this, re.getString(R.string.stock_add_request_ts), 1);
			dialog.show();
			
			// The payload carries each chosen id and the text currently on its label, plus the
			// userId from the application context. A JSONException is only logged, so the request
			// still goes out with whatever keys were put.
			JSONObject stockAddJson = new JSONObject();
			try { 
				stockAddJson.put("userId", RalrabexApplication.gAppContext.userId);
				stockAddJson.put("count", stock_add_count_et.getText().toString());
		        stockAddJson.put("desc", stock_add_remarks_et.getText().toString());
		        stockAddJson.put("brand", stock_add_brand_tv.getText().toString());
		        stockAddJson.put("color", stock_add_color_tv.getText().toString());
		        stockAddJson.put("model", stock_add_model_tv.getText().toString());
		        stockAddJson.put("config", stock_add_config_tv.getText().toString());
		        stockAddJson.put("brandId", brandId);
		        stockAddJson.put("colorId", colorId);
		        stockAddJson.put("modelId", modelId);
		        stockAddJson.put("configId", configId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Tools.getURL2 builds the request target from the JSON and the path storage/add.do.
			post.post(Tools.getURL2(stockAddJson, "storage/add.do"), new ResponseResultHandler<String>() {//访问接口
	            @Override
	            public void onSuccess(String t) {
	                super.onSuccess(t);
	                // The progress dialog closes on both outcomes before anything else runs.
	                dialog.cancel();
	                try {     
	                	JSONObject json = new JSONObject(t);  
	                	// Server flag "0" means the stock was saved. Any other flag shows the
	                	// failure toast and leaves the form filled, so it can be sent again.
	                	if(json.getString("flag").equals("0")){//入库成功了
	                		Tools.showToast(StockAddActivity.this, re.getString(R.string.stock_add_success_ts));
	                		// Open stock screens are reached through their static instances and
	                		// skipped when null. Each one is reset and then reloaded without a
	                		// progress dialog.
	                		if(StockManageActivity.instance!=null){
	                			StockManageActivity.instance.InitActivity();//重置界面
	    						StockManageActivity.instance.RefreshStockListData(false);  //刷新界面
	    					}
	    					if(StockDataActivity.instance!=null){
	    						StockDataActivity.instance.InitActivity();//重置界面
	    						StockDataActivity.instance.RefreshStockData(false);  //刷新界面
	    					}
	    					// The form is cleared last, which puts every id back to "-1", so a
	    					// second save needs fresh selections.
	    					InitActivity();//重置界面
	                	}else{//入库失败了
	                		Tools.showToast(StockAddActivity.this, re.getString(R.string.stock_add_failure_ts));
	                	}
	                	
	                } catch (JSONException e) {             
	                    e.printStackTrace();        
	                }    
	            }
	            
	            @Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					dialog.cancel();
					Tools.showToast(StockAddActivity.this, re.getString(R.string.stock_add_failure_ts));
				}
	            
	        });
		}
	}
	
	
	/**
	 * Returns the form to its start state: all ids "-1", selectType 0, inputs empty, and labels
	 * showing their prompt titles. These are the same titles VerificationData appends to its
	 * prompts.
	 */
	public void InitActivity(){
		//类型，0=电车颜色，1=电车型号,2=电车品牌,3配置
		selectType = 0;
		//电车品牌id
		brandId = "-1";
		//电车型号id
		modelId = "-1";
		//电车颜色id
		colorId = "-1";
		//配置id
		configId = "-1";
		stock_add_count_et.setText("");//重置数量
		stock_add_remarks_et.setText("");//备注信息
		//赋值品牌，型号，颜色，配置名字
		stock_add_brand_tv.setText(re.getString(R.string.type_select_brand_title));
		stock_add_model_tv.setText(re.getString(R.string.type_select_model_title));
		stock_add_color_tv.setText(re.getString(R.string.type_select_color_title));
		stock_add_config_tv.setText(re.getString(R.string.type_select_config_title));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the shared flag MainActivity.instance.isRefresh[2] is set, the form is cleared on
		// resume and the flag is lowered, so the reset happens once each time the flag is raised.
		if(MainActivity.instance.isRefresh[2]){
			InitActivity();
			MainActivity.instance.isRefresh[2] = false;
		}
	}
	
}
