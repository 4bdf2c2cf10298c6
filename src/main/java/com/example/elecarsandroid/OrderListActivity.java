/*
 * Shows a paged order list filtered by a keyword and a date range, fetched from applyOrder/list.do
 * and drawn by SendListAdapter from the shared items list. refreshType records what started the
 * current request: -1 for the first load, 0 for a pull-to-refresh or search (which replaces
 * items), and 1 for load-more (which appends). nowSize tells the server how many rows are already
 * held. Replies flow through SetListViewAdapter, which stops the matching list indicator, updates
 * items and redraws the list. Tapping a row opens OrderDetailActivity and records itemIndex so
 * that onActivityResult can patch that row in place.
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
 * 订单管理列表
 *
 */
@SuppressLint("SimpleDateFormat")
public class OrderListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds the live instance from the end of onCreate until onDestroy clears it.
	 */
	public static OrderListActivity intance = null;
	
	/**
	 * These row views are reassigned inside getView for every row, so they refer only to the last
	 * row that was bound.
	 */
	private TextView list_item_tv1;
	private TextView list_item_tv2;
	private Button startTimeBtn;
	private Button endTimeBtn;
	private Resources re = null;
	/**
	 * One pattern is shared by the date buttons, date parsing and the row start times, so all of
	 * them must use yyyy-MM-dd.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private CustomProgressDialog dialog = null;
	private XListView sendGoodsList = null;
	private SendListAdapter adapter = null;
	private LinearLayout send_title_linear = null;
	private EditText send_key_et = null;
	private Button send_search_btn = null;
	private ImageView list_item_iv1 = null;
	private TextView list_item_tv3 = null;
	private WheelMain wheelMain = null;
	/**
	 * Stays false, so the picker offers only year, month and day.
	 */
	private boolean hasTime = false;
	/**
	 * Raw JSON rows in server order; the adapter and onActivityResult read this list directly.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Scratch row used only inside getView.
	 */
	private JSONObject json = null;
	/**
	 * Once a refresh, load-more or search has run, this never returns to -1.
	 */
	private int refreshType = -1;
	/**
	 * Offset sent to the server: 0 for a refresh or search, items.size() for load-more, so with 20
	 * rows held the next request asks from 20.
	 */
	private int nowSize = 0;
	/**
	 * Forces the progress dialog on the next request, even though refreshType is 0 at that point.
	 */
	private boolean isSearch = false;

	private int itemIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);

		re = this.getResources();
		sendGoodsList = (XListView) findViewById(R.id.sendGoodsList);
		send_title_linear = (LinearLayout) findViewById(R.id.send_title_linear);
		send_key_et = (EditText) findViewById(R.id.send_key_et);
		send_search_btn = (Button) findViewById(R.id.send_search_btn);
		startTimeBtn = (Button) findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button) findViewById(R.id.endTimeBtn);

		adapter = new SendListAdapter(this);
		// Enables load-more, which onLoadMore answers by appending.
		sendGoodsList.setPullLoadEnable(true);
		sendGoodsList.setAdapter(adapter);

		//下拉刷新、滑动到底部加载更多监听
		sendGoodsList.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestOrderData(true);
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				nowSize = items.size();
				RequestOrderData(true);
				
			}
			
		});

		sendGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				if(Tools.isNetwork(OrderListActivity.this)){
					// List positions are one ahead of items, so position 1 maps to items[0].
					itemIndex = position-1;
					Intent detailIntent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
					try {
						detailIntent.putExtra("orderId", items.get(position-1).getString("orderId"));
						detailIntent.putExtra("detailType", "1");
					} catch (JSONException e) {				
						e.printStackTrace();
					}
					
					startActivityForResult(detailIntent,0);
					// When hosted inside a parent activity, the transition has to be applied to
					// the parent.
					if(getParent() != null){
						OrderListActivity.this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						OrderListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
					
				}
				
			}
		});

		// The default range runs from one month before today up to today.
		Calendar curr = Calendar.getInstance();
		curr.add(Calendar.MONTH, -1);

		startTimeBtn.setText(sdf.format(curr.getTime()));
		endTimeBtn.setText(sdf.format(new Date()));

		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);
		send_search_btn.setOnClickListener(this);

		//获取列表数据
		RequestOrderData(true);
		
		// Set after the first request has been issued.
		intance = this;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 时间搜索按钮
			case R.id.send_search_btn:			
				// Searches only when the end date is not before the start date.
				if(VerificationTime()){				
					RefreshOrderData(true);
				}
				break;
			// 开始时间
			case R.id.startTimeBtn:
				popTimeMenu(startTimeBtn);
				break;
			// 结束时间
			case R.id.endTimeBtn:
				popTimeMenu(endTimeBtn);
				break;
		}

	}
	/**
	 * 刷新订单信息
	 * */
	public void RefreshOrderData(boolean isDialog){
		
		// A search with isDialog true shows a progress dialog, unlike a plain pull-to-refresh.
		this.isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestOrderData(isDialog);
	}
	

	/**
	 * 请求订单信息
	 * */
	public void RequestOrderData(boolean isDialog) {
		// When offline, this stops whichever indicator is spinning and sends nothing.
		if(!Tools.isNetwork(this)){
			if(refreshType == 0){
				sendGoodsList.stopRefresh();		
			}else if(refreshType == 1){							
				sendGoodsList.stopLoadMore();				
			}
			return;
		}
		// The dialog appears only on the first load (-1) or a search; pull-refresh and load-more
		// rely on the list's own indicator. For example, onRefresh sets 0 with isSearch false, so
		// no dialog is shown.
		if(isDialog&&(refreshType == -1||isSearch)){
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.send_list_request_title),1);
			dialog.show();
			isSearch = false;
		}
		
		JSONObject sendListJson = new JSONObject();
		try {
			sendListJson.put("userId",RalrabexApplication.gAppContext.userId);
			sendListJson.put("userMobile",RalrabexApplication.gAppContext.username);
			sendListJson.put("type","1");
			sendListJson.put("keyWord",send_key_et.getText().toString());
			sendListJson.put("startTime",startTimeBtn.getText().toString());
			sendListJson.put("endTime",endTimeBtn.getText().toString());
			sendListJson.put("nowSize",nowSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		
		post.post(Tools.getURL2(sendListJson,"applyOrder/list.do"), new ResponseResultHandler<String>(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The dialog is null until a request has first shown one.
				if(dialog!=null){
					dialog.cancel();
				}
				try {
					JSONObject resultJson = new JSONObject(t);
					if(resultJson.getString("flag").equals("0")){
						JSONArray results = resultJson.getJSONArray("results");
						SetListViewAdapter(results);
					}else{
						RequestFailure();
					}

				} catch (JSONException e) {					
					e.printStackTrace();
					RequestFailure();
				}
			}


			@Override
			public void onFailure(Throwable t,String strMsg) {
				super.onFailure(t,strMsg);
				if(dialog!=null){
					dialog.cancel();
				}
				if(refreshType == 0){
					sendGoodsList.stopRefresh();
				}else if(refreshType == 1){							
					sendGoodsList.stopLoadMore();
				}
				
				RequestFailure();
			}
			
		});
	}
	

	/**
	 * 请求失败回调方法
	 * */
	public void RequestFailure(){
		
		if(refreshType == 0){
			sendGoodsList.stopRefresh();
		}else if(refreshType == 1){							
			sendGoodsList.stopLoadMore();	
		}
		
		Tools.showToast(OrderListActivity.this, re.getString(R.string.request_error_title));
	}
	
	
	/**
	 * 设置ListViewAdapter
	 * */
	public void SetListViewAdapter(JSONArray results){
		
		// 0 clears items before adding, and 1 keeps them; on the first load (-1) neither branch
		// runs because items starts empty.
		if(refreshType == 0){
			sendGoodsList.stopRefresh();
			items.clear();
		}else if(refreshType == 1){
			sendGoodsList.stopLoadMore();								
		}
		
		for(int i = 0 ;i<results.length();i++){
			try {
				// Inserting at items.size() appends, which keeps server order; a row that fails to
				// read is skipped.
				items.add(items.size(),results.getJSONObject(i));
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();

		// The column header shows only when at least one row exists.
		if (items.size() > 0) {
			send_title_linear.setVisibility(View.VISIBLE);
		} else {
			send_title_linear.setVisibility(View.GONE);
		}			
		
		// A load-more that returns nothing while rows are already held shows no toast; the toast
		// appears only when the whole list is empty.
		if (items.size() == 0 ) {
			Tools.showToast(OrderListActivity.this, re.getString(R.string.component_request_null_ts));
		}
		
		// Jumps back to the top only after a refresh or search, never after load-more.
		if (refreshType == 0) {
			// 刷新完自动滚动到顶部
			sendGoodsList.requestFocusFromTouch();
			sendGoodsList.setSelection(0);
		}
		
	}
	

	/**
	 * 开始结束时间转动
	 * */
	public void popTimeMenu(final Button timeBtn) {
		View timepickerview = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(OrderListActivity.this);
		// A fresh WheelMain is built for each opening, and wheelMain always refers to the picker
		// shown last.
		wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight = screenInfo.getHeight();
		
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// If the button text is not a valid date, the picker starts at the current time.
		if(JudgeDate.isDate(timeStr, "yyyy-MM-dd")){
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {				
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		if(hasTime){
			wheelMain.initDateTimePicker(year,month,day,hour,min);
		}else{
			wheelMain.initDateTimePicker(year,month,day);
		}		
		new AlertDialog.Builder(OrderListActivity.this)
			.setTitle(re.getString(R.string.playback_choice_time_title))
			.setView(timepickerview)
			.setPositiveButton(re.getString(R.string.dialog_confirm_title),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only confirm writes the picked time back; cancel leaves the button text as
					// it was.
					timeBtn.setText(wheelMain.getTime());
				}
			}).setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {}
				
			}).show();
	}
	

	/**
	 * 校验时间方法
	 * */
	public boolean VerificationTime(){
		
		try {
			Date date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());
			// Equal dates give a difference of 0 and pass. Text that fails to parse also falls
			// through to true.
			if(date2.getTime()-date1.getTime()<0){
				Tools.showToast(OrderListActivity.this, re.getString(R.string.playback_time_ts1));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}			
		return true;		
	}
	

	class SendListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public SendListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; callers read rows from items instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row view when one is given and inflates a new one only when none
			// exists.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.send_order_list_item, null);
			}

			list_item_iv1 = (ImageView) convertView.findViewById(R.id.list_item_iv1);
			list_item_tv1 = (TextView) convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView) convertView.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView) convertView.findViewById(R.id.list_item_tv3);
			
			try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("orderIsn"));//订单编号
				list_item_tv2.setText(json.getString("customName"));//订单客户名称
				// startTime is epoch milliseconds held as a string, shown as a yyyy-MM-dd date.
				list_item_tv3.setText(sdf.format(new Date(Long.parseLong(json.getString("startTime")))));
				
				// Statuses "0" and "2" share one icon, and any status not listed gets order_yqr.
				if(json.getString("status").equals("0")){
					list_item_iv1.setImageResource(R.drawable.order_dcl);
				}else if(json.getString("status").equals("1")){
					list_item_iv1.setImageResource(R.drawable.order_yw);
				}else if(json.getString("status").equals("2")){
					list_item_iv1.setImageResource(R.drawable.order_dcl);
				}else if(json.getString("status").equals("3")){
					list_item_iv1.setImageResource(R.drawable.order_th);
				}else if(json.getString("status").equals("4")){
					list_item_iv1.setImageResource(R.drawable.order_fc);
				}else{
					list_item_iv1.setImageResource(R.drawable.order_yqr);
				}
				
			} catch (JSONException e) {				
				e.printStackTrace();
			}
			return convertView;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Patches the row only when the result is RESULT_OK and customName is present; startTime
		// is stored back as a string, the same form getView parses.
		if(resultCode == RESULT_OK){		
			String customName = data.getStringExtra("customName");
			//返回订单客户名称不为空继续
			if(customName != null&&items.get(itemIndex) != null){
				try {
					items.get(itemIndex).put("customName", customName);//订单客户名称
					items.get(itemIndex).put("status", data.getStringExtra("status"));//订单状态
					items.get(itemIndex).put("startTime",data.getStringExtra("startTime"));//时间
					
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
		// Clears the static reference so that it does not outlive this activity.
		intance = null;
	}

}
