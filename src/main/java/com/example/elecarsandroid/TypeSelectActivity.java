/*
 * Lets the user pick one entry from a list fetched from the server and hands the chosen id and
 * name back to the calling screen as the activity result. The "type" extra ("0" to "3") picks the
 * title, the progress text and the request. onCreate asks for the first page. RequestBrandData
 * posts the keyword and a paging offset, and its success handler passes the "results" array to
 * SetListViewAdapter, which either replaces or extends items. The adapter draws each entry with a
 * radio button driven by its "isCheck" flag and keeps rbPosition on the one checked entry. The
 * confirm button copies that entry's id and name, and ExitActivity returns them.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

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
public class TypeSelectActivity  extends Activity implements OnClickListener{
	private Resources re=null;
	private CustomProgressDialog dialog=null;
	private Button type_back_btn;
	private Button type_confirm_btn;
	private TextView list_item_tv1=null;
	private RadioButton typeRb=null;
	private EditText brand_key_et=null;
	private Button type_search_btn=null;
	/**
	 * Set only at the end of onCreate and never cleared here.
	 */
	public static TypeSelectActivity instance=null;
	private XListView brandList=null;
	private BrandListAdapter adapter=null;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json=null;
	/**
	 * -1 marks the first load, 0 a reload from the start that clears items, and 1 a load-more that
	 * appends; it decides which list animation is stopped.
	 */
	private int refreshType=-1;
	/**
	 * Offset sent as "nowSize": 0 on refresh or search, otherwise the count of server rows already
	 * held.
	 */
	private int nowSize=0;
	/**
	 * Forces the progress dialog for the next request even after the first load; RequestBrandData
	 * clears it once the dialog is shown.
	 */
	private boolean isSearch=false;
	/**
	 * Becomes true after the first page with flag "0" is parsed; until then the confirm button
	 * re-sends the request instead of returning a choice.
	 */
	private boolean isSuccess=false;
	private String type="0";
	private String selectType="";
	private int requestStrId=0;
	/**
	 * Index into items of the checked entry; the row click handlers and SetListViewAdapter keep it
	 * in step with the "isCheck" flags.
	 */
	private int rbPosition=0;
	private TextView top_title_tv;
	/**
	 * Both stay "-1" unless confirm fills them, so leaving by back or the back button returns "-1"
	 * for each.
	 */
	private String typeId="-1";
	private String typeName="-1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_select_list);
		re=getResources();
		type=this.getIntent().getStringExtra("type");
		selectType=this.getIntent().getStringExtra("selectType");
		type_back_btn=(Button) findViewById(R.id.type_back_btn);
		type_confirm_btn=(Button) findViewById(R.id.type_confirm_btn);
		brandList=(XListView) findViewById(R.id.brandList);
		brand_key_et=(EditText) findViewById(R.id.brand_key_et);
		type_search_btn=(Button) findViewById(R.id.type_search_btn);
		top_title_tv=(TextView) findViewById(R.id.top_title_tv);
		// A type outside "0" to "3" leaves the layout's own title in place.
		if(type.equals("0")){
			top_title_tv.setText(re.getString(R.string.type_select_color_title));
		}else if(type.equals("1")){
			top_title_tv.setText(re.getString(R.string.type_select_model_title));
		}else if(type.equals("2")){
			top_title_tv.setText(re.getString(R.string.type_select_brand_title));
		}else if(type.equals("3")){
			top_title_tv.setText(re.getString(R.string.type_select_config_title));
		}
		type_back_btn.setOnClickListener(this);
		type_confirm_btn.setOnClickListener(this);
		type_search_btn.setOnClickListener(this);
		adapter=new BrandListAdapter(this);
		brandList.setPullLoadEnable(true);
		brandList.setAdapter(adapter);
		brandList.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				refreshType=0;
				nowSize=0;
				RequestBrandData(true);
			}
			@Override
			public void onLoadMore() {
				refreshType=1;
				// The added "全部" entry is no server row, so it is not counted.
				nowSize=selectType!=null?items.size()-1:items.size();
				RequestBrandData(true);
			}
		});
		brandList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		// refreshType is still -1 here, so this first request shows the progress dialog.
		RequestBrandData(true);
		instance=this;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.type_back_btn:
			ExitActivity();
			break;
		case R.id.type_confirm_btn:
			if(isSuccess){
				// Example: with three entries and the third one tapped, rbPosition is 2 and that
				// entry's id and name are returned.
				if(items.size()>0){
					try {
						typeId=items.get(rbPosition).getString("id");
						typeName=items.get(rbPosition).getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ExitActivity();
				}else{
					Tools.showToast(TypeSelectActivity.this,re.getString(R.string.component_request_null_ts));
				}
			}else{
				RequestBrandData(true);
			}
			break;
		case R.id.type_search_btn:
			RefreshBrandData(true);
			break;
		default:
			break;
		}
	}
	/**
	 * A search restarts paging; the checked row restarts when the new list arrives. isSearch makes
	 * this request show the dialog.
	 */
	public void RefreshBrandData(boolean isDialog){
		isSearch=isDialog;
		refreshType=0;
		nowSize=0;
		RequestBrandData(isDialog);
	}
	/**
	 * Offline, this only stops whichever list animation refreshType names and sends nothing.
	 * Online, the dialog appears only when isDialog is true and this is the first load or a
	 * search, so pull gestures run without it.
	 */
	public void RequestBrandData(boolean isDialog){
		if(!Tools.isNetwork(this)){
			if(refreshType==0){
				brandList.stopRefresh();
			}else if(refreshType==1){
				brandList.stopLoadMore();
			}
		}else{
			if(isDialog&&(refreshType==-1||isSearch)){
				if(type.equals("0")){
					requestStrId=R.string.color_request_ts;
				}else if(type.equals("1")){
					requestStrId=R.string.model_request_ts;
				}else if(type.equals("2")){
					requestStrId=R.string.brand_request_ts;
				}else{
					requestStrId=R.string.config_request_ts;
				}
				dialog= Tools.cereateProgressDialog(this, re.getString(requestStrId), 1);
				dialog.show();
				isSearch=false;
			}
			JSONObject typeListJson=new JSONObject();
			String typeUrl = "attribute/list.do";
			try {
				typeListJson.put("userId", RalrabexApplication.gAppContext.userId);
				typeListJson.put("keyWord", brand_key_et.getText().toString());
				typeListJson.put("nowSize", nowSize);
				// Type "3" uses a different endpoint and sends the user's userType in place of the
				// "type" field.
				if(type.equals("3")){
					typeUrl="config/list.do";
					typeListJson.put("userType", RalrabexApplication.gAppContext.userType);
				}else{
					typeListJson.put("type", type);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(typeListJson, typeUrl),new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null){
						dialog.cancel();
					}
					try {
						JSONObject resultJson=new JSONObject(t);
						// Only flag "0" counts as success; any other flag, or a reply that fails
						// to parse, goes to RequestFailure.
						if(resultJson.getString("flag").equals("0")){
							SetListViewAdapter(resultJson.getJSONArray("results"));
							isSuccess=true;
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
						brandList.stopRefresh();
					}else if(refreshType==1){
						brandList.stopLoadMore();
					}
					RequestFailure();
				}
			});
		}
	}
	/**
	 * Example: with selectType set and a refresh that returns three rows, items is cleared and the
	 * synthetic id "-2" entry is added checked at index 0. The rows then land at 1 to 3, all
	 * unchecked, because items is no longer empty when i is 0. With selectType null, the first row
	 * is checked instead. Rows added by load-more are always unchecked.
	 */
	public void SetListViewAdapter(JSONArray results){
		if(refreshType==0){
			brandList.stopRefresh();
			items.clear();
			// the first entry of a fresh list is the checked one
			rbPosition=0;
		}else if(refreshType==1){
			brandList.stopLoadMore();
		}
		if(selectType!=null){
			if(items.size()==0){
				JSONObject allJson=new JSONObject();
				try {
					allJson.put("id", "-2");
					allJson.put("name", "全部");
					allJson.put("isCheck", true);
					items.add(items.size(), allJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		for(int i=0;i<results.length();i++){
			try {
				json=results.getJSONObject(i);
				// Only the first row of an empty list gets the check, which matches rbPosition 0
				// set on refresh.
				if(i==0&&items.size()==0){
					json.put("isCheck", true);
				}else{
					json.put("isCheck", false);
				}
				items.add(items.size(), json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// The empty toast depends on the whole list, so a load-more that returns nothing after
		// earlier rows shows no toast.
		if (items.size() == 0) {
			Tools.showToast(this, re.getString(R.string.component_request_null_ts));
		}
		// After a reload the list scrolls back to the top so the checked first entry is visible.
		if(refreshType==0){
			brandList.requestFocusFromTouch();
			brandList.setSelection(0);
		}
	}
	/**
	 * Stops the pending list animation and shows the generic error toast; items and the current
	 * check are left as they were.
	 */
	public void RequestFailure(){
		if(refreshType==0){
			brandList.stopRefresh();
		}else if(refreshType==1){
			brandList.stopLoadMore();
		}
		Tools.showToast(this, re.getString(R.string.request_error_title));
	}
	/**
	 * Draws items directly from the activity's list; row views are reused when the list passes one
	 * back.
	 */
	class BrandListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		public BrandListAdapter(Context context) {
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
				view = inflater.inflate(R.layout.type_list_item,null);
			}
			// These are activity fields overwritten on every call, so they only hold the row being
			// drawn right now.
			typeRb=(RadioButton) view.findViewById(R.id.typeRb);
			list_item_tv1=(TextView) view.findViewById(R.id.list_item_tv1);
			try {
				json=items.get(position);
				list_item_tv1.setText(json.getString("name"));
				typeRb.setChecked(json.getBoolean("isCheck"));
				// The row and its radio button share the same handler, which unchecks the old
				// entry, checks this one, redraws, then moves rbPosition. Example: with rbPosition
				// 0, tapping row 2 sets items[0] false and items[2] true, then rbPosition becomes
				// 2.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							if(rbPosition!=-1){
								items.get(rbPosition).put("isCheck", false);
							}
							items.get(position).put("isCheck", true);
							adapter.notifyDataSetChanged();
							rbPosition=position;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				typeRb.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							if(rbPosition!=-1){
								items.get(rbPosition).put("isCheck", false);
							}
							items.get(position).put("isCheck", true);
							adapter.notifyDataSetChanged();
							rbPosition=position;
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
	 * Always reports RESULT_OK with whatever typeId and typeName hold, then finishes with a slide
	 * animation.
	 */
	public void ExitActivity() {
		Intent it=new Intent();
		it.putExtra("typeId", typeId);
		it.putExtra("typeName", typeName);
		setResult(RESULT_OK,it);  
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ExitActivity();
		}
		return false;
	}
}
