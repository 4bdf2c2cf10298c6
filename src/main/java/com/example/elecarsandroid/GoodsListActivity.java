/*
 * Shows a paged list of devices fetched by POST to "act_newSearch.do", filtered by the keyword
 * field and the public saleStatus. Pull-to-refresh, the search button and RefreshGoodsData set
 * nowSize to 0 and refreshType to 0, so SetListViewAdapter clears items before adding results;
 * load-more sets refreshType 1 and nowSize to the current item count, so results are appended. The
 * inner adapter reads items directly and binds each JSONObject to a row whose two buttons open
 * other activities with that row's devId. The static instance is set at the end of onCreate and
 * cleared in onDestroy, and onResume reloads when MainActivity.instance.isRefresh[1] is set.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 货品列表
 */
@SuppressLint("SimpleDateFormat")
public class GoodsListActivity extends BaseActivity{
	
	/**
	 * Null before onCreate finishes and after onDestroy, so outside code must check it before use.
	 */
	public static GoodsListActivity instance = null;
	
	private Resources re = null;
	/**
	 * Shared by every row; formats limitTime only for rows whose status is "1".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private CustomProgressDialog dialog = null;  //进度条对话框
	private PopMenuActivity popMenu = null;
	private XListView goodsList = null;
	
	private EditText goods_key_et = null; 
	private Button goods_status_btn = null;  //状态
	private Button goods_search_btn = null;  //搜索按钮
	
	/**
	 * These row fields are overwritten on every getView call, so they only ever hold the views of
	 * the row bound last.
	 */
	private AsyncImageView goods_item_iv = null;   //设备的照片
	private Button goodsHandleBtn = null;   //续费
	private Button goodsDetailBtn = null;   //详情
	private TextView goodsUserMobile = null;  //用户手机号
	private TextView goodsIsOnline = null;    //在线 离线
    private TextView goodsLimitTime = null; //到期时间：yyyy-MM-dd HH:mm:ss
	private TextView goodsImei = null;  //IMEI号
	private TextView goodsSim = null;      //SIM号
	
	private GoodsListAdapter adapter = null;
	private List<JSONObject> items = new ArrayList<JSONObject>();  //获得从网上下载来的设备列表信息
	/**
	 * Likewise holds only the JSONObject of the row bound last.
	 */
	private JSONObject json = null;
	
	public boolean isPop = false; // 是否开启筛选 
	/**
	 * When true, the next RequestGoodsList shows the progress dialog even though refreshType is no
	 * longer -1; it is reset once the dialog is shown.
	 */
	private boolean isSearch = false;  //是否进行筛选
	/**
	 * -1 means no request has been made yet; in that state SetListViewAdapter neither clears the
	 * list nor stops an indicator.
	 */
	private int refreshType = -1;   //刷新类型 0初始化以及下拉刷新   1滑动刷新
	
	/**
	 * Sent as "nowSize" so the server knows where to continue; with 20 rows loaded, load-more
	 * sends 20.
	 */
	private int nowSize = 0;    //已加载的条目数
	public int saleStatus = -1;   //搜索的状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);		
		
		re = getResources();   // 得到资源信息  
		popMenu = new PopMenuActivity();  
		goodsList = (XListView)findViewById(R.id.goodsList);  //设备条目
		goods_key_et = (EditText)findViewById(R.id.goods_key_et);  //设备编码输入框 
		goods_status_btn = (Button)findViewById(R.id.goods_status_btn);  //状态
		goods_search_btn = (Button)findViewById(R.id.goods_search_btn);  //搜索按钮
		
		adapter = new GoodsListAdapter(this);   //适配器
		goodsList.setPullLoadEnable(true);
		goodsList.setAdapter(adapter);
		goodsList.setXListViewListener(new XListView.IXListViewListener() {
			
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				// Passes true, but with refreshType 0 and isSearch false the check in
				// RequestGoodsList shows no dialog here.
				RequestGoodsList(true);
			}
			
			public void onLoadMore() {
				refreshType = 1;
				// Offset is the count already held, e.g. 40 rows loaded sends nowSize 40.
				nowSize = items.size();
				RequestGoodsList(true);
			}
		});
		
		goods_status_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popMenu.popMenu(goods_status_btn, GoodsListActivity.this, 7); //筛选
			}
		});
		
		// 点击搜索变化数据
		goods_search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RefreshGoodsData(true);
			}
		});
		
		instance = this; 
	}
	
	// 搜索变动后刷新列表
	public void RefreshGoodsData(boolean isDialog){
		// Setting isSearch from isDialog lets the dialog appear on a search even though
		// refreshType is 0.
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestGoodsList(isDialog);
	}
	
	// 请求设备列表  从网上获取设备条目
	public void RequestGoodsList(boolean isDialog){
		
		// Without a network nothing is sent, but the pull or load-more state the user started is
		// ended so the list leaves its loading state.
		if (!Tools.isNetwork(this))   // 网络连接错误
		{
			if (this.refreshType == 0){
				this.goodsList.stopRefresh();
			}else if (this.refreshType == 1){
				this.goodsList.stopLoadMore();
			}
			return;
		}
		
		// Dialog only on the first load or a search, e.g. search button: isDialog true, isSearch
		// true, so shown; pull-to-refresh: isSearch false and refreshType 0, so not shown.
		if (isDialog && (refreshType == -1 || isSearch)) {  // 满足条件创建进度条对话框
			this.dialog = Tools.cereateProgressDialog(
					this, re.getString(R.string.goods_list_request_title), 1);
			dialog.show();
			isSearch = false;
		}
		
		// 封装userId以及搜索关键字 搜索状态
		JSONObject goodsJson = new JSONObject();
		try {
			goodsJson.put("userId", RalrabexApplication.gAppContext.userId);   // 用户编号
			goodsJson.put("searchWord", goods_key_et.getText().toString());   // 搜索关键字
			goodsJson.put("nowSize", nowSize);
			goodsJson.put("saleStatus", saleStatus);   //状态
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// 获取URL进行网络请求
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		// The request URL is built by Tools.getURL from goodsJson and the endpoint name.
		post.post(Tools.getURL(goodsJson, "act_newSearch.do"), new ResponseResultHandler<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				// dialog stays null until some request has shown one.
				if (dialog != null){
					dialog.cancel();   // 关闭对话框
				}
				
				try {
					JSONObject resultJson = new JSONObject(t);
					
					// Only flag "0" updates the list. Any other flag leaves items as they are and
					// ends like a failed request.
					if (resultJson.getString("flag").equals("0")){
						SetListViewAdapter(resultJson.getJSONArray("results"));   // 有数据填充列表
					}else{
						// Calls this handler's own onFailure, so a non-zero flag also ends the
						// loading state and shows the error toast.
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
				
				if (dialog != null){
					dialog.cancel();
				}
				// With refreshType -1 neither indicator is stopped.
				if (refreshType == 0){
					goodsList.stopRefresh();
				}else if (refreshType == 1){
					goodsList.stopLoadMore();
				}
				Tools.showToast(GoodsListActivity.this, re.getString(R.string.request_error_title));
			}
		});
	} 
	
	// 适配器
	public void SetListViewAdapter(JSONArray results){
		
		// refreshType 0 replaces the list, 1 appends to it.
		if (refreshType == 0){
			this.goodsList.stopRefresh();
			items.clear();
		}else if (refreshType == 1){
			this.goodsList.stopLoadMore();
		}
		
		
		// An entry that is not a JSON object is skipped; the others keep the server's order.
		for (int i=0;i<results.length();i++){
			try {
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		
		// After a refresh the list jumps back to the first row; after load-more the scroll
		// position is kept.
		if (refreshType == 0){
			this.goodsList.requestFocusFromTouch();
			this.goodsList.setSelection(0);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Clearing items first empties the view while the reload runs; the flag is reset so the
		// next resume does not reload again.
		if (MainActivity.instance.isRefresh[1] == true)
		{
			items.clear();
			adapter.notifyDataSetChanged();
			RefreshGoodsData(true);  // 重新请求
			MainActivity.instance.isRefresh[1] = false;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		GoodsListActivity.instance = null;
	}
	
	class GoodsListAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater inflater;

		public GoodsListAdapter(Context context)
		{
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			// Rows are read from items by position instead of through getItem.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// A recycled row is rebound in full below, so earlier data is replaced.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.goods_list_item, null);
			}
			
			goodsHandleBtn = (Button)convertView.findViewById(R.id.goodsHandleBtn);   // 续费
			goodsDetailBtn = (Button)convertView.findViewById(R.id.goodsDetailBtn);   // 货物详情
			goodsImei = (TextView)convertView.findViewById(R.id.goodsImei);
			goodsLimitTime = (TextView)convertView.findViewById(R.id.goodsLimitTime);
			goodsIsOnline = (TextView)convertView.findViewById(R.id.goodsIsOnline);
			goodsUserMobile = (TextView)convertView.findViewById(R.id.goodsUserMobile);
			goodsSim = (TextView)convertView.findViewById(R.id.goodsSim);
			goods_item_iv = (AsyncImageView)convertView.findViewById(R.id.goods_item_iv);
			goods_item_iv.picId = R.drawable.card;
			
			try {
				// A missing key throws here and ends binding at that point, so later fields and
				// both button listeners are not set for this row.
				json = items.get(position);
				goods_item_iv.setUrl(json.getString("pic"));  // 货品图片
				goodsImei.setText(json.getString("imei"));
				goodsSim.setText(json.getString("sim")); 
				goodsUserMobile.setText(json.getString("userMobile"));
				
				if (json.getString("isOnline").equals("0")){    // 是否在线
					goodsIsOnline.setText(re.getString(R.string.card_status_zx)); // 在线
				}else if (json.getString("isOnline").equals("1")){
					goodsIsOnline.setText(re.getString(R.string.card_status_lx)); // 不在线
				}
				
				if (json.getString("status").equals("0")){    // 未激活
					goodsLimitTime.setText(re.getString(R.string.dev_status_wjh_title));
				}else if (json.getString("status").equals("1")){
					// limitTime is a string of epoch milliseconds, parsed to long and formatted as
					// yyyy-MM-dd HH:mm:ss.
					goodsLimitTime.setText(sdf.format(new Date(Long.parseLong(json.getString("limitTime")))));
				}else if (json.getString("status").equals("2")){   // 超期使用
					goodsLimitTime.setText(re.getString(R.string.dev_status_sx_title));
				}
				
				goodsHandleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Without a network the click does nothing.
						if (Tools.isNetwork(GoodsListActivity.this)){
							//商品续费
							Intent gIntent = new Intent(GoodsListActivity.this, RenewalChoiceActivity.class);
							try {
								// devId is read when clicked, from the item now at the captured
								// position.
								gIntent.putExtra("devId", items.get(position).getString("devId"));  // 传值
							} catch (JSONException e) {
								e.printStackTrace();
							}
							GoodsListActivity.this.startActivity(gIntent);
							
							// When this activity is embedded in a parent, the slide transition
							// must be set on the parent; otherwise on itself.
							if (GoodsListActivity.this.getParent() != null){
								GoodsListActivity.this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							}else{
								GoodsListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							}
						}
						
					}
				});
				
				goodsDetailBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						if (Tools.isNetwork(GoodsListActivity.this)){
							// 进入商品详情
							Intent dIntent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
							try {
								// Same devId handoff and transition handling as the renew button.
								dIntent.putExtra("devId", items.get(position).getString("devId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							GoodsListActivity.this.startActivity(dIntent);
							if (GoodsListActivity.this.getParent() != null){
								GoodsListActivity.this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							}else{
								GoodsListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							}
						}
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}

}
