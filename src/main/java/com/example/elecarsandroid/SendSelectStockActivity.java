/*
 * Lets the user pick one stock row from a paged server list, filtered by a date range and a
 * keyword, and returns it to the calling screen as a JSON string. onCreate wires up the list, the
 * buttons and the pull listeners. RequestStockData then posts the filter with the current offset,
 * and the reply passes through SetListViewAdapter into the shared items list that StockListAdapter
 * draws. refreshType and nowSize must be set before each request, because they decide whether
 * results replace or extend items and which list animation is stopped. Selection is held both in
 * rbPosition and in an isCheck flag on each JSON row, and ExitActivity returns stockStr as the
 * result extra.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.common.view.XListView.IXListViewListener;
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
 * 描述 	           发送界面选择库存
 */
@SuppressLint("SimpleDateFormat") 
public class SendSelectStockActivity extends Activity implements OnClickListener{
	
	private Resources 			re 							= null;			//国际化
	/**
	 * Date-only pattern shared by the default range, the request body, the picker's parsing and
	 * VerificationTime, so both button texts must stay in exactly this format.
	 */
	private SimpleDateFormat 	sdf 						= new SimpleDateFormat("yyyy-MM-dd");
	private CustomProgressDialog dialog						= null;						//等待动画
	
	//库存控件
	private XListView 			stockList							= null;			//库存列表
	private StockListAdapter 	adapter 					= null;			//adapter
	private LinearLayout		stock_title_linear			= null;			//底部标头
	private EditText 			stock_key_et				= null;			//关键字
	private Button 				stock_search_btn			= null;			//选择搜索
	private Button 				stock_back_btn;								//返回按钮
	private Button 				stock_confirm_btn;							//确定按钮
	private RadioButton			selectStockRb				= null;			//选择库存
	
	//库存显示
	private TextView 			list_item_tv1 				= null;			//车品牌、车型
	private TextView 			list_item_tv2 				= null;			//车颜色、配置
	private TextView 			list_item_tv3 				= null;			//数量
	
	private Button 				set_start_btn;								//开始时间
	private Button 				set_end_btn;								//结束时间
	private WheelMain 			wheelMain 					= null;			//时间控件
	/**
	 * Kept false, so popTimeMenu shows only year, month and day wheels and the picked text parses
	 * with sdf.
	 */
	private boolean 			hasTime						= false;		//是否选择小时
	
	//json
	public static SendSelectStockActivity instance 			= null;			//当前实例
	/**
	 * Rows gathered across pages; SetListViewAdapter adds an isCheck flag to each, which the
	 * adapter reads to tick its radio button.
	 */
	private List<JSONObject> 	items 						= new ArrayList<JSONObject>();
	/**
	 * Scratch row that SetListViewAdapter and getView each reassign before use.
	 */
	private JSONObject 			json						= null;			//json对象
	/**
	 * -1 marks the very first load; apart from a search, it is the only state that shows the
	 * progress dialog.
	 */
	private int					refreshType					= -1;			//0表示下拉刷新,1表示加载更多
	/**
	 * Offset sent to the server: 0 for a refresh, or the number of rows already held for
	 * load-more, e.g. 20 after one 20-row page.
	 */
	private int					nowSize						= 0;			//统计加载第几条数据
	private boolean				isSearch					= false;		//是否搜索
	/**
	 * Once true it stays true, so later confirm taps return a row instead of retrying the request.
	 */
	private boolean				isSuccess					= false;		//是否请求成功
	/**
	 * Index of the checked row in items; reset to 0 whenever a refresh replaces the list.
	 */
	private int					rbPosition					= 0;			//radiobutton位置
	/**
	 * Stays empty unless confirm picked a row, so Back still returns RESULT_OK but with an empty
	 * string.
	 */
	private String				stockStr					= "";			//返回的字符串
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, so this comes first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_select_stock);
        re = getResources();
        stockList 			= (XListView)findViewById(R.id.stockList);							//库存列表
        stock_title_linear  = (LinearLayout)findViewById(R.id.stock_title_linear);				//底部标头
        stock_key_et		= (EditText)findViewById(R.id.stock_key_et);							//关键字
        stock_back_btn		= (Button)findViewById(R.id.send_stock_back_btn);
        stock_confirm_btn	= (Button)findViewById(R.id.send_stock_confirm_btn);
        stock_search_btn	= (Button)findViewById(R.id.stock_search_btn);								//搜索
        
        set_start_btn   	= (Button)findViewById(R.id.startTimeBtn);								//开始时间
        set_end_btn     	= (Button)findViewById(R.id.endTimeBtn);									//结束时间
        adapter          	= new StockListAdapter(SendSelectStockActivity.this);
        // Enables the footer that fires onLoadMore.
        stockList.setPullLoadEnable(true);
        stockList.setAdapter(adapter);
        stockList.setXListViewListener(new IXListViewListener() {
        	//刷新
			@Override
			public void onRefresh() {
				refreshType = 0;
				// A pull refresh starts again from offset 0, and SetListViewAdapter will clear
				// items.
				nowSize		= 0;
				RequestStockData(true);
			}
			//加载更多
			@Override
			public void onLoadMore() {
				refreshType = 1;
				// Load-more asks for rows after those already held, so the reply is appended
				// rather than replacing items.
				nowSize		= items.size();
				RequestStockData(true);
			}
        });
        // Taps do nothing here; selection is handled by the click listeners that getView sets on
        // each row and its radio button.
        stockList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
					long arg3) {
			}
		});
        // Fills the date buttons before the first request, which sends their text as startTime and
        // endTime.
        InitActivity();									//初始化界面
        set_start_btn.setOnClickListener(this);			//开始时间
        set_end_btn.setOnClickListener(this);			//结束时间
        stock_search_btn.setOnClickListener(this);		//库存搜索
        stock_back_btn.setOnClickListener(this);		//返回按钮
        stock_confirm_btn.setOnClickListener(this);		//确定按钮
        // First load runs with refreshType still -1, so a progress dialog is shown.
        RequestStockData(true);
        instance = this;
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//设置开始时间
		case R.id.startTimeBtn:
			popTimeMenu(set_start_btn);
			break;
		//设置结束时间
		case R.id.endTimeBtn:
			popTimeMenu(set_end_btn);
			break;
		//返回按钮
		case R.id.send_stock_back_btn:
			ExitActivity();
			break;
		//返回并确定按钮
		case R.id.send_stock_confirm_btn:
			// Before any load has succeeded, confirm works as a retry instead of closing.
			if(isSuccess){
				if(items.size() > 0){
					// Serialises the checked row to text so it can travel in the result Intent.
					stockStr = items.get(rbPosition).toString();
					ExitActivity();
				}else{
					Tools.showToast(SendSelectStockActivity.this, re.getString(R.string.component_request_null_ts));
				}
			}else{
				RequestStockData(true);
			}
			break;
		case R.id.stock_search_btn:
			// A search resets paging and shows the dialog, but only when the start date is not
			// after the end date.
			if(VerificationTime()){
				RefreshStockData(true);		//刷新库存
			}
			break;
		}
	}
	
	public void InitActivity(){
		//设置开始时间
		Calendar currentTime = Calendar.getInstance();
		// The default range runs from one calendar month before today up to today.
		currentTime.add(Calendar.MONTH, -1);
		set_start_btn.setText(sdf.format(currentTime.getTime()));
		
		//获取结束时间
		set_end_btn.setText(sdf.format(new Date()));
		
		stock_key_et.setText("");
	}
	
	/**
	 * 刷新库存
	 */
	public void RefreshStockData(boolean isDialog){
		// isSearch lets the dialog appear even though refreshType is no longer -1;
		// RequestStockData clears it once the dialog is shown.
		isSearch 	= isDialog;
		refreshType = 0;
		nowSize 	= 0;
		RequestStockData(isDialog);
	}
	
	/**
	 * 请求库存
	 */
	public void RequestStockData(boolean isDialog){
		//判断网络
		if(!Tools.isNetwork(SendSelectStockActivity.this)) {
			// No request is made without a network, but a running pull or load-more animation
			// still has to be stopped or it would keep spinning.
			if(refreshType == 0){
				stockList.stopRefresh();
			}else if(refreshType == 1){
				stockList.stopLoadMore();
			}
	        return;
	    }else{
	    	//弹出进度条
	    	if(isDialog && (refreshType == -1 || isSearch)){
	    		dialog = Tools.cereateProgressDialog(SendSelectStockActivity.this,re.getString(R.string.stock_request_ts),1);
	    		dialog.show();
	    		isSearch = false;
	    	}
	    }
	    //符合网络，进行请求
		JSONObject sendListJson = new JSONObject();
		try{
			sendListJson.put("userId",RalrabexApplication.gAppContext.userId);
			sendListJson.put("startTime", set_start_btn.getText().toString());
			sendListJson.put("endTime", set_end_btn.getText().toString());
			sendListJson.put("keyWord", stock_key_et.getText().toString());
			sendListJson.put("nowSize", nowSize);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(sendListJson,"storage/storageListFull.do"), new ResponseResultHandler<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(dialog!=null){
					dialog.cancel();
				}
				JSONObject json = null;
				try {
					json = new JSONObject(t);
					// A flag of "0" means success; any other flag or an unparsable body goes to
					// RequestFailure and leaves items unchanged.
					if(json.getString("flag").equals("0")){
						SetListViewAdapter(json.getJSONArray("results"));	//填充ListView数据，并加载到ListView
						isSuccess	= true;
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
				if(refreshType == 0){
					stockList.stopRefresh();
				}else if(refreshType == 1){
					stockList.stopLoadMore();
				}
				RequestFailure();
			}
		});
	}
	
	/**
	 * 库存请求失败
	 */
	public void RequestFailure(){
		if(refreshType == 0){
			stockList.stopRefresh();
		}else if(refreshType == 1){
			stockList.stopLoadMore();
		}
		// The same toast is shown for HTTP errors, non-zero flags and malformed replies.
		Tools.showToast(SendSelectStockActivity.this,re.getString(R.string.request_error_title));
	}
	
	/**
	 * 填充ListView
	 * @param results
	 */
	public void SetListViewAdapter(JSONArray results){
		//重置停止状态
		if(refreshType == 0){
			stockList.stopRefresh();
			// A refresh replaces the whole list, so old rows and the old selection are dropped.
			items.clear();
			//列表重新加载后默认选中第一条
			rbPosition = 0;
		}else if(refreshType == 1){
			stockList.stopLoadMore();
		}
		for(int i=0;i<results.length();i++){
			try{
				json = results.getJSONObject(i);
				// Only the first row of an empty list is pre-checked, which matches rbPosition 0;
				// rows from later pages arrive unchecked so the existing selection is kept.
				if(i == 0 && items.size() == 0){
					json.put("isCheck", true);
				}else{
					json.put("isCheck", false);
				}
				// Adds at the end; a row that fails to parse is skipped and the rows after it
				// still load.
				items.add(items.size(),json);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The title strip is shown only when there is at least one row.
		if(items.size()>0){
			stock_title_linear.setVisibility(View.VISIBLE);
		}else{
			stock_title_linear.setVisibility(View.GONE);
		}
		if(items.size() == 0){
			Tools.showToast(SendSelectStockActivity.this, re.getString(R.string.component_request_null_ts));
		}
		//刷新时滚动到顶部
		if(refreshType == 0){
			// After a refresh the list is moved back to its first row.
			stockList.requestFocusFromTouch();
			stockList.setSelection(0);
		}
	}
	
	/**
	 * 弹出时间选择框
	 */
	public void popTimeMenu(final Button timeBtn){
		LayoutInflater inflater  = LayoutInflater.from(SendSelectStockActivity.this);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(SendSelectStockActivity.this);
		wheelMain 			 = new WheelMain(timepickerview, hasTime);
		//国际化
		wheelMain.yearTitle   = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle  = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle    = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle  = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight=screenInfo.getHeight();
		// The picker opens on the button's current date if it parses as yyyy-MM-dd, otherwise on
		// the current time.
		String time = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if(JudgeDate.isDate(time, "yyyy-MM-dd")){
			try {
				calendar.setTime(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, e.g. March gives 2, and it is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
        if(hasTime){
        	wheelMain.initDateTimePicker(year, month, day, hour, min);
        }else{
        	wheelMain.initDateTimePicker(year, month, day);
        }
		new AlertDialog.Builder(SendSelectStockActivity.this)
				.setTitle(re.getString(R.string.playback_choice_time_title))
				.setView(timepickerview)
				.setPositiveButton(re.getString(R.string.dialog_confirm_title),
					new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							// Only the confirm button writes the picked time back; cancel leaves
							// the button text as it was.
							timeBtn.setText(wheelMain.getTime());
						}
					})
					.setNegativeButton(re.getString(R.string.dialog_cancel_title),new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog,int whichButton) {
						}
					}).show();
	}
	
	/**
	 * 验证时间
	 */
	public boolean VerificationTime(){
		boolean b 	  		  = true;
		String startTime    = "";
		String endTime      = "";
		Date date1  		  = null;
		Date date2        	  = null;
		long l				  = 0;
		try {
			startTime 		  = set_start_btn.getText().toString();
			endTime 		  = set_end_btn.getText().toString();
			date1 			  = sdf.parse(startTime);
			date2 			  = sdf.parse(endTime);
			// Difference in milliseconds; a start and end on the same day give 0 and pass the
			// check.
			l = date2.getTime()-date1.getTime(); 
			//结束时间小于开始时间
			if(l < 0){
				Tools.showToast(SendSelectStockActivity.this, re.getString(R.string.playback_time_ts1));
				b = false;
			}
		} catch (ParseException e) {
			// If either text fails to parse, b stays true and the search still goes ahead.
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 退出当前Activity
	 */
	public void ExitActivity(){
        // Reports RESULT_OK whether reached through Back or confirm; only the stockStr extra
        // differs.
        Intent it = new Intent();
        it.putExtra("stockStr", stockStr);  
        setResult(Activity.RESULT_OK,it); 
		SendSelectStockActivity.this.finish();
		SendSelectStockActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}
	
	//监听Activity的返回退出
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Back key leaves through ExitActivity, so the caller still gets a result and the
		// slide animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static handle so it no longer points at a destroyed activity.
		instance = null;
	}
	
    /**
     * Draws rows straight from the outer items list; it writes into the outer activity's view and
     * json fields on every getView call.
     */
    class  StockListAdapter extends BaseAdapter {
        private Context mContext; 
        private LayoutInflater inflater  = null; 
       
        public StockListAdapter(Context context) { 
            mContext        	= context;
            inflater       	= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } 
        @Override
        public int getCount(){ 
            return  items.size(); 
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
        	// Reuses a recycled row when one is given, otherwise inflates a new one.
        	if(view == null){ 
				view = inflater.inflate(R.layout.send_stock_list_item, null);
			}
        	//初始化控件
        	selectStockRb = (RadioButton)view.findViewById(R.id.selectStockRb);
        	list_item_tv1 = (TextView)view.findViewById(R.id.list_item_tv1);
        	list_item_tv2 = (TextView)view.findViewById(R.id.list_item_tv2);
        	list_item_tv3 = (TextView)view.findViewById(R.id.list_item_tv3);
        	try{
        		//填充item
        		json = items.get(position);
        		// SetListViewAdapter puts isCheck on every row it adds, so this lookup finds a
        		// value for each displayed row.
        		selectStockRb.setChecked(json.getBoolean("isCheck"));
        		list_item_tv1.setText(json.getString("carBrand")+" "+json.getString("carType"));
        		list_item_tv2.setText(json.getString("carColor")+" "+json.getString("configName"));
        		list_item_tv3.setText(json.getString("count"));
        		// Listeners are created on each bind so they capture this row's current position;
        		// tapping anywhere on the row selects it.
        		view.setOnClickListener(new OnClickListener(){
        			@Override
        			public void onClick(View arg0) {
        				try {
							// Unchecks the previous row before checking this one, so exactly one
							// isCheck stays true; e.g. moving from row 0 to row 3 turns row 0 off
							// and row 3 on.
							if(rbPosition != -1){
								items.get(rbPosition).put("isCheck", false);
							}
        					items.get(position).put("isCheck", true);
    						adapter.notifyDataSetChanged();
    						rbPosition = position;
						} catch (JSONException e) {
							e.printStackTrace();
						}
        			}
        		});
        		// The radio button is clickable and takes its own taps, so it repeats the row
        		// handler to keep rbPosition and isCheck in step.
        		selectStockRb.setOnClickListener(new OnClickListener(){
        			@Override
        			public void onClick(View arg0) {
        				try {
							if(rbPosition != -1){
								items.get(rbPosition).put("isCheck", false);
							}
        					items.get(position).put("isCheck", true);
    						adapter.notifyDataSetChanged();
    						rbPosition = position;
						} catch (JSONException e) {
							e.printStackTrace();
						}
        			}
        		});
        	}catch(JSONException e){
        		e.printStackTrace();
        	}
        	return view; 
        } 
    }
	
}
