/*
 * Lists configuration entries with paging, keyword search and entry points to add or edit an entry
 * on BrandAddActivity. Pull-to-refresh, the search button and onResume reset the offset and reload
 * page one; load-more sends the current row count as the offset so the server returns the next
 * page. Every request posts the user's id and type, the keyword and the offset to config/list.do.
 * SetListViewAdapter then either replaces or extends items, and the adapter reads that list.
 * refreshType tells the response code which XListView indicator to stop and whether to clear, so
 * each trigger sets it before calling RequestConfigData.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ConfigManageActivity extends BaseActivity{

	/**
	 * Assigned at the end of onCreate, giving other code static access to the live screen.
	 */
	public static ConfigManageActivity instance = null;
	private Resources re = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/*
	 * 弹出对话框
	 */
	private CustomProgressDialog dialog = null;
	/*
	 * 列表信息
	 */
	private LinearLayout color_title_linear = null;
	private Button color_add_btn;
	private XListView configList = null;
	private ConfigListAdapter adapter = null;
	/*
	 * 列表控件
	 */
	private TextView list_item_tv1;
	private TextView list_item_tv2 = null;

	/*
	 * 关键词
	 */
	private EditText color_key_et = null;
	private Button color_search_btn = null;

	/*
	 * listview信息
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;

	/*
	 * 刷新信息
	 */
	private int refreshType = -1;

	/**
	 * Row offset sent to the server: 0 on refresh or search, items.size() on load more.
	 */
	private int nowSize = 0;

	private boolean isSearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.config_manage_list);

		re = this.getResources();
 
		//获取控件
		color_title_linear = (LinearLayout)this.findViewById(R.id.color_title_linear);
		color_add_btn = (Button)this.findViewById(R.id.color_add_btn);
		configList = (XListView)this.findViewById(R.id.configList);
		color_key_et = (EditText)this.findViewById(R.id.color_key_et);
		color_search_btn = (Button)this.findViewById(R.id.color_search_btn);

		//先显示
		adapter = new ConfigListAdapter(this);
		// Turns on the footer gesture that fires onLoadMore.
		configList.setPullLoadEnable(true);
		configList.setAdapter(adapter); 
		//监听事件
		configList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestConfigData(true);
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				// With 20 rows shown, the next request asks from offset 20.
				nowSize = items.size();
				RequestConfigData(true);
			}
		});
		//列表单击
		configList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(Tools.isNetwork(ConfigManageActivity.this)){
					Intent detailIntent = new Intent(ConfigManageActivity.this, BrandAddActivity.class);
					detailIntent.putExtra("addType", "7");//编辑
					// Tap positions are one ahead of items, so tapping position 3 edits items[2];
					// the whole entry is passed as a JSON string.
					detailIntent.putExtra("detail", items.get(position - 1).toString());//对象
					startActivity(detailIntent);
					// When hosted inside a parent activity, the slide animation must be applied on
					// the parent to take effect.
					if(getParent() != null){
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}				
			}
		});
		color_add_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent detailIntent = new Intent(ConfigManageActivity.this, BrandAddActivity.class);
				detailIntent.putExtra("addType", "3");//添加
				startActivity(detailIntent);
				if(getParent() != null){
					getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}else{
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}
		});
		color_search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RefreshConfigData(true);
			}
		});
		instance = this;
	}
	/*
	 * 刷新配置信息
	 */
	public void RefreshConfigData(boolean isDialog){
		// Ties the search flag to the dialog flag, so a call with false also drops any pending
		// search dialog.
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestConfigData(isDialog);
	}
	/*
	 * 请求配置信息
	 */
	public void RequestConfigData(boolean isDialog){
		if(!Tools.isNetwork(ConfigManageActivity.this)){
			// The pull indicator is stopped even with no network, otherwise it would keep
			// spinning; with refreshType -1 there is nothing to stop.
			if(refreshType == 0){
				configList.stopRefresh();
			}else if(refreshType == 1){
				configList.stopLoadMore();
			}
		}else{
			//展示弹出对话框
			if(isDialog && (refreshType == -1 || isSearch)){
				dialog = Tools.cereateProgressDialog(ConfigManageActivity.this, re.getString(R.string.config_request_ts), 1);
				dialog.show();
				isSearch = false;
			}
			JSONObject configListJson = new JSONObject();
			try {
				// Identifies the user to the server from the application-wide context.
				configListJson.put("userId", RalrabexApplication.gAppContext.userId);
				configListJson.put("userType", RalrabexApplication.gAppContext.userType);
				configListJson.put("keyWord", color_key_et.getText().toString());
				configListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(configListJson,"config/list.do"), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);			
					if(dialog != null){
						//取消弹出对话框
						dialog.cancel();
					}
					try {
						JSONObject jsonObject = new JSONObject(t);
						if(jsonObject.getString("flag").equals("0")){						
							//设置适配器
							SetListViewAdapter(jsonObject.getJSONArray("results"));
						}else{
							// A non-zero flag is handled like a network failure: the indicator
							// stops and an error toast is shown.
							RequestFailure();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not valid JSON or lacks flag or results is also reported
						// as a failure.
						RequestFailure();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						//取消弹出对话框
						dialog.cancel();
					}
					// RequestFailure below stops the same indicator again before showing the
					// toast.
					if(refreshType == 0){
						configList.stopRefresh();
					}else if(refreshType == 1){
						configList.stopLoadMore();
					}
					RequestFailure();

				}

			});		
		}

	}

	/*
	 * 设置适配器
	 */
	public void SetListViewAdapter(JSONArray results){
		// Refresh replaces the list, while load more keeps the existing rows and appends; any
		// other refreshType also appends without clearing.
		if(refreshType == 0){
			configList.stopRefresh();
			items.clear();
		}else if(refreshType == 1){
			configList.stopLoadMore();
		}
		//刷新
		for(int i = 0;i < results.length(); i++){
			try {
				// Appends in order; with 20 rows and 10 returned, the list becomes 30 rows.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();
		// The column header row is hidden whenever the list is empty and shown again once rows
		// exist.
		if(items.size() == 0){
			Tools.showToast(ConfigManageActivity.this, re.getString(R.string.component_request_null_ts));
			color_title_linear.setVisibility(View.GONE);
		}else{
			color_title_linear.setVisibility(View.VISIBLE);
		}
		if(refreshType == 0){
			configList.requestFocusFromTouch();
			// After a refresh the view returns to the top instead of keeping the old scroll
			// position.
			configList.setSelection(0);
		}
	}
	/*
	 * 请求失败时
	 */
	public void RequestFailure(){
		if(refreshType == 0){
			configList.stopRefresh();
		}else if(refreshType == 1){
			configList.stopLoadMore();
		}
		Tools.showToast(ConfigManageActivity.this, re.getString(R.string.request_error_title));
	}
	/**
	 * 适配器
	 */
	class ConfigListAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater = null;

		public ConfigListAdapter(Context context){
			mContext = context;
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int arg0) {
			// Callers read items directly, as the click listener does.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.brand_list_item, null);
			}
			list_item_tv1 = (TextView)convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView)convertView.findViewById(R.id.list_item_tv2);
			try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("name"));//名称
				// addTime is epoch milliseconds held as a string and is shown only as a day.
				list_item_tv2.setText(sdf.format(new Date(Long.parseLong(json.getString("addTime")))));//创建时间
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// A raised flag at index 3 of MainActivity.instance.isRefresh makes this screen clear the
		// keyword and reload with a dialog on return; the flag is then lowered so the reload runs
		// once.
		if(MainActivity.instance.isRefresh[3]){	
			color_key_et.setText("");
			RefreshConfigData(true);
			MainActivity.instance.isRefresh[3] = false;
		}
	}
}
