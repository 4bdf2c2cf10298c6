/*
 * Shows a paged list of card records fetched from "card/list.do", filtered by a start date, an end
 * date and a status value, with two totals shown above the list. Pull-to-refresh, load-more, the
 * search button and RefreshCardData each set refreshType and nowSize and then call
 * RequestCardData, which posts the filter as JSON. On success, SetListViewAdapter either replaces
 * or appends rows in items, and the inner adapter renders them. refreshType is shared state that
 * is read again when the response arrives, to pick which list indicator to stop and whether to
 * clear the rows first. The static instance lets the add screen trigger a silent reload after a
 * save.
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
 * 卡券列表
 */
@SuppressLint("SimpleDateFormat")
public class GuaranteeCardActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set at the end of onCreate and cleared in onDestroy, so callers from other screens must
	 * check it for null before calling RefreshCardData.
	 */
	public static GuaranteeCardActivity instance = null;

	private Resources re = null;
	private PopMenuActivity popMenu = null;
	
	/**
	 * One formatter serves the default button dates, the parsing in popTimeMenu and
	 * VerificationTime, and each row's applyTime.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private CustomProgressDialog dialog = null;
	private XListView cardList = null;
	private CardListAdapter adapter = null;
	private LinearLayout send_title_linear = null;
	private Button card_search_btn = null;

	private TextView list_item_tv1;
	private TextView list_item_tv2;
	private TextView list_item_tv3;

	private Button startTimeBtn;
	private Button endTimeBtn;
	
	private WheelMain wheelMain = null;
	/**
	 * Passed to WheelMain and checked in popTimeMenu; while false the picker is set up with year,
	 * month and day only.
	 */
	private boolean hasTime = false;
	
	/**
	 * Rows of the current result in server order, shared with the adapter; a refresh clears it and
	 * a load-more appends to it.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	/**
	 * The initial -1 marks the first load from onCreate, which, besides a search, is the only case
	 * that shows the progress dialog.
	 */
	private int refreshType = -1;// 0：刷新 1：加载更多
	/**
	 * Paging offset sent to the server: 0 for a refresh, or the current row count for a load-more,
	 * so with 20 rows shown the next request asks from 20.
	 */
	private int nowSize = 0;
	/**
	 * Public, and sent unchanged in every request body.
	 */
	public int status = -1;		//-1全部,0待处理，1 成功,2取消
	/**
	 * Lets a search show the progress dialog even though refreshType is 0 by then; reset as soon
	 * as the dialog is shown.
	 */
	private boolean isSearch = false;
	
	private TextView card_sum_tv;
	private TextView card_surplus_tv;
	private Button cart_status_btn;
	private Button card_add_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guarantee_card_list);
		
		re = this.getResources();
		popMenu = new PopMenuActivity();
		
		cardList = (XListView) this.findViewById(R.id.cardList);
		send_title_linear = (LinearLayout) findViewById(R.id.send_title_linear);
		card_sum_tv = (TextView) findViewById(R.id.card_sum_tv);
		card_surplus_tv = (TextView) findViewById(R.id.card_surplus_tv);
		cart_status_btn = (Button) findViewById(R.id.cart_status_btn);
		card_search_btn = (Button) findViewById(R.id.card_search_btn);
		card_add_btn = (Button) findViewById(R.id.card_add_btn);
		startTimeBtn = (Button) findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button) findViewById(R.id.endTimeBtn);

		adapter = new CardListAdapter(this);
		cardList.setPullLoadEnable(true);
		cardList.setAdapter(adapter);
		
		cardList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestCardData(true);
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				// Appending needs the offset of the rows already held, unlike onRefresh, which
				// starts again from 0.
				nowSize = items.size();
				RequestCardData(true);
			}
		});

		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Tools.isNetwork(GuaranteeCardActivity.this)) {
					Intent detailIntent = new Intent(GuaranteeCardActivity.this, GuaranteeCarDetailActivity.class);
					try {
						// The clicked position is shifted down by one before indexing, so position
						// 1 opens items.get(0).
						detailIntent.putExtra("id", items.get(position - 1).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(detailIntent);
					if (getParent() != null) {
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					} else {
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}
			}
		});

		// 设置默认时间
		Calendar c = Calendar.getInstance();
		// One month back: month 0 goes to December of the year before, and March 31 gives the
		// last day of February.
		c.add(Calendar.MONTH, -1);
		startTimeBtn.setText(sdf.format(c.getTime()));
		endTimeBtn.setText(sdf.format(new Date()));

		cart_status_btn.setOnClickListener(this);
		card_add_btn.setOnClickListener(this);
		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);
		card_search_btn.setOnClickListener(this);
		
		RequestCardData(true);
		
		instance = this;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_status_btn:
			popMenu.popMenu(cart_status_btn, this, 17);
			break;
		case R.id.startTimeBtn:
			popTimeMenu(startTimeBtn);
			break;
		case R.id.endTimeBtn:
			popTimeMenu(endTimeBtn);
			break;
		case R.id.card_add_btn:
			Intent detailIntent = new Intent(this, GuaranteeCardAddActivity.class);
			startActivity(detailIntent);
			if (getParent() != null) {
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			} else {
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			break;
		case R.id.card_search_btn:// 搜索
			// The list is reloaded only when the end date is not before the start date.
			if (VerificationTime()) {
				RefreshCardData(true);
			}
			break;
		}
	}

	/**
	 * Starts again from the first page so the response replaces the list; true (from the search
	 * button) also shows the progress dialog, while false reloads without it.
	 */
	public void RefreshCardData(boolean isDialog) {
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestCardData(isDialog);
	}
	
	/**
	 * 获取卡券列表
	 */
	public void RequestCardData(boolean isDialog) {
		// 网络判断
		if (!Tools.isNetwork(this)) {
			// With no network no request is sent; only the running indicator is stopped, and
			// nothing at all happens on the first -1 load.
			if (refreshType == 0) {
				cardList.stopRefresh();
			} else if (refreshType == 1) {
				cardList.stopLoadMore();
			}
		} else {
			// 提示框
			if (isDialog && (refreshType == -1 || isSearch)) {
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.card_list_request_title), 1);
				dialog.show();
				isSearch = false;
			}

			JSONObject sendListJson = new JSONObject();
			try {
				// The logged-in user's username is sent as "mobile", together with the dates
				// exactly as the buttons show them.
				sendListJson.put("mobile", RalrabexApplication.gAppContext.username);
				sendListJson.put("startTime", startTimeBtn.getText().toString());
				sendListJson.put("endTime", endTimeBtn.getText().toString());
				sendListJson.put("status", status);
				sendListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(sendListJson, "card/list.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The field is null only until the first dialog is created; after that it
					// keeps the last dialog, and cancelling it again does no harm.
					if (dialog != null) {
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						// A flag of "0" means success: hisCount and count fill the two summary
						// views and "results" feeds the list. Any other flag, or a reply that is
						// not valid JSON, goes to RequestFailure.
						if (resultJson.getString("flag").equals("0")) {
							card_sum_tv.setText(resultJson.getString("hisCount"));
							card_surplus_tv.setText(resultJson.getString("count"));
							GuaranteeCardActivity.this.SetListViewAdapter(resultJson.getJSONArray("results"));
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
					if (refreshType == 0) {
						cardList.stopRefresh();
					} else if (refreshType == 1) {
						cardList.stopLoadMore();
					}
					RequestFailure();
				}
			});
		}
	}

	/**
	 * 请求失败
	 */
	public void RequestFailure() {
		// Stops whichever indicator matches the pending request type and then shows the error
		// toast.
		if (refreshType == 0) {
			cardList.stopRefresh();
		} else if (refreshType == 1) {
			cardList.stopLoadMore();
		}
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}

	/**
	 * 列表适配器
	 */
	public void SetListViewAdapter(JSONArray results) {
		// Only a refresh clears the old rows; a load-more keeps them and appends the new page
		// after them.
		if (refreshType == 0) {
			cardList.stopRefresh();
			items.clear();
		} else if (refreshType == 1) {
			cardList.stopLoadMore();
		}
		
		for (int i = 0; i < results.length(); i++) {
			try {
				// Adding at index items.size() appends, so server order is kept across pages; a
				// row that fails to parse is logged and skipped.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The column header row is shown only while there are rows; an empty result also triggers
		// the no-data toast below.
		if (items.size() > 0) {
			send_title_linear.setVisibility(View.VISIBLE);
		} else {
			send_title_linear.setVisibility(View.GONE);
		}
		// 判断是否无相关数据
		if (items.size() == 0) {
			Tools.showToast(this, re.getString(R.string.component_request_null_ts));
		}
		// After a refresh the view scrolls back to the first row; a load-more keeps the current
		// scroll position.
		if (refreshType == 0) {
			cardList.requestFocusFromTouch();
			cardList.setSelection(0);
		}
	}
	
	/**
	 * 弹出时间菜单
	 */
	public void popTimeMenu(final Button timeBtn) {
		// Builds a fresh picker each time, starting from the date already on the clicked button.
		View timepickerview = LayoutInflater.from(GuaranteeCardActivity.this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(GuaranteeCardActivity.this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight = screenInfo.getHeight();
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Text that is not in yyyy-MM-dd form leaves the calendar at the current date and time.
		if (JudgeDate.isDate(timeStr, "yyyy-MM-dd")) {
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so March gives 2; WheelMain receives the same zero-based
		// value.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(GuaranteeCardActivity.this).setTitle(re.getString(R.string.playback_choice_time_title))
				.setView(timepickerview)
				.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the pressed button's text changes; the range is checked later, in
						// VerificationTime, when the user searches.
						timeBtn.setText(wheelMain.getTime());
					}
				}).setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}
	
	// 时间
	public boolean VerificationTime() {
		try {
			Date date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2 = sdf.parse(endTimeBtn.getText().toString());

			// An end date earlier than the start date is rejected, while the same day (difference
			// 0) passes; text that cannot be parsed skips the check and returns true.
			if (date2.getTime() - date1.getTime() < 0) {
				Tools.showToast(this, re.getString(R.string.playback_time_ts1));
				return false;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Renders items through the activity's shared fields; getItem returns null, and a row's id is
	 * its position.
	 */
	class CardListAdapter extends BaseAdapter {
        
		private Context mContext;
		private LayoutInflater inflater;
		
		public CardListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			// Recycled row views are reused; a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.repair_list_item, null);
			}
			
			list_item_tv1 = (TextView) convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView) convertView.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView) convertView.findViewById(R.id.list_item_tv3);
			try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("count"));
				// applyTime is read as a millisecond epoch value and shown as yyyy-MM-dd.
				list_item_tv2.setText(sdf.format(new Date(Long.parseLong(json.getString("applyTime")))));
				// Status "0", "1" and "2" map to three label strings; any other value sets nothing
				// on list_item_tv3.
				if (json.getString("status").equals("0")) {
					list_item_tv3.setText(re.getString(R.string.repair_add_wcl_title));
				} else if (json.getString("status").equals("1")) {
					list_item_tv3.setText(re.getString(R.string.guarantee_card_status_success_title));
				} else if (json.getString("status").equals("2")) {
					list_item_tv3.setText(re.getString(R.string.guarantee_card_status_cancel_title));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference makes the add screen's null check skip the reload once
		// this screen is gone.
		instance = null;
	}
}
