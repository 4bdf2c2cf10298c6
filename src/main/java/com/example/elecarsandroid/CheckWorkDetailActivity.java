/*
 * Shows one attendance record. onCreate takes the record id from the launching Intent and posts it
 * to "attendance/inf.do". A reply whose flag is "0" hands its "results" object to CheckDetailInfo,
 * which fills the labels and stores the sign-in/out times and coordinates in fields. CheckWorkMap
 * later reads those fields when a time label is tapped. isSuccess decides whether the trajectory
 * button opens CheckWorkBackActivity or repeats the request.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CheckWorkDetailActivity extends Activity implements View.OnClickListener{
	
	private Resources re = null;
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");//格式化日期
	private SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");//格式化时间
	private CustomProgressDialog dialog = null;
	private TextView check_detail_date_tv;//上班签到日期
	private TextView check_detail_time_tv;//上下班时间
	private TextView check_detail_signTime_tv;//签到时间
	private TextView check_detail_signRemarks_tv;//签到备注
	private TextView check_detail_signOutTime_tv;//签退时间
	private TextView check_detail_signOutRemarks_tv = null;//签退备注
	private Button check_back_btn,//返回按钮 
    check_work_trajectory_btn = null;//考勤查询轨迹按钮
	/**
	 * Set to true only inside onSuccess after CheckDetailInfo runs, and never reset to false
	 * afterwards.
	 */
	private boolean isSuccess = false;//请求是否成功
	private String id = "";//考勤记录id
	/**
	 * "0" means not signed in; CheckWorkMap and CheckDetailInfo both test for it. Any other value
	 * is parsed with Long.parseLong as epoch milliseconds.
	 */
	private String inTime = "0";//签到时间
	private String outTime = "0";//签退时间
	private String lat1 = "0";//签到地点纬度
	private String lng1 = "";//签到地点经度
	private String lat2 = "0";//签退地点纬度
	private String lng2 = "";//签退地点经度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, the order Window.requestFeature
		// requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_work_detail);
		re = this.getResources();//获取字符串资源
		id = this.getIntent().getStringExtra("id");
		check_detail_date_tv = (TextView)findViewById(R.id.check_detail_date_tv);
		check_detail_time_tv = (TextView)findViewById(R.id.check_detail_time_tv);
		check_detail_signTime_tv = (TextView)findViewById(R.id.check_detail_signTime_tv);
		check_detail_signRemarks_tv = (TextView)findViewById(R.id.check_detail_signRemarks_tv);
		check_detail_signOutTime_tv = (TextView)findViewById(R.id.check_detail_signOutTime_tv);
		check_detail_signOutRemarks_tv = (TextView)findViewById(R.id.check_detail_signOutRemarks_tv);
		check_back_btn = (Button)findViewById(R.id.check_back_btn);
		check_work_trajectory_btn = (Button)findViewById(R.id.check_work_trajectory_btn);
		check_back_btn.setOnClickListener(this);
		check_detail_signTime_tv.setOnClickListener(this);
		check_detail_signOutTime_tv.setOnClickListener(this);
		check_work_trajectory_btn.setOnClickListener(this);
		// The request starts at once. Until a reply arrives, the time fields keep "0", so tapping
		// a time label shows the not-signed toast.
		this.RequestCheckDetailData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_back_btn:
			this.ExitActivity();
			break;
		case R.id.check_detail_signTime_tv:
			this.CheckWorkMap(0);
			break;
		case R.id.check_detail_signOutTime_tv:
			this.CheckWorkMap(1);
			break;
		case R.id.check_work_trajectory_btn:
			// Before a successful load, this button retries the detail request instead of
			// navigating.
			if(isSuccess){
				Intent in = new Intent(this, CheckWorkBackActivity.class);
				in.putExtra("id", id);
				this.startActivity(in); //启动Activity
				// When hosted inside a parent activity, the transition is applied through the
				// parent so that it takes effect.
				if(this.getParent()!= null){
					this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}else{
					this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
		    }else{
		    	this.RequestCheckDetailData();
		    }
			break;
		}
	}
	
	/** 
     * 查看签到、签退地点地址
     */
	public void CheckWorkMap(int type){
		// 0 is sign-in and 1 is sign-out. Any other value skips both checks and falls into the
		// else branch below, sending lat2/lng2.
		if(type == 0){
			if(inTime.equals("0")){
				Tools.showToast(this, "未打卡签到");
				return;
			}
		}else if(type == 1){
			if(outTime.equals("0")){
				Tools.showToast(this, "未打卡签退");
				return;
			}
		}
		Intent in = new Intent(this, CheckWorkMapActivity.class);
		// The type is passed as a string, e.g. "0" or "1", not as an int extra.
		in.putExtra("type", type+"");
		if(type == 0){
			in.putExtra("lat", lat1);//纬度
			in.putExtra("lng", lng1);//经度
		}else{
			in.putExtra("lat", lat2);
			in.putExtra("lng", lng2);
		}
		this.startActivity(in); //启动Activity
		if(this.getParent()!= null){
			this.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}else{
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}
	
	/** 
     * 请求详情数据
     */
	public void RequestCheckDetailData(){
		/**
		 * 请求数据前检查网络状态
		 */
		if(Tools.isNetwork(this)){
			/**
			 * 初始化请求网络加载进度条
			 */
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.check_work_detail_request), 1);
			// With no network nothing happens at all: no dialog, no toast, no request.
			dialog.show();
			/**
			 * 请求参数封装
			 */
			JSONObject json = new JSONObject();
			try {
				json.put("id", id);//签到id
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost hrhp = new HttpRequestHandlerPost();//请求公用handler
			hrhp.post(Tools.getURL2(json, "attendance/inf.do"),new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if(dialog != null){
						dialog.cancel();//关闭请求进度条
					}
					try {
						JSONObject jsonObj = new JSONObject(result);//转换json数据
						// A missing "flag" or "results" throws JSONException, which the catch
						// below routes to onFailure.
						if(jsonObj.getString("flag").equals("0")){
							CheckDetailInfo(jsonObj.getJSONObject("results"));
							// CheckDetailInfo catches its own JSONException, so a record with a
							// missing field still sets isSuccess, keeping whatever was filled
							// before the failing key.
							isSuccess = true;
						}else{
							Tools.showToast(CheckWorkDetailActivity.this,re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Calling onFailure directly reuses its dialog cancel and error toast for
						// unparsable replies.
						onFailure(e, result);
					}
				}

				@Override
				public void onFailure(Throwable error, String msg) {
					super.onFailure(error, msg);
					if(dialog != null){
						dialog.cancel();//关闭请求进度条
					}
					Tools.showToast(CheckWorkDetailActivity.this,re.getString(R.string.request_error_title));
				}
				
			});
		}
	}
	
	/** 
     * 获取考勤详情数据
     */
	public void CheckDetailInfo(JSONObject jsonObj){
		try {
			// Coordinates and times are stored before any label is set. A missing key stops the
			// method there, leaving later fields at their previous values.
			lat1 = jsonObj.getString("lat1");
			lng1 = jsonObj.getString("lng1");
			lat2 = jsonObj.getString("lat2");
			lng2 = jsonObj.getString("lng2");
			inTime = jsonObj.getString("inTime");
			outTime = jsonObj.getString("outTime");
			//设置上下班日期
			check_detail_date_tv.setText(sdf1.format(new Date(Long.parseLong(jsonObj.getString("time")))));
			String str = sdf2.format(new Date(Long.parseLong(jsonObj.getString("defaultInTime")))) + " - " 
					+ sdf2.format(new Date(Long.parseLong(jsonObj.getString("defaultOutTime"))));
			//设置上下班时间
			check_detail_time_tv.setText(str);
			// Example: inTime "0" shows the not-signed text, and the sign-in remarks label is left
			// untouched.
			if(inTime.equals("0")){
				check_detail_signTime_tv.setText(re.getString(R.string.check_work_not_title));
			}else{
				//设置签到时间
				check_detail_signTime_tv.setText(sdf2.format(new Date(Long.parseLong(inTime))));
				// optString yields an empty string when the remark key is absent, so remarks may
				// be missing without error.
				check_detail_signRemarks_tv.setText(jsonObj.optString("inDesc"));//备注可无
			}
			if(outTime.equals("0")){
				check_detail_signOutTime_tv.setText(re.getString(R.string.check_work_not_title));
				
			}else{
				//设置签退时间
				check_detail_signOutTime_tv.setText(sdf2.format(new Date(Long.parseLong(outTime))));
				check_detail_signOutRemarks_tv.setText(jsonObj.optString("outDesc"));//备注可无
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 退出Activity
     */
    public void ExitActivity(){
	    this.finish();
	    // Called after finish so that this slide-left animation replaces the default exit
	    // transition.
	    this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public boolean onKeyUp(int kCode, KeyEvent kEvent) {
		if(kCode == KeyEvent.KEYCODE_BACK){
    	this.ExitActivity();
		} 
		// Returning false leaves every key event, back included, unconsumed; the back key finishes
		// the activity here on key up.
		return false;
    }
   
}
