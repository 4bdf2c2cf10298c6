/*
 * Shows a pageable list of brand records fetched from the server and opens an editor screen to add
 * a brand or view one. Every load goes through RequestBrandData, which posts userId, the search
 * keyword, an offset and a fixed type to attribute/list.do. A reply with flag "0" hands its
 * results array to SetListViewAdapter, while any other flag, a parse error or a transport failure
 * ends in RequestFailure. The shared fields refreshType and nowSize must be set before each
 * request, because both callbacks read them to decide whether to replace or append rows and which
 * list indicator to stop.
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

/**
 * 品牌管理
 * 
 */
@SuppressLint("SimpleDateFormat")
public class BrandManageActivity extends BaseActivity {
	
	/**
	 * Set at the end of onCreate, so it stays null until the first request has been started.
	 */
	public static BrandManageActivity  instance = null;
	
	/**
	 * Formats each row's addTime, read as epoch milliseconds, to a day-level date string.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Resources re = null;
	private CustomProgressDialog dialog = null;
	
	private LinearLayout brand_title_linear = null;
	private TextView 	list_item_tv1 = null;
	private TextView 	list_item_tv2 = null;
	private EditText 	brand_key_et = null;
	private Button 		brand_search_btn = null;
	private XListView   brandList = null;
	private Button      brand_add_btn = null;
	private BrandListAdapter adapter = null;
	/**
	 * Backing rows for the adapter, kept in server order; a refresh clears it and load-more
	 * appends to it.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	
	/**
	 * -1 is also what makes the first request show the progress dialog.
	 */
	private int refreshType = -1;	//0刷新1加载更多-1初始化
	/**
	 * Offset sent to the server: 0 for a fresh page, or the current row count when loading more,
	 * e.g. with 20 rows shown the next request asks from 20.
	 */
	private int nowSize = 0;		//当前第几栏	
	/**
	 * Raised by RefreshBrandData so a search shows the progress dialog once; RequestBrandData
	 * lowers it again after showing.
	 */
	private boolean isSearch = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_manage_list);
		re = getResources();
		
		brand_title_linear = (LinearLayout)findViewById(R.id.brand_title_linear);
		brand_add_btn = (Button)findViewById(R.id.brand_add_btn);
		brandList = (XListView)findViewById(R.id.brandList);
		brand_key_et = (EditText)findViewById(R.id.brand_key_et);
		brand_search_btn = (Button)findViewById(R.id.brand_search_btn);
		
		adapter = new BrandListAdapter(this);
		brandList.setPullLoadEnable(true);
		brandList.setAdapter(adapter);
		brandList.setXListViewListener(new XListView.IXListViewListener() {
			
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestBrandData(true);
			}
			
			public void onLoadMore() {
				refreshType = 1;
				nowSize = items.size();
				RequestBrandData(true);
			}
		});
		
		brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(Tools.isNetwork(BrandManageActivity.this)){
					Intent detailIntent = new Intent(BrandManageActivity.this,BrandAddActivity.class);
					detailIntent.putExtra("addType", "4");
					// Position is reduced by one, so list position 1 maps to items index 0; the
					// row's JSON goes to the editor as text together with addType 4.
					detailIntent.putExtra("detail", items.get(position-1).toString());
					BrandManageActivity.this.startActivity(detailIntent);
					// The slide animation is applied to the parent when one hosts this screen,
					// otherwise to this activity.
					if(getParent() != null){
						getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
					}else{
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
					}
				}
			}
		});
		
		brand_add_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Intent detailIntent = new Intent(BrandManageActivity.this,BrandAddActivity.class);
				// Same editor screen, opened with addType 2 and no detail extra.
				detailIntent.putExtra("addType", "2");
				BrandManageActivity.this.startActivity(detailIntent);
				if(getParent() != null){
					getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
				}else{
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
				}
			}
		});
		
		brand_search_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// A search is a full reload with isSearch raised, so the keyword field's current
				// text is sent with offset 0 and the dialog appears.
				RefreshBrandData(true);
			}
		});
		// Initial load: refreshType is still -1, so the dialog is shown and results are appended
		// to the empty list without stopping any indicator.
		RequestBrandData(true);
		instance = this;
	}
	
	/**
	 * Reloads from the first row; passing false suppresses the dialog because isSearch then stays
	 * false.
	 */
	public void RefreshBrandData(boolean isDialog){
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestBrandData(isDialog);
	}
	
	/*
	 * 请求品牌列表
	 */
	public void RequestBrandData(boolean isDialog){
		// Offline: no request is sent and only the active pull indicator is stopped, so for the
		// initial load nothing visible happens.
		if(!Tools.isNetwork(this)){
			if(refreshType ==0){
				brandList.stopRefresh();
			}else if(refreshType == 1){
				brandList.stopLoadMore();
			}
		}else{
			// Pull refresh and load-more run without the dialog even though they pass true, since
			// refreshType is then 0 or 1 and isSearch is false.
			if(isDialog && (refreshType == -1 || isSearch)){
				dialog = Tools.cereateProgressDialog(this,re.getString(R.string.brand_request_ts),1);
				dialog.show();
				isSearch = false;
			}
			JSONObject storageListJson = new JSONObject();
			try {
				storageListJson.put("userId", RalrabexApplication.gAppContext.userId);
				// The keyword is read at send time, so a refresh or load-more after a search keeps
				// filtering by whatever text the field holds.
				storageListJson.put("keyWord", brand_key_et.getText().toString());
				storageListJson.put("nowSize", nowSize);	
				storageListJson.put("type", 2);		//type 2-品牌名称
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(storageListJson, "attribute/list.do"), new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// dialog keeps its last value, so it is cancelled on every response, including
					// ones for requests that never showed it.
					if (BrandManageActivity.this.dialog!=null) {
						BrandManageActivity.this.dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						// Only flag "0" counts as success; any other value, or a missing field
						// raising JSONException, is reported through RequestFailure.
						if (resultJson.getString("flag").equals("0")) {
							SetListViewAdapter(resultJson.getJSONArray("results"));
						}else{
							RequestFailure();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RequestFailure();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (BrandManageActivity.this.dialog!=null) {
						BrandManageActivity.this.dialog.cancel();
					}
					if(refreshType == 0){
						brandList.stopRefresh();
					}else if(refreshType == 1){
						brandList.stopLoadMore();
					}
					RequestFailure();
				}
		   });
		}
	}
	
	/**
	 * Merges one page: refresh (0) clears the rows before adding, while load-more (1) and the
	 * initial load (-1) append. Array entries that are not JSON objects are skipped. With zero
	 * rows after merging, a toast is shown and the title row is hidden.
	 */
	public void SetListViewAdapter(JSONArray results){
		if(refreshType == 0){
			brandList.stopRefresh();
			items.clear();
		}else if(refreshType == 1){
			brandList.stopLoadMore();
		}
		for (int i = 0; i < results.length(); i++) {
			try {
				items.add(items.size(),results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		if(items.size() == 0){
			Tools.showToast(this, re.getString(R.string.component_request_null_ts));
			brand_title_linear.setVisibility(View.GONE);
		}else{
			brand_title_linear.setVisibility(View.VISIBLE);
		}
		// Only a refresh jumps back to the first row; load-more keeps the current scroll position.
		if(refreshType == 0){
			brandList.requestFocusFromTouch();
			brandList.setSelection(0);
		}
	}
	
	/**
	 * Stops whichever indicator matches refreshType and shows a generic error toast; rows already
	 * loaded are left as they are.
	 */
	public void RequestFailure(){
		if(refreshType == 0){
			brandList.stopRefresh();
		}else if(refreshType == 1){
			brandList.stopLoadMore();
		}
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	
	/**
	 * Reads the activity's items list directly, so getCount matches the list as of the last
	 * notifyDataSetChanged.
	 */
	class BrandListAdapter extends BaseAdapter{
		private Context mContext=null;
		private LayoutInflater inflater = null;
		
		public BrandListAdapter(Context context) {
			mContext = context;
			inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		 * Reuses the incoming view when given one; the TextViews and current JSON row go into
		 * activity fields that each call overwrites. If name or addTime is missing, the
		 * JSONException leaves that text as the recycled view last showed it.
		 */
		public View getView(final int position, View view, final ViewGroup parent) {
			if(view == null){
				view = inflater.inflate(R.layout.brand_list_item, null);
			}
			list_item_tv1 = (TextView)view.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView)view.findViewById(R.id.list_item_tv2);
			try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("name"));
				list_item_tv2.setText(sdf.format(new Date(Long.parseLong(json.getString("addTime")))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen opened again before this one is destroyed keeps its handle
		if (instance == this) {
			instance = null;
		}
	}
}
