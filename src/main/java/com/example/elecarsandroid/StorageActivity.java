/*
 * Shows a paged list of car orders for the logged-in user, filtered by a keyword and a date range,
 * and opens a detail screen for a tapped row. RequestStorageData posts the filters and an offset
 * to carOrder/bList.do. A flag of "0" hands the results to SetListViewAdapter, which fills items
 * for StorageListAdapter to draw. refreshType tells the response which action started the request,
 * so it stops the right list animation and knows whether to clear items. onActivityResult patches
 * the tapped row with the fields the detail screen returns.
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
 * 车辆管理界面
 */

@SuppressLint("SimpleDateFormat")
public class StorageActivity extends BaseActivity implements View.OnClickListener{

	private Resources re = null;
	/**
	 * The date buttons, the range check, the picker and row rendering all share this format, so
	 * every date here is read and written as yyyy-MM-dd.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private CustomProgressDialog dialog = null;
	private XListView storageList = null;
	private StorageListAdapter adapter = null;
	private LinearLayout storage_title_linear = null;
	private Button storage_search_btn = null,  startTimeBtn = null, endTimeBtn = null;
	private EditText storage_key_et = null;
	/**
	 * Scratch holders that getView overwrites for every row it draws; they keep no per-row state
	 * between calls.
	 */
	private ImageView list_item_iv1 = null;
	private TextView  list_item_tv1 = null, list_item_tv2 = null, list_item_tv3 = null;
	/**
	 * A new picker is stored here by each popTimeMenu call, and the confirm handler reads it back
	 * to get the picked date.
	 */
	private WheelMain wheelMain = null; 
	/**
	 * Never set to true in this class, so the picker offers only year, month and day.
	 */
	private boolean hasTime = false;
	/**
	 * Rows loaded so far, in server order; the adapter, the click handler and onActivityResult all
	 * index into this list.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	/**
	 * refreshType is -1 before any pull or search, 0 for refresh or search, and 1 for load more.
	 * nowSize is the offset sent to the server: 0 to start over, or the row count already held, so
	 * with 20 rows loaded a load-more asks for rows after those 20.
	 */
	private int refreshType = -1, nowSize = 0;
	/**
	 * Set by the search button so the next request shows the blocking progress dialog;
	 * RequestStorageData clears it once the dialog is shown.
	 */
	private boolean isSearch = false;
	/**
	 * Row tapped last, kept so onActivityResult knows which entry to update.
	 */
	private int itemIndex = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_list);
		re = getResources();
		storageList = (XListView) findViewById(R.id.storageList);
		storage_title_linear = (LinearLayout) findViewById(R.id.storage_title_linear);
		storage_search_btn = (Button)findViewById(R.id.storage_search_btn);
		startTimeBtn = (Button) findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button) findViewById(R.id.endTimeBtn);
		storage_key_et = (EditText) findViewById(R.id.storage_key_et);
		adapter = new StorageListAdapter(this);
		// Enables the load-more footer; that callback and pull-to-refresh both end up in
		// RequestStorageData.
		storageList.setPullLoadEnable(true);
		storageList.setAdapter(adapter);
		storageList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestStorageData();
			}   
			@Override
			public void onLoadMore() {
				refreshType = 1;
				nowSize = items.size();
				RequestStorageData();
			}
		});
		
		storageList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{ 
				if(Tools.isNetwork(StorageActivity.this))
				{
					// The click position runs one ahead of the items index, so it is shifted down
					// by one here and in the lookup below.
					itemIndex = position - 1;
					Intent detailIntent = new Intent(StorageActivity.this,StorageDetailActivity.class);
					try 
					{
						detailIntent.putExtra("orderId", items.get(position - 1).getString("orderId"));
						detailIntent.putExtra("detailType", "storageDetail");
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					// Started for a result so that onActivityResult can copy the detail screen's
					// changes into this row.
					startActivityForResult(detailIntent, 0);
					// When this activity is hosted inside a parent activity, the slide transition
					// is applied to the parent; otherwise it is applied to this activity.
					if(getParent() != null)
					{
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
					else
					{
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}				
			} 
		});
		
		Calendar curr = Calendar.getInstance();
		// One month back: in January that is December of the previous year, and March 31 gives
		// the last day of February.
		curr.add(Calendar.MONTH, -1);
    	startTimeBtn.setText(sdf.format(curr.getTime()));
    	endTimeBtn.setText(sdf.format(new Date()));
    	startTimeBtn.setOnClickListener(this);
    	endTimeBtn.setOnClickListener(this);
    	storage_search_btn.setOnClickListener(this);
		// Initial load with refreshType still -1, which is one of the cases that shows the
		// progress dialog.
		RequestStorageData();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.startTimeBtn:
			popTimeMenu(startTimeBtn);
			break;
		case R.id.endTimeBtn:
			popTimeMenu(endTimeBtn);
			break;
		case R.id.storage_search_btn:
			// Only a valid range starts a fresh search from offset 0, and its results replace the
			// list.
			if(VerificationTime()){
				isSearch = true;
				refreshType = 0;
				nowSize = 0;
				RequestStorageData();
			}
			break;
		}
	}
	
	
	/**
	 * Passes when the end date is not before the start date; equal dates pass because their
	 * difference is 0. If either text fails to parse, the exception is only logged and true is
	 * returned.
	 */
	public boolean VerificationTime()
	{
		try {
			Date date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());
			if(date2.getTime() - date1.getTime() < 0)
			{	
				Tools.showToast(StorageActivity.this, re.getString(R.string.playback_time_ts1));
				return false;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	
	
	/**
	 * 请求车辆列表数据
	 */
	public void RequestStorageData()
	{	
		// Offline, no request is sent and only the running refresh or load-more animation is
		// stopped; for an initial load, with refreshType -1, nothing visible happens.
		if(!Tools.isNetwork(StorageActivity.this))
		{
			if(refreshType == 0)
			{
				storageList.stopRefresh();
			}
			else if(refreshType == 1)
			{
				storageList.stopLoadMore();
			}
		}
		else{
			// The blocking dialog appears only on the first load or after a search; pulls and
			// load-more rely on the list's own indicator instead.
			if(refreshType == -1 || isSearch == true)
			{
				dialog = Tools.cereateProgressDialog(StorageActivity.this,re.getString(R.string.send_list_request_title),1);
				dialog.show();
				isSearch = false;
			}
			// Request body: the user's mobile from the application context, the keyword text, both
			// button dates exactly as shown, and the paging offset.
			JSONObject storageListJson = new JSONObject();
			try 
			{
				storageListJson.put("userMobile", RalrabexApplication.gAppContext.username);
				storageListJson.put("keyWord", storage_key_et.getText().toString());
				storageListJson.put("startTime", startTimeBtn.getText().toString());
				storageListJson.put("endTime", endTimeBtn.getText().toString());
				storageListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(storageListJson, "carOrder/bList.do"),new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(
						String t) {
					super.onSuccess(t);
					if(dialog != null)
					{
						dialog.cancel();
					}
					try 
					{
						JSONObject resultJson = new JSONObject(t);
						// A flag of "0" means success; any other flag, or a body that does not
						// parse or lacks results, goes through RequestFailure.
						if(resultJson.getString("flag").equals("0"))
						{
							SetListViewAdapter(resultJson.getJSONArray("results"));
						}
						else
						{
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
					if(dialog != null)
					{
						dialog.cancel();
					}
					if(refreshType == 0)
					{
						storageList.stopRefresh();
					}
					else if(refreshType == 1)
					{
						storageList.stopLoadMore();
					}
					RequestFailure();
				}
				
			});
		}
	}
	
	
	/**
	 * 预约单列表数据请求失败
	 */
	public void RequestFailure()
	{
		// Stops whichever list animation the current request started, then shows a generic error
		// toast; items are left unchanged.
		if(refreshType == 0)
		{
			storageList.stopRefresh();
		}
		else if(refreshType == 1)
		{
			storageList.stopLoadMore();
		}
		Tools.showToast(StorageActivity.this,re.getString(R.string.request_error_title));
	}
	
	
	public void SetListViewAdapter(JSONArray results)
	{   

		// Refresh and search replace the list, while load-more and the initial load (refreshType
		// -1) append to it.
		if(refreshType == 0)
		{
			storageList.stopRefresh();
			items.clear();
		}
		else if(refreshType == 1)
		{
			storageList.stopLoadMore();
		}

		for(int i=0; i<results.length(); i++)
		{
			try {
				// Inserting at items.size() appends, which keeps server order; a malformed entry
				// is logged and skipped.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The column title row is shown only when there are rows for it to label.
		if(items.size() > 0)
		{
			storage_title_linear.setVisibility(View.VISIBLE);
		}
		else
		{
			storage_title_linear.setVisibility(View.GONE);
		}
		// This toast depends on the whole list, so a load-more that returns nothing after earlier
		// rows shows no toast.
		if(items.size() == 0)
		{
			Tools.showToast(StorageActivity.this, re.getString(R.string.component_request_null_ts));
		}
		// After a refresh or search, the list scrolls back to its first row.
		if(refreshType == 0)
		{
			storageList.requestFocusFromTouch();
			storageList.setSelection(0);
		}
		
		
	}

	
	
	/**
	 * 车辆管理适配器
	 */  
	class StorageListAdapter extends BaseAdapter
	{

	
		private Context mContext = null;
		private LayoutInflater inflater = null;

		public StorageListAdapter(Context context)
		{
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The row count follows items directly, so notifyDataSetChanged must follow every change
		 * to items.
		 */
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Rows are read from items by position, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates a new one otherwise; the
			// child views are looked up again on every call.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.send_order_list_item, null); 
			}
			list_item_iv1 = (ImageView) convertView.findViewById(R.id.list_item_iv1);
			list_item_tv1 = (TextView) convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView) convertView.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView) convertView.findViewById(R.id.list_item_tv3);
			try 
			{
				json = items.get(position);
				list_item_tv1.setText(json.getString("orderIsn"));
				list_item_tv2.setText(json.getString("customName"));
				// startTime arrives as a millisecond timestamp string and is shown as yyyy-MM-dd.
				list_item_tv3.setText(sdf.format(new Date(Long.parseLong(json.getString("startTime")))));
				// The status values "0" to "3" each pick their own icon; any other value falls
				// back to the last icon.
				if(json.getString("status").equals("0"))
				{
					list_item_iv1.setImageResource(R.drawable.order_dsh);
				}
				else if(json.getString("status").equals("1"))
				{
					list_item_iv1.setImageResource(R.drawable.order_yw);
				}
				else if(json.getString("status").equals("2"))
				{
					list_item_iv1.setImageResource(R.drawable.order_dcl);
				}
				else if(json.getString("status").equals("3"))
				{
					list_item_iv1.setImageResource(R.drawable.order_fc);
				}
				else
				{
					list_item_iv1.setImageResource(R.drawable.order_yqr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	
	
	/**
	 * 选择时间
	 */
	@SuppressLint("SimpleDateFormat")
	public void popTimeMenu(final Button timeBtn) 
	 {
		 View timepickerview =  LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		 ScreenInfo screenInfo = new ScreenInfo(this);
		 // A fresh picker is built for each dialog and stored in wheelMain so the confirm handler
		 // can read it.
		 wheelMain = new WheelMain(timepickerview, hasTime);
		 wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		 wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		 wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		 wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		 wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		 wheelMain.screenheight = screenInfo.getHeight();
    	 String timeStr = timeBtn.getText().toString();
    	 Calendar calendar = Calendar.getInstance();
	     // The picker starts at the date already on the button when that text is a valid
	     // yyyy-MM-dd string, and otherwise at the current date and time.
	     if(JudgeDate.isDate(timeStr, "yyyy-MM-dd")){
	         try {
		    	 calendar.setTime(sdf.parse(timeStr));
	         } catch (ParseException e) {
	              e.printStackTrace();
	         }
	     }

    	 int year = calendar.get(Calendar.YEAR);
    	 // Calendar months are zero-based, and the value is passed on to the picker unchanged.
    	 int month = calendar.get(Calendar.MONTH);
    	 int day = calendar.get(Calendar.DAY_OF_MONTH);
    	 int hour = calendar.get(Calendar.HOUR_OF_DAY);
    	 int min = calendar.get(Calendar.MINUTE);
    	 
    	 if(hasTime)
    	 {
    		 wheelMain.initDateTimePicker(year, month, day, hour, min);
    	 }
    	 else
    	 {
    		 // Date-only picker, since hasTime stays false.
    		 wheelMain.initDateTimePicker(year, month, day);
    	 }
		 new AlertDialog.Builder(this) 
		    .setTitle(re.getString(R.string.playback_choice_time_title))
		    .setView(timepickerview)  
		    .setPositiveButton(re.getString(R.string.dialog_confirm_title),  
		            new DialogInterface.OnClickListener() 
		            {  
		               public void onClick(DialogInterface dialog, int whichButton) 
		               { 
		            	  // Only confirming writes the picked value back to the button; cancelling
		            	  // leaves the old date in place.
		            	  timeBtn.setText(wheelMain.getTime());
		               }  
		            })
		    .setNegativeButton(re.getString(R.string.dialog_cancel_title),  
		            new DialogInterface.OnClickListener() 
		            {  
		               public void onClick(DialogInterface dialog, int whichButton) 
		               {
		               }  
		    })    
		    .show();  
	 }
	 
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The clicked row is updated in place from the detail screen, and only when a customName
		// comes back.
		if(resultCode == RESULT_OK)
		{
			// itemIndex was set by the last row click before the detail screen opened. status and
			// startTime are stored as returned, so startTime must again be a millisecond string
			// for getView to format it.
			String customName = data.getStringExtra("customName");
			if(customName != null && items.get(itemIndex) != null)
			{
				try 
				{
					items.get(itemIndex).put("customName", customName);
					items.get(itemIndex).put("status", data.getStringExtra("status"));
					items.get(itemIndex).put("startTime", data.getStringExtra("startTime"));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) 
				{
					
					e.printStackTrace();
				}
			}
		}
	}
}
