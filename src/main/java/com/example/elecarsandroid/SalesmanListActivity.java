/*
 * Shows a paged, searchable list of salespeople fetched from "attendance/userList.do", each row
 * with a picture and "name(mobile)". It uses the same scheme as the repair list: refresh and
 * search reset the offset nowSize to 0 and replace items, load-more sends items.size() and
 * appends, and refreshType tells the callbacks which indicator to stop. Tapping a row opens
 * CheckWorkListActivity with that person's userId. The adapter reads the shared items list
 * directly.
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
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：销售人员列表
 */
@SuppressLint("SimpleDateFormat") 
public class SalesmanListActivity extends BaseActivity {
	/**
	 * Set at the end of onCreate; onDestroy clears it while it still points to this screen.
	 */
	public static SalesmanListActivity instance = null;
	private Resources re = null;
	private CustomProgressDialog dialog = null;    // 等待框
	/**
	 * Reassigned on every getView call; they only hold the views of the row bound most recently.
	 */
	private TextView list_item_tv1 = null;
	private AsyncImageView list_item_iv1 = null;
	private EditText sales_key_et = null;   // 搜索
	private Button sales_search_btn = null;
	private XListView salesmanList = null;
	private SalesmanListAdapter adapter = null;
	/**
	 * Rows in server order; click positions are one ahead of these indices.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();        // 数据存储集合
    private JSONObject json = null;
    /**
     * Stays -1 through the first load, when the dialog shows and nothing is cleared or scrolled.
     */
    private int refreshType = -1;   // 刷新方式：0刷新，1加载更多
    /**
     * Offset sent to the server; after 20 rows, load-more requests from 20.
     */
    private int nowSize = 0;        // 已加载条数
    /**
     * Set by RefreshBrandData so a search shows the wait dialog; cleared once shown.
     */
    private boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesman_list);
		re = this.getResources();
		
		salesmanList = (XListView)this.findViewById(R.id.salesmanList);
		sales_key_et = (EditText)this.findViewById(R.id.sales_key_et);
		sales_search_btn = (Button)this.findViewById(R.id.sales_search_btn);
		
		adapter = new SalesmanListAdapter(this);
		// Enables the load-more footer.
		salesmanList.setPullLoadEnable(true);
		salesmanList.setAdapter(adapter);
		salesmanList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Set before the request so the callbacks stop the refresh indicator and replace
				// the rows.
				refreshType = 0;     // 刷新
				nowSize = 0;    
				RequestBrandData(true);
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;     // 加载更多
				// The offset is the rows already held, so the next page is appended after them.
				nowSize = items.size();    
				RequestBrandData(true);
			}
		});
		salesmanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Offline taps are ignored silently.
				if (Tools.isNetwork(SalesmanListActivity.this)) {
					try {
						Intent detailIntent = new Intent(SalesmanListActivity.this, CheckWorkListActivity.class);
						// Here the start call sits inside the try, so if "userId" cannot be read
						// no screen opens.
						detailIntent.putExtra("userId", items.get(position - 1).getString("userId"));  
						startActivity(detailIntent);
						if (getParent() != null) {
							SalesmanListActivity.this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						} else {
							SalesmanListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		sales_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restarts from the first row with the typed keyword and forces the wait dialog.
				RefreshBrandData(true);
			}
		});
		
		// First load with refreshType -1: the dialog shows and rows are appended to the empty
		// list.
		RequestBrandData(true);
        instance = this;
	}
	
	/**
     * 功能：从头重新加载销售人员列表
     * @param isDialog
     */
	public void RefreshBrandData(boolean isDialog){
		// isDialog doubles as the search flag; false reloads from the top without a dialog.
		isSearch = isDialog;
		refreshType = 0;     // 刷新
		nowSize = 0;    
		RequestBrandData(isDialog);
	}
	
	/**
	 * 功能：请求销售人员列表数据
	 * @param isDialog
	 */
	public void RequestBrandData(boolean isDialog){
		// Offline: the active indicator stops and the rows are kept, with no message.
		if (!Tools.isNetwork(SalesmanListActivity.this)) {
			if (refreshType == 0) {
				salesmanList.stopRefresh();  // 停止刷新
			} else if (refreshType == 1) {
				salesmanList.stopLoadMore(); // 停止加载更多
			}
		} else {
			// No dialog during pull refresh or load-more, only on the first load or a search.
			if (isDialog && (refreshType == -1 || isSearch == true)) {  // 刷新的时候不显示
				dialog = Tools.cereateProgressDialog(SalesmanListActivity.this, re.getString(R.string.work_salesman_request), 1);
				dialog.show();
				isSearch = false;
			}
			
			// Sends the user id, the search text (possibly empty) and the offset.
			JSONObject storageListJson = new JSONObject();
			try {
				storageListJson.put("userId", RalrabexApplication.gAppContext.userId);
				storageListJson.put("keyWord", sales_key_et.getText().toString());
				storageListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
	        HttpRequestHandlerPost post = new HttpRequestHandlerPost();
	        post.post(Tools.getURL2(storageListJson, "attendance/userList.do"), new ResponseResultHandler<String>() {
	            @Override  
	            public void onSuccess(String t) {
	                super.onSuccess(t);
	                // Cancels the last dialog created, whether or not this request opened it.
	                if (dialog != null) { 
	                    dialog.cancel();
				    }
	                JSONObject resultJson;
					try {
						resultJson = new JSONObject(t);
						// Flag "0" means success; anything else, or a reply that is not valid
						// JSON, is treated as failure.
						if (resultJson.getString("flag").equals("0")) {   // 成功
							SetListViewAdapter(resultJson.getJSONArray("results"));
						} else {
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
	                if (dialog != null) { 
	                    dialog.cancel();
	                }
	                // Stops the indicator matching the request type before the shared failure
	                // handling.
	                if (refreshType == 0) {
	                	salesmanList.stopRefresh();  // 停止刷新
	    			} else if (refreshType == 1) {
	    				salesmanList.stopLoadMore(); // 停止加载更多
	    			}
	                RequestFailure();
	            }
	        });
		}
	}
	
	/**
	 * 功能：查询列表适配器数据
	 * @param results
	 */
	public void SetListViewAdapter(JSONArray results){
		// Refresh clears before adding; load-more and the first load only append.
		if (refreshType == 0) {
			salesmanList.stopRefresh();  // 停止刷新
			items.clear();
        } else if (refreshType == 1) {
        	salesmanList.stopLoadMore(); // 停止加载更多
        }
		for (int i = 0; i < results.length(); i++) {
			try {
				// Appends in server order; unreadable entries are skipped.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The "no data" toast shows only when the whole list is empty.
		if (items.size() == 0) {
			Tools.showToast(SalesmanListActivity.this, re.getString(R.string.component_request_null_ts));
		}
		adapter.notifyDataSetChanged();  // 刷新列表
		
		// Only a full refresh returns to the top row.
		if (refreshType == 0) {   // 滚动条到顶部
			salesmanList.requestFocusFromTouch();
			salesmanList.setSelection(0);
		}
	}
	
	/**
	 * 功能：列表请求失败后信息提示
	 */
	public void RequestFailure(){
		// Stops the matching indicator and shows the generic error toast; existing rows remain.
		if (refreshType == 0) {
			salesmanList.stopRefresh();  // 停止刷新
		} else if (refreshType == 1) {
			salesmanList.stopLoadMore(); // 停止加载更多
		}
		Tools.showToast(SalesmanListActivity.this, re.getString(R.string.request_error_title));
	}
	
	class SalesmanListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		
		public SalesmanListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// Count follows items, so changes need notifyDataSetChanged.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from items directly; no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
	            // Recycled views are reused; new ones are inflated without a parent.
	            view = inflater.inflate(R.layout.salesman_list_item, null);
			}
			list_item_iv1 = (AsyncImageView)view.findViewById(R.id.list_item_iv1);
			list_item_tv1 = (TextView) view.findViewById(R.id.list_item_tv1);  
			
			try {
				json = items.get(position);
				// The placeholder is set first so a recycled row never keeps the previous person's
				// picture.
				list_item_iv1.picId = R.drawable.user;
				list_item_iv1.setImageResource(R.drawable.user);
				// An empty "pic" keeps the placeholder; a non-empty value is passed to setUrl.
				if(json.getString("pic").length() > 0){
					list_item_iv1.setUrl(json.getString("pic"));  //图片
				}
				// For example userName "Li" and mobile "123" show as "Li(123)".
				list_item_tv1.setText(json.getString("userName") + "(" + json.getString("mobile") + ")"); 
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
