/*
 * Shows a paged list of send orders from the server, filtered by a keyword and a date range that
 * is held as text on two buttons. Every load goes through RequestSendGoodsData, which posts the
 * filter and an offset and, on success, hands the results array to SetListViewAdapter. The field
 * refreshType records whether a response replaces the list (0), extends it (1) or is the first
 * load (-1). The shared items list backs the adapter, the item-click target and the write-back in
 * onActivityResult. The date buttons are edited through a wheel picker dialog, and
 * VerificationTime stops a search when the range is inverted.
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

@SuppressLint("SimpleDateFormat")
public class SendOrderListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the live activity from the end of onCreate until onDestroy clears it, so the class can
	 * reach its current instance; it is null outside that window.
	 */
	public static SendOrderListActivity intance = null;
	private Resources re = null;
	/**
	 * One formatter serves the date buttons, the search check, the picker seed and the row dates,
	 * so all of them agree on the yyyy-MM-dd text form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Button startTimeBtn;
	private Button endTimeBtn;
	private CustomProgressDialog dialog = null;
	private XListView sendGoodsList = null;
	private SendListAdapter adapter = null;
	private LinearLayout send_title_linear = null;
	private EditText send_key_et = null;
	private Button send_search_btn;
	private Button send_add_btn;
	/**
	 * These row views and json are activity fields that the adapter rebinds on every getView call,
	 * so they only refer to the row drawn most recently.
	 */
	private ImageView list_item_iv1 = null;
	private TextView list_item_tv1 = null;
	private TextView list_item_tv2 = null;
	private TextView list_item_tv3 = null;
	private WheelMain wheelMain = null;
	/**
	 * Stays false in this class, so the picker offers a date without hours and minutes.
	 */
	private boolean hasTime = false;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	/**
	 * Holds -1 before the first response, 0 when a response replaces the list and 1 when it
	 * appends; the stop calls and the clearing in SetListViewAdapter branch on it.
	 */
	private int refreshType = -1;
	/**
	 * Offset sent to the server: 0 for a refresh, the current item count for load more.
	 */
	private int nowSize = 0;
	/**
	 * Set by RefreshOrderData so that a search shows the progress dialog even though refreshType
	 * is already 0; it is cleared once the dialog is shown.
	 */
	private boolean isSearch = false;
	/**
	 * Index into items of the row last opened, used by onActivityResult to patch that entry.
	 */
	private int itemIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_order_list);
        
        re = getResources();
        
        sendGoodsList = (XListView)findViewById(R.id.sendGoodsList);
        send_title_linear = (LinearLayout)findViewById(R.id.send_title_linear);
        send_key_et = (EditText)findViewById(R.id.send_key_et);
        send_search_btn = (Button)findViewById(R.id.send_search_btn);
       
        send_add_btn = (Button)findViewById(R.id.send_add_btn);
        startTimeBtn = (Button)findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button)findViewById(R.id.endTimeBtn);
        adapter = new SendListAdapter(this);
        // Pull-up loading is enabled; refresh and load more both reuse RequestSendGoodsData and
        // differ only in refreshType and the offset.
        sendGoodsList.setPullLoadEnable(true);
        sendGoodsList.setAdapter(adapter);
        sendGoodsList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestSendGoodsData(true);
			}
			
			@Override
			public void onLoadMore() {
				refreshType = 1;
				// The offset equals what is already shown; for example, 20 loaded rows request the
				// next page starting at 20.
				nowSize = items.size();
				RequestSendGoodsData(true);
			}
		});
        sendGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps while offline do nothing and show no message.
				if(Tools.isNetwork(SendOrderListActivity.this))
				{
					// list positions are shifted by one because of the list header
					itemIndex = position - 1;
					Intent detailIntent = new Intent(SendOrderListActivity.this,StorageDetailActivity.class);
					// If orderId is missing, the exception is only logged, neither extra is added,
					// and the detail screen still opens.
					try {
						detailIntent.putExtra("orderId", items.get(position - 1).getString("orderId"));
						detailIntent.putExtra("detailType", "sendDetail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Started for a result so that onActivityResult can copy edited fields back
					// into the tapped row.
					startActivityForResult(detailIntent, 0);
					// When the activity is hosted inside a parent activity, the transition is set
					// on the parent.
					if(getParent() != null)
					{
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}
			}
		});
        
        Calendar curr = Calendar.getInstance();
        // Calendar.add clamps the day: in January this is December of the previous year, and on
        // the 31st of March it is the last day of February.
        curr.add(Calendar.MONTH, -1);
        startTimeBtn.setText(sdf.format(curr.getTime()));
        endTimeBtn.setText(sdf.format(new Date()));
        
        send_add_btn.setOnClickListener(this);
        startTimeBtn.setOnClickListener(this);
        endTimeBtn.setOnClickListener(this);
        send_search_btn.setOnClickListener(this);
        
        // The first load runs with refreshType -1, so the dialog shows and nothing is cleared.
        RequestSendGoodsData(true);
   	 	intance = this;
    }
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_search_btn:
			// The search reloads only when the end date is not before the start date.
			if(VerificationTime())
			{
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
			Intent detailIntent = new Intent(this,SendOrderAddActivity.class);
			startActivity(detailIntent);
			if(getParent() != null)
			{
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}else{
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			break;
		default:
			break;
		}
	}
    /**
     * Resets to the first page and forces the progress dialog; the keyword and dates are read from
     * the views at request time.
     */
    public void RefreshOrderData(boolean isDialog)
    {
    	isSearch = isDialog;
    	refreshType = 0;
	    nowSize = 0;
	    RequestSendGoodsData(isDialog);
    }
    public void RequestSendGoodsData(boolean isDialog)
   	{
    	// Without a network the spinner is stopped, and no request or message follows.
    	if(!Tools.isNetwork(this))
    	{
    		if (refreshType == 0) {
				sendGoodsList.stopRefresh();
			}else if (refreshType == 1) {
				sendGoodsList.stopLoadMore();
			}
    	}else{
    		// Pull gestures already show their own indicator, so the dialog appears only for the
    		// first load or a search.
    		if(isDialog && (refreshType == -1 || isSearch))
    		{
    			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.send_list_request_title),1);
    	   		dialog.show();
    	   		isSearch = false;
    		}
    		JSONObject sendListJson = new JSONObject();
    		try {
				sendListJson.put("userId", RalrabexApplication.gAppContext.userId);
				sendListJson.put("keyWord", send_key_et.getText().toString());
				sendListJson.put("startTime", startTimeBtn.getText().toString());
				sendListJson.put("endTime", endTimeBtn.getText().toString());
				// The keyword and date texts are sent as shown on screen; only a search runs them
				// through VerificationTime first.
				sendListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
    		post.post(Tools.getURL2(sendListJson, "carOrder/list.do"),new ResponseResultHandler<String>() {
   				@Override
   				public void onSuccess(String t) {
   					super.onSuccess(t);
   					if (dialog != null) {
   						dialog.cancel();
   					}
   					try {
						JSONObject resultJson = new JSONObject(t);
						// A flag of "0" counts as success; any other flag, or a body that is not
						// the expected JSON, ends in RequestFailure and leaves items unchanged.
						if(resultJson.getString("flag").equals("0"))
						{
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
   					if (dialog != null) {
   						dialog.cancel();
   					}
   					if (refreshType == 0) {
   						sendGoodsList.stopRefresh();
   					}else if (refreshType == 1) {
   						sendGoodsList.stopLoadMore();
   					}
   					RequestFailure();
   				}
   			});
    	}
   	}
	/**
	 * Stops whichever gesture indicator refreshType names and shows an error toast; the list keeps
	 * its previous contents.
	 */
	public void RequestFailure()
	{
		if (refreshType == 0) {
			sendGoodsList.stopRefresh();
		}else if (refreshType == 1) {
			sendGoodsList.stopLoadMore();
		}
		Tools.showToast(SendOrderListActivity.this, re.getString(R.string.request_error_title));
	}
	public void SetListViewAdapter(JSONArray results)
	{
		// A refresh drops the old rows before appending the new ones; load more keeps them, and
		// the first load has nothing to clear.
		if (refreshType == 0) {
			sendGoodsList.stopRefresh();
			items.clear();
		}else if (refreshType == 1) {
			sendGoodsList.stopLoadMore();
		}
		// Entries that are not JSON objects are skipped after logging, so items may grow by fewer
		// than results.length().
		for (int i = 0; i < results.length(); i++) {
			try {
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The header and the empty toast depend on the total item count, not on this page, so an
		// empty load-more page on a non-empty list changes neither.
		if(items.size() > 0)
		{
			send_title_linear.setVisibility(View.VISIBLE);
		}else{
			send_title_linear.setVisibility(View.GONE);
		}
		if (items.size() == 0) {
			Tools.showToast(SendOrderListActivity.this, re.getString(R.string.component_request_null_ts));
		}
		// After a refresh the list scrolls back to the first row.
		if(refreshType == 0)
		{
			sendGoodsList.requestFocusFromTouch();
			sendGoodsList.setSelection(0);
		}
	}
    /**
     * Reads the activity's items list directly, so notifyDataSetChanged must follow every change
     * to that list.
     */
    class SendListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;
		public SendListAdapter(Context context) { 
			this.mContext = context;
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click handler indexes items by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, and a row is inflated only when none is passed in.
			if (view == null) {
				view = inflater.inflate(R.layout.send_order_list_item, null);
			}
			
			list_item_iv1 = (ImageView)view.findViewById(R.id.list_item_iv1);
			list_item_tv1 = (TextView)view.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView)view.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView)view.findViewById(R.id.list_item_tv3);
			try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("orderIsn"));
				list_item_tv2.setText(json.getString("customName"));
				// startTime arrives as a string of epoch milliseconds and is shown as a day in the
				// yyyy-MM-dd form.
				list_item_tv3.setText(sdf.format(new Date(Long.parseLong(json.getString("startTime")))));
				// Status codes 0 to 3 each pick their own icon; any other value falls through to
				// the last one.
				if(json.getString("status").equals("0"))
				{
					list_item_iv1.setImageResource(R.drawable.order_dsh);
				}else if(json.getString("status").equals("1")){
					list_item_iv1.setImageResource(R.drawable.order_dcl);
				}else if(json.getString("status").equals("2")){
					list_item_iv1.setImageResource(R.drawable.order_lzz);
				}else if(json.getString("status").equals("3")){
					list_item_iv1.setImageResource(R.drawable.order_fc);
				}else{
					list_item_iv1.setImageResource(R.drawable.order_yqr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}
    /**
     * Opens a date wheel seeded from the button's current text and writes the chosen value back
     * into that same button on confirm; the list does not reload until a search.
     */
    public void popTimeMenu(Button timeBtn){
		LayoutInflater inflater = LayoutInflater.from(SendOrderListActivity.this);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(SendOrderListActivity.this);
		wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight = screenInfo.getHeight();
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
    	// Text that is not a valid yyyy-MM-dd date leaves the calendar at the current moment.
    	if(JudgeDate.isDate(timeStr, "yyyy-MM-dd")){
 			try {
 				calendar.setTime(sdf.parse(timeStr));
 			} catch (ParseException e) {
 				e.printStackTrace();
 			}
 		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime) {
			wheelMain.initDateTimePicker(year,month,day,hour,min);
		}else{
			wheelMain.initDateTimePicker(year,month,day);
		}
		new AlertDialog.Builder(SendOrderListActivity.this)
		.setTitle(re.getString(R.string.playback_choice_time_title))
		.setView(timepickerview)
		.setPositiveButton(re.getString(R.string.dialog_confirm_title),
		  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				timeBtn.setText(wheelMain.getTime());
			}
		})
		.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}
    /**
     * Equal dates pass because only a negative difference fails; if either text fails to parse,
     * the check also passes and the request goes out with that text.
     */
    public boolean VerificationTime()
   	{
   		try {
			Date date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());
			if(date2.getTime() - date1.getTime() < 0)
			{
				Tools.showToast(SendOrderListActivity.this, re.getString(R.string.playback_time_ts1));
				return false;
			}else{
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
   	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK is handled; requestCode is not checked, and the row changed is the one
    	// recorded by the last item click.
    	if(resultCode == Activity.RESULT_OK)
    	{
    		String customName = data.getStringExtra("customName");
    		// customName signals that the detail screen returned edits; status and startTime are
    		// copied with it, so startTime must again be an epoch-millisecond string for getView
    		// to format it.
    		if(customName != null && items.get(itemIndex) != null)
    		{
    			try {
    				items.get(itemIndex).put("customName", customName);
    				items.get(itemIndex).put("status", data.getStringExtra("status"));
    				items.get(itemIndex).put("startTime", data.getStringExtra("startTime"));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    public void onDestroy() {
		super.onDestroy();
		// Cleared so that the static field does not keep a destroyed activity reachable.
		intance = null;
	}
}
