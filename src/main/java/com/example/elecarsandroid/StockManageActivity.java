/*
 * Shows a paged list of stock records fetched from the storage/list.do endpoint, filtered by a
 * start date, an end date and a keyword. Pull-to-refresh, the search button and onResume start a
 * fresh load from offset zero, while load-more sends the current row count as the offset so
 * results are appended. The shared refreshType field tells the response handlers whether to
 * replace or append rows and which list indicator to stop. Tapping a row opens StockDetailActivity
 * with that record's id.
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

@SuppressLint("SimpleDateFormat")
public class StockManageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before creation and after
	 * destruction.
	 */
	public static StockManageActivity instance = null;

	private Resources re = null;
	/**
	 * Shared by the default dates, the date picker's parsing and VerificationTime, so every date
	 * on the buttons is read and written as year-month-day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private CustomProgressDialog dialog = null;
	private XListView stockList = null;
	private StockListAdapter adapter = null;

	private TextView list_item_tv1 = null, list_item_tv2 = null;
	private LinearLayout stock_title_linear = null;
	private EditText stock_key_et = null;
	private Button stock_search_btn = null, startTimeBtn, endTimeBtn;
	private TextView list_item_tv3 = null;
	/**
	 * Replaced each time the picker opens; the confirm listener reads the picker of the dialog
	 * just shown.
	 */
	private WheelMain wheelMain = null;
	/**
	 * While false, the picker is built for the date only, without hour and minute wheels.
	 */
	private boolean hasTime = false;
	/**
	 * Rows in server order, read directly by the adapter and the click handler.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	/**
	 * -1 before any load, 0 when the response replaces the rows, 1 when it is appended; it also
	 * decides which list indicator to stop.
	 */
	private int refreshType = -1;
	/**
	 * Offset sent to the server as nowSize: 0 for a fresh load, the current row count for
	 * load-more.
	 */
	private int nowSize = 0;
	/**
	 * Forces the progress dialog for one request, because refreshType is no longer -1 by then;
	 * cleared once the dialog is shown.
	 */
	private boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_manage);

		re = this.getResources();
		stockList = (XListView) this.findViewById(R.id.stockList);
		stock_title_linear = (LinearLayout) this
				.findViewById(R.id.stock_title_linear);
		stock_key_et = (EditText) this.findViewById(R.id.stock_key_et);
		stock_search_btn = (Button) this.findViewById(R.id.stock_search_btn);
		startTimeBtn = (Button) this.findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button) this.findViewById(R.id.endTimeBtn);

		adapter = new StockListAdapter(this);
		stockList.setPullLoadEnable(true);
		stockList.setAdapter(adapter);
		stockList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				// Passing true shows no dialog here, since refreshType is 0 and isSearch is not
				// set by this path.
				RequestStockData(true);
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				// With 20 rows held, the server is asked from offset 20 and its results are added
				// after them.
				nowSize = items.size();
				RequestStockData(true);
			}
		});
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offline taps do nothing.
				if (Tools.isNetwork(StockManageActivity.this)) {
					Intent detailIntent = new Intent(StockManageActivity.this,
							StockDetailActivity.class);
					try {
						detailIntent.putExtra("type", "1");
						// Subtracts one from the list position to index items, so position 1 reads
						// the first row; if getString fails, the activity still starts, without
						// the id extra.
						detailIntent.putExtra("id", items.get(position - 1)
								.getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(detailIntent);
					// 有父Activity时由父Activity执行切换动画
					if (getParent() != null)
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					else
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}
		});
		// onCreate itself sends no request; data arrives through onResume when its flag is set, a
		// pull-to-refresh or the search button.
		InitActivity();
		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);
		stock_search_btn.setOnClickListener(this);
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
		case R.id.stock_search_btn:
			// Searches only when the end date is not before the start date.
			if (VerificationTime()) {
				RefreshStockListData(true);
			}
			break;
		default:
			break;
		}
	}

	// 初始化UI
	public void InitActivity() {
		Calendar curr = Calendar.getInstance();
		// Goes back one month: in January to December of the previous year. A day past the end of
		// the earlier month becomes its last day.
		curr.add(Calendar.MONTH, -1);
		// Default range runs from one month back to today.
		startTimeBtn.setText(sdf.format(curr.getTime()));
		endTimeBtn.setText(sdf.format(new Date()));
		// Clearing the keyword makes the reload from onResume unfiltered.
		stock_key_et.setText("");
	}

	// 刷新车辆数据
	public void RefreshStockListData(boolean isDialog) {
		// The dialog flag doubles as the search flag, so passing true forces the progress dialog
		// for this request.
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestStockData(isDialog);
	}

	// 请求车辆数据
	public void RequestStockData(boolean isDialog) {
		// Offline, the pull indicator is stopped and the method returns without a toast or a
		// request; with refreshType -1 nothing is stopped.
		if (Tools.isNetwork(this) == false) {
			if (refreshType == 0) {
				stockList.stopRefresh();
			} else if (refreshType == 1) {
				stockList.stopLoadMore();
			}
			return;
		}
		if (isDialog) {
			if (refreshType == -1 || isSearch) {
				dialog = Tools
						.cereateProgressDialog(
								StockManageActivity.this,
								re.getString(R.string.stock_record_request_ts),
								1);
				dialog.show();
				isSearch = false;
			}
		}

		// Dates are taken from the button text as shown, so whatever the picker wrote there is
		// what the server receives.
		JSONObject sendListJson = new JSONObject();
		try {
			// 请求列表参数
			sendListJson.put("userId", RalrabexApplication.gAppContext.userId);
			sendListJson.put("startTime", startTimeBtn.getText().toString());
			sendListJson.put("endTime", endTimeBtn.getText().toString());
			sendListJson.put("keyWord", stock_key_et.getText().toString());
			sendListJson.put("nowSize", nowSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		// The parameters and the endpoint path are handed to Tools.getURL2 to build the address.
		post.post(Tools.getURL2(sendListJson, "storage/list.do"),
				new ResponseResultHandler<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// dialog keeps the last one created, so later responses cancel it again
						// even when their request showed none.
						if (dialog != null) {
							dialog.cancel();
						}
						try {
							JSONObject resultJson = new JSONObject(t);
							// Only flag "0" counts as success; any other flag, or a malformed
							// body, takes the failure path.
							if (resultJson.getString("flag").equals("0")) {
								SetListViewAdapter(resultJson
										.getJSONArray("results"));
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
						// Stops the indicator here, and RequestFailure stops it again before
						// showing the error toast.
						if (refreshType == 0) {
							stockList.stopRefresh();
						} else if (refreshType == 1) {
							stockList.stopLoadMore();
						}
						RequestFailure();
					}
				});
	}

	/**
	 * Leaves the rows already held untouched, so a failed load-more keeps the earlier pages on
	 * screen.
	 */
	public void RequestFailure() {
		if (refreshType == 0) {
			stockList.stopRefresh();
		} else if (refreshType == 1) {
			stockList.stopLoadMore();
		}
		Tools.showToast(StockManageActivity.this,
				re.getString(R.string.request_error_title));
	}

	public void SetListViewAdapter(JSONArray results) {
		// With refreshType -1 neither branch runs, and the results are appended without stopping
		// an indicator.
		if (refreshType == 0) {
			stockList.stopRefresh();
			items.clear();
		} else if (refreshType == 1) {
			stockList.stopLoadMore();
		}
		// A malformed element is logged and skipped, and the rest are still added.
		for (int i = 0; i < results.length(); i++) {
			try {
				// Inserting at items.size() appends to the end.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The column header row shows only while there are rows.
		if (items.size() > 0) {
			stock_title_linear.setVisibility(View.VISIBLE);
		} else {
			stock_title_linear.setVisibility(View.GONE);
		}
		// The empty toast depends on the total, not on this page: a load-more that returns nothing
		// after 20 rows shows no toast.
		if (items.size() == 0) {
			Tools.showToast(StockManageActivity.this,
					re.getString(R.string.component_request_null_ts));
		}
		// Only a fresh load jumps back to the top, and load-more keeps the scroll position.
		if (refreshType == 0) {
			stockList.requestFocusFromTouch();
			stockList.setSelection(0);
		}
	}

	/**
	 * Reads the activity's items directly, so any change to items must be followed by
	 * notifyDataSetChanged.
	 */
	class StockListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public StockListAdapter(Context context) {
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
			// Returns no row object; the click handler reads items itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 根据position取出相应的库存记录
			if (convertView == null) {
				// A row view is inflated only when none is handed in for reuse.
				convertView = inflater.inflate(R.layout.repair_list_item, null);
			}
			// Views are looked up again on every call and stored in activity fields shared by all
			// rows.
			list_item_tv1 = (TextView) convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView) convertView.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView) convertView.findViewById(R.id.list_item_tv3);
			try {
				json = items.get(position);
				// Each line joins two fields with a space, such as brand and model.
				list_item_tv1.setText(json.getString("carBrand") + " "
						+ json.getString("carModel"));
				list_item_tv2.setText(json.getString("carColor") + " "
						+ json.getString("configName"));
				list_item_tv3.setText(json.getString("count"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	// 选择时间
	public void popTimeMenu(final Button timeBtn) {
		View timepickerview = LayoutInflater.from(StockManageActivity.this)
				.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(StockManageActivity.this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker opens at the date on the button when it parses as yyyy-MM-dd, otherwise at
		// the current date.
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(timeStr, "yyyy-MM-dd")) {
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(StockManageActivity.this)
				.setTitle(re.getString(R.string.playback_choice_time_title))
				.setView(timepickerview)
				.setPositiveButton(
						re.getString(R.string.dialog_confirm_title),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The picked value replaces the button text, which
								// VerificationTime and the next request then read.
								timeBtn.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(
						re.getString(R.string.dialog_cancel_title),
						new DialogInterface.OnClickListener() {
							// Cancel leaves the button text unchanged.
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	// 验证时间大小
	public boolean VerificationTime() {
		// Returns false only when the end date precedes the start date; equal dates pass, and
		// unparseable text is logged and also passes.
		Date date1;
		try {
			date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());
			// Start and end on the same day give a difference of 0, which is not below zero, so
			// the search goes ahead.
			if (date2.getTime() - date1.getTime() < 0) {
				Tools.showToast(StockManageActivity.this,
						re.getString(R.string.playback_time_ts1));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Flag slot 1 in MainActivity triggers a reset of the range and keyword and a reload with
		// the dialog; clearing it makes this happen once per setting.
		if (MainActivity.instance.isRefresh[1]) {
			InitActivity();
			RefreshStockListData(true);
			MainActivity.instance.isRefresh[1] = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static reference so it no longer points at a destroyed activity.
		instance = null;
	}
}
