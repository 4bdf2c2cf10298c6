/*
 * Records a worker's daily attendance: sign-in (type "0") or sign-out (type "1"), sent to the
 * server with the current map location. On creation it starts location updates and asks the server
 * for today's record; CheckDetailInfo then puts the screen in one of four states based on the
 * inTime/outTime strings, where "0" means not yet recorded. Saving goes HandleSaveCheck, then the
 * confirm dialog, then SaveCheckData. A successful save writes the chosen default times to the
 * local check_work table, which SelectCheckWorkTime reads back to prefill the time buttons on a
 * later day with no record.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;
import com.ralrabex.time.JudgeDate;
import com.ralrabex.time.ScreenInfo;
import com.ralrabex.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CheckWorkAddActivity extends Activity implements View.OnClickListener,BDLocationListener {
	
	/**
	 * Resources cached in onCreate; every toast and dialog string below is read through it, so it
	 * must be set before any of those run.
	 */
	private Resources re=null;
	/**
	 * Three formats: sdf1 for the editable HH:mm defaults, sdf2 for the full timestamps of
	 * recorded events, sdf3 for the yyyy-MM-dd day stored locally.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by both network requests; each request replaces it, and its callbacks cancel
	 * whichever dialog the field holds at that moment.
	 */
	private CustomProgressDialog dialog = null;
	
	private LinearLayout check_remarks_liner = null;
	private EditText check_remarks_et = null;
	private TextView check_null_tv = null;
	private Button check_back_btn = null;
	private Button check_save_btn = null;
	private TextView check_startTime_tv = null;
	private Button check_startTime_btn = null;
	private TextView check_endTime_tv = null;
	private Button check_endTime_btn = null;
	private CheckBox check_sign_cb = null;
	private CheckBox check_signOut_cb = null;
	private WheelMain wheelMain = null;
	private boolean hasTime = false;
	/**
	 * Becomes true only after a detail response with flag "0"; until then the save button retries
	 * the detail request instead of saving.
	 */
	private boolean isSuccess = false;
	/**
	 * Server strings for today's sign-in and sign-out, in epoch milliseconds; "0" marks an event
	 * not yet recorded, and the listeners and HandleSaveCheck branch on it.
	 */
	private String inTime = "0";
	private String outTime = "0";
	
	/* 百度获取经纬度 */
	private LocationClient locClient = null;
	private LocationClientOption option = null;
	/**
	 * Latest fix from onReceiveLocation; null until the first callback, and saving is refused
	 * while it is null.
	 */
	private BDLocation mLocation = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this must
		// stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_work_add);	
		
		re = getResources();		
		check_remarks_liner = (LinearLayout) findViewById(R.id.check_remarks_liner);
		check_remarks_et = (EditText) findViewById(R.id.check_remarks_et);
		check_null_tv = (TextView) findViewById(R.id.check_null_tv);
		check_startTime_tv = (TextView) findViewById(R.id.check_startTime_tv);
		check_endTime_tv = (TextView) findViewById(R.id.check_endTime_tv);
		check_back_btn = (Button) findViewById(R.id.check_back_btn);
		check_save_btn = (Button) findViewById(R.id.check_save_btn);
		check_startTime_btn = (Button) findViewById(R.id.check_startTime_btn);
		check_endTime_btn = (Button) findViewById(R.id.check_endTime_btn);
		check_sign_cb = (CheckBox) findViewById(R.id.check_sign_cb);
		check_signOut_cb = (CheckBox) findViewById(R.id.check_signOut_cb);
		
		check_sign_cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				// While nothing is recorded today the two boxes act as exclusive choices: checking
				// one unchecks the other. Once a record exists, CheckDetailInfo sets and disables
				// them, so no exclusion applies.
				if(inTime.equals("0") && outTime.equals("0")) {
					if(isCheck) {
						check_signOut_cb.setChecked(false);
					}
				}
			}
		});
		
		check_signOut_cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if(inTime.equals("0") && outTime.equals("0")) {
					if(isCheck) {
						check_sign_cb.setChecked(false);
					}
				}
			}
		});
		
		check_back_btn.setOnClickListener(this);
		check_save_btn.setOnClickListener(this);
		check_startTime_btn.setOnClickListener(this);
		check_endTime_btn.setOnClickListener(this);
		
		// The location request starts first so that a fix may arrive before the user presses save.
		RequestLocation();
		RequestCheckDetailData();
	}

	/**
	 * 百度获取经纬度
	 */
	private void RequestLocation() {
		// Uses the application context so the client does not hold on to this activity; onDestroy
		// stops it.
		locClient = new LocationClient(getApplicationContext());     
	    locClient.registerLocationListener(this);    
	    option = new LocationClientOption();
	    option.setOpenGps(true); 
	    // bd09ll gives latitude and longitude in Baidu's coordinate system, and those values are
	    // sent as lng and lat. setScanSpan(5000) asks for a fresh fix every 5000 ms, so mLocation
	    // keeps being replaced while the screen is open.
	    option.setCoorType("bd09ll");
	    option.setAddrType("all");
	    option.setScanSpan(5000);
	    locClient.setLocOption(option);
	    locClient.start();
	    locClient.requestLocation();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.check_back_btn:ExitActivity();break;
			case R.id.check_save_btn:
				// Saving needs inTime and outTime from a successful detail fetch, because
				// HandleSaveCheck branches on them.
				if(isSuccess) {
					HandleSaveCheck();
				}else {
					RequestCheckDetailData();
				}
			break;
			case R.id.check_startTime_btn:popTimeMenu(check_startTime_btn);break;
			case R.id.check_endTime_btn:popTimeMenu(check_endTime_btn);break;
		}
	}
	
	/**
	 * 判断保存签到或退运的数据
	 */
	public void HandleSaveCheck() {
		// Builds the attendance/add.do payload. Missing choice or location ends with a toast and
		// no request; otherwise the payload goes to the confirmation dialog.
		JSONObject checkSaveJson = new JSONObject();
		try {				
			checkSaveJson.put("userId", RalrabexApplication.gAppContext.userId);
			checkSaveJson.put("shortDesc", check_remarks_et.getText().toString());
			
			// No record yet: the defaults come from the editable buttons. If both boxes were
			// checked, sign-in wins because its test comes first.
			if(inTime.equals("0") && outTime.equals("0")) {
				/* 证明第一次签到或退运 */
				if(check_sign_cb.isChecked() || check_signOut_cb.isChecked()) {
					checkSaveJson.put("defaultInTime", check_startTime_btn.getText().toString());
					checkSaveJson.put("defaultOutTime", check_endTime_btn.getText().toString());
					
					if(check_sign_cb.isChecked()) {
						checkSaveJson.put("type", "0");
					}else {
						if(check_signOut_cb.isChecked()) {
							checkSaveJson.put("type", "1");
						}
					}
				}else {
					Tools.showToast(CheckWorkAddActivity.this, "请选择考勤操作");
					return ;
				}
			}else {
				/* 证明是已经签到一次了,必然进行退运操作 */
				if(check_signOut_cb.isChecked()) {
					// A record exists: the defaults are the read-only texts that CheckDetailInfo
					// formatted from the server's default times, so the buttons' values are not
					// sent.
					checkSaveJson.put("defaultInTime", check_startTime_tv.getText().toString());
					checkSaveJson.put("defaultOutTime", check_endTime_tv.getText().toString());
					checkSaveJson.put("type", "1");
					
				}else {
					Tools.showToast(CheckWorkAddActivity.this, "请选择考勤操作");
					return ;
				}
			}
			
			if(mLocation != null) {
				checkSaveJson.put("lng", mLocation.getLongitude());	
				checkSaveJson.put("lat", mLocation.getLatitude());
				
				// Reaching here means both branches above stored a type, so this getString does
				// not throw. The type only chooses the confirmation wording.
				if(checkSaveJson.getString("type").equals("0")) {
					showExitDialog("考勤时间是否正确 ?",checkSaveJson);
				}else {
					showExitDialog("是否确认签退 ?",checkSaveJson);
				}
			}else {
				Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.map_position_gps_title));
			}
		}catch(JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 显示是否保存的自定义对话框
	 */
	public void showExitDialog(String message,JSONObject checkSaveJson) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CheckWorkAddActivity.this);
		builder.setTitle(re.getString(R.string.dialog_title));
		// Not cancelable, so the user must choose confirm or cancel; only confirm sends the
		// payload.
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SaveCheckData(checkSaveJson);
			}
		});
		
		builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 请求当天的考勤详情
	 */
	public void RequestCheckDetailData() {
		// Without a network nothing happens, with no toast, and isSuccess stays false.
		if(Tools.isNetwork(CheckWorkAddActivity.this)) {	
			dialog = Tools.cereateProgressDialog(CheckWorkAddActivity.this, re.getString(R.string.check_work_detail_request), 1);
			dialog.show();		
			
			JSONObject checkDetailJson = new JSONObject();
			try {
				checkDetailJson.put("userId", RalrabexApplication.gAppContext.userId);
			}catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(checkDetailJson, "attendance/currentInf.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null) {
						dialog.cancel();
					}
					try {
						// A flag of "0" means success. isSuccess is set after CheckDetailInfo
						// returns; that method catches its own JSONException, so a partly parsed
						// result still enables saving. A missing "results" object throws here
						// first and leaves isSuccess false.
						JSONObject resultJson = new JSONObject(t);
						if(resultJson.getString("flag").equals("0")) {
							CheckDetailInfo(resultJson.getJSONObject("results"));
							isSuccess = true;
						}else {
							Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.request_error_title));
						}
					}catch(JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null) {
						dialog.cancel();
					}
					Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	/**
	 * 保存考勤签到或退运的数据
	 * @param checkSaveJson
	 */
	public void SaveCheckData(JSONObject checkSaveJson) {
		// Like the detail request, nothing is sent and no message is shown when there is no
		// network.
		if(Tools.isNetwork(CheckWorkAddActivity.this)) {	
			dialog = Tools.cereateProgressDialog(CheckWorkAddActivity.this, re.getString(R.string.check_work_save_request), 1);
			dialog.show();
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(checkSaveJson, "attendance/add.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null) {
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						String resultCord = resultJson.getString("flag");
							
						// On flag "0" the local table records the save, location reporting in
						// MainActivity is switched on for sign-in and off for sign-out, the list
						// screen is refreshed if it exists, and this screen closes. Flags "1" and
						// "2" get their own messages and the screen stays open.
						if(resultCord.equals("0")) {
							Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.check_save_success_title));
							if(checkSaveJson.getString("type").equals("0")) {
								SaveCheckWorkTime(0);
								/* 开启定时发送经纬度 */
								MainActivity.instance.OpenRequestLocation();
							}else {
								SaveCheckWorkTime(1);
								MainActivity.instance.CloseRequestLocation();
							}
							
							if(CheckWorkListActivity.intance != null) {
								CheckWorkListActivity.intance.RefreshOrderData(false);
							}
							
							ExitActivity();
						}else if(resultCord.equals("1")) {
							Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.check_work_yqd_title));
						}else if(resultCord.equals("2")) {
							Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.check_work_yqt_title));
						}else{
							Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.check_save_failure_title));
						}
					}catch(JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null) {
						dialog.cancel();
					}
					Tools.showToast(CheckWorkAddActivity.this, re.getString(R.string.check_save_failure_title));
				}
			});
		}
	}
	
	/**
	 * 处理签到详情信息
	 * @param detailJson
	 */
	public void CheckDetailInfo(JSONObject detailJson) {
		try {
			// getString throws if any of the six keys is missing, which leaves the screen
			// unchanged from this point on.
			inTime = detailJson.getString("inTime");//签到时间
			outTime = detailJson.getString("outTime");//签退时间
			String defaultInTime = detailJson.getString("defaultInTime");//默认签到时间
			String defaultOutTime = detailJson.getString("defaultOutTime");//默认签退时间
			String inDesc = detailJson.getString("inDesc");
			String outDesc = detailJson.getString("outDesc");
			// Nothing recorded: the editable buttons replace the read-only texts, saving is
			// offered, and the buttons are prefilled from the local table or from 09:00/18:00.
			if(inTime.equals("0") && outTime.equals("0")) {
				check_startTime_tv.setVisibility(View.GONE);
				check_endTime_tv.setVisibility(View.GONE);
				
				check_startTime_btn.setVisibility(View.VISIBLE);
				check_endTime_btn.setVisibility(View.VISIBLE);
				
				check_save_btn.setVisibility(View.VISIBLE);
				check_remarks_liner.setVisibility(View.VISIBLE);
				
				SelectCheckWorkTime();
			}else {
				// The defaults arrive as epoch milliseconds and are shown as local HH:mm; for
				// example, a value at 09:00 local time gives "09:00".
				check_startTime_tv.setText(sdf1.format(new Date(Long.parseLong(defaultInTime))));
				check_endTime_tv.setText(sdf1.format(new Date(Long.parseLong(defaultOutTime))));
				// SaveCheckWorkTime keeps the button texts, so they carry the day's times too.
				check_startTime_btn.setText(check_startTime_tv.getText());
				check_endTime_btn.setText(check_endTime_tv.getText());
				
				// Both recorded: the day is complete, so both boxes are checked and locked and the
				// summary lists both events.
				if(!inTime.equals("0") && !outTime.equals("0")) {					
					check_sign_cb.setChecked(true);
					check_signOut_cb.setChecked(true);
					
					check_sign_cb.setEnabled(false);
					check_signOut_cb.setEnabled(false);
					
					check_null_tv.setText("1. "+re.getString(R.string.check_work_sign_title) + " " + sdf2.format(new Date(Long.parseLong(inTime))) + "\n" + inDesc + "\n\n2. "+re.getString(R.string.check_work_signOut_title) + " " + sdf2.format(new Date(Long.parseLong(outTime))) + "\n" + outDesc);
				}else if(!inTime.equals("0")){//表示只有签到没有退运的
					check_sign_cb.setChecked(true);
					
					check_sign_cb.setEnabled(false);
					
					check_save_btn.setVisibility(View.VISIBLE);
					check_remarks_liner.setVisibility(View.VISIBLE);
					
					check_null_tv.setText("1. "+re.getString(R.string.check_work_sign_title) + " " + sdf2.format(new Date(Long.parseLong(inTime))) + "\n" + inDesc);
				}else if(!outTime.equals("0")) {//表示未签到就退运了(特殊情况)
					check_sign_cb.setChecked(false);
					check_signOut_cb.setChecked(true);
					
					check_sign_cb.setEnabled(false);
					check_signOut_cb.setEnabled(false);
					
					check_null_tv.setText("1. "+re.getString(R.string.check_work_sign_title) + " " + re.getString(R.string.check_work_not_title) + "\n\n2. "+re.getString(R.string.check_work_signOut_title) + " " + sdf2.format(new Date(Long.parseLong(outTime))) + "\n" + outDesc);
				}
			}	
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动滚轮事件
	 * @param timeBtn
	 */
	public void popTimeMenu(final Button timeBtn) {
 		// Opens a wheel picker for hours and minutes, starting at the button's current time, and
 		// writes the picked time back to that button only when the user confirms.
 		View timepickerview = LayoutInflater.from(CheckWorkAddActivity.this).inflate(R.layout.timepicker, null);
 		ScreenInfo screenInfo = new ScreenInfo(CheckWorkAddActivity.this);
 		wheelMain = new WheelMain(timepickerview,hasTime);
 		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
 		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
 		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
 		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
 		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
 		wheelMain.screenheight = screenInfo.getHeight();
 		String timeStr = timeBtn.getText().toString();
 		Calendar calendar = Calendar.getInstance();
 		// If the button text is not a valid HH:mm, the Calendar keeps the current time. For
 		// example, "18:30" parses to hour 18 and minute 30; the parsed date part is ignored.
 		if(JudgeDate.isDate(timeStr, "HH:mm")){
 			try {
 				calendar.setTime(sdf1.parse(timeStr));
 			} catch (ParseException e) {
 				e.printStackTrace();
 			}
 		}
 		int hour = calendar.get(Calendar.HOUR_OF_DAY);
 		int min = calendar.get(Calendar.MINUTE);
 		
 		wheelMain.initDateTimePicker2(hour,min);
 		new AlertDialog.Builder(CheckWorkAddActivity.this).setTitle(re.getString(R.string.playback_choice_time_title))
 		.setView(timepickerview)
 		.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				timeBtn.setText(wheelMain.getTime2());
 			}
 		}).setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener(){
 			@Override
 			public void onClick(DialogInterface dialog, int which) {}
 		}).show();
 	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String sqlEscape(String value) {
		// Doubles each single quote so the value fits inside a quoted SQL literal; for example,
		// O'Neil becomes O''Neil. A null input comes back as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/** 
	 * 保存考勤信息
	 */
	public void SaveCheckWorkTime(int type) {
		// Deletes every row for this user before inserting one, so each save leaves a single row
		// holding the latest defaults.
		RalrabexApplication.gAppContext.getmDBHelper().execSql("delete from check_work where username='"+sqlEscape(RalrabexApplication.gAppContext.username)+"'");
		// isSign is always '1' here. Only type 1 changes the row, setting isSignOut to '1'. inTime
		// and outTime are read from the buttons, so they must hold the day's defaults before this
		// runs.
		String sql = "insert into check_work(username,time,isSign,isSignOut,inTime,outTime) values('"+sqlEscape(RalrabexApplication.gAppContext.username)+"','"+sdf3.format(new Date())+"','1','0','"+sqlEscape(check_startTime_btn.getText().toString())+"','"+sqlEscape(check_endTime_btn.getText().toString())+"')";
		
		if(type == 1) {
			sql = "insert into check_work(username,time,isSign,isSignOut,inTime,outTime) values('"+sqlEscape(RalrabexApplication.gAppContext.username)+"','"+sdf3.format(new Date())+"','1','1','"+sqlEscape(check_startTime_btn.getText().toString())+"','"+sqlEscape(check_endTime_btn.getText().toString())+"')";
		}
		
		RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
	}
	
	/** 
	 * 获取默认考勤的设置时间
	 */
	public void SelectCheckWorkTime() {
		// Only the first matching row is read. A null or empty cursor falls back to 09:00 and
		// 18:00.
		String sql = "select inTime,outTime from check_work where username ='"+sqlEscape(RalrabexApplication.gAppContext.username)+"'";
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
		if(cursor != null && cursor.getCount() > 0) {
			if(cursor.moveToNext()) {
				check_startTime_btn.setText(cursor.getString(cursor.getColumnIndex("inTime")));
				check_endTime_btn.setText(cursor.getString(cursor.getColumnIndex("outTime")));
			}
		}else {
			check_startTime_btn.setText("09:00");
			check_endTime_btn.setText("18:00");
		}
		
		// Closed on every path where it exists, including when moveToNext finds no row.
		if(cursor != null) {
			cursor.close();
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Called by the location client for each fix, including the periodic ones; the newest fix
		// replaces the older one.
		mLocation = location;
	}
	
	/**
	 * 退出当前界面
	 */	
	public void ExitActivity() {
		finish();
		// Called right after finish() so that the slide animation, rather than the default one, is
		// used for closing.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key goes through ExitActivity so the same slide-out animation plays. The method
		// returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		// locClient is always set by RequestLocation in onCreate, and stopping it ends the
		// periodic location updates that begin there.
		locClient.stop();
		super.onDestroy();
	}

}
