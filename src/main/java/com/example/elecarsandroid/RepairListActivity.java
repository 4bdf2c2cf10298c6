/*
 * Shows a paged, searchable list of repair orders for the current user, fetched from
 * "repair/sList.do". Pull-to-refresh and search reset nowSize to 0 and replace items, while
 * load-more sends items.size() as the offset and appends the reply. refreshType is shared by the
 * listeners, the request callbacks and SetListViewAdapter: it decides which XListView indicator to
 * stop, whether items is cleared and whether the list scrolls to the top. The adapter reads
 * straight from items. Tapping a row opens RepairDetailActivity, and the add button opens
 * RepairAddActivity.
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
 * 功能：维修单列表
 */
@SuppressLint("SimpleDateFormat") 
public class RepairListActivity extends BaseActivity {
	/**
	 * Static handle to the screen, set at the end of onCreate and set to null in onDestroy
	 * whichever screen it points to.
	 */
	public static RepairListActivity  intance = null;
	/**
	 * Reassigned on every getView call, so these only ever hold the views of the row bound most
	 * recently.
	 */
	private TextView list_item_tv1,list_item_tv2;
	private Button repair_search_btn;
	private Resources re = null;
	/**
	 * Turns the millisecond rTime of each row into a year-month-day text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private CustomProgressDialog dialog = null;     // 等待框
	private XListView repairList = null;     // 列表
	private RepairListAdapter adapter = null;       // 列表适配器
	private LinearLayout repair_title_linear = null;  // 维修单标题
	private EditText repair_key_et = null;   // 搜索
	private Button repair_add_btn = null;    // 新增维修单按钮
	private TextView list_item_tv3 = null;
	
    /**
     * Rows in server order; adapter position equals index here, while the click handler treats
     * list positions as one ahead of these indices.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();        // 数据存储集合
    private JSONObject json = null;
    /**
     * -1 only before the first pull or search; the first load keeps it, so nothing is cleared or
     * scrolled then.
     */
    private int refreshType = -1;   // 刷新方式：0刷新，1加载更多
    /**
     * Offset sent to the server; for example with 20 rows held, load-more sends 20 and the reply
     * is appended after them.
     */
    private int nowSize = 0;        // 已加载条数
    /**
     * Lets a search show the wait dialog even though refreshType is 0; cleared once the dialog is
     * shown.
     */
    private boolean isSearch = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_list);
		re = this.getResources();
		
		repairList = (XListView)this.findViewById(R.id.repairList);
		repair_title_linear = (LinearLayout)this.findViewById(R.id.repair_title_linear);
		repair_key_et = (EditText)this.findViewById(R.id.repair_key_et);
		repair_search_btn = (Button)this.findViewById(R.id.repair_search_btn);
		repair_add_btn = (Button)this.findViewById(R.id.repair_add_btn);

		adapter = new RepairListAdapter(this);
		// Enables the load-more footer that triggers onLoadMore.
		repairList.setPullLoadEnable(true);
		repairList.setAdapter(adapter);
		repairList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Set before the request so the callbacks know to stop the refresh indicator and
				// to replace items.
				refreshType = 0;     // 刷新
				nowSize = 0;    
				RequestRepairData(true);
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;     // 加载更多
				// The offset is the number of rows already held, so the next page follows them.
				nowSize = items.size();    
				RequestRepairData(true);
			}
		});
		repairList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Offline taps do nothing, with no message.
				if (Tools.isNetwork(RepairListActivity.this)) {
					Intent detailIntent = new Intent(RepairListActivity.this, RepairDetailActivity.class);
					try {
						// position - 1 maps the tapped row to items; if reading "id" fails, the
						// detail screen still starts without it.
						detailIntent.putExtra("id", items.get(position - 1).getString("id"));
						detailIntent.putExtra("detailType", "repairDetail"); //详情来源：维修详情
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(detailIntent);
					// When hosted inside a parent activity the slide transition is applied to the
					// parent, otherwise to this screen.
					if (getParent() != null) {
						RepairListActivity.this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					} else {
						RepairListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}
			}
		});
		
		/**
		 * 功能：查询维修单
		 */
		repair_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restarts from the first row with the current keyword; passing true also forces
				// the wait dialog.
				RefreshRepairData(true);
			}
		});	
		
		/**
		 * 功能：添加维修单跳转页面
		 */
		repair_add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RepairListActivity.this, RepairAddActivity.class);
				startActivity(intent);
				if (getParent() != null) {
					RepairListActivity.this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				} else {
					RepairListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}
		});	
		
		// First load runs with refreshType -1, so the dialog shows, no indicator is stopped and
		// rows are appended to the empty list.
		RequestRepairData(true);
        intance = this;
	}
	
	/**
     * 功能：从头重新加载维修单列表
     * @param isDialog
     */
	public void RefreshRepairData(boolean isDialog){
		// isDialog also sets isSearch; false gives a silent reload from the first row.
		isSearch = isDialog;
		refreshType = 0;     // 刷新
		nowSize = 0;    
		RequestRepairData(isDialog);
	}
	
	/**
	 * 功能：维修单列表数据
	 * @param isDialog
	 */
	public void RequestRepairData(boolean isDialog){
		// Offline: only the active indicator is stopped; items and the dialog are left alone.
		if (!Tools.isNetwork(RepairListActivity.this)) {
			if (refreshType == 0) {
				repairList.stopRefresh();  // 停止刷新
			} else if (refreshType == 1) {
				repairList.stopLoadMore(); // 停止加载更多
			}
		} else {
			// The dialog appears only on the first load or a search; pull refresh and load-more
			// rely on the list's own indicators.
			if (isDialog && (refreshType == -1 || isSearch == true)) {  // 刷新的时候不显示
				dialog = Tools.cereateProgressDialog(RepairListActivity.this, re.getString(R.string.repair_request_title), 1);
				dialog.show();
				// Reset so later pull refreshes stay dialog-free.
				isSearch = false;
			}
			
			// Body holds the user id, the search text (empty when nothing is typed) and the
			// offset, and is handed to Tools.getURL2 with the endpoint path.
			JSONObject repairListJson = new JSONObject();
			try {
				repairListJson.put("userId", RalrabexApplication.gAppContext.userId);
				repairListJson.put("keyWord", repair_key_et.getText().toString());
				repairListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
	        HttpRequestHandlerPost post = new HttpRequestHandlerPost();
	        post.post(Tools.getURL2(repairListJson, "repair/sList.do"), new ResponseResultHandler<String>() {
	            @Override  
	            public void onSuccess(String t) {
	                super.onSuccess(t);
	                // The field keeps the last dialog created, so cancel runs even when this
	                // request did not open one.
	                if (dialog != null) { 
	                    dialog.cancel();
				    }
	                
	                JSONObject resultJson;
					try {
						resultJson = new JSONObject(t);
						// Only flag "0" counts as success; any other flag or unparsable reply goes
						// to RequestFailure.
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
	                if (refreshType == 0) {
	    				repairList.stopRefresh();  // 停止刷新
	    			} else if (refreshType == 1) {
	    				repairList.stopLoadMore(); // 停止加载更多
	    			}
	                RequestFailure();
	            }
	        });
		}
	}
	
	/**
	 * 功能：数据请求失败后提示
	 */
	public void RequestFailure(){
		// Stops whichever indicator matches refreshType, then shows the generic error toast; the
		// rows already shown stay.
		if (refreshType == 0) {
			repairList.stopRefresh();  // 停止刷新
		} else if (refreshType == 1) {
			repairList.stopLoadMore(); // 停止加载更多
		}
		Tools.showToast(RepairListActivity.this, re.getString(R.string.request_error_title));
	}
	
	/**
	 * 功能：适配器设置数据
	 * @param results
	 */
	public void SetListViewAdapter(JSONArray results){
		// Refresh replaces the rows, load-more appends; with -1 neither branch runs and rows are
		// appended.
		if (refreshType == 0) {
			repairList.stopRefresh();  // 停止刷新
			items.clear();
        } else if (refreshType == 1) {
        	repairList.stopLoadMore(); // 停止加载更多
        }
		for (int i = 0; i < results.length(); i++) {
			try {
				// Inserting at items.size() appends in server order; entries that cannot be read
				// as objects are skipped.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();  // 刷新列表
		
		// The column title row shows only while there are rows.
		if (items.size() > 0) {  // 列表标题
			repair_title_linear.setVisibility(View.VISIBLE);
		} else {
			repair_title_linear.setVisibility(View.GONE);
		}
		
		// Only an empty list toasts; an empty load-more page after earlier rows gives no message.
		if (items.size() == 0) {
			Tools.showToast(RepairListActivity.this, re.getString(R.string.component_request_null_ts));
		}
		
		// Only a full refresh scrolls back to the first row.
		if (refreshType == 0) {   // 滚动条到顶部
			repairList.requestFocusFromTouch();
			repairList.setSelection(0);
		}
	}
	
	public void onDestroy(){
		super.onDestroy();
        intance = null;
	}
	
	/**
	 * 维修单列表适配器
	 */
	class RepairListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		
		public RepairListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// The count comes straight from items, so every change to items must be followed by
			// notifyDataSetChanged.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from items directly, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled row views are reused; a new one is inflated without a parent.
			if (view == null) {
	            view = inflater.inflate(R.layout.repair_list_item, null);
			}
			list_item_tv1 = (TextView) view.findViewById(R.id.list_item_tv1);  
			list_item_tv2 = (TextView) view.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView) view.findViewById(R.id.list_item_tv3);
			
			try {
				// The shared json field is overwritten for each row bound.
				json = items.get(position);
				list_item_tv1.setText(json.getString("partId")); // 订单号
				list_item_tv2.setText(json.getString("name")); // 车辆名
				// rTime arrives as a string of epoch milliseconds and is parsed to a Date before
				// formatting.
				list_item_tv3.setText(sdf.format(new Date(Long.parseLong(json.getString("rTime"))))); // 报修时间
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}
}
