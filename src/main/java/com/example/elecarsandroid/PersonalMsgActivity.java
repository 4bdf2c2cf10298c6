/*
 * Shows a paged list of the user's personal messages from the server, lets the user act on a
 * message, and reloads the list when MainActivity's flags ask for it. Each load POSTs the user id
 * and an offset. A successful response's "results" go to SetListViewAdapter, which stops the list
 * indicator and merges the rows into items, and the adapter then draws the rows. The fields
 * refreshType and nowSize are set before each RequestPersonalMsg call and are read again in the
 * response callbacks. A row whose status is not "1" shows a button that sends the message id and
 * hides the button once the server answers.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人消息
 */
@SuppressLint("SimpleDateFormat")
public class PersonalMsgActivity extends BaseActivity {
	/**
	 * Set only at the end of onCreate, so it stays null until the first onCreate runs; it lets
	 * other code reach MsgOnRefresh.
	 */
	public static PersonalMsgActivity instance = null;

	private Resources re = null;
	public XListView personalMsgList = null;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	private PersonalMsgAdapter adapter = null;

	private CustomProgressDialog dialog = null;

	/**
	 * The callbacks read this value when the response arrives, not when the request was sent.
	 */
	private int refreshType = -1; // 刷新类型 (0下拉刷新，1加载更多列表， -1：打开自身时调用)

	/**
	 * Sent to the server as "nowSize", so 0 asks for the first page; with 20 rows shown, load-more
	 * sends 20.
	 */
	private int nowSize = 0;// 已加载的数据条目数

	/**
	 * These views, and json and status below, are overwritten by every getView call, so they only
	 * describe the row bound most recently.
	 */
	private TextView from_tv;// 消息的来源
	private TextView title_tv;// 消息的主题
	private TextView content_tv;// 消息的内容
	private TextView time_tv = null;// 消息的时间显示
	private Button know_btn = null;// 消息的操作按钮
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String status = "0";// 从 JSON 取出的消息的状态值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_msg);
		re = getResources();

		personalMsgList = (XListView) findViewById(R.id.personalMsgList);

		adapter = new PersonalMsgAdapter(this);
		personalMsgList.setPullLoadEnable(true);
		personalMsgList.setAdapter(adapter);
		personalMsgList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestPersonalMsg();
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				// The current item count becomes the offset, so the server skips the rows already
				// shown and the new rows are appended.
				nowSize = items.size();
				RequestPersonalMsg();
			}

		});
		// 点击某条消息进入消息的详细的信息，在这里暂不实现
		personalMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		instance = this;
	}

	/**
	 * Behaves like a pull-down refresh: type 0 makes a successful response replace the whole list.
	 */
	public void MsgOnRefresh() {
		refreshType = 0;
		nowSize = 0;
		RequestPersonalMsg();
	}

	/**
	 * 请求个人消息数据
	 */
	public void RequestPersonalMsg() {
		// With no network no request is sent, and only the list indicator is stopped; for type -1
		// there is no indicator, so nothing visible happens.
		if (!Tools.isNetwork(PersonalMsgActivity.this)) {
			if (refreshType == 0) { // 下拉刷新
				// 停止刷新
				personalMsgList.stopRefresh();
			} else if (refreshType == 1) { // 加载更多列表
				// 停止加载更多列表
				personalMsgList.stopLoadMore();
			}
		} else {
			// Only the initial load or the resume load (-1) shows the progress dialog; pull and
			// load-more use the list's own indicators.
			if (refreshType == -1) {
				dialog = Tools.cereateProgressDialog(
						PersonalMsgActivity.this,
						re.getString(R.string.msg_request_title), 1);
				dialog.show();
			}
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("userId",
						RalrabexApplication.gAppContext.userId);
				registerJson.put("nowSize", nowSize);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson, "user_smsList.do"),
					new ResponseResultHandler<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							if (dialog != null)
								dialog.cancel();
							try {
								JSONObject resultJson = new JSONObject(t);
								// Only flag "0" updates the list; any other flag, or a JSON error,
								// leaves the list unchanged and ends like a failed request.
								if (resultJson.getString("flag").equals("0")) {
									JSONArray jsonArray = resultJson
											.getJSONArray("results");
									SetListViewAdapter(jsonArray);
								} else {
									// Called directly with a null throwable, so the indicator is
									// stopped and the error toast shown just as for a network
									// failure.
									onFailure(null, t);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								onFailure(e, t);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null)
								dialog.cancel();
							// For type -1 neither list indicator is running, so only the dialog
							// cancel above applies.
							if (refreshType == 0) { // 下拉刷新
								// 停止刷新
								personalMsgList.stopRefresh();
							} else if (refreshType == 1) { // 加载更多列表
								// 停止加载更多列表
								personalMsgList.stopLoadMore();
							}
							Tools.showToast(PersonalMsgActivity.this,
									re.getString(R.string.request_error_title));
						}
					});
		}
	}

	/**
	 * 操作个人消息数据
	 */
	public void HandlePersonalMsg(String msgId, final View view) {
		// Without network the tap is ignored and the button stays visible.
		if (!Tools.isNetwork(PersonalMsgActivity.this)) {
			return;
		} else {
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("userId",
						RalrabexApplication.gAppContext.userId);
				registerJson.put("smsId", msgId);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson, "user_smspass.do"),
					new ResponseResultHandler<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							// view is the tapped button; it is hidden whenever the request
							// succeeds, whatever the response body contains.
							view.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});
		}
	}

	/**
	 * 更新个人消息列表
	 */
	public void SetListViewAdapter(JSONArray results) {
		// On refresh the old rows are cleared only here, after a successful response, so a failed
		// refresh leaves them on screen; type -1 relies on onResume having cleared items already.
		if (refreshType == 0) { // 下拉刷新
			// 停止刷新
			personalMsgList.stopRefresh();
			items.clear();
		} else if (refreshType == 1) { // 加载更多列表
			// 停止加载更多列表
			personalMsgList.stopLoadMore();
		}
		for (int i = 0; i < results.length(); i++) {
			try {
				// Inserting at items.size() appends, keeping the server's order; an entry that is
				// not an object is skipped.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 当从其他 Activity 切换回来时，检查是否要重新加载数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// MainActivity.instance must already exist here. Both flags are reset right after the
		// request starts, so each flag set causes one reload.
		if (MainActivity.instance.isRefresh[2] || MainActivity.instance.isRefreshMsg) {
			items.clear();
			adapter.notifyDataSetChanged();
			refreshType = -1;
			nowSize = 0;
			RequestPersonalMsg();
			MainActivity.instance.isRefresh[2] = false;
			MainActivity.instance.isRefreshMsg = false;
		}
	}

	/**
	 * Reads the outer items list directly; getItem returns null, so callers must index items
	 * themselves.
	 */
	class PersonalMsgAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public PersonalMsgAdapter(Context context) {
			this.mContext = context;
			this.inflater = (LayoutInflater) mContext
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row is reused, but its child views are looked up again on every call.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.personal_msg_item, null);
			from_tv = (TextView) convertView.findViewById(R.id.from_tv);
			title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			know_btn = (Button) convertView.findViewById(R.id.know_btn);
			
			try {
				// A missing key throws, and the remaining text views keep whatever the recycled
				// row showed. "time" is read as epoch milliseconds, so "0" is formatted as the
				// epoch in the device time zone.
				json = new JSONObject(items.get(position).toString());
				status = json.getString("status");
				from_tv.setText(json.getString("fromUser"));
				title_tv.setText(json.getString("title"));
				content_tv.setText(json.getString("content"));
				time_tv.setText(sdf.format(new Date(Long.parseLong(json
						.getString("time")))));

				
				// 判断 status : 状态(1:已操作)，如状态是已操作的话，不显示操作按钮
				if (status.equals("1")) { // 已操作
					// A hidden button on a recycled row may keep an old listener, but it cannot be
					// tapped while gone.
					know_btn.setVisibility(View.GONE);
				} else { // 未操作
					know_btn.setVisibility(View.VISIBLE);
					know_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The id is read from items at tap time using the captured
								// position, not from the shared json field, which may belong to
								// another row by then.
								HandlePersonalMsg(items.get(position)
										.getString("smsId"), v);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
