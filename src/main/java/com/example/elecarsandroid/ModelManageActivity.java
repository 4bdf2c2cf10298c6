/*
 * Paged list screen of model records fetched from "attribute/list.do" with type 1, filtered by the
 * keyword box. Pull-to-refresh restarts at offset 0, and load-more continues from the current item
 * count. Before each RequestModelData call the caller sets refreshType and nowSize; the response
 * handlers read them to decide whether to clear items and which list indicator to stop. Tapping a
 * row opens BrandAddActivity with addType "5" and that row's JSON, and the add button opens it
 * with addType "1". onResume reloads the list when MainActivity's refresh flag at index 1 is set.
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
public class ModelManageActivity extends BaseActivity{
	public static ModelManageActivity instance = null;
	
	/**
	 * Turns each row's addTime milliseconds into a yyyy-MM-dd date string.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Resources re = null;
	private Button model_add_btn = null;
	
	private CustomProgressDialog dialog = null;
	
	private LinearLayout model_title_linear = null;
	
	/**
	 * Scratch fields that getView rebinds for every row; they hold only the most recently bound
	 * row's views.
	 */
	private TextView list_item_tv1 = null;
	
	private TextView list_item_tv2 = null;
	
	private EditText model_key_et = null;
	private Button model_search_btn = null;
	

	
	private XListView modelList = null;
	
	private ModelListAdapter adapter = null;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	
	/**
	 * Also scratch: the JSON of the row getView last bound.
	 */
	private JSONObject json = null;
	
	/**
	 * -1 before any refresh or load, 0 for a full refresh, 1 for load-more; the response handlers
	 * read it after the request returns.
	 */
	private int refreshType = -1;
	/**
	 * Offset sent to the server: 0 on refresh, items.size() on load-more. With 20 rows loaded,
	 * load-more sends 20 and the results are appended.
	 */
	private int nowSize = 0;
	
	/**
	 * Forces the progress dialog even after the first load; cleared once the dialog is shown.
	 */
	private boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_manage_list);
		re = getResources();
		model_title_linear = (LinearLayout) findViewById(R.id.model_title_linear);
		model_add_btn = (Button) findViewById(R.id.model_add_btn);
		modelList = (XListView) findViewById(R.id.modelList);
		
		model_key_et = (EditText) findViewById(R.id.model_key_et);
		model_search_btn = (Button) findViewById(R.id.model_search_btn);
		adapter = new ModelListAdapter(this);
		modelList.setPullLoadEnable(true);
		modelList.setAdapter(adapter);
		modelList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestModelData(true);
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				nowSize = items.size();
				RequestModelData(true);
			}
		});
		modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view,  
		            int position, long id) {
		    	if(Tools.isNetwork(ModelManageActivity.this)){
			    	Intent detailIntent = new Intent(ModelManageActivity.this, BrandAddActivity.class);
			    	detailIntent.putExtra("addType", "5");
			    	// The code treats list position 1 as items index 0, so the tapped row is read
			    	// one index lower.
			    	detailIntent.putExtra("detail", items.get(position - 1).toString());
			    	startActivity(detailIntent);
			    	// When this activity runs inside a parent activity, the transition is applied
			    	// to the parent instead.
			    	if(getParent() != null){
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}	    	
		    	}
		    }
	        });
		
		model_add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent detailIntent = new Intent(ModelManageActivity.this, BrandAddActivity.class);
				detailIntent.putExtra("addType", "1");
				startActivity(detailIntent);
				
				if(getParent() != null){
					getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}else{
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}
		});
		
		model_search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RefreshModelData(true);
			}
		});
		
		instance = this;
	}
	
	/**
	 * isDialog also sets isSearch, so RefreshModelData(true) always shows a dialog.
	 * RefreshModelData(false) shows none, because refreshType is already 0.
	 */
	public void RefreshModelData(boolean isDialog){
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestModelData(isDialog);
	}
	
	public void RequestModelData(boolean isDialog){
		if(!Tools.isNetwork(this)){
			// With no network, only the pull indicator stops; there is no toast.
			if(refreshType == 0){
				modelList.stopRefresh();
			}else if(refreshType == 1){
				modelList.stopLoadMore();
			}
		}else{
			// Pull-to-refresh and load-more pass true but leave refreshType at 0 or 1 with
			// isSearch false, so they rely on the list's own indicator instead of a dialog.
			if(isDialog && (refreshType == -1 || isSearch)){
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.model_request_ts), 1);
				dialog.show();
				isSearch = false;
			}
			
			JSONObject storageListJson = new JSONObject();
			try {
				storageListJson.put("userId", RalrabexApplication.gAppContext.userId);
				// The keyword is read from the box on every request, so load-more uses the current
				// text, not the text of the first search.
				storageListJson.put("keyWord", model_key_et.getText().toString());
				storageListJson.put("nowSize", nowSize);
				storageListJson.put("type", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(storageListJson, "attribute/list.do"), new ResponseResultHandler<String>() {
								
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null){
						dialog.cancel();
					}
					
					try {
						JSONObject resultJson = new JSONObject(t);
						if(resultJson.getString("flag").equals("0")){
							SetListViewAdapter(resultJson.getJSONArray("results"));
						}else{
							RequestFailure();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RequestFailure();
					}
				}
				
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						dialog.cancel();
					}
					
					if(refreshType == 0){
						modelList.stopRefresh();
					}else if(refreshType == 1){
						modelList.stopLoadMore();
					}
					
					RequestFailure();
				}
			});
		}
	}
	
	/**
	 * A refresh (refreshType 0) replaces items; a load-more (1) appends. Entries that fail to
	 * parse are skipped.
	 */
	public void SetListViewAdapter(JSONArray results){
		if(refreshType == 0){
			modelList.stopRefresh();
			items.clear();
		}else if(refreshType == 1){
			modelList.stopLoadMore();
		}
		
		for(int i = 0; i < results.length(); i ++){
			try {
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		
		// An empty result hides the header row and shows a toast. This also happens after a
		// load-more when the list is still empty.
		if(items.size() == 0){
			Tools.showToast(this, re.getString(R.string.component_request_null_ts));
			model_title_linear.setVisibility(View.GONE);
		}else{
			model_title_linear.setVisibility(View.VISIBLE);
		}
		
		// Only a full refresh jumps back to the first row, so load-more keeps the scroll position.
		if(refreshType == 0){
			modelList.requestFocusFromTouch();
			modelList.setSelection(0); 
		}
	}
	
	/**
	 * Stops whichever indicator matches refreshType, then shows a generic error toast.
	 */
	public void RequestFailure(){
		if(refreshType == 0){
			modelList.stopRefresh();
		}else if(refreshType == 1){
			modelList.stopLoadMore();
		}
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Clears the keyword first so the reload is unfiltered, then resets the flag so that
		// returning again does not reload.
		if(MainActivity.instance.isRefresh[1]){
			model_key_et.setText("");
			RefreshModelData(true);
			MainActivity.instance.isRefresh[1] = false;
		}
	}
	
	class ModelListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		
		public ModelListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given. addTime is parsed as a millisecond timestamp
		 * string and formatted with sdf; a JSON error leaves the row's views as they were.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brand_list_item, null);
			}
			
			list_item_tv1 = (TextView) convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView) convertView.findViewById(R.id.list_item_tv2);
			
			try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("name"));
				list_item_tv2.setText(sdf.format(new Date(Long.parseLong(json.getString("addTime")))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
}
