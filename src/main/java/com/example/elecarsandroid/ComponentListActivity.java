/*
 * Shows a searchable list of parts, each row with its part number and two dates, and opens a
 * part's detail screen when a row is tapped. The search button, or a code filled in from the scan
 * screen and then searched, posts the keyword to repair/list.do. On a success flag the result
 * array replaces the contents of items, and the inner adapter draws rows straight from that list.
 * refreshType, nowSize and isSearch are set by the button handlers and read by
 * RequestComponentData and SetListViewAdapter, so the handlers must set them before the request is
 * made.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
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
public class ComponentListActivity extends BaseActivity{

	private Resources re = null;
	/**
	 * One formatter shared by every row; it turns epoch milliseconds into a day only, dropping the
	 * time of day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/*
	 * 弹出对话框
	 */
	private CustomProgressDialog dialog = null;
	/*
	 * 列表信息
	 */
	private ListView componentList = null;
	private ComponentListAdapter adapter = null;
	private LinearLayout component_title_linear = null;
	private EditText componnet_key_et = null;
	private Button componnet_search_btn;
	private Button component_saoma_btn = null;
	/*
	 * 列表控件
	 */
	private TextView list_item_tv1;
	/**
	 * These row views are activity fields reassigned on each getView call, so they point only at
	 * the row bound last.
	 */
	private TextView list_item_tv2;
	private TextView list_item_tv3 = null;

	/*
	 * listview信息
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;

	/*
	 * 刷新信息
	 */
	private int refreshType = -1;

	/**
	 * Sent with each request; this class only ever sets it to 0, so every request asks from the
	 * first record.
	 */
	private int nowSize = 0;

	/**
	 * Set by the search button and cleared by RequestComponentData right after it shows the
	 * progress dialog.
	 */
	private boolean isSearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.component_salect_list);

		re = this.getResources();

		//获取控件
		componentList = (ListView)this.findViewById(R.id.componentList);
		component_title_linear = (LinearLayout)this.findViewById(R.id.component_title_linear);
		componnet_key_et = (EditText)this.findViewById(R.id.componnet_key_et);
		componnet_search_btn = (Button)this.findViewById(R.id.componnet_search_btn);
		component_saoma_btn = (Button)this.findViewById(R.id.component_saoma_btn);

		//先显示
		adapter = new ComponentListAdapter(this);
		componentList.setAdapter(adapter); 
		//列表单击
		componentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Without a network the tap does nothing and shows no message.
					if(Tools.isNetwork(ComponentListActivity.this)){
						Intent detailIntent = new Intent(ComponentListActivity.this, ComponentDetailActivity.class);
						try {
							// If the row has no partId, the exception is printed and the detail
							// screen still starts, without the extra.
							detailIntent.putExtra("partId", items.get(position).getString("partId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(detailIntent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}				
			}
		});
		componnet_search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The trim is only used for the emptiness check; the request sends the untrimmed
				// text.
				if(componnet_key_et.getText().toString().trim().length() == 0){
					Tools.showToast(ComponentListActivity.this, re.getString(R.string.component_search_hint));
				}else{
					isSearch = true;
					// refreshType 0 makes SetListViewAdapter scroll back to the top once the
					// results arrive.
					refreshType = 0;
					nowSize = 0;
					RequestComponentData();
				}
				
			}
		});
		component_saoma_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent openCameraIntent = new Intent(ComponentListActivity.this,
						CaptureActivity.class);
				// The request code is not checked in onActivityResult, so any RESULT_OK result
				// carrying extras is read as a scan.
				startActivityForResult(openCameraIntent, 0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // Only fills the search field; no request is made until the search button is pressed.
            componnet_key_et.setText(scanResult);
        }
    }
	/*
	 * 请求配件信息
	 */
	public void RequestComponentData(){
		// Without a network no dialog, request or toast happens.
		if(Tools.isNetwork(ComponentListActivity.this)){
			//展示弹出对话框
			if(refreshType == -1 || isSearch){
				// The dialog is kept in a field so both response callbacks can close it.
				dialog = Tools.cereateProgressDialog(ComponentListActivity.this, re.getString(R.string.component_request_title), 1);
				dialog.show();
				isSearch = false;
			}
			JSONObject componentListJson = new JSONObject();
			try {
				componentListJson.put("partId", componnet_key_et.getText().toString());//配件号或者配件名称
				componentListJson.put("nowSize", nowSize);//当前item的个数
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Tools.getURL2 builds the address from the JSON and the path, and the handler runs
			// when the response comes back.
			post.post(Tools.getURL2(componentListJson,"repair/list.do"), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);			
					// The dialog field is never cleared, so this cancels the most recently shown
					// dialog.
					if(dialog != null){
						//取消弹出对话框
						dialog.cancel();
					}
					try {
						JSONObject jsonObject = new JSONObject(t);
						// Only the string "0" counts as success; a missing flag throws, which is
						// only printed, leaving the list and any toast untouched.
						if(jsonObject.getString("flag").equals("0")){						
							//设置适配器
							SetListViewAdapter(jsonObject.getJSONArray("results"));
						}else{
							Tools.showToast(ComponentListActivity.this, re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						//取消弹出对话框
						dialog.cancel();
					}
					Tools.showToast(ComponentListActivity.this, re.getString(R.string.request_error_title));

				}

			});		
		}

	}

	/*
	 * 设置适配器
	 */
	public void SetListViewAdapter(JSONArray results){
		// Each successful response replaces the whole list rather than appending.
		items.clear();
		//刷新
		for(int i = 0;i < results.length(); i++){
			try {
				// An array entry that is not an object is skipped; an array of three with one
				// plain string yields two rows.
				items.add(items.size(), results.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();
		if(items.size() == 0){
			Tools.showToast(ComponentListActivity.this, re.getString(R.string.component_request_null_ts));
		}
		if(refreshType == 0){
			componentList.requestFocusFromTouch();
			// Moves the list back to the first row after a new search.
			componentList.setSelection(0);
		}
	}
	/**
	 * 适配器
	 */
	class ComponentListAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater = null;

		public ComponentListAdapter(Context context){
			mContext = context;
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int arg0) {
			// Callers must read items directly, as the click listener does.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.repair_list_item, null);
			}
			list_item_tv1 = (TextView)convertView.findViewById(R.id.list_item_tv1);
			list_item_tv2 = (TextView)convertView.findViewById(R.id.list_item_tv2);
			list_item_tv3 = (TextView)convertView.findViewById(R.id.list_item_tv3);
			// A reused row is blanked first, so a field that is missing or no time shows empty.
			list_item_tv1.setText("");
			list_item_tv2.setText("");
			list_item_tv3.setText("");
			try {
				json = items.get(position);
				list_item_tv1.setText(json.getString("partId"));//配件号
				// cTime is a string of epoch milliseconds; if it is missing or not a number, the
				// exception skips the rest, so the part number stays shown and both dates stay
				// blank.
				list_item_tv2.setText(sdf.format(new Date(Long.parseLong(json.getString("cTime")))));//创建时间
				list_item_tv3.setText(sdf.format(new Date(Long.parseLong(json.getString("rTime")))));//入库时间
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

}
