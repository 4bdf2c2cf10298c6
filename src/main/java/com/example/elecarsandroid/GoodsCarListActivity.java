/*
 * Shows a paged, searchable list of cars fetched from the server, and opens a detail or renewal
 * screen from each row. onCreate wires up the list, the search box and the status button, then
 * makes the first request. Pull-to-refresh, load-more and the search button all lead into
 * RequestCarList, which posts the userId, search word, offset and status to act_carList.do. On
 * success, SetListViewAdapter clears or appends to the shared items list, and CarListAdapter
 * renders every row from it. refreshType, nowSize, isSearch and status must be set before
 * RequestCarList runs, because both the request body and the response handling read them.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class GoodsCarListActivity extends BaseActivity {
	/**
	 * Points at the live activity from the end of onCreate until onDestroy resets it to null.
	 */
	public static GoodsCarListActivity instance = null;
	/** 时间格式化对象 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Resources re = null;
	private CustomProgressDialog dialog = null;
	
	private PopMenuActivity popMenu = null;
	private Button car_search_btn = null;
	private Button car_status_btn = null;
	private Button carDetailBtn = null;
	private Button carHandleBtn;
	private EditText car_key_et = null;
	private TextView carBrandTv;
	private TextView carImeiTv;
	private TextView sellDateTv;
	private TextView userMobileTv;
	private TextView devImeiTv;
	private LinearLayout carStatusLinear;
	private LinearLayout carmobileLinear;
	private TextView devStatusTv;
	
	private CarListAdapter adapter = null;
	private XListView carsList = null;
	private AsyncImageView carIv = null;
	/**
	 * Holds the rows from every loaded page in arrival order; the adapter's count and each row's
	 * click handlers read this list directly.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Holds the row currently being bound in getView and is overwritten for each row, so the click
	 * handlers look rows up in items by position instead.
	 */
	private JSONObject json = null;
	
	/**
	 * Set by RefreshCarData so that a search shows the progress dialog even though refreshType is
	 * then 0; it is cleared as soon as the dialog is shown.
	 */
	private boolean isSearch = false;
	// 刷新的类别：-1非刷新 0下拉刷新 1上拉刷新
	private int refreshType = -1;
	// 当前的容量
	private int nowSize = 0;
	
	// 状态值,-1为全部
	public int status = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goods_car_list);
		re = getResources();
		popMenu = new PopMenuActivity();
		carsList = (XListView) findViewById(R.id.carsList);
		
		car_key_et = (EditText) findViewById(R.id.car_key_et);
		car_search_btn = (Button) findViewById(R.id.car_search_btn);
		car_status_btn = (Button) findViewById(R.id.car_status_btn);
		
		adapter = new CarListAdapter(GoodsCarListActivity.this);
		carsList.setPullLoadEnable(true);
		carsList.setAdapter(adapter);
		carsList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-down sends offset 0, so the response replaces items instead of extending
				// it.
				refreshType = 0;
				nowSize = 0;
				RequestCarList(true);
			}
			@Override
			public void onLoadMore() {
				refreshType = 1;
				// Load-more sends the current row count as the offset: with 20 rows shown, the
				// server is asked for the rows after those 20, and SetListViewAdapter appends
				// them.
				nowSize = items.size();
				RequestCarList(true);
			}
		});
		
		car_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RefreshCarData(true);
			}
		});
		
		car_status_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popMenu.popMenu(car_status_btn, GoodsCarListActivity.this, 16);
			}
		});
		// The first load runs with refreshType -1, so the dialog shows and the results are
		// appended to the still-empty list.
		RequestCarList(true);
		instance = this;
	}

	/**
	 * Restarts the list from offset 0 with the current search word and status; passing true also
	 * forces the progress dialog, which a plain pull refresh does not show.
	 */
	public void RefreshCarData(boolean isDialog){
		isSearch = isDialog;
		refreshType = 0;
		nowSize = 0;
		RequestCarList(isDialog);
	}
	/*请求车辆列表*/
	public void RequestCarList(boolean isDialog){
		// When offline, no request is sent; only the active pull or load-more indicator is
		// stopped, and the first load (-1) does nothing.
		if (!Tools.isNetwork(GoodsCarListActivity.this)) {
			if (refreshType == 0) {
				carsList.stopRefresh();
			} else if (refreshType == 1) {
				carsList.stopLoadMore();
			}
		} else {
			// The dialog appears only for the first load or a search; pull and load-more without
			// isSearch skip it.
			if (isDialog && (refreshType == -1 || isSearch)) {
				dialog = Tools.cereateProgressDialog(GoodsCarListActivity.this,
						re.getString(R.string.cart_request_title), 1);
				dialog.show();
				isSearch = false;
			}
			
			JSONObject goodsJson = new JSONObject();
			try {
				goodsJson.put("userId", RalrabexApplication.gAppContext.userId);
				goodsJson.put("searchWord", car_key_et.getText().toString());
				// nowSize is the paging offset: 0 for a fresh list, or items.size() for load-more.
				goodsJson.put("nowSize", nowSize);
				goodsJson.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(goodsJson, "act_carList.do"), new ResponseResultHandler<String>() {
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}
					
					try {
						JSONObject resultJson = new JSONObject(t);
						// A flag of "0" marks success; any other flag stops the indicator and
						// shows the error toast without touching items.
						if (resultJson.getString("flag").equals("0")) {
							SetListViewAdapter(resultJson.getJSONArray("results"));
						} else {
							if (refreshType == 0) {
								carsList.stopRefresh();
							} else if (refreshType == 1) {
								carsList.stopLoadMore();
							}
							Tools.showToast(GoodsCarListActivity.this,re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A response that fails to parse goes through the same cleanup as a
						// network failure: the dialog is cancelled, the indicator stopped and the
						// toast shown.
						onFailure(e, t);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (dialog != null) {
						dialog.cancel();
					}
					if (refreshType == 0) {
						carsList.stopRefresh();
					} else if (refreshType == 1) {
						carsList.stopLoadMore();
					}
					Tools.showToast(GoodsCarListActivity.this,re.getString(R.string.request_error_title));
				}
			});
		}
	}
	/*设置数据适配器*/
	public void SetListViewAdapter(JSONArray results){
		// A refresh replaces the list, while load-more and the first load (-1) append to what is
		// already there.
		if (refreshType == 0) {
			carsList.stopRefresh();
			items.clear();
		} else if (refreshType == 1) {
			carsList.stopLoadMore();
		}
		for (int i = 0; i < results.length(); i++) {
			try {
				// An element that is not a JSON object is skipped, and the rest of the page is
				// kept.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		adapter.notifyDataSetChanged();
		// After a refresh the list scrolls back to the first row; load-more keeps the current
		// scroll position.
		if (refreshType == 0) {
			carsList.requestFocusFromTouch();
			carsList.setSelection(0);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	/**
	 * Renders each element of items into a car_list_item row and keeps no data of its own.
	 */
	class CarListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		
		public CarListAdapter(Context context) {
			this.mContext = context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.car_list_item, null);
			}
			// These activity fields are reassigned on every call, so after binding they refer to
			// the views of the last row bound, not to any particular row.
			carStatusLinear = (LinearLayout) convertView.findViewById(R.id.carStatusLinear);
			carmobileLinear = (LinearLayout) convertView.findViewById(R.id.carmobileLinear);
			carIv = (AsyncImageView) convertView.findViewById(R.id.carIv);
			carHandleBtn = (Button) convertView.findViewById(R.id.carHandleBtn);
			carDetailBtn = (Button) convertView.findViewById(R.id.carDetailBtn);
			carImeiTv = (TextView) convertView.findViewById(R.id.carImeiTv);
			carBrandTv = (TextView) convertView.findViewById(R.id.carBrandTv);
			sellDateTv = (TextView) convertView.findViewById(R.id.sellDateTv);
			userMobileTv = (TextView) convertView.findViewById(R.id.userMobileTv);
			devImeiTv = (TextView) convertView.findViewById(R.id.devImeiTv);
			devStatusTv = (TextView) convertView.findViewById(R.id.devStatusTv);
			
			carIv.picId = R.drawable.card;
			try {
				json = items.get(position);
				carIv.setUrl(json.getString("pic"));
				carBrandTv.setText(json.getString("brand"));
				userMobileTv.setText(json.getString("cusMobile"));
				// addTime is a string of epoch milliseconds, shown as yyyy-MM-dd HH:mm:ss in the
				// device time zone.
				sellDateTv.setText(sdf.format(new Date(Long.parseLong(json.getString("addTime")))));
				
				// An empty type falls back to the not-filled text.
				if (json.getString("type").length() > 0) {
					carImeiTv.setText(json.getString("type"));
				} else {
					carImeiTv.setText(re.getString(R.string.not_fille_title));
				}
				
				// A ccDevId of "-1" marks a car with no bound device: the status block is hidden
				// and the device label shows the no-device text; otherwise the IMEI and an
				// isOnline-based status text are shown.
				if (json.getString("ccDevId").equals("-1")) {
					carStatusLinear.setVisibility(View.GONE);
					carmobileLinear.setVisibility(View.VISIBLE);
					carHandleBtn.setVisibility(View.VISIBLE);
					devImeiTv.setText(re.getString(R.string.goods_item_car_null));
					devImeiTv.setTextColor(re.getColor(R.color.dev_status_sx_color));
				} else {
					carStatusLinear.setVisibility(View.VISIBLE);
					carmobileLinear.setVisibility(View.GONE);
					carHandleBtn.setVisibility(View.GONE);
					devImeiTv.setText(json.getString("imei"));
					devImeiTv.setTextColor(re.getColor(R.color.card_item_tv_color));
					if (json.getString("isOnline").equals("0")) {
						devStatusTv.setText(re.getString(R.string.card_status_zx));
					} else {
						devStatusTv.setText(re.getString(R.string.card_status_lx));
					}
				}
				// Whichever branch ran above, the handle button ends up hidden on every row.
				carHandleBtn.setVisibility(View.GONE );
				// The listeners capture position and read items when clicked, so they get that
				// row's data rather than the shared json field.
				carHandleBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clicks while offline do nothing.
						if (Tools.isNetwork(GoodsCarListActivity.this)) {
							Intent it = new Intent(GoodsCarListActivity.this, RenewalChoiceActivity.class);
							try {
								it.putExtra("devId", items.get(position).getString("devId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(it);
							// When this activity is hosted inside a parent activity, the
							// transition is applied through the parent.
							if (getParent() != null) {
								getParent().overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
							} else {
								overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
							}
						}
					}
				});
				
				carDetailBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (Tools.isNetwork(GoodsCarListActivity.this)) {
							Intent it = new Intent(GoodsCarListActivity.this, GoodsCarDetailActivity.class);
							try {
								it.putExtra("carId", items.get(position).getString("carId"));
								it.putExtra("ccDevId", items.get(position).getString("ccDevId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(it);
							if (getParent() != null) {
								getParent().overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
							} else {
								overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
							}
						}
					}
				});
			} catch (JSONException e) {
				// If a row lacks any key read above, the fields after it are not set and keep
				// whatever the recycled view showed before.
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
