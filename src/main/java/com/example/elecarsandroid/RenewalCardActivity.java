/*
 * Shows the user's cards in a paged pull-to-refresh list loaded from act_cardList.do and filtered
 * by status and timeType. A refresh or search reloads from offset 0 and replaces items. Load-more
 * sends the current item count as nowSize and appends the results. refreshType tells the shared
 * response code which list animation to stop and whether to clear. CardListAdapter renders items
 * directly, and onResume reloads when MainActivity sets isRefresh[2].
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.common.widgets.AsyncImageView;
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
 * 续卡管理
 *
 */
@SuppressLint("SimpleDateFormat")
public class RenewalCardActivity extends BaseActivity {

	//引用资料文件
	private Resources re = null;
	
	//SimpleDateFormat时间转换类
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	//获取动态数据dialog
	private CustomProgressDialog dialog = null;
	
	//获取popupWindow pop菜单显示 显示类
	private PopMenuActivity popMenu = null;
	
	//列表
	private XListView cardList = null;
	/**
	 * Row views are rebound on every getView call, so these fields only hold the row bound last.
	 */
	private AsyncImageView card_item_iv = null;
	private TextView card_cardNum_tv, card_timeType_tv, 
	card_limitTime_tv, cart_status_tv = null;
	
	//查询按钮
	private Button card_search_btn = null;
	
	//卡使用状态及年限筛选
	private Button card_status_btn, card_life_btn = null;
	
	//列表适配器
	private CardListAdapter adapter = null;
	
	//存放卡列表全部数据
	private List<JSONObject> items = new ArrayList<JSONObject>();
	
	/**
	 * Scratch holder for the row being bound in getView.
	 */
	private JSONObject json = null;
	
	//判断数据是否刷新
	private boolean isSearch = false;
	
	/**
	 * -1 before any pull or search, 0 for a reload, 1 for an append. It decides whether the dialog
	 * shows, which animation stops, and whether items are cleared.
	 */
	private int refreshType = -1;
	/**
	 * Offset of the first row to fetch.
	 */
	private int nowSize = 0;
	/**
	 * Filter values sent to the server unchanged, -1 by default; they are public so code outside
	 * this class can change them before a search.
	 */
	public int status = -1;
	public int timeType = -1;
	
	//Activity类实例化
	public static RenewalCardActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renewal_card_list);
		
		re = getResources();
		
		popMenu = new PopMenuActivity();

		//inti 按钮查询
		card_search_btn = (Button) findViewById(R.id.card_search_btn);
		
		//获取卡使用状态以及年限Button
		card_status_btn = (Button)findViewById(R.id.card_status_btn);
		card_life_btn = (Button)findViewById(R.id.card_life_btn);
		
		//列表组件
		cardList = (XListView) findViewById(R.id.cardList);
		
		//布局添加数据
		adapter = new CardListAdapter(RenewalCardActivity.this);
		
		//设置通知刷新
		cardList.setPullLoadEnable(true);
		
		//给适配器添加数据
		cardList.setAdapter(adapter);
		
		cardList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestCardList();
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				// With 20 rows loaded, the next page is requested from offset 20.
				nowSize = items.size();
				RequestCardList();
			}
		});
		
		//获取卡使用状态点击事件
		card_status_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//调用pop菜单显示 显示类
				popMenu.popMenu(card_status_btn, RenewalCardActivity.this, 8);
			}
		});
		
		//获取卡年限点击事件
		card_life_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//调用pop菜单显示 显示类
						popMenu.popMenu(card_life_btn, RenewalCardActivity.this, 9);
					}
				});
		
		card_search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Search shows the progress dialog and restarts the list from offset 0.
				isSearch = true;
				refreshType = 0;
				nowSize = 0;
				RequestCardList();
			}
		});
		
		// Static handle to the live screen, set once setup is complete.
		instance = this;
	}
	
	//通过网络获取卡列表
	public void RequestCardList(){
		// Without network only the running pull animation stops, so the list does not keep
		// spinning; no toast is shown.
		if(!Tools.isNetwork(RenewalCardActivity.this)){
			if(refreshType == 0){
				//调用刷新的Listview
				cardList.stopRefresh();
			}else if(refreshType == 1){
				//调用刷新的Listview
				cardList.stopLoadMore();
			}
		}else{
			// The dialog appears only for the first load or an explicit search; isSearch is
			// cleared so later pulls use the list's own indicator.
			if(refreshType == -1 || isSearch == true){
				dialog = Tools.cereateProgressDialog(RenewalCardActivity.this,
						re.getString(R.string.renewal_request_title), 1);
				dialog.show();
				isSearch = false;
			}
			
			//创建一个Json对象
			JSONObject cardJson = new JSONObject();
			try {
				cardJson.put("userId", RalrabexApplication.gAppContext.userId);
				cardJson.put("searchWord", "");
				cardJson.put("devType",16);
				cardJson.put("nowSize",nowSize);
				cardJson.put("status",status);
				cardJson.put("timeType",timeType);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			//Http post请求方法
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(cardJson, "act_cardList.do"),new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null){
						dialog.cancel();
					}
					try {
						JSONObject json = new JSONObject(t);
						String resultCord = json.getString("flag");
						if(resultCord.equals("0")){
							JSONArray rowsJson = json.getJSONArray("results");
							SetListViewAdapter(rowsJson);
						}else{
							// A non-"0" flag and a parse error both go through onFailure, so the
							// dialog and animations are cleaned up and the error toast shows; the
							// throwable is null for a bad flag.
							onFailure(null, t);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(e, t);
					}
					
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						dialog.cancel();
					}
					if(refreshType == 0){
						//调用刷新的Listview
						cardList.stopRefresh();
					}else if(refreshType == 1){
						//调用刷新的Listview
						cardList.stopLoadMore();
					}
					Tools.showToast(RenewalCardActivity.this, 
							re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	//设置适配器
	public void SetListViewAdapter(JSONArray results){
		// A reload clears the list only after its response arrives, so the old rows stay visible
		// while the request runs.
		if(refreshType == 0){
			//调用刷新的Listview
			cardList.stopRefresh();
			//清除数据
			items.clear();
		}else if(refreshType == 1){
			//调用刷新的Listview
			cardList.stopLoadMore();
		}
		for(int i = 0; i < results.length(); i++){
			try {
				// Appends rows in server order after the rows already present.
				items.add(items.size(),results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//UI更新
		adapter.notifyDataSetChanged();
		// After a reload the list scrolls back to the first row.
		if(refreshType == 0){
			cardList.requestFocusFromTouch();
			cardList.setSelection(0);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (MainActivity.instance != null) {
			MainActivity.instance.isUpdateSys();
		}
		
		//是否需要刷新数据
		if(MainActivity.instance != null && MainActivity.instance.isRefresh[2] == true){
			isSearch = true;
			refreshType = 0;
			nowSize = 0;
			items.clear();
			adapter.notifyDataSetChanged();
			RequestCardList();
			MainActivity.instance.isRefresh[2] = false;
		}
	}

	class CardListAdapter extends BaseAdapter {

		private Context mContext = null;
		private LayoutInflater inflater = null;

		public CardListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// Reuses a recycled row view when one is supplied.
			if (null == view) {
				view = inflater.inflate(R.layout.renewal_card_list_item, null);
			}
			
			card_cardNum_tv = (TextView) view.findViewById(R.id.card_cardNum_tv);
			card_timeType_tv = (TextView) view.findViewById(R.id.card_timeType_tv);
			card_limitTime_tv = (TextView) view.findViewById(R.id.card_limitTime_tv);
			cart_status_tv = (TextView) view.findViewById(R.id.cart_status_tv);
			card_item_iv = (AsyncImageView) view.findViewById(R.id.card_item_iv);
			card_item_iv.picId = R.drawable.card;
			
			try {
				json = items.get(position);
				card_item_iv.setUrl(json.getString("pic"));
				card_cardNum_tv.setText(json.getString("cardNum"));
				// limitTime is a string of epoch milliseconds, shown as yyyy-MM-dd.
				card_limitTime_tv.setText(sdf.format(new Date(Long.parseLong(json.getString("limitTime")))));
				// timeType "0" is shown as 0.5 years; any other value is shown as-is, so "2"
				// becomes "2" plus the year label.
				if(json.getString("timeType").equals("0")){//"0"为半年
					card_timeType_tv.setText("0.5" + re.getString(R.string.renewal_year_title));
				}else{
					card_timeType_tv.setText(json.getString("timeType") + re.getString(R.string.renewal_year_title));
				}
				// Status "0" is blue, "1" uses card_item_tv_color, and any other value is shown as
				// expired in that same color.
				if(json.getString("status").equals("0")) {//未使用
					cart_status_tv.setText(re.getString(R.string.renewal_card_status_wsy));
					cart_status_tv.setTextColor(Color.BLUE);
				} else if(json.getString("status").equals("1")) {//已使用
					cart_status_tv.setText(re.getString(R.string.renewal_card_status_ysy));
					cart_status_tv.setTextColor(re.getColor(R.color.card_item_tv_color));
				}else {//已过期
					cart_status_tv.setText(re.getString(R.string.renewal_card_status_ygq));
					cart_status_tv.setTextColor(re.getColor(R.color.card_item_tv_color));
				}
			} catch (JSONException e) {
				// A missing key stops filling the row at that field; the fields set before it keep
				// their new values.
				e.printStackTrace();
			}
			
			return view;
		}

	}
}
