/*
 * Lists stock-in records for a date range and keyword, loaded page by page from
 * storage/storageList.do into a pull-to-refresh list. refreshType drives each request: -1 for the
 * first load, 0 for a reset that replaces items, 1 for a load-more that appends. nowSize sends the
 * matching offset. RequestStockData posts the query, then SetListViewAdapter or RequestFailure
 * ends the list's animation and updates items, which the inner adapter reads directly. The date
 * buttons hold yyyy-MM-dd text, edited through a wheel picker and checked by VerificationTime
 * before a search.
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

//入库数据单据
@SuppressLint("SimpleDateFormat") public class StockDataActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Assigned at the end of onCreate and cleared in onDestroy, so callers must test it for null
	 * before use.
	 */
	public static StockDataActivity instance = null;
	private Resources re = null;
	/**
	 * One pattern serves the text on both date buttons, the parsing in popTimeMenu and
	 * VerificationTime, and the startTime and endTime sent in the request.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Button startTimeBtn,endTimeBtn;
	
	private CustomProgressDialog dialog = null;
	private XListView stockList = null;
	private StockListAdapter adapter = null;
	private LinearLayout stock_title_linear;
	private EditText stock_key_et;
	private Button stock_search_btn;
	private TextView list_item_tv1,list_item_tv2,list_item_tv3;
	private WheelMain wheelMain = null;
	/**
	 * Never set to true in this class, so the picker shows only year, month and day.
	 */
	private boolean hasTime = false;
	/**
	 * Rows backing the adapter. A reset replaces them; a load-more appends to them.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	private int refreshType = -1;//-1=数据加载，0=下拉刷新，1=上拉加载
	/**
	 * Offset sent as nowSize: 0 for a first load or a reset, items.size() for load-more. For
	 * example, with 15 rows shown, load-more sends 15.
	 */
	private int nowSize = 0;
	/**
	 * Set by RefreshStockData. While true, the next request shows the progress dialog even for a
	 * reset, then it is cleared.
	 */
	private boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_data);
		
		re = getResources();
		stockList = (XListView)findViewById(R.id.stockList);
		stock_title_linear = (LinearLayout)findViewById(R.id.stock_title_linear);
		stock_key_et = (EditText)findViewById(R.id.stock_key_et);
		stock_search_btn = (Button)findViewById(R.id.stock_search_btn);
		startTimeBtn = (Button)findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button)findViewById(R.id.endTimeBtn);
		
		adapter = new StockListAdapter(StockDataActivity.this);
		
		// Enables the load-more footer that triggers onLoadMore.
		stockList.setPullLoadEnable(true);
		stockList.setAdapter(adapter);
		stockList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {//下拉刷新
				// A pull resets the offset so the reply replaces items. Passing true still shows
				// no dialog here, because refreshType is 0 and isSearch is false.
				refreshType = 0;
				nowSize = 0;
				RequestStockData(true);
			}
			@Override
			public void onLoadMore() {//上拉加载
				refreshType = 1;
				// Load-more asks for rows after the ones already held.
				nowSize = items.size();
				RequestStockData(true);
			}
		});
		//列表点击详情
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Tools.isNetwork(StockDataActivity.this)){
					Intent detailIntent = new Intent(StockDataActivity.this,StockDetailActivity.class);
					detailIntent.putExtra("type", "0");	//标示界面
					// position is treated as one past the items index, so data row position 1
					// opens items[0]. The row's JSON goes to the detail screen as a string, with
					// type "0".
					detailIntent.putExtra("json", items.get(position-1).toString());
					startActivity(detailIntent);
					//切换动画
					if(getParent()!=null){
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}				
			}
		});
		
		// The dates and keyword must be set before the first request, because RequestStockData
		// reads them straight from the widgets.
		InitActivity();
		
		startTimeBtn.setOnClickListener(this);	
		endTimeBtn.setOnClickListener(this);
		stock_search_btn.setOnClickListener(this);
		
		// The first load runs with refreshType still -1, so it shows the progress dialog, and
		// SetListViewAdapter simply appends to the empty list.
		RequestStockData(true);
		
		instance = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startTimeBtn:
			popTimeMenu(startTimeBtn);
			break;
		case R.id.endTimeBtn:
			popTimeMenu(endTimeBtn);
			break;
		case R.id.stock_search_btn://搜索
			// A search runs only when the range is not reversed. It resets the offset to 0 and
			// shows the dialog.
			if(VerificationTime()){
				RefreshStockData(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the default range from one month back to today and clears the keyword. It sends no
	 * request itself.
	 */
	public void InitActivity(){
		Calendar curr = Calendar.getInstance();   
		// One month back: in January that is December of the previous year, and a day that the
		// earlier month lacks becomes its last day.
		curr.add(Calendar.MONTH, -1);
		startTimeBtn.setText(sdf.format(curr.getTime()));
		endTimeBtn.setText(sdf.format(new Date()));
		stock_key_et.setText("");
	}
	
	/**
	 * 刷新入库数据
	 * @param isDialog
	 */
	public void RefreshStockData(boolean isDialog) {
		// isDialog is stored as isSearch, so true shows the progress dialog and false reloads
		// quietly, as the stock-add screen does after a save.
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestStockData(isDialog);
	}

	/**
	 * 获取入库数据
	 */
	public void RequestStockData(boolean isDialog){
		// Offline, the pending pull or load animation is stopped and nothing is sent.
		if(!Tools.isNetwork(StockDataActivity.this)){
			if(refreshType ==0){
				stockList.stopRefresh();
			}else if(refreshType==1){
				stockList.stopLoadMore();
			}
		}else{
			if(isDialog){
				// A dialog is created only on the first load or a search. Other requests leave any
				// earlier dialog object in place, which is why the reply handlers check it for
				// null.
				if(refreshType == -1||isSearch){
					dialog = Tools.cereateProgressDialog(StockDataActivity.this, re.getString(R.string.stock_request_ts), 1);
					dialog.show();
					isSearch = false;
				}
			}
			// The query holds the user id, both date-button texts, the keyword and the offset. A
			// JSONException is only logged.
			JSONObject sendListJson = new JSONObject();
			try {
				sendListJson.put("userId", RalrabexApplication.gAppContext.userId);
				sendListJson.put("startTime", startTimeBtn.getText().toString());
	            sendListJson.put("endTime", endTimeBtn.getText().toString());
	            sendListJson.put("keyWord", stock_key_et.getText().toString());
				sendListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(sendListJson, "storage/storageList.do"), new ResponseResultHandler<String>() {//访问接口
		        @Override
		        public void onSuccess(String t) {
		            super.onSuccess(t);
		            if(dialog!=null){
		            	dialog.cancel();
		            }
		            try {      
		            	JSONObject json = new JSONObject(t);
		            	// Flag "0" with a results array counts as success. Any other flag, or a
		            	// body that fails to parse, goes to RequestFailure.
		            	if(json.getString("flag").equals("0")){
		            		SetListViewAdapter(json.getJSONArray("results"));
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
					if(dialog!=null){
						dialog.cancel();
					}
					if(refreshType ==0){
						stockList.stopRefresh();
					}else if(refreshType==1){
						stockList.stopLoadMore();
					}
					RequestFailure();
				}
		        
		    });
		}
	}
	
	/**
	 * 获取入库数据，失败
	 */
	public void RequestFailure(){
		// Ends whichever animation matches refreshType, then shows the generic request-error
		// toast. items stays as it was.
		if(refreshType ==0){
			stockList.stopRefresh();
		}else if(refreshType==1){
			stockList.stopLoadMore();
		}
		Tools.showToast(StockDataActivity.this, re.getString(R.string.request_error_title));
	}
	
	/**
	 * 绑定数据
	 */
	public void SetListViewAdapter(JSONArray results){
		// A reset (0) clears items before the new rows go in, load-more (1) keeps them, and the
		// initial -1 clears nothing.
		if(refreshType ==0){
			stockList.stopRefresh();
			items.clear();
		}else if(refreshType==1){
			stockList.stopLoadMore();
		}
		for(int i=0;i<results.length();i++){
			try {
				// Each object is appended at the end. An entry that cannot be read is logged and
				// skipped, so later entries still load.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The header row shows only when items holds rows. The empty toast also tests items, not
		// results, so a load-more that returns nothing while earlier rows remain shows no toast.
		if(items.size()>0){
			stock_title_linear.setVisibility(View.VISIBLE);
		}else{
			stock_title_linear.setVisibility(View.GONE);
		}
		if(items.size()==0){
			Tools.showToast(StockDataActivity.this, re.getString(R.string.component_request_null_ts));
		}
		if(refreshType ==0){
			// After a reset, the list scrolls back to its first row.
			stockList.requestFocusFromTouch();
			stockList.setSelection(0);
		}
	}
	
	/**
	 * 弹出日期选择框
	 * @param timeBtn=按钮
	 */
	public void popTimeMenu(final Button timeBtn){
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,null);
		ScreenInfo screenInfo = new ScreenInfo(this);//获取屏幕信息
		wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker starts at the date on the button when that text parses as yyyy-MM-dd;
		// otherwise it starts at the current time.
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if(JudgeDate.isDate(timeStr, "yyyy-MM-dd")){
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March arrives as 2. The three-argument init is used
		// because hasTime is false.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if(hasTime){
			wheelMain.initDateTimePicker(year,month,day,hour,min);
		}else{
			wheelMain.initDateTimePicker(year,month,day);
		}
		new AlertDialog.Builder(StockDataActivity.this)
			.setTitle(re.getString(R.string.playback_choice_time_title))
			.setView(timepickerview)
			.setPositiveButton(re.getString(R.string.dialog_confirm_title),new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirm writes the picker's text back to the button that opened it; cancel
					// leaves the button unchanged.
					timeBtn.setText(wheelMain.getTime());
				}
			})
			.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
	}
	
	/**
	 * 验证时间合法性
	 * @return
	 */
	public boolean VerificationTime(){
		try {
			// A same-day range gives 0 and passes; only an end before the start is rejected. If
			// either text fails to parse, the exception is logged and true is returned.
			Date date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());
			long subTime = date2.getTime()-date1.getTime();
			if(subTime<0){
				Tools.showToast(StockDataActivity.this, re.getString(R.string.playback_time_ts1));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	@Override  
	public void onDestroy() {  
		super.onDestroy(); 
		instance = null;
	}  	
	
	 /**
	  * A non-static inner adapter that reads the activity's items list directly, so calling
	  * notifyDataSetChanged after items changes is what redraws the list.
	  */
	 class StockListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;

		public StockListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(int position, View view, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered.
			if (view == null) {
				view = inflater.inflate(R.layout.repair_list_item, null);
			}
			// The three TextViews and json are activity fields, overwritten on each call rather
			// than held per row.
			list_item_tv1 = (TextView) view.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView) view.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView) view.findViewById(R.id.list_item_tv3);		
			// A reused row is blanked first, so a missing field shows empty.
			list_item_tv1.setText("");
			list_item_tv2.setText("");
			list_item_tv3.setText("");
			try {
				json = items.get(position);
				// Row text is brand and model, then color and configuration name, then count. A
				// missing key stops filling that row at that point.
				list_item_tv1.setText(json.getString("carBrand")+" "+json.getString("carModel"));//车型
				list_item_tv2.setText(json.getString("carColor")+" "+json.getString("configName"));//颜色，配置
				list_item_tv3.setText(json.getString("count"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}


}
