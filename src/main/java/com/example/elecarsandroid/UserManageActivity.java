/*
 * Searches cars by a keyword, either typed in or filled from a scan result, and lists each car's
 * brand, model and type; tapping a row opens its detail screen. Nothing is requested on start. The
 * search button, the pull-down refresh and load-more all go through RequestUserData, which posts
 * the user id, the keyword and a paging offset. SetListViewAdapter then replaces or extends items
 * according to refreshType. The scan button starts CaptureActivity for a result, and the returned
 * text only fills the keyword field.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UserManageActivity extends BaseActivity {
	private Resources re=null;
	private CustomProgressDialog dialog=null;
	private XListView userList=null;
	private UserListAdapter adapter=null;
	private EditText user_key_et=null;
	private Button user_search_btn;
	private Button user_saoma_btn=null;
	private TextView list_item_tv1;
	private TextView list_item_tv2;
	private TextView list_item_tv3=null;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json=null;
	/**
	 * -1 until the first search, 0 for a request that replaces the list, and 1 for load-more; it
	 * picks which list animation to stop and whether items is cleared.
	 */
	private int refreshType=-1;
	private int nowSize=0;
	/**
	 * Set by the search button so that request shows the progress dialog; RequestUserData clears
	 * it.
	 */
	private boolean isSearch=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_list);
		re=getResources();
		userList=(XListView) findViewById(R.id.userList);
		user_key_et=(EditText) findViewById(R.id.user_key_et);
		user_search_btn=(Button) findViewById(R.id.user_search_btn);
		user_saoma_btn=(Button) findViewById(R.id.user_saoma_btn);
		adapter=new UserListAdapter(this);
		userList.setPullLoadEnable(true);
		userList.setAdapter(adapter);
		
		// Pull-down refresh sends whatever keyword is in the field, blank included, while
		// load-more refuses a blank keyword.
		userList.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				refreshType=0;
				nowSize=0;
				RequestUserData();
			}
			@Override
			public void onLoadMore() {
				if(user_key_et.getText().toString().trim().length()==0){
					Tools.showToast(UserManageActivity.this, re.getString(R.string.cart_search_hint));
					userList.stopLoadMore();
				}else{
					refreshType=1;
					// The offset is the number of cars already listed, so the server returns the
					// next page after them.
					nowSize=items.size();
					RequestUserData();
				}
			}
		});
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Offline, tapping a row does nothing.
				if(Tools.isNetwork(UserManageActivity.this)){
					Intent intent=new Intent(UserManageActivity.this,GoodsCarDetailActivity.class);
					try {
						// items is read at position-1, so list position 1 opens the first car.
						intent.putExtra("carId", items.get(position-1).getString("id"));
						intent.putExtra("ccDevId", "-1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
					// When hosted in a parent activity, the slide animation is applied to the
					// parent.
					if(getParent()!=null){
						getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}
			}
		});
		user_search_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(user_key_et.getText().toString().trim().length()==0){
					Tools.showToast(UserManageActivity.this, re.getString(R.string.cart_search_hint));
				}else{
					isSearch=true;
					refreshType=0;
					nowSize=0;
					RequestUserData();
				}
			}
		});
		user_saoma_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent openCameraIntent = new Intent(UserManageActivity.this,CaptureActivity.class);
				// Request code 0; onActivityResult does not check the code and acts on any
				// RESULT_OK.
				startActivityForResult(openCameraIntent, 0);
				if(getParent()!=null)
					getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				else 
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scan text only replaces the keyword; the user still has to press search to run it.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			user_key_et.setText(scanResult);
		}
	}
	/**
	 * Offline, this only stops the pending list animation. Otherwise the dialog appears on the
	 * first request or a search, and every case posts to the same car search endpoint.
	 */
	public void RequestUserData(){
		if(!Tools.isNetwork(this)){
			if(refreshType==0){
				userList.stopRefresh();
			}else if(refreshType==1){
				userList.stopLoadMore();
			}
		}else{
			if(refreshType==-1||isSearch){
				dialog= Tools.cereateProgressDialog(this, re.getString(R.string.cart_request_title), 1);
				dialog.show();
				isSearch=false;
			}
			JSONObject storageListJson=new JSONObject();
			try {
				storageListJson.put("userId", RalrabexApplication.gAppContext.userId);
				storageListJson.put("keyWord", user_key_et.getText().toString());
				storageListJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(storageListJson,"car/search.do"),new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null){
					dialog.cancel();
					}
					try {
						JSONObject resultJson=new JSONObject(t);
						// Only flag "0" is treated as success; other flags and unparsable replies
						// both lead to RequestFailure.
						if(resultJson.getString("flag").equals("0")){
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
					if(dialog!=null){
					dialog.cancel();
					}
					if(refreshType==0){
						userList.stopRefresh();
					}else if(refreshType==1){
						userList.stopLoadMore();
					}
					RequestFailure();
				}
			});
		}
	}
	/**
	 * Stops the list animation and shows the generic error toast, keeping the rows already shown.
	 */
	public void RequestFailure(){
		if(refreshType==0){
			userList.stopRefresh();
		}else if(refreshType==1){
			userList.stopLoadMore();
		}
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	/**
	 * Example: a search returning four cars clears items and leaves four rows. A later load-more
	 * returning two makes six, and the next offset becomes 6.
	 */
	public void SetListViewAdapter(JSONArray results){
		if(refreshType==0){
			userList.stopRefresh();
			items.clear();
		}else if(refreshType==1){
			userList.stopLoadMore();
		}
		for(int i=0;i<results.length();i++){
			try {
				items.add(items.size(),results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The empty toast looks at the whole list, so an empty load-more after earlier results
		// shows no toast.
		if (items.size() == 0) {
			Tools.showToast(this, re.getString(R.string.component_request_null_ts));
		}
		if(refreshType==0){
			userList.requestFocusFromTouch();
			userList.setSelection(0);
		}
	}
	/**
	 * Draws each car from the activity's items list, reusing row views the list passes back.
	 */
	class UserListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		public UserListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.repair_list_item,null);
			}
			// These activity fields are overwritten on each call and only refer to the row being
			// drawn.
			list_item_tv1=(TextView) view.findViewById(R.id.list_item_tv1);
			list_item_tv2=(TextView) view.findViewById(R.id.list_item_tv2);
			list_item_tv3=(TextView) view.findViewById(R.id.list_item_tv3);
			try {
				json=items.get(position);
				list_item_tv1.setText(json.getString("brand"));
				list_item_tv2.setText(json.getString("carModel"));
				list_item_tv3.setText(json.getString("type"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}
}
