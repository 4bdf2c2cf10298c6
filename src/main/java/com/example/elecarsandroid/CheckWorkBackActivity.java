/*
 * Plays back an attendance trail on a Baidu map and lets the user pause, resume and scrub through
 * it. onCreate wires the controls and the map, then RequestCheckWorkData posts the record id; a
 * reply with flag "0" stores the points in realJsonList and calls LoadOverlay. LoadOverlay starts
 * a background thread that advances index every 500 ms, moving the car marker and posting Handler
 * messages so the main thread draws segments, recenters the map and refreshes the info window.
 * Dragging the seek bar pauses playback, and ResetLoadOverlay redraws the path up to the chosen
 * point and moves index there. index, isPlay, markerJson, drawLatLng, ll and listLinePts are
 * shared by the thread and the main thread, and isDraw ends the thread's loop in onDestroy.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint for the locale-less date pattern, the anonymous Handler subclass and newer API
 * calls.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak", "NewApi"})
public class CheckWorkBackActivity extends Activity implements OnGetGeoCoderResultListener{
	
	// Assigned this activity at the very end of onCreate, after the trail request has been sent.
	public static CheckWorkBackActivity instance = null;
	
	private CustomProgressDialog dialog = null;//加载进度dialog
	private TextView real_map_devName_tv;//终端信息浮点，终端名称
	private TextView real_map_carNum_tv;//终端信息浮点，车牌号
	private TextView real_map_status_tv;//终端信息浮点，状态
	private TextView real_map_vel_tv;//终端信息浮点，速度
	private TextView real_map_reportTime_tv;//终端信息浮点，上报时间
	// Formats the millisecond addTime of a point for the report-time line of the info window.
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public MapView backMapview = null;//百度地图
	private BaiduMap mBaiduMap = null;//百度地图绘制参数
	private GeoCoder mSearch = null;//地理编码参数
	private Marker mMarker = null;//marker
	private InfoWindow mInfoWindow = null;
	private Button generalBtn;
	private Button zoomInBtn;
	private Button zoomOutBtn;
	private Button playBtn;//播放按钮
	
	private SDKReceiver mReceiver = null;//广播接收参数
	
	// Trail points from the server, each read for lat, lng and addTime; it stays null until a
	// request succeeds, which the play button checks.
	private JSONArray realJsonList = null;//记录实时状态列表数组
	
	// The point being shown, written by the playback thread and ResetLoadOverlay and read by
	// SetCartPositionDetail.
	private JSONObject markerJson = null;//标注车当前位置数据
	
	private LayoutInflater inflater = null;//加载
	
	private LinearLayout progressLinear;
	private LinearLayout trafficLinear;//实施路况
	
	private SeekBar playSeekBar = null;//轨迹播放拖动条
	
	// Inflated once and rendered to a bitmap each time an InfoWindow is built, so text changes
	// appear only after the window is rebuilt.
	private View layout = null;//浮点界面下子界面
	
	private Handler mHandler = null;
	
	// Previous point of the playback, used as the start of the next segment; null means the next
	// point draws no line.
	private LatLng upLatLng;
	// Latest point set by the thread, read on the main thread by UPDATEMAPSTATUS and
	// SEARCHLOCATION.
	private LatLng drawLatLng;
	// Last point collected by ResetLoadOverlay, where the marker goes after a forward jump.
	private LatLng rLatLng;
	
	// Text shown after the current-position title; replaced by each reverse-geocode result, or by
	// an error string when none is found.
	private String address = "";//解析后的对应地址
	
	//Handler消息类型
	private final int REFRESH = 0;
	private final int UPDATEBG = 1;
	private final int ENABLE = 2;
	private final int UPDATEPLAY = 3;
	private final int UPDATESEEKBAR = 4;
	private final int UPDATEMAPSTATUS = 5;
	private final int SEARCHLOCATION = 6;
	private final int DRAWLINE = 7;
	
	// Whether the info window should show: tapping the window clears it, tapping a marker or
	// reaching the first point sets it.
	private boolean isShow = true;
	// Play state, switched by the play button, a seek-bar touch, onPause and the thread itself at
	// the last point; the thread draws only while it is true.
	private volatile boolean isPlay = false;
	// Lets only the first LoadOverlay set the tip background and the zoom of 15.
	private boolean isFirst = true;
	// Keeps the playback thread's loop running; onDestroy sets it false.
	private volatile boolean isDraw = false;
	
	private Resources re = null;//多语言
	
	private Button check_back_btn = null;//返回
	private TextView real_map_position_tv = null;//地址头
	private ImageView trafficIv;//交通图像
	
	// The three icons are recycled in onDestroy.
	private BitmapDescriptor bdCart = BitmapDescriptorFactory.fromResource(R.drawable.marker_cart);//车的图标
	private BitmapDescriptor startBg = BitmapDescriptorFactory.fromResource(R.drawable.bubble_start);
	private BitmapDescriptor endBg = BitmapDescriptorFactory.fromResource(R.drawable.bubble_end);
	
	private InfoWindow.OnInfoWindowClickListener listener = null;
	
	// Anchor point of the info window that REFRESH rebuilds.
	private LatLng ll = null;//标注位置
	
	// Reused list: two points per segment during playback, or the whole prefix of the trail inside
	// ResetLoadOverlay.
	private List<LatLng> listLinePts = new ArrayList<LatLng>();
	
	// One options object reused for every line drawn, 5 pixels wide, in semi-transparent red
	// (ARGB).
	private PolylineOptions ooPolygon = new PolylineOptions().width(5).color(0xAAFF0000);
	
	private OverlayOptions mOoA = null;
	
	// Index of the next point the thread draws; after a scrub it equals the seek bar's progress.
	private volatile int index = 0;//记录实时位置的指针
	// Seek-bar position on release, which is also the count of points rebuilt.
	private int drawCount = 0;//播放记录指针
	
	// Value passed to setTrafficEnabled on the next click; it starts true, so the first click
	// turns traffic on.
	private boolean isTraffic = true;//实施路况
	
	private MapStatusUpdate zoomMsu = null;
    // Zoom bounds read once in onCreate to guard the zoom buttons.
    private float MAXZOOMLEVEL = 0;
    private float MINZOOMLEVEL = 0;
    
    // Record id from the "id" intent extra, sent as the request's only parameter.
    private String id = "";//记录id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_work_playback);
		re = getResources();//加载多语言
		//接收上个页面传过来的参数值
		Intent backIntent = getIntent();
		id = backIntent.getStringExtra("id");
		address = re.getString(R.string.map_position_gps_title);
		
		progressLinear = (LinearLayout)findViewById(R.id.progressLinear);
		playSeekBar = (SeekBar)findViewById(R.id.playSeekBar);
		playBtn = (Button)findViewById(R.id.playBtn);
		trafficLinear = (LinearLayout)findViewById(R.id.trafficLinear);
		generalBtn = (Button)findViewById(R.id.generalBtn);
		zoomInBtn = (Button)findViewById(R.id.zoomInBtn);
		zoomOutBtn= (Button)findViewById(R.id.zoomOutBtn);
		
		check_back_btn = (Button)findViewById(R.id.check_back_btn);
		trafficIv = (ImageView)findViewById(R.id.trafficIv);
		
		
		backMapview = (MapView)findViewById(R.id.backMapview);
		mBaiduMap = backMapview.getMap();
		
		//设置级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(4.0f);
		// A wide zoom of 4 until data arrives; the first LoadOverlay zooms to 15.
		mBaiduMap.setMapStatus(msu);
		
		//获取地图缩放级别
		MAXZOOMLEVEL = mBaiduMap.getMaxZoomLevel();
		MINZOOMLEVEL = mBaiduMap.getMinZoomLevel();
		// Stays disabled until LoadOverlay finds at least one point.
		playSeekBar.setEnabled(false);
		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// No parent is needed, since this view is only rendered to a bitmap for the InfoWindow.
		layout = inflater.inflate(R.layout.map_pop_cart_detail, null);
		real_map_devName_tv = (TextView)layout.findViewById(R.id.real_map_devName_tv);
        real_map_carNum_tv = (TextView)layout.findViewById(R.id.real_map_carNum_tv);
        real_map_status_tv = (TextView)layout.findViewById(R.id.real_map_status_tv);
        real_map_vel_tv = (TextView)layout.findViewById(R.id.real_map_vel_tv);
        real_map_reportTime_tv = (TextView)layout.findViewById(R.id.real_map_reportTime_tv);//上报时间
        real_map_position_tv = (TextView)layout.findViewById(R.id.real_map_position_tv);//地址头
        
		check_back_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		
		trafficLinear.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Applies the current flag, updates the icon, then flips the flag for the next
				// click.
				mBaiduMap.setTrafficEnabled(isTraffic);
				
				if(isTraffic){
					trafficIv.setBackgroundResource(R.drawable.traffic_gl);
				}else{
					trafficIv.setBackgroundResource(R.drawable.traffic);
				}
				 
				isTraffic = !isTraffic;
			}
		});//实施路况
		
		//普通卫星
		generalBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Switches between normal and satellite, and gives the button the image of the
				// mode a further click brings back.
				if(mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL){
					generalBtn.setBackgroundResource(R.drawable.general_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					generalBtn.setBackgroundResource(R.drawable.satellite_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		
		//放大
		zoomInBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// At the maximum zoom a toast is shown instead of zooming; the zoom-out button
				// mirrors this at the minimum.
				if(mBaiduMap.getMapStatus().zoom < MAXZOOMLEVEL){
					zoomMsu = MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(zoomMsu);
				}else{
					Tools.showToast(CheckWorkBackActivity.this, re.getString(R.string.map_big_title));
				}
				
			}
		});
		
		//缩小
		zoomOutBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if(mBaiduMap.getMapStatus().zoom > MINZOOMLEVEL){
					zoomMsu = MapStatusUpdateFactory.zoomOut();
					mBaiduMap.setMapStatus(zoomMsu);
				}else{
					Tools.showToast(CheckWorkBackActivity.this, re.getString(R.string.map_small_title));
				}
			}
		});
		//进度条线性布局点击事件
		progressLinear.setOnClickListener(new OnClickListener() {
			
			// Setting a listener makes the layout clickable, so taps on the progress area are
			// consumed there.
			public void onClick(View arg0) {}
		});
		
		//进度条事件
		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The touch start has already paused playback, so this redraws the trail up to the
			// released position.
			public void onStopTrackingTouch(SeekBar seekBar) {
				ResetLoadOverlay();//回退记录点
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				isPlay = false;//暂停
				playBtn.setBackgroundResource(R.drawable.play);//按钮切换为播放图标
			}
			
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}
		});
		
		//播放按钮
		playBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Gives up on, in turn, data not loaded, an empty trail, a disabled bar (no points
				// or a rebuild in progress) and a finished trail.
				if(realJsonList == null){
					Tools.showToast(CheckWorkBackActivity.this, 
							re.getString(R.string.palyback_obtain_data_title));
					return;
				}
				
				if(realJsonList.length() == 0){
					Tools.showToast(CheckWorkBackActivity.this, 
							re.getString(R.string.check_work_null_trajectory_title));
					return;
				}
				
				if(!playSeekBar.isEnabled()){
					return;
				}
				// index equals the point count after the last point is drawn; the bar must be
				// dragged back to replay.
				if(realJsonList.length() == index){
					Tools.showToast(CheckWorkBackActivity.this, 
							re.getString(R.string.playback_finish_title));
				}else {
					if(isPlay){
						playBtn.setBackgroundResource(R.drawable.play);
						isPlay = false;
					}else {
						playBtn.setBackgroundResource(R.drawable.stop);
						isPlay = true;
					}
				}
			}
		});
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			public void onMapClick(LatLng arg0) {}
			
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
		
		//屏幕上的子图事件，点击后子图消失
		listener = new OnInfoWindowClickListener() {
			
			public void onInfoWindowClick() {
				isShow = false;
				mBaiduMap.hideInfoWindow();//隐藏窗体
			}
		};
		
		//为图标添加窗体事件
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			// Shows the info window for the tapped marker, which can be the car or a start or end
			// bubble, 50 pixels above it, and centers the map there; returning true consumes the
			// tap.
			public boolean onMarkerClick(Marker marker) {
				
				isShow = true;
				SetCartPositionDetail();
				
				ll = marker.getPosition();
				
				//定位后反转地址
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, listener);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				mBaiduMap.showInfoWindow(mInfoWindow);//弹出窗体
				
				return true;
			}
		});
		
		// Created on the main thread, so messages posted by the playback thread run their map and
		// view work on the UI thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case REFRESH:
					
					// The window bitmap is a snapshot of layout, so the old window is hidden and a
					// new one built from the updated text.
					if(isShow){
						SetCartPositionDetail();
						try {
							if(mBaiduMap != null){
								mBaiduMap.hideInfoWindow();
							}
							
							real_map_position_tv.setText(re.getString(R.string.current_position_title) 
									+ address);
							mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, listener);
							mBaiduMap.showInfoWindow(mInfoWindow);//弹出窗体
							
							
						} catch (ConcurrentModificationException e) {
							e.printStackTrace();
						}
					}
					break;
				
				case UPDATEBG:
		
					playBtn.setBackgroundResource(R.drawable.stop);
					
					break;
					
				case ENABLE:
					
					playSeekBar.setEnabled(true);
					
					break;
					
				case UPDATEPLAY:
					
					playBtn.setBackgroundResource(R.drawable.play);
					
					break;
					
				case UPDATESEEKBAR:
		
					// The thread posts this before its increment, so index + 1 aims at the number
					// of points drawn, e.g. 1 after the first point.
					playSeekBar.setProgress(index + 1);
					
					break;
					
					//更新地图显示区域
				case UPDATEMAPSTATUS:
		
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(drawLatLng));
					
					break;
					
				case SEARCHLOCATION:	
					
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(drawLatLng));
					
					break;
					
				case DRAWLINE:
					
					//重新定义点
					ooPolygon.points(listLinePts);
					//重位置上绘制线段图标
					mBaiduMap.addOverlay(ooPolygon);
					
					break;
					
				default:
					break;
				}
				
				
				
			}
		};
		
		//注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// The receiver handles only the SDK's permission-check and network errors.
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		
		//定义地理编码实例
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		//百度地图缩放没有开关，只能把控件隐藏
		View scale = null;
		// Finds the MapView's ZoomControls child so it can be hidden; the custom zoom buttons
		// replace it.
		for(int i=0;i<backMapview.getChildCount();i++){
			if(backMapview.getChildAt(i) instanceof ZoomControls){
				scale = backMapview.getChildAt(i);
				break;
			}
		}
		
		scale.setVisibility(View.GONE);
		
		//启动后就开始进行绘制点位操作
		RequestCheckWorkData();
		instance = this;
	}
	
	//请求考勤轨迹数据
	public void RequestCheckWorkData(){
		// Without a network nothing is requested and no message is shown.
		if(Tools.isNetwork(CheckWorkBackActivity.this)){
			dialog = Tools.cereateProgressDialog(CheckWorkBackActivity.this, re.getString(R.string.palyback_request_gps_title), 1);
			dialog.show();
			
			JSONObject backJson = new JSONObject();
			try {
				backJson.put("id", id);//下发id参数等同于反馈中的id，用户查看轨迹
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			
			// Posts to attendance/trail.do; the dialog is cancelled in both callbacks.
			post.post(Tools.getURL2(backJson, "attendance/trail.do"), new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null){
						dialog.cancel();
					}
					
					try {
						JSONObject resultJson = new JSONObject(t);
						
						// Only flag "0" loads the trail; any other flag leaves realJsonList null,
						// so the play button reports missing data.
						if(resultJson.getString("flag").equals("0")){
							realJsonList = resultJson.getJSONArray("results");
							LoadOverlay();//生成点位
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						dialog.cancel();
					}
					
					Tools.showToast(CheckWorkBackActivity.this, re.getString(R.string.request_error_title));
					
				}
				
			});
			
		}
	}
	
	//生成终端信息
	public void SetCartPositionDetail(){
		
		// Does nothing until a point has been read; it hides the name, plate, status and speed
		// rows and shows only the time and a position title.
		if(markerJson != null){
			try {
				real_map_devName_tv.setVisibility(View.GONE);//终端名称
				
				real_map_carNum_tv.setVisibility(View.GONE);//车牌号
				real_map_vel_tv.setVisibility(View.GONE);//位置速度
				real_map_status_tv.setVisibility(View.GONE);//上报状态
				
				// addTime is read as a string of epoch milliseconds and formatted with sdf.
				if(markerJson.getString("addTime") != null){
					real_map_reportTime_tv.setText(re.getString(R.string.dev_gps_time_title) 
							+ sdf.format(new Date(Long.parseLong(markerJson.getString("addTime")))));
				}
				
				real_map_position_tv.setText(re.getString(R.string.dev_position_title));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void LoadOverlay(){
		
		// Clears every overlay, including old bubbles, so the marker reference and the segment
		// start are reset with it.
		clearOverlay();
		
		//清空参数
		upLatLng = null;
		mMarker = null;
		index = 0;
		
		// Set before the thread starts, so its loop runs at once.
		isDraw = true;
		
		playSeekBar.setProgress(0);
		
		if(realJsonList.length() == 0){
			Tools.showToast(this, re.getString(R.string.check_work_null_trajectory_title));
			playSeekBar.setEnabled(false);
			
		}else{
			// Playback starts on its own once points are loaded.
			isPlay = true;
			playSeekBar.setEnabled(true);
			// The max equals the point count, so progress n means n points drawn.
			playSeekBar.setMax(realJsonList.length());
			
			if(isFirst){
				layout.setBackgroundResource(R.drawable.tip);
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
				mBaiduMap.setMapStatus(msu);
				
				isFirst = false;
			}
			
			//定义线程
			new Thread(){
				@Override
				public void run() {
					// While paused or finished, the loop keeps going round without drawing until
					// isDraw turns false.
					while(isDraw){
						if(isPlay){		
							if(index < realJsonList.length()){
								try {
									// One point per 500 ms, so 120 points take about a minute.
									Thread.sleep(500);//暂停
									// A pause or a drag during the wait leaves index to the
									// main thread: nothing is drawn and index stays.
									if(!isPlay){
										continue;
									}
									
									markerJson = realJsonList.getJSONObject(index);
									drawLatLng = new LatLng(markerJson.getDouble("lat"), markerJson.getDouble("lng"));
									
									// After a reset upLatLng is null, so the first point draws
									// only the marker.
									if(upLatLng != null){
										listLinePts.clear();//记录绘制点
										listLinePts.add(upLatLng);//记录上一个位置点
										listLinePts.add(drawLatLng);//记录绘制点
										
										mHandler.sendEmptyMessage(DRAWLINE);//绘制路线
									}
									
									// The marker is created at the first point or after a clear,
									// and is moved after that.
									if(mMarker == null){
										
										mOoA = new MarkerOptions().position(drawLatLng).icon(bdCart).zIndex(9).draggable(true);
												
										mMarker = (Marker)mBaiduMap.addOverlay(mOoA);
									}else{
										mMarker.setPosition(drawLatLng);//更新位置点
									}
									
									upLatLng = drawLatLng;//进行位置写入，以便连线
									
									ll = drawLatLng;
									
									//考虑地图绘制频繁，可以利用这里的传送条件，来进行位置刷新，避免刷新频繁，节约系统资源
									
									if(index % 3 == 0 || index == realJsonList.length() - 1){
										mHandler.sendEmptyMessage(UPDATEMAPSTATUS);//更新地图显示区域
									}
									
									//显示地名信息
									if(isShow){
										
										// Requests an address at points 0, 100, 200 and so on, to
										// limit geocoding calls.
										if(index % 100 == 0){//每一百个位置重新解析一次地址
											mHandler.sendEmptyMessage(SEARCHLOCATION);
										}
									}
									
									if(isShow){
										mHandler.sendEmptyMessage(REFRESH);//更新终端信息
									}
									
									// The first point sets the stop icon, forces the window on and
									// adds the start bubble.
									if(index == 0){
										mHandler.sendEmptyMessage(UPDATEBG);//播放按钮暂停图标						
										isShow = true;
										
										DrawStartEnd(0, drawLatLng);
									}
									
									// The last point stops playback, adds the end bubble, restores
									// the play icon and removes the car marker.
									if(index == realJsonList.length() - 1){
										isPlay = false;
										DrawStartEnd(1, drawLatLng);
										mHandler.sendEmptyMessage(UPDATEPLAY);//播放按钮开始图标
										if(mMarker != null){
											mMarker.remove();//终端标注消失
										}
									}
									
									mHandler.sendEmptyMessage(UPDATESEEKBAR);//更新拖动条
									
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// Runs even after an exception, so a bad point is skipped; after
								// the last point index equals the count.
								index ++ ;
							}
						}
					}
				};
			}.start();
		}
	}
	
	// Called when a drag ends, after the touch start has set isPlay false.
	public void ResetLoadOverlay(){
		
		//先处理向前跳转的情况
		if(playSeekBar.getProgress() < index){
			
			clearOverlay();
			
			//清空参数
			upLatLng = null;
			mMarker = null;
			index = 0;
			
			try {
				markerJson = realJsonList.getJSONObject(0);
				LatLng zLatLng = new LatLng(Double.parseDouble(markerJson.getString("lat")), 
						Double.parseDouble(markerJson.getString("lng")));
				
				DrawStartEnd(0, zLatLng);
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//处理拖动条为0的情况
		if(realJsonList.length() > 0)
		if(playSeekBar.getProgress() == 0){
			try {
				markerJson = realJsonList.getJSONObject(0);
				LatLng zLatLng = new LatLng(Double.parseDouble(markerJson.getString("lat")),
						Double.parseDouble(markerJson.getString("lng")));
				ll = zLatLng;
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(zLatLng));
				DrawStartEnd(0, zLatLng);
				
				if(mMarker == null){
					mOoA = new MarkerOptions().position(zLatLng).icon(bdCart).zIndex(9).draggable(true);
					mMarker = (Marker)mBaiduMap.addOverlay(mOoA);
				}else{
					mMarker.setPosition(zLatLng);//更新位置点
				}
				
				if(isShow){
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(zLatLng));
					mHandler.sendEmptyMessage(REFRESH);
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		//处理向后跳转的情况
		drawCount = playSeekBar.getProgress();//更新拖动条
		playSeekBar.setProgress(drawCount);
		
		// A jump disables the bar; the ENABLE message posted below runs after this method returns
		// and enables it again. With index 5 dragged to 12, the bar is disabled and then
		// re-enabled.
		if(index != drawCount){//加载过程中不能拖动
			playSeekBar.setEnabled(false);
		}
		
		listLinePts.clear();//清理点位
		
		// Dragged to the max, index equals the count, so the thread draws nothing more and the
		// play button reports the end.
		index = drawCount;//修改指针
		
		if(drawCount != 0){//0的情况在上面已经处理
			
			// Rebuilds the first drawCount points as one line: for 12, points 0 to 11, with the
			// marker on point 11. A forward jump does not clear the map, so this line lies over
			// the segments already drawn.
			for (int i = 0; i < drawCount; i++) {
				try {
					markerJson = realJsonList.getJSONObject(i);
					rLatLng = new LatLng(Double.parseDouble(markerJson.getString("lat")), 
							Double.parseDouble(markerJson.getString("lng")));
					
					listLinePts.add(rLatLng);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(listLinePts.size() > 1){
				//重新定义点
				ooPolygon.points(listLinePts);
				//重位置上绘制线段图标
				mBaiduMap.addOverlay(ooPolygon);
				
				//清空参数
				listLinePts.clear();
			}
			
			ll = rLatLng;
			
			if(mMarker == null){
				mOoA = new MarkerOptions().position(rLatLng).icon(bdCart).zIndex(9).draggable(true);
				mMarker = (Marker)mBaiduMap.addOverlay(mOoA);
			}else{
				mMarker.setPosition(rLatLng);//更新位置点
			}
			
			if(isShow){
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(rLatLng));
				mHandler.sendEmptyMessage(REFRESH);
			}
			
			//回复拖动
			mHandler.sendEmptyMessage(ENABLE);
			
			if(index == realJsonList.length() - 1){
				isPlay = false;
				mHandler.sendEmptyMessage(UPDATEPLAY);//播放按钮开始图标
				DrawStartEnd(1, rLatLng);
				if(mMarker != null){
					mMarker.remove();//终端标注消失
				}
			}
			
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(rLatLng));
			
		}else{
			mHandler.sendEmptyMessage(ENABLE);
		}
	}
	
	@Override
	protected void onPause() {
		// Pausing the activity stops playback; the user must press play to continue.
		backMapview.onPause();
		super.onPause();
		
		if(isPlay){
			isPlay = false;
			playBtn.setBackgroundResource(R.drawable.play);
		}
		
	}
	
	// Removes every overlay, including the car marker and bubbles, which is why callers null
	// mMarker after it.
	public void clearOverlay() {
		if (mBaiduMap != null)
			mBaiduMap.clear();
	}
	
	public void onGetGeoCodeResult(GeoCodeResult arg0) {}

	// A null result or address gives the error string; REFRESH shows it only while isShow is set.
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if(result != null && result.getAddress() != null){
			address = result.getAddress();
		}else{
			address = re.getString(R.string.position_gps_error_title);
		}
		
		mHandler.sendEmptyMessage(REFRESH);
	}
	
	//绘制开始和停止标志
    public void DrawStartEnd(int type, LatLng dLatLng){
    	
    	OverlayOptions drawMark;
    	
    	if(type == 0){
    		drawMark = new MarkerOptions().position(dLatLng).icon(startBg).zIndex(5);
    	}else{
    		drawMark = new MarkerOptions().position(dLatLng).icon(endBg).zIndex(5);
    	}
    	
    	mBaiduMap.addOverlay(drawMark);
    }
    
	public void ExitActivity(){
    	finish();
    	// Runs the slide-out animation as the activity finishes.
    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key leaves on key-up with the same animation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitActivity();
		}
		
		return false;
	}
	
	@Override
	protected void onResume() {
		backMapview.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Ends the playback loop, then frees the map, icons and the receiver registered in
		// onCreate.
		isDraw = false;
		backMapview.onDestroy();
		super.onDestroy();
		 //回收 BitmapDescriptor 资源
		bdCart.recycle();
		startBg.recycle();
		endBg.recycle();
		
        //取消监听SDK广播
        unregisterReceiver(mReceiver);
	}
	
	
	// A permission-check error is ignored; a network error shows a toast.
	public class SDKReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String s = intent.getAction();
            if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
            	
            	//权限校验错误不提示
            	
            } else if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
            	Tools.showToast(CheckWorkBackActivity.this, re.getString(R.string.network_error_title));
            }
		}
	}
}
