/*
 * Shows a paged list of attendance records fetched from the server, filtered by a keyword and a
 * date range picked on two buttons. The records belong either to the userId passed in the
 * launching intent or, when none is passed, to the application-wide userId. RequestOrderData
 * builds the query from the current filters and nowSize, posts it to attendance/list.do, and hands
 * the results array to SetListViewAdapter. SetListViewAdapter replaces or extends items according
 * to refreshType. Pull-to-refresh, load-more and the search button differ only in how they set
 * refreshType, nowSize and isSearch before calling RequestOrderData, so those fields must be set
 * first. Tapping a row opens a detail screen whose reply updates that row in place.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
public class CheckWorkListActivity extends Activity implements View.OnClickListener{
	/**
	 * Static handle to the live instance: set at the end of onCreate and cleared in onDestroy.
	 */
	public static CheckWorkListActivity intance = null;
	private Resources re = null;
	/**
	 * Used both for the date-range buttons and for each row's day column; the buttons' text must
	 * stay in this pattern because VerificationTime and popTimeMenu parse it back.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
	private Button check_back_btn,check_add_btn,startTimeBtn,endTimeBtn;
	private CustomProgressDialog dialog = null;
	private XListView checkWorkList = null;
	private CheckWorkListAdapter adapter = null;
	private RelativeLayout check_work_relative = null;
	private LinearLayout check_title_linear = null;
	private EditText check_key_et = null;
	private Button send_search_btn = null;
	private TextView list_item_tv1,list_item_tv2,list_item_tv3 = null;
	private WheelMain wheelMain = null;
	private boolean hasTime = false;
	/**
	 * Rows in display order, read directly by the adapter; a refresh replaces them and a load-more
	 * appends to them.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	/**
	 * -1 before the first request, 0 for a refresh that restarts the list, 1 for load-more; it
	 * selects which list spinner to stop and whether results replace or extend items.
	 */
	private int refreshType = -1;
	/**
	 * Offset sent to the server: 0 to start from the first record, or the count of rows already
	 * held when loading more (20 rows shown sends 20).
	 */
	private int nowSize = 0;
	/**
	 * Set by RefreshOrderData so a search shows the progress dialog even though refreshType has
	 * left -1; cleared as soon as that dialog is shown.
	 */
	private boolean isSearch = false;
	/**
	 * Index into items of the row whose detail screen was last opened, so onActivityResult knows
	 * which row to update.
	 */
	private int itemIndex = 0;
	private String userId = null;
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.check_work_list);
		re = getResources();
		// A null userId means the list is for the app's own user: check_work_relative is hidden
		// and the add button is shown below.
		userId = getIntent().getStringExtra("userId");
		checkWorkList = (XListView)findViewById(R.id.checkWorkList);
		check_title_linear = (LinearLayout)findViewById(R.id.check_title_linear);
		check_work_relative = (RelativeLayout)findViewById(R.id.check_work_relative);
		check_key_et = (EditText)findViewById(R.id.check_key_et);
		check_back_btn = (Button)findViewById(R.id.check_back_btn);
		check_add_btn = (Button)findViewById(R.id.check_add_btn);
		send_search_btn = (Button)findViewById(R.id.send_search_btn);
		startTimeBtn = (Button)findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button)findViewById(R.id.endTimeBtn);
		adapter = new CheckWorkListAdapter(this);
		checkWorkList.setPullLoadEnable(true);  
		checkWorkList.setAdapter(adapter);
		checkWorkList.setXListViewListener(new XListView.IXListViewListener(){  
            @Override  
            public void onRefresh() {
                // A pull-down restarts from offset 0 and replaces the list; with refreshType 0 no
                // progress dialog appears, only the list's own spinner.
                refreshType = 0;
                nowSize = 0;
                RequestOrderData(true);
            }
            @Override  
            public void onLoadMore() {
                refreshType = 1;
                // Load-more asks for rows after those already held (15 loaded rows sends offset
                // 15), and the results are appended.
                nowSize = items.size();
                RequestOrderData(true);
            }
        });
		checkWorkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Tools.isNetwork(CheckWorkListActivity.this)){
					// List positions run one ahead of items, so position 1 maps to items index 0.
					itemIndex = position -1;
					Intent detailIntent = new Intent(CheckWorkListActivity.this,CheckWorkDetailActivity.class);
					try {
						detailIntent.putExtra("id", items.get(position-1).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Request code 0; a RESULT_OK reply from the detail screen is handled in
					// onActivityResult.
					startActivityForResult(detailIntent, 0);
					// When embedded in a parent activity the slide transition is applied through
					// the parent, otherwise through this activity.
					if(getParent() != null){
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					} else{
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}
			}
		});
		if(userId == null){
			check_work_relative.setVisibility(View.GONE);
			check_add_btn.setVisibility(View.VISIBLE);
		}
		Calendar curr = Calendar.getInstance();
		// The start date is one month back: January goes to December of the previous year, and a
		// day the target month lacks becomes its last day (March 31 gives the end of February).
		curr.add(Calendar.MONTH, -1);
		startTimeBtn.setText(sdf.format(curr.getTime()));
		// The end date defaults to today, so the initial range covers the last month.
		endTimeBtn.setText(sdf.format(new Date()));
		check_back_btn.setOnClickListener(this);
		check_add_btn.setOnClickListener(this);
		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);
		send_search_btn.setOnClickListener(this);
		// refreshType is still -1 here, so this first load shows the progress dialog.
		RequestOrderData(true);
		intance = this;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_back_btn:
			ExitActivity();
			break;
        case R.id.check_add_btn:
            Intent detailIntent = new Intent(CheckWorkListActivity.this,CheckWorkAddActivity.class);
            startActivity(detailIntent);
            if(getParent() != null){
                getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else{
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
            break;
		case R.id.send_search_btn:
			// The search only runs when the start date is not after the end date.
			if(VerificationTime()){
				RefreshOrderData(true);
			}
			break;
		case R.id.startTimeBtn:
			popTimeMenu(startTimeBtn);
			break;
		case R.id.endTimeBtn:
			popTimeMenu(endTimeBtn);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Restarts the list from offset 0 and replaces its rows; isSearch carries isDialog so a dialog
	 * can still be shown even though refreshType is no longer -1.
	 */
	public void RefreshOrderData(boolean isDialog){
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestOrderData(isDialog);
	}
	
	/**
	 * When offline it only stops the spinner of the current gesture so the list does not stay
	 * stuck. Otherwise it posts the query asynchronously; its callbacks call SetListViewAdapter
	 * when flag is "0" and RequestFailure otherwise.
	 */
	public void RequestOrderData(boolean isDialog){
		if(!Tools.isNetwork(this)){
			if(refreshType == 0){
				checkWorkList.stopRefresh();
			}else if(refreshType == 1){
				checkWorkList.stopLoadMore();
			}
		}else{
			// A dialog is shown only for the first load (refreshType -1) or a search;
			// pull-to-refresh and load-more rely on the list's own indicators.
			if(isDialog && ((refreshType == -1) || isSearch)){
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.check_work_request), 1);
				dialog.show();
				isSearch = false;
			}
			JSONObject sendListJson = new JSONObject();
			try {
				// An explicit userId from the intent takes precedence over the application-wide
				// one.
				if(userId != null){
					sendListJson.put("userId", userId);
				}else{
					sendListJson.put("userId", RalrabexApplication.gAppContext.userId);
				}
				// The keyword may be empty; the dates are sent exactly as shown on the buttons, in
				// yyyy-MM-dd.
				sendListJson.put("keyWord", check_key_et.getText().toString());
				sendListJson.put("startTime", startTimeBtn.getText().toString());
				sendListJson.put("endTime", endTimeBtn.getText().toString());
				sendListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(sendListJson, "attendance/list.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null){
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						// Only flag "0" counts as success; any other flag, a missing flag or
						// results field, or unparsable text goes to RequestFailure.
						if (resultJson.getString("flag").equals("0")) {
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
					if(dialog != null){
						dialog.cancel();
					}
					if(refreshType == 0){
						checkWorkList.stopRefresh();
					}else if(refreshType == 1){
						checkWorkList.stopLoadMore();
					}
					RequestFailure();
				}
			});
		}
	}
	
	/**
	 * Stops whichever spinner the current refreshType started and shows an error toast; items are
	 * left unchanged, so a failed load-more keeps the rows already shown.
	 */
	public void RequestFailure(){
		if(refreshType == 0){
			checkWorkList.stopRefresh();
		}else if(refreshType == 1){
			checkWorkList.stopLoadMore();
		}
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	
	/**
	 * Refresh (0) clears items before adding, load-more (1) appends, and the first load (-1)
	 * appends to the still-empty list; entries that are not JSON objects are skipped.
	 */
	public void SetListViewAdapter(JSONArray results){
		if(refreshType == 0){
			checkWorkList.stopRefresh();
			items.clear();
		}else if(refreshType == 1){
			checkWorkList.stopLoadMore();
		}
		for (int i = 0; i < results.length(); i++) {
			try {
				// Inserting at items.size() appends, keeping the server's order.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// After a refresh that returns nothing, the column titles are hidden and a no-data toast
		// appears; an empty load-more page leaves the existing rows and shows neither.
		if(items.size() > 0){
			check_title_linear.setVisibility(View.VISIBLE);
		} else{
			check_title_linear.setVisibility(View.GONE);
			Tools.showToast(this, re.getString(R.string.component_request_null_ts));
		}
		// Only a refresh jumps back to the top; load-more keeps the scroll position.
		if(refreshType == 0){
			checkWorkList.requestFocusFromTouch();  
			checkWorkList.setSelection(0);  
		}
	}
	
	/**
	 * Seeds the picker with the date on the button, falling back to the current time when the text
	 * is not a yyyy-MM-dd date. The chosen value is written back to the same button only on
	 * confirm.
	 */
	public void popTimeMenu(final Button timeBtn){
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// A new picker is built on each call and kept in the field so the confirm listener below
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
		if(JudgeDate.isDate(timeStr, "yyyy-MM-dd")){
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
		int month = calendar.get(Calendar.MONTH); 
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if(hasTime){
			wheelMain.initDateTimePicker(year,month,day,hour,min);
		} else{
			wheelMain.initDateTimePicker(year,month,day);
		}
		new AlertDialog.Builder(this)
		.setTitle(re.getString(R.string.playback_choice_time_title))
		.setView(timepickerview)
		.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				timeBtn.setText(wheelMain.getTime());
		   }})
		.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
		   }}).show();
	}
	
	/**
	 * Returns false with a toast only when the end date is strictly before the start; equal dates
	 * pass (diff 0), and so does text that fails to parse.
	 */
	public boolean VerificationTime(){
		Date date1;
		try {
			date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());
			long diff = date2.getTime() - date1.getTime();
			if (diff < 0){
				Tools.showToast(this, re.getString(R.string.playback_time_ts1));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			String customName = data.getStringExtra("customName");
			if(customName != null && items.get(itemIndex) != null){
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
	
	/**
	 * Reads the activity's items directly, so items must be changed before notifyDataSetChanged is
	 * called.
	 */
	class CheckWorkListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		public CheckWorkListAdapter(Context context) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.repair_list_item, null);
			}
			// Recycled row views are reused, so the three text views are looked up again on every
			// call.
			list_item_tv1 = (TextView)convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView)convertView.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView)convertView.findViewById(R.id.list_item_tv3);
			try {
				json = items.get(position);
				// time, inTime and outTime are epoch-millisecond strings; time shows as yyyy-MM-dd
				// and the other two as HH:mm, while "0" in inTime or outTime shows the
				// check_work_not_title text instead.
				list_item_tv1.setText(sdf.format(new Date(Long.parseLong(json.getString("time")))));
				if(json.getString("inTime").equals("0")){
					list_item_tv2.setText(re.getString(R.string.check_work_not_title));
				} else{
					list_item_tv2.setText(sdf2.format(new Date(Long.parseLong(json.getString("inTime")))));
				}
				if(json.getString("outTime").equals("0")){
					list_item_tv3.setText(re.getString(R.string.check_work_not_title));
				} else{
					list_item_tv3.setText(sdf2.format(new Date(Long.parseLong(json.getString("outTime")))));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	public void ExitActivity(){
		// Own list: send the app to the home screen instead of closing it
		if(userId == null){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}else{
			CheckWorkListActivity.this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitActivity();
			flag = true;
		}
		return flag;
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        intance = null;
    }
}
