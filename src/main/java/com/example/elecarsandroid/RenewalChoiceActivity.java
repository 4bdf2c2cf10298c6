/*
 * Shows a paged, searchable list of renewal cards fetched from the server, and lets the user tick
 * cards and submit them as a renewal for the device id passed in the launching intent. onCreate
 * wires up the list and the buttons, then RequestChoiceCardList posts a query built from shared
 * fields: the paging offset, the search word and the time filter. A successful reply goes to
 * SetListViewAdapter, which replaces or extends items according to refreshType. Each item JSON
 * gets an added isCheck flag that the adapter's checkboxes toggle; SaveCardIds joins the checked
 * cardIds and RenewalCar submits them.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.common.widgets.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择续期卡列表 页面类
 */
@SuppressLint("SimpleDateFormat")
public class RenewalChoiceActivity extends Activity {

	/**
	 * Set at the end of onCreate and cleared in onDestroy only while it still points to this
	 * screen.
	 */
	public static RenewalChoiceActivity instance = null;
	private Resources re = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private CustomProgressDialog dialog = null;
	private PopMenuActivity popMenu = null;
	private XListView choiceList = null;
	private AsyncImageView choice_item_iv = null;
	private CheckBox cardMenuCb = null;
	private EditText choice_key_et = null;
	private Button choice_back_btn = null;
	private Button choice_save_btn = null;
	private Button choice_search_btn = null;
	private Button choice_life_btn = null;
	private TextView choice_cardNum_tv = null;
	private TextView cart_status_tv = null;
	private TextView choice_timeType_tv = null;
	private TextView choice_limitTime_tv = null;
	private CardChoiceAdapter adapter = null;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	private JSONObject itemJson = null;
	private boolean isSearch = false;
	/**
	 * -1 means the first load, which shows a dialog and appends to the empty list; 0 means pull
	 * refresh or search, which replaces items; 1 means load more, which appends.
	 */
	private int refreshType = -1;
	/**
	 * Offset sent to the server: 0 for a refresh, or the count already held for load more. With 20
	 * items shown, the next page is requested with nowSize 20.
	 */
	private int nowSize = 0;
	/**
	 * Public and sent unchanged as the "timeType" filter; it starts at -1.
	 */
	public int timeType = -1 ;
	private String devId = "";
	/**
	 * Rebuilt on each save with a trailing comma, e.g. "7,9,".
	 */
	private String cardIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renewal_choice_list);
		re = getResources();
		// Identifies the device the renewal applies to; RenewalCar sends it unchanged.
		devId = getIntent().getStringExtra("devId");
		popMenu = new PopMenuActivity();
		
		this.choice_key_et = (EditText) findViewById(R.id.choice_key_et);
		this.choice_back_btn = (Button) findViewById(R.id.choice_back_btn);
		this.choice_save_btn = (Button) findViewById(R.id.choice_save_btn);
		this.choice_search_btn = (Button) findViewById(R.id.choice_search_btn);
		this.choice_life_btn = (Button) findViewById(R.id.choice_life_btn);
		this.choiceList = (XListView) findViewById(R.id.choiceList);
		this.adapter = new CardChoiceAdapter(this);
		this.choiceList.setPullLoadEnable(true);
		this.choiceList.setAdapter(adapter);
		this.choiceList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestChoiceCardList();
			}
			
			@Override
			public void onLoadMore() {
				refreshType = 1;
				nowSize = items.size();
				RequestChoiceCardList();
			}
		});

		this.choice_back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		
		this.choice_save_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SaveCardIds();
			}
		});

		this.choice_life_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				popMenu.popMenu(choice_life_btn, RenewalChoiceActivity.this, 10);
			}
		});

		this.choice_search_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// isSearch forces the progress dialog for this request. refreshType 0 makes the
				// results replace the list.
				isSearch = true;
				refreshType = 0;
				nowSize = 0;
				RequestChoiceCardList();
			}
		});

		// First load runs with refreshType -1.
		RequestChoiceCardList();
		instance = this ;
	}

	/**
	 * 请求续期卡列表数据
	 */
	public void RequestChoiceCardList() {
		// With no network, only the pull indicators are stopped. No toast is shown, and a first
		// load leaves the list empty.
		if (!Tools.isNetwork(this)) {
			if (refreshType == 0) {
				this.choiceList.stopRefresh();
			} else if (refreshType == 1) {
				this.choiceList.stopLoadMore();
			}
		} else {
			// Pull refresh and load more rely on the list's own indicator, so the dialog appears
			// only on the first load or a search.
			if (refreshType == -1 || isSearch) {
				dialog = Tools.cereateProgressDialog(this,
						re.getString(R.string.renewal_request_title), 1);
				dialog.show();
				isSearch = false;
			}

			// A failed put is only logged; the request is still sent with whatever fields were
			// set.
			JSONObject cardJson = new JSONObject();
			// 续期卡列表请求参数
			try {
				cardJson.put("userId", RalrabexApplication.gAppContext.userId);
				cardJson.put("devType", 16);
				cardJson.put("nowSize", nowSize);
				cardJson.put("status", 0);
				cardJson.put("timeType", timeType);
				cardJson.put("searchWord", this.choice_key_et.getText().toString().trim());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			com.ralrabex.http.requesthandler.HttpRequestHandlerPost post = new com.ralrabex.http.requesthandler.HttpRequestHandlerPost();
			// 续期卡列表请求URL
			post.post(Tools.getURL(cardJson, "act_cardList.do"),
					new com.ralrabex.http.responsehandler.ResponseResultHandler<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// dialog stays null until a request first shows one; after that the
							// most recently created dialog is cancelled.
							if (dialog != null) {
								dialog.cancel();
							}
							JSONObject temp = null;
							try {
								temp = new JSONObject(t);
								String flag = temp.getString("flag");
								// The list is updated only when "flag" is "0". Other flags and
								// unparsable replies end like a failed request.
								if (flag.equals("0")) {
									SetListViewAdapter(temp
											.getJSONArray("results"));
								} else {
									onFailure(null, t);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing "flag" or "results" field also reaches the failure
								// path, so the indicators stop and the error toast appears.
								onFailure(e, t);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
							// For the first load (-1) there is no pull indicator to stop.
							if (refreshType == 0) {
								choiceList.stopRefresh();
							} else if (refreshType == 1) {
								choiceList.stopLoadMore();
							}
							Tools.showToast(
									RenewalChoiceActivity.this,
									re.getString(R.string.request_error_title));
						}
					});
		}
	}
	
	/**
	 * 执行续期 动作
	 */
	public void RenewalCar(){
		// Without a network nothing is sent and no message is shown.
		if(Tools.isNetwork(this)){
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.renewal_card_request_title), 1);
			dialog.show();
			
			JSONObject renewalJson = new JSONObject() ;
			try {
				renewalJson.put("userId", RalrabexApplication.gAppContext.userId);
				renewalJson.put("devId", devId);
				renewalJson.put("cardIds", cardIds);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			

			com.ralrabex.http.requesthandler.HttpRequestHandlerPost post = new com.ralrabex.http.requesthandler.HttpRequestHandlerPost();
			// 续期申请提交URL
			post.post(Tools.getURL(renewalJson, "act_cardApply.do"),
					new com.ralrabex.http.responsehandler.ResponseResultHandler<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							JSONObject temp = null;
							try {
								temp = new JSONObject(t);
								String flag = temp.getString("flag");
								if (flag.equals("0")) {
									
									// On success the goods list screen, if alive, is refreshed
									// before this screen closes. The toast still uses this
									// activity as its context.
									if(GoodsListActivity.instance != null){
										GoodsListActivity.instance.RefreshGoodsData(false) ;
									}
									ExitActivity();
									Tools.showToast(
											RenewalChoiceActivity.this,
											re.getString(R.string.renewal_card_success_ts));
								}else{
									Tools.showToast(
											RenewalChoiceActivity.this,
											re.getString(R.string.renewal_card_failure_ts));
								}
							} catch (JSONException e) {
								// Parse errors only log; the dialog is already cancelled and no
								// toast appears.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
							Tools.showToast(
									RenewalChoiceActivity.this,
									re.getString(R.string.renewal_card_failure_ts));
						}
					});
		}
	}
	
	/**
	 * Joins the cardId of every checked item and submits them. Example: A checked with cardId 7, B
	 * unchecked, C checked with cardId 9 gives "7,9,". An empty list shows renewal_null_ts, and a
	 * list with nothing checked shows renewal_choice_ts.
	 */
	public void SaveCardIds(){
		this.cardIds = "";
		if(items.size() != 0){
			for(int m = 0 ; m < items.size() ; m ++){
				itemJson = items.get(m);
				try {
					// An item lacking isCheck or cardId throws and is skipped.
					if(itemJson.getBoolean("isCheck")){
						cardIds += itemJson.getString("cardId") + ",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(cardIds.equals("")){
				Tools.showToast(RenewalChoiceActivity.this,
						re.getString(R.string.renewal_choice_ts));
				return;
			}
			RenewalCar() ;
		}else{
			Tools.showToast(RenewalChoiceActivity.this,
					re.getString(R.string.renewal_null_ts));
		}
	}

	/**
	 * 更新listView数据
	 * 
	 * @param results
	 */
	public void SetListViewAdapter(JSONArray results) {
		// A refresh clears before appending, so the page replaces the list; load more keeps what
		// is there.
		if (refreshType == 0) {
			this.choiceList.stopRefresh();
			items.clear();
		} else if (refreshType == 1) {
			this.choiceList.stopLoadMore();
		}

		for (int i = 0; i < results.length(); i++) {
			try {
				itemJson = results.getJSONObject(i);
				// Every incoming item starts unticked, so a refresh drops earlier selections.
				itemJson.put("isCheck", false) ;
				// Inserting at items.size() appends.
				items.add(items.size(), itemJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.adapter.notifyDataSetChanged();
		if (refreshType == 0) {
			// After a refresh the list scrolls back to the top.
			choiceList.requestFocusFromTouch();
			choiceList.setSelection(0);
		}
	}

	/*
	 * 列表信息适配器类
	 */
	class CardChoiceAdapter extends BaseAdapter {

		/**
		 * Reads the outer items list directly; getItem returns null, so rows index items by
		 * position.
		 */
		private LayoutInflater inflater;
		private Context mContext;

		public CardChoiceAdapter(Context context) {
			this.mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// The row id is the position itself.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				// Reused rows are rebound in full below, including a fresh checkbox listener.
				view = inflater.inflate(R.layout.choice_list_item, null);
			}

			// Row views are kept in activity fields that each getView call overwrites, so they are
			// valid only during this call.
			cardMenuCb = (CheckBox) view.findViewById(R.id.cardMenuCb);
			choice_cardNum_tv = (TextView) view.findViewById(R.id.choice_cardNum_tv);
			choice_timeType_tv = (TextView) view.findViewById(R.id.choice_timeType_tv);
			choice_limitTime_tv = (TextView) view.findViewById(R.id.choice_limitTime_tv);
			cart_status_tv = (TextView) view.findViewById(R.id.cart_status_tv);
			choice_item_iv = (AsyncImageView) view.findViewById(R.id.choice_item_iv);
			choice_item_iv.picId = R.drawable.card;
			
			try {
				// A missing field stops binding at that point, leaving later views showing
				// whatever a reused row last held.
				json = items.get(position);
				
				cardMenuCb.setChecked(json.getBoolean("isCheck")) ;
				
				choice_item_iv.setUrl(json.getString("pic"));
				
				choice_cardNum_tv.setText(json.getString("cardNum"));
				// limitTime is parsed as epoch milliseconds and shown as yyyy-MM-dd. For example,
				// "0" formats as 1970-01-01 in a UTC time zone.
				choice_limitTime_tv.setText(sdf.format(new Date(Long.parseLong(json.getString("limitTime")))));
				
				// "0" is shown as 0.5; any other value is shown as-is, e.g. "2" followed by the
				// year text.
				if(json.getString("timeType").equals("0")){
					choice_timeType_tv.setText("0.5" + re.getString(R.string.renewal_year_title));
				}else{
					choice_timeType_tv.setText(json.getString("timeType") + re.getString(R.string.renewal_year_title));
				}
				
				// 状态：0、1 与其他值分别显示不同文字和颜色
				if (json.getString("status").equals("0")) {
					cart_status_tv
							.setText(re
									.getString(R.string.renewal_card_status_wsy));
					cart_status_tv.setTextColor(Color.BLUE);
				} else if (json.getString("status").equals("1")) {
					cart_status_tv
					.setText(re
							.getString(R.string.renewal_card_status_ysy));
					cart_status_tv.setTextColor(re.getColor(R.color.card_item_tv_color));
				} else {
					cart_status_tv
					.setText(re
							.getString(R.string.renewal_card_status_ygq));
					cart_status_tv.setTextColor(re.getColor(R.color.card_item_tv_color));
				}
				
				// The listener captures this row's position and flips isCheck in items, then
				// redraws. The checkbox therefore always reflects items, not its own view state.
				cardMenuCb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							items.get(position).put("isCheck", !items.get(position).getBoolean("isCheck")) ;
							adapter.notifyDataSetChanged() ;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * overridePendingTransition must follow finish directly for the slide animation to apply to
	 * this exit.
	 */
	public void ExitActivity() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key release closes the screen, and super.onKeyUp still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On every resume, asks the main screen, when it exists, to run isUpdateSys.
		if(MainActivity.instance != null){
			MainActivity.instance.isUpdateSys() ;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a screen opened again before this one is destroyed keeps its handle
		if (instance == this) {
			instance = null;
		}
	}
}
