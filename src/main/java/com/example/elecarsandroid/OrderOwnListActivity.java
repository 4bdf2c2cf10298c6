/*
 * Shows the owner's order list, fetched in pages from the "applyOrder/list.do" endpoint and
 * filtered by a keyword and a start and end date. Users can open an order's detail or add a new
 * order. Pull-to-refresh, load-more and the search button each set refreshType and nowSize before
 * calling RequestOrderData. Its asynchronous callback reads those fields again, so
 * SetListViewAdapter knows whether to replace or extend items. The inner adapter renders straight
 * from items, so each change to that list is followed by notifyDataSetChanged. The item click
 * records itemIndex so that onActivityResult can patch the matching entry when the detail screen
 * returns.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;
import com.ralrabex.time.JudgeDate;
import com.ralrabex.time.ScreenInfo;
import com.ralrabex.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车主订单模块
 */
@SuppressLint("SimpleDateFormat")
public class OrderOwnListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the live instance from the end of onCreate until onDestroy, and is null at any other
	 * time.
	 */
	public static OrderOwnListActivity intance = null;
	private Resources re = null;
	// 创建格式化日期字符串的格式
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	private CustomProgressDialog dialog = null;
	private XListView sendGoodsList = null;
	private SendListAdapter adapter = null;
	private LinearLayout send_title_linear = null;
	private EditText send_key_et = null;
	private Button send_search_btn = null;
	private Button startTimeBtn = null;
	private Button endTimeBtn = null;
	private Button send_add_btn = null;
	private ImageView list_item_iv1 = null;
	private TextView list_item_tv1 = null;
	private TextView list_item_tv2 = null;
	private TextView list_item_tv3 = null;
	
	/**
	 * Rebuilt on every popTimeMenu call; the confirm button of that dialog reads the selected time
	 * from it.
	 */
	private WheelMain wheelMain = null;	
	/**
	 * Stays false here, so the picker shows only year, month and day, which matches the yyyy-MM-dd
	 * text that sdf parses.
	 */
	private boolean hasTime = false;
	// 服务器返回的订单数据
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Scratch slot that getView overwrites for each row it binds.
	 */
	private JSONObject json = null;
	/**
	 * Values used are -1 for the first load from onCreate, 0 for refresh or search, and 1 for
	 * load-more. RequestOrderData uses it to decide whether to show the dialog, and
	 * SetListViewAdapter uses it to decide whether to clear items first.
	 */
	private int refreshType = -1;
	// 下次刷新列表位置
	private int nowSize = 0;
	/**
	 * Lets a search show the progress dialog even though refreshType is then 0; it is reset as
	 * soon as the dialog is shown.
	 */
	private boolean isSearch = false;
	
	// 编辑当前所选的位置
	private int itemIndex = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_own_list);
		re = getResources();
		
		sendGoodsList = (XListView) findViewById(R.id.sendGoodsList);
		send_title_linear = (LinearLayout) findViewById(R.id.send_title_linear);
		send_key_et = (EditText) findViewById(R.id.send_key_et);
		send_search_btn = (Button)findViewById(R.id.send_search_btn);
		send_add_btn = (Button)findViewById(R.id.send_add_btn);
		startTimeBtn = (Button)findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button)findViewById(R.id.endTimeBtn);
		
		adapter = new SendListAdapter(this);
		// Enables the load-more footer whose onLoadMore callback is set below.
		sendGoodsList.setPullLoadEnable(true);
		sendGoodsList.setAdapter(adapter);
		sendGoodsList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts paging at offset 0, so the response replaces the current
				// list.
				refreshType = 0;
				nowSize = 0;
				RequestOrderData(true);
			}
			
			@Override
			public void onLoadMore() {
				refreshType = 1;
				// The offset is the count already held, for example 20 loaded rows make the next
				// request ask from offset 20; the response is then appended.
				nowSize = items.size();
				RequestOrderData(true);
			}
		});
		// 点击列表项事件
		sendGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Tools.isNetwork(OrderOwnListActivity.this)) {
					// List positions are one ahead of items indexes here, so position 1 reads
					// items index 0; the index is kept for onActivityResult.
					itemIndex = position-1;
					Intent detailIntent = new Intent(OrderOwnListActivity.this, OrderDetailActivity.class);
					try {
						detailIntent.putExtra("orderId", 
								items.get(position-1).getString("orderId"));
						detailIntent.putExtra("detailType", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Request code 0; the detail screen's RESULT_OK reply is handled in
					// onActivityResult.
					startActivityForResult(detailIntent, 0);
					if (getParent() != null) {
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else {
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}
			}});
		
		// Users whose type is "2" cannot add orders, so the add button is removed from the layout.
		if (RalrabexApplication.gAppContext.userType.equals("2")) {
			send_add_btn.setVisibility(View.GONE);
		}
		
		Calendar curr = Calendar.getInstance();
		// One month back, across year ends too: in January that is December of the previous
		// year. On the 31st, a shorter previous month gives its last day.
		curr.add(Calendar.MONTH, -1);
		startTimeBtn.setText(sdf.format(curr.getTime()));
		endTimeBtn.setText(sdf.format(new Date()));
		
		// 添加订单点击事件
		send_add_btn.setOnClickListener(this);
		// 开始时间选择点击事件
		startTimeBtn.setOnClickListener(this);
		// 结束时间选择点击事件
		endTimeBtn.setOnClickListener(this);
		// 搜索按钮点击事件
		send_search_btn.setOnClickListener(this);
		// First load with refreshType still -1: the dialog is shown, and SetListViewAdapter
		// appends into the empty list without touching the refresh or load-more indicators.
		RequestOrderData(true);// 初始化数据
		
		intance = this;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_search_btn:
				// Invalid date order shows a toast inside VerificationTime and no request is made.
				if (VerificationTime()) {
					RefreshOrderData(true);
				}
				break;
			case R.id.startTimeBtn:
				popTimeMenu(startTimeBtn);	
				break;
			case R.id.endTimeBtn:
				popTimeMenu(endTimeBtn);
				break;
			case R.id.send_add_btn:
				Intent detailIntent = new Intent(OrderOwnListActivity.this, OrderAddActivity.class);
				startActivity(detailIntent);
				if(getParent() != null) {
					getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}else {
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 刷新数据
	 */
	public void RefreshOrderData(boolean isDialog){
		// Only a search that asks for a dialog gets one; see the condition in RequestOrderData.
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestOrderData(isDialog);
	}
	
	/**
	 * 请求订单列表数据
	 */
	public void RequestOrderData(boolean isDialog){
		// Without a network, only the indicator matching refreshType is stopped and no request or
		// toast follows; on the first load (-1) nothing is stopped.
		if (!Tools.isNetwork(OrderOwnListActivity.this)) {
			if (refreshType == 0) {
				sendGoodsList.stopRefresh();
			}else if (refreshType == 1) {
				sendGoodsList.stopLoadMore();
			}
			return;
		}
		
		// Pull-to-refresh and load-more show no dialog, because the list's own indicator covers
		// them; only the first load or a search does.
		if (isDialog&&(refreshType == -1 || isSearch)) {
			dialog = Tools.cereateProgressDialog(OrderOwnListActivity.this, 
					re.getString(R.string.send_list_request_title), 1);
			dialog.show();
			isSearch = false;
		}
		// 请求数据
		JSONObject sendListJson = new JSONObject();
		try {
			sendListJson.put("userId", RalrabexApplication.gAppContext.userId);
			sendListJson.put("userMobile", RalrabexApplication.gAppContext.username);
			// 获取车主的订单列表
			sendListJson.put("type", "0");
			// 关键字
			sendListJson.put("keyWord", send_key_et.getText().toString());
			sendListJson.put("startTime", startTimeBtn.getText().toString());
			sendListJson.put("endTime", endTimeBtn.getText().toString());
			// Paging offset that the server starts from, set by the refresh or load-more path.
			sendListJson.put("nowSize", nowSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
        post.post(Tools.getURL2(sendListJson, "applyOrder/list.do"), 
        		new ResponseResultHandler<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (dialog != null) {
                	dialog.cancel();
				}
                
                try {
                	 JSONObject resultJson = new JSONObject(t);
                	 // Success is signalled by flag "0"; any other flag, or a body that fails JSON
                	 // parsing, goes to RequestFailure.
                	 if (resultJson.getString("flag").equals("0")) {
                		 // 设置适配器
                		 SetListViewAdapter(resultJson.getJSONArray("results"));
					 }else {
						// 请求异常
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
					// 刷新数据请求的数据
					sendGoodsList.stopRefresh();
				}else if (refreshType == 1) {
					// 加载更多请求的数据
					sendGoodsList.stopLoadMore();
				}
                RequestFailure();
            }
        });  
	}
	
	/**
	 * 请求异常
	 */
	public void RequestFailure() {
        // Stops whichever indicator this request started, then tells the user the request failed.
        if (refreshType == 0) {
			// 刷新数据请求的数据
			sendGoodsList.stopRefresh();
		}else if (refreshType == 1) {
			// 加载更多请求的数据
			sendGoodsList.stopLoadMore();
		}
       
       Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	
	/**
	 * 设置订单列表适配器
	 * @param results 接口返回的数据
	 */
	public void SetListViewAdapter(JSONArray results){
		// Refresh and search clear the list so the response replaces it; load-more keeps the rows
		// and appends.
		if (refreshType == 0) {
			// 刷新数据请求的数据
			sendGoodsList.stopRefresh();
			// 清空数据
			items.clear();
		}else if (refreshType == 1) {
			// 加载更多请求的数据
			sendGoodsList.stopLoadMore();
		}
		// 获取结果数据
		for (int i = 0; i < results.length(); i++) {
			try {
				// Appends at the end in server order; a malformed element is skipped and the rest
				// still load.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 设置List数据
		adapter.notifyDataSetChanged();
		
		// The column header row is shown only when there is at least one row.
		if (items.size() > 0) {
			send_title_linear.setVisibility(View.VISIBLE);
		}else {
			send_title_linear.setVisibility(View.GONE);
		}
		
		// 判断数据
		if (items.size() == 0) {
			Tools.showToast(OrderOwnListActivity.this, 
					re.getString(R.string.component_request_null_ts));
		}
		// After a replacing load the list is scrolled back to the first row.
		if (refreshType == 0) {
			sendGoodsList.requestFocusFromTouch();
			sendGoodsList.setSelection(0);
		}
	}
	
	
	/**
	 *  弹出时间选择控件 
	 * @param timeBtn
	 */
	public void popTimeMenu(final Button timeBtn){ 
		// Opens a date wheel seeded from the button's own text. If that text is a valid yyyy-MM-dd
		// date, it is the starting value; otherwise the current date and time are used. Confirm
		// writes wheelMain.getTime() back onto the button, and that text is later sent as
		// startTime or endTime and checked by VerificationTime.
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null); 
		ScreenInfo screenInfo = new ScreenInfo(this); 
		 wheelMain = new WheelMain(timepickerview, hasTime); 
		 wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		 wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		 wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		 wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		 wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);       
		 wheelMain.screenheight = screenInfo.getHeight();   
		 String timeStr = timeBtn.getText().toString();    
		 Calendar calendar = Calendar.getInstance();   
		 if(JudgeDate.isDate(timeStr, "yyyy-MM-dd")){     
			try { 
			  calendar.setTime(sdf.parse(timeStr));      
			} catch (ParseException e)      {        
				 e.printStackTrace();    
			 }  
		 }    
		  
		 int year = calendar.get(Calendar.YEAR);  
		 // Calendar.MONTH is zero-based, for example January is 0, and it is passed to the wheel
		 // unchanged.
		 int month = calendar.get(Calendar.MONTH);  
		 int day = calendar.get(Calendar.DATE);     
		 int hour = calendar.get(Calendar.HOUR_OF_DAY);    
		 int min = calendar.get(Calendar.MINUTE);  

		 if(hasTime){    
			 wheelMain.initDateTimePicker(year,month,day,hour,min);
		 }else{   
			 wheelMain.initDateTimePicker(year,month,day);
		 }
		 new AlertDialog.Builder(this) 
		 .setTitle(re.getString(R.string.playback_choice_time_title))    
		 .setView(timepickerview)   
		 .setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() { 
			 @Override
	         public void onClick(DialogInterface dialog, int whichButton) { 
	        	 // 设置时间
	        	 timeBtn.setText(wheelMain.getTime());
	        	}
		 })   
		 .setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {  
			@Override
		 	public void onClick(DialogInterface dialog, int whichButton) {  
		 	}
		 }).show();  
	}
	
	/**
	 * 验证时间
	 */
	public boolean VerificationTime(){
		// Rejects only an end date earlier than the start date. Equal dates give a difference of 0
		// and pass. If either text fails to parse, the exception is swallowed and the method still
		// returns true.
		try {
			Date date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());
			if(date2.getTime()-date1.getTime() < 0) {
				Tools.showToast(OrderOwnListActivity.this, re.getString(R.string.playback_time_ts1));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed return carrying customName updates the row; the status and startTime
		// extras are copied along with it.
		if(resultCode == RESULT_OK) {
			// 获取返回值
			String customName = data.getStringExtra("customName");
			if (customName != null && items.get(itemIndex) != null) {
				// 设置值
				try {
					items.get(itemIndex).put("customName", customName);
					items.get(itemIndex).put("status", data.getStringExtra("status"));
					items.get(itemIndex).put("startTime", data.getStringExtra("startTime"));
					// The row is edited in place, so no request is made to reload the list.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	
	/**
	 * 订单列表适配器
	 *
	 */
	class SendListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mContext;
		
		/**
		 * Takes its row count and data straight from the activity's items list.
		 */
		public SendListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return items.size();
		}
		
		
		/**
		 * No item object is exposed; getView reads items by position itself.
		 */
		public Object getItem(int position) {
			return null;
		}
		
		
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycles the row view when the list passes one back, but looks up the child views on
			// every call and stores them in activity fields.
			if (view == null) {
	        	view = inflater.inflate(R.layout.send_order_list_item, null);
	        };
	        
	        list_item_iv1 = (ImageView)view.findViewById(R.id.list_item_iv1);
	        list_item_tv1 = (TextView)view.findViewById(R.id.list_item_tv1);
	        list_item_tv2 = (TextView)view.findViewById(R.id.list_item_tv2);
	        list_item_tv3 = (TextView)view.findViewById(R.id.list_item_tv3);
	        try {
	        	json = items.get(position);
	        	list_item_tv1.setText(json.getString("orderIsn"));
	        	list_item_tv2.setText(json.getString("customName"));
	        	// startTime must be a decimal count of milliseconds since the epoch, because it
	        	// goes through Long.parseLong. The same holds for the value that onActivityResult
	        	// writes back.
	        	list_item_tv3.setText(sdf.format(new Date(
	        			Long.parseLong(json.getString("startTime")))));
	        	// 按订单状态设置图标
	        	if (json.getString("status").equals("0")) {
					list_item_iv1.setImageResource(R.drawable.order_lzz);
				}else if (json.getString("status").equals("1")) {
					list_item_iv1.setImageResource(R.drawable.order_dcl);
				}else if (json.getString("status").equals("2")) {
					list_item_iv1.setImageResource(R.drawable.order_yw);
				}else if (json.getString("status").equals("3")) {
					list_item_iv1.setImageResource(R.drawable.order_th);
				}else if (json.getString("status").equals("4")) {
					list_item_iv1.setImageResource(R.drawable.order_fc);
				}else {
					list_item_iv1.setImageResource(R.drawable.order_yqr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        return view;
		}
		
	}
}
