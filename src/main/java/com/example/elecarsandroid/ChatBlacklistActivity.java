/*
 * Shows the chat blacklist of the logged-in user and lets entries be removed. RequestBlockList
 * posts the user's mobile to "user/blackUser.do"; on flag "0" SetListViewAdapter refills the
 * shared items list that BlockListAdapter displays. A long press opens a context menu whose remove
 * item calls the chat SDK on a background thread, then removes the row on the UI thread.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBlacklistActivity extends Activity {

	private Resources re = null;
	private CustomProgressDialog dialog = null;// 加载框

	private ListView listView = null;
	/**
	 * Backing list for the adapter; it is only changed on the UI thread: refilled after the
	 * request and shrunk after a removal.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();

	private BlockListAdapter blockAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		re = getResources();
		listView = (ListView)findViewById(R.id.list);
		
		blockAdapter = new BlockListAdapter(this);
		listView.setAdapter(blockAdapter);
		
		// Long press on a row opens the menu inflated in onCreateContextMenu.
		registerForContextMenu(listView);
		
		//请求黑名单
		RequestBlockList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.remove_from_blacklist, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.remove) {
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				int index = info.position;
				// The row's "mobile" value is used as the chat user name passed to the blacklist
				// call.
				String tobeRemoveUser = items.get(index).getString("mobile");
				removeOutBlacklist(tobeRemoveUser, index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * The index is the row position at menu time; it is removed from items only after the SDK call
	 * succeeds, and the dialog is dismissed on both paths.
	 */
	void removeOutBlacklist(final String tobeRemoveUser, final int index){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.be_removing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs off the UI thread; list and dialog changes are posted back through
					// runOnUiThread.
					EMContactManager.getInstance().deleteUserFromBlackList(tobeRemoveUser);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							items.remove(index);
							blockAdapter.notifyDataSetChanged();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Tools.showToast(ChatBlacklistActivity.this, re.getString(R.string.Removed_from_the_failure));
						}
					});
				}
			}
		}).start();
	}

	public void RequestBlockList() {
		// Without a network nothing happens: no dialog, no request and no toast.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.black_list_request_title), 0);
			dialog.show();
			JSONObject blockJson = new JSONObject();
			try {
				blockJson.put("mobile", RalrabexApplication.gAppContext.username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(blockJson, "user/blackUser.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						// Only flag "0" counts as success; any other flag shows the request error
						// toast and leaves the list as it was.
						if (resultJson.getString("flag").equals("0")) {
							SetListViewAdapter(resultJson.getJSONArray("results"));
						} else {
							Tools.showToast(ChatBlacklistActivity.this, re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply is sent to onFailure, which cancels the dialog again
						// and shows the same error toast.
						onFailure(e, t);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// 网络异常
					if (dialog != null) {
						dialog.cancel();
					}
					Tools.showToast(ChatBlacklistActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}

	public void SetListViewAdapter(JSONArray results) {
		// Clears before filling, so each reply replaces the list; an element that is not a JSON
		// object is skipped and the rest keep their order.
		items.clear();
		for (int i = 0; i < results.length(); i++) {
			try {
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		blockAdapter.notifyDataSetChanged();
	}

	class BlockListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;

		public BlockListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from items directly, so getItem is not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_contact, null);
			}

			AsyncImageView avatar = (AsyncImageView) convertView.findViewById(R.id.avatar);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			String headUrl;
			// A reused row is reset first, so an entry without a name or picture shows none.
			name.setText("");
			avatar.setImageResource(R.drawable.default_avatar);
			try {
				// A missing picUrl or name throws and leaves the reset row: empty name and default
				// avatar.
				headUrl = items.get(position).getString("picUrl");
				name.setText(items.get(position).getString("name"));

				if (headUrl != null && headUrl.length() > 0) {
					// picId sets the default avatar on the image view before its URL is assigned.
					avatar.picId = R.drawable.default_avatar;
					avatar.setUrl(headUrl);
				} else {
					avatar.setImageResource(R.drawable.default_avatar);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	public void back(View view) {
		finish();
	}
}
