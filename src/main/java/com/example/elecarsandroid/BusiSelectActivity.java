/*
 * Lets the user pick one entry from a paged server list of users, either the sub list when
 * selectType is "0" or the parent list when it is "1", and hands the pick back as result extras.
 * onCreate wires the views and sends the first request; pull-to-refresh, load-more and the search
 * button set refreshType and nowSize before RequestUserData posts userId, nowSize and the keyword.
 * A successful response goes to SetListViewAdapter, which adds the rows and sets each row's
 * isCheck flag. The inner adapter draws radio buttons from those flags and moves the check on
 * taps, keeping the checked index in rbPosition. Confirm, the back button and the back key all end
 * in ExitActivity, which returns customId and typeName with RESULT_OK.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.common.view.XListView.IXListViewListener;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户选择列表（下级或上级）
 */
@SuppressLint("SimpleDateFormat")
public class BusiSelectActivity extends Activity implements OnClickListener{
	/**
	 * Set only at the end of onCreate, so it is still null while the first request is being sent.
	 */
	public static BusiSelectActivity instance = null;
	private Resources re = null;
	private CustomProgressDialog dialog = null;
	private Button type_back_btn,type_confirm_btn;
	private TextView list_item_tv1,top_title_tv;
	private RadioButton typeRb = null;
	private EditText busi_key_et;
	private Button type_search_btn;
	private XListView brandList;
	private UserListAdapter adapter = null;
	/**
	 * Rows as returned by the server, each given an "isCheck" boolean that the adapter reads to
	 * check its radio button.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>(); 
	private JSONObject json = null;
	/**
	 * Stays -1 for the first load, so the progress dialog is shown and SetListViewAdapter appends
	 * without clearing the list or stopping an indicator.
	 */
	private int refreshType = -1;//0刷新，1加载更多
	/**
	 * Offset sent to the server: 0 for a refresh or search, the current row count for load-more,
	 * e.g. 20 rows loaded asks for rows from 20 on.
	 */
	private int nowSize = 0;
	private boolean isSearch = false;
	/**
	 * Becomes true after the first response with flag "0" and is never reset here; until then the
	 * confirm button retries the request.
	 */
	private boolean isSuccess = false;
	private String selectType = "";//0下级列表，1上级列表
	private int requestStrId = 0;
	/**
	 * Starts at 0 to match the first row, which SetListViewAdapter checks when it fills an empty
	 * list.
	 */
	private int rbPosition = 0;
	/**
	 * These "-1" values go back to the caller when the screen is left before confirm has read a
	 * row.
	 */
	private String customId = "-1",typeName = "-1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busi_select_list);
		re = this.getResources();
		selectType = this.getIntent().getStringExtra("selectType");
		type_back_btn = (Button) findViewById(R.id.type_back_btn);
		type_confirm_btn = (Button) findViewById(R.id.type_confirm_btn);
		brandList = (XListView)findViewById(R.id.brandList);
		busi_key_et = (EditText)findViewById(R.id.busi_key_et);
		type_search_btn = (Button) findViewById(R.id.type_search_btn);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		if(selectType.equals("0"))top_title_tv.setText(re.getString(R.string.type_select_mj_title));
		else if(selectType.equals("1"))top_title_tv.setText(re.getString(R.string.type_select_mj2_title));
		type_back_btn.setOnClickListener(this);
		type_confirm_btn.setOnClickListener(this);
		type_search_btn.setOnClickListener(this);
		adapter = new UserListAdapter(this);
		brandList.setPullLoadEnable(true);
		brandList.setAdapter(adapter);
		brandList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				// An offset of 0 with refreshType 0 makes SetListViewAdapter replace the list
				// instead of appending.
				RequestUserData(true);
			}
			@Override
			public void onLoadMore() {
				refreshType = 1;
				// Asks for the rows after the ones already shown.
				nowSize = items.size();
				RequestUserData(true);
			}
		});
		brandList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
			}
		});
		// refreshType is still -1 here, so this first load shows the progress dialog.
		RequestUserData(true);//加载用户列表数据
		instance = this;
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.type_back_btn://返回
				ExitActivity();
				break;
			case R.id.type_confirm_btn:
				// A confirm before any successful load retries it; after success it reads mobile
				// and userName from the checked row, and if either key is missing ExitActivity
				// still runs with the earlier values.
				if(isSuccess){
					if(items.size() > 0){
						try {
		            		customId = items.get(rbPosition).getString("mobile");
		            		typeName = items.get(rbPosition).getString("userName");
		            	} catch (JSONException e) { e.printStackTrace(); }
						ExitActivity();
					}else
						Tools.showToast(this, re.getString(R.string.component_request_null_ts));
				}else RequestUserData(true);//加载用户列表数据
				break;
			case R.id.type_search_btn://搜索
				RefreshBrandData(true);
				break;
		}
	}
	public void RefreshBrandData(boolean bl){//按关键字重新搜索
		// isSearch forces the progress dialog, and refreshType 0 makes the results replace the
		// current list.
		isSearch = bl;
		refreshType = 0;
		nowSize = 0;
		RequestUserData(bl);//加载用户列表数据
	}
	public void RequestUserData(boolean bl){//加载用户列表数据
		// With no network nothing is sent; only a running refresh or load-more indicator is
		// stopped, while the initial load (refreshType -1) changes nothing.
		if(!Tools.isNetwork(this)){
			if(refreshType == 0)brandList.stopRefresh();
	        else if(refreshType == 1)brandList.stopLoadMore();
		}else{
			// The dialog is shown only for the initial load or a search; isSearch is cleared so
			// later pull refreshes run without it.
			if(bl && (refreshType == -1 || isSearch)){
				if(selectType.equals("0"))requestStrId = R.string.mj_request_ts;
				else if(selectType.equals("1"))requestStrId = R.string.mj_request_ts2;
				dialog = Tools.cereateProgressDialog(this,re.getString(requestStrId), 1);
				dialog.show();
				isSearch = false;
			}
			JSONObject sendBusiJson = new JSONObject();
			try {
				sendBusiJson.put("userId", RalrabexApplication.gAppContext.userId);
				sendBusiJson.put("nowSize", nowSize);
				sendBusiJson.put("keyWord", busi_key_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			 }
			String url = "user/subList.do";
			// Any selectType other than "1" uses the sub list endpoint.
			if(selectType.equals("1"))url = "user/parentList.do";
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
	 		post.post(Tools.getURL2(sendBusiJson,url), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null)dialog.cancel();
					try {
						final JSONObject resultJson = new JSONObject(t);
						// Any other flag, or a body that fails to parse, goes to RequestFailure
						// and leaves the list unchanged.
						if(resultJson.getString("flag").equals("0"))//返回0代表请求成功
						{
							SetListViewAdapter(resultJson.getJSONArray("results"));
							isSuccess = true;
						}else RequestFailure();
					} catch (JSONException e) { e.printStackTrace(); RequestFailure(); }
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null)dialog.cancel();
					RequestFailure();
				}
	 		});
		}
    }
	public void SetListViewAdapter(JSONArray results){
		// refreshType 0 stops the refresh indicator and clears the rows, 1 stops load-more and
		// keeps them, -1 just appends.
		if(refreshType == 0){
			brandList.stopRefresh();
			items.clear();
			// Row 0 again, because the refreshed list checks its first row.
			rbPosition = 0;
		}else if(refreshType == 1)brandList.stopLoadMore();
		for(int i = 0; i < results.length();i++){
			try {
				json = results.getJSONObject(i);
				// Only the first row of an empty list is checked: a refresh of 10 rows checks row
				// 0, while load-more onto 20 rows adds every new row unchecked, so the check stays
				// on rbPosition.
				if(i == 0 && items.size() == 0)json.put("isCheck", true);
				else json.put("isCheck", false);
				items.add(items.size(),json);  
			} catch (JSONException e) { e.printStackTrace(); }
	    }
		adapter.notifyDataSetChanged();
		// The toast tells the user the result is empty, whether after a refresh or after a first
		// load.
		if(items.size() == 0)Tools.showToast(this, re.getString(R.string.component_request_null_ts));
		if(refreshType == 0){
			// After a refresh the list scrolls back to the first row.
			brandList.requestFocusFromTouch();
			brandList.setSelection(0);
		}
    }
	/**
	 * Stops whichever indicator matches refreshType and shows an error toast; the rows already
	 * loaded stay.
	 */
	public void RequestFailure(){
		if(refreshType == 0)brandList.stopRefresh();
        else if(refreshType == 1)brandList.stopLoadMore();
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	
	public void ExitActivity(){//关闭当前界面
		Intent it = new Intent();
		it.putExtra("customId", customId);
		it.putExtra("typeName", typeName);
        // The result is set before finish so the caller receives both extras.
        setResult(RESULT_OK,it);
        finish();
		this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// The back key returns through ExitActivity too, so the caller gets RESULT_OK even when
		// nothing was confirmed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ExitActivity();
        }
	   	return false;
	 }
	class UserListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;
		public UserListAdapter(Context context){
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    @Override
	    public int getCount() {
	      return items.size();
	    }
	    @Override
	    public Object getItem(int position){
	      // Rows are read from items by position, not through getItem.
	      return null;
	    }
	    @Override
	    public long getItemId(int position){
	      return position;
	    }
	    @Override
	    public View getView(final int position, View view, ViewGroup parent){
	    	// A recycled view is reused, and the typeRb and list_item_tv1 fields are overwritten
	    	// on each call, so they hold the last bound row.
	    	if (view == null)view = inflater.inflate(R.layout.type_list_item, null);
	    	typeRb = (RadioButton) view.findViewById(R.id.typeRb);
	    	list_item_tv1 = (TextView) view.findViewById(R.id.list_item_tv1);
	    	try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("userName"));
				typeRb.setChecked(json.getBoolean("isCheck"));
				// A tap on the row or on its radio button does the same: with row 0 checked,
				// tapping row 3 sets items[0].isCheck false, items[3].isCheck true, redraws and
				// stores 3 in rbPosition.
				view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View clicked) {
						try {
							if(rbPosition != -1)items.get(rbPosition).put("isCheck", false);
							items.get(position).put("isCheck", true);
							adapter.notifyDataSetChanged();
							rbPosition = position;
						} catch (JSONException e) { e.printStackTrace(); }
					}
				});
				typeRb.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View clicked) {
						try {
							if(rbPosition != -1)items.get(rbPosition).put("isCheck", false);
							items.get(position).put("isCheck", true);
							adapter.notifyDataSetChanged();
							rbPosition = position;
						} catch (JSONException e) { e.printStackTrace(); }
					}
				});
			} catch (JSONException e) { e.printStackTrace(); }
	    	return view;
		}
	}
}
