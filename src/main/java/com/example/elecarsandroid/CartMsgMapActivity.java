/*
 * Shows one vehicle alarm on a map: onCreate reads the "json" intent extra, fills a pop-up view
 * with device name, status, alarm type and time, and drops a car marker at its lat/lng. Tapping
 * the marker starts a reverse geocode and shows the pop-up as an info window; the geocode callback
 * stores the address and posts REFRESH to mHandler, which redraws the window with that address.
 * isShow, ll, listener and iView are shared between the marker click, map click and handler.
 * Custom buttons replace the map's built-in zoom controls, and toggle traffic and satellite views.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralrabex.common.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆报警定位界面
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class CartMsgMapActivity extends Activity implements OnGetGeoCoderResultListener {

	private Button msgmap_back_btn;// 退出按钮
	private TextView real_map_devName_tv;// 设备编号
	private TextView real_map_carNum_tv;// 设备状态
	private TextView real_map_status_tv;// 报警类型
	private TextView real_map_reportTime_tv;// 上报时间
	private TextView real_map_position_tv;// 地理位置
	private TextView real_map_value_tv;// 具体报警值
	private MapView realMapView;// 地图控件
	private BaiduMap mBaiduMap;// 地图
	private Button zoomInBtn;// 放大按钮
	private Button zoomOutBtn = null;// 缩小按钮
	private Button generalBtn;// 地图类型切换
	private LinearLayout trafficLinear;//路况按钮(线性布局)
	private ImageView trafficIv;//路况图标
	// Cached Resources, set at the start of onCreate; every listener and the receiver read strings
	// through it.
	private Resources re = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private GeoCoder mSearch = null; // 搜索模块
	private BitmapDescriptor bdCart = BitmapDescriptorFactory
			.fromResource(R.drawable.cart_icon);// 标志图标
	private InfoWindow mInfoWindow = null;// 标示窗口
	private LayoutInflater inflater = null;
	// Pop-up view inflated without a parent; it is never attached to a layout and is only drawn
	// into info windows.
	private View iView = null;

	private InfoWindow.OnInfoWindowClickListener listener = null;
	private LatLng ll = null;
	// Starts true, so the first click turns traffic on and shows the traffic_gl icon; each click
	// flips it for the next one.
	private boolean isTraffic = true;// 下次点击时的路况开关状态
	private MapStatusUpdate zoomMsu = null;
	private Handler mHandler = null;
	private final int REFRESH = 0;
	// Zoom bounds read once in onCreate; the zoom buttons compare the current zoom against them
	// before stepping.
	private float maxZoomLevel = 0;
	private float minZoomLevel = 0;
	private String address = "";
	// True while the pop-up should be visible; the handler checks it so a late geocode result does
	// not reopen a window the user closed.
	private boolean isShow = false;
	private SDKReceiver mReceiver;// 网络监听

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_msg_map);
		re = getResources();
		msgmap_back_btn = (Button) findViewById(R.id.msgmap_back_btn);// 退出按钮
		realMapView = (MapView) findViewById(R.id.msgMapView);
		trafficLinear = (LinearLayout) findViewById(R.id.trafficLinear);// 拥堵路况
		generalBtn = (Button) findViewById(R.id.generalBtn);// 地图类型切换
		zoomInBtn = (Button) findViewById(R.id.zoomInBtn);// 放大按钮
		zoomOutBtn = (Button) findViewById(R.id.zoomOutBtn);// 缩小按钮
		trafficIv = (ImageView) findViewById(R.id.trafficIv);// 拥堵路况图标

		mBaiduMap = realMapView.getMap();
		// Starts at level 14; the marker added later only recenters the map and keeps this level.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(msu);// 设置地图放大级别
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();// 获取地图支持的最大放大级别
		minZoomLevel = mBaiduMap.getMinZoomLevel();// 获取地图支持的最小放大级别
		// 获取布局（注意放入覆盖物中）
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iView = inflater.inflate(R.layout.map_pop_cart_msg,
				null);
		real_map_devName_tv = (TextView) iView
				.findViewById(R.id.real_map_devName_tv);// 设备编号
		real_map_carNum_tv = (TextView) iView
				.findViewById(R.id.real_map_carNum_tv);// 设备状态
		real_map_status_tv = (TextView) iView
				.findViewById(R.id.real_map_status_tv);// 报警类型
		real_map_reportTime_tv = (TextView) iView
				.findViewById(R.id.real_map_reportTime_tv);// 上报时间
		real_map_position_tv = (TextView) iView
				.findViewById(R.id.real_map_position_tv);// 地理位置
		real_map_value_tv = (TextView) iView
				.findViewById(R.id.real_map_value_tv);// 具体报警值

		// 拥堵路况点击事件
		trafficLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMap.setTrafficEnabled(isTraffic);
				if (isTraffic) {
					trafficIv.setBackgroundResource(R.drawable.traffic_gl);
				} else {
					trafficIv.setBackgroundResource(R.drawable.traffic);
				}
				isTraffic = !isTraffic;
			}
		});
		// 地图类型切换监听
		generalBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
					generalBtn.setBackgroundResource(R.drawable.general_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					generalBtn.setBackgroundResource(R.drawable.satellite_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});

		zoomInBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One zoomIn step per click while below the maximum, e.g. from 14 to 15; at the
				// maximum a toast is shown instead.
				if (mBaiduMap.getMapStatus().zoom < maxZoomLevel) {
					zoomMsu = MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(zoomMsu);
				} else {
					Tools.showToast(CartMsgMapActivity.this,
							re.getString(R.string.map_big_title));
				}
			}
		});
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors zoom in: steps down while above the minimum, otherwise shows the
				// minimum-zoom toast.
				if (mBaiduMap.getMapStatus().zoom > minZoomLevel) {
					zoomMsu = MapStatusUpdateFactory.zoomOut();
					mBaiduMap.setMapStatus(zoomMsu);
				} else {
					Tools.showToast(CartMsgMapActivity.this,
							re.getString(R.string.map_small_title));
				}
			}
		});
		
		// 退出监听
		msgmap_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartMsgMapActivity.this.finish();
				//切换动画效果
				CartMsgMapActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				// A tap on the map hides the pop-up and clears isShow, so a geocode result still
				// pending does not bring it back.
				isShow = false;
				mBaiduMap.hideInfoWindow();// 隐藏气泡
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The marker click sets the bubble background, records the position in ll, starts
				// the reverse geocode and shows the window at once; the address arrives later
				// through the handler.
				iView.setBackgroundResource(R.drawable.tip);// 气泡背景
				isShow = true;
				listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						isShow = false;
						mBaiduMap.hideInfoWindow();
					}
				};
				ll = marker.getPosition();
				// mSearch is assigned further down in onCreate; this listener only runs on a user
				// tap, after onCreate has finished.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				// The window shows a bitmap made from iView at this moment, with a vertical offset
				// of -50 from the marker position.
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(iView), ll, -50,
						listener);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH:
					// BitmapDescriptorFactory.fromView takes a snapshot of iView, so setting the
					// address text alone would not change what is shown; the window is hidden and
					// rebuilt from the updated view.
					if (isShow) {
						mBaiduMap.hideInfoWindow();// 隐藏气泡
						real_map_position_tv.setText(re
								.getString(R.string.current_position_title)
								+ address);// 地理位置
						mInfoWindow = new InfoWindow(
								BitmapDescriptorFactory.fromView(iView), ll,
								-50, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
					break;
				default:
					break;
				}
			}
		};
		
		IntentFilter iFilter = new IntentFilter();// 注册监听
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
		mReceiver = new SDKReceiver();
		// Registered here and unregistered in onDestroy; both SDK error actions go to SDKReceiver.
		registerReceiver(mReceiver, iFilter);
		// 地理编码
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		try {
			// The "json" extra must be a JSON object string; if parsing fails only the stack trace
			// is printed and no marker is added.
			SetCartPositionDetail(new JSONObject(this.getIntent().getStringExtra("json")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The map's own ZoomControls child is found among the MapView children and hidden, because
		// the zoomInBtn/zoomOutBtn buttons do the zooming.
		View zoom=null;
		for (int i = 0; i < realMapView.getChildCount(); i++) {
        	View child = realMapView.getChildAt(i);
        	if (child instanceof ZoomControls){
        		zoom = realMapView.getChildAt(i);
                break;
        	}
        }
        zoom.setVisibility(View.GONE);
	}
	
	/**
	 * 填充画面
	 * 
	 * @param detailJson 报警详情
	 */
	public void SetCartPositionDetail(JSONObject detailJson) {
		try {
			// Fills the pop-up's text views from the alarm JSON, then adds the car marker and
			// centers the map on it; any missing key ends the method at that point through
			// JSONException.
			real_map_devName_tv.setText(re
					.getString(R.string.dev_name_title)
					+ detailJson.getString("devName"));// 设备编号
			// Only status "0", "1" and "2" set the status line; any other value leaves it with its
			// layout text.
			if(detailJson.getString("status").equals("0")){
				real_map_carNum_tv
				.setText(re.getString(R.string.dev_status_title)
						+ re.getString(R.string.dev_status_wjh_title));// 状态
			} else if(detailJson.getString("status").equals("1")){
				real_map_carNum_tv
				.setText(re.getString(R.string.dev_status_title)
						+ re.getString(R.string.dev_status_zc_title));// 状态
			} else if(detailJson.getString("status").equals("2")){
				real_map_carNum_tv
				.setText(re.getString(R.string.dev_status_title)
						+ re.getString(R.string.dev_status_sx_title));// 状态
			}
			real_map_status_tv.setText(re
					.getString(R.string.dev_alarm_title)
					+ detailJson.getString("alarmType"));
			real_map_value_tv.setText(re
					.getString(R.string.dev_alarm_value_title)
					+ detailJson.getString("status"));
			// Shows only the position title for now; the address is added when the reverse geocode
			// returns.
			real_map_position_tv.setText(re
					.getString(R.string.dev_position_title));// 详细地址
			if (detailJson.getString("alarmTime") != null) {
				// alarmTime is read as epoch milliseconds and shown as yyyy-MM-dd HH:mm:ss, e.g.
				// "0" becomes 1970-01-01 00:00:00 in UTC.
				real_map_reportTime_tv.setText(re
						.getString(R.string.dev_gps_time_title)
						+ sdf.format(new Date(Long.parseLong(detailJson
								.getString("alarmTime")))));// 定位时间
			}

			LatLng mLatLng = new LatLng(Double.parseDouble(detailJson.getString("lat")),
					Double.parseDouble(detailJson.getString("lng")));
			OverlayOptions ooA = new MarkerOptions().position(mLatLng)
					.icon(bdCart).zIndex(9).draggable(true);
			// The marker is created draggable and then set to not draggable, so it ends up fixed.
			Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
			marker.setDraggable(false);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		realMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		realMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		realMapView.onDestroy();
		super.onDestroy();
		// recycle
		bdCart.recycle();
		this.unregisterReceiver(mReceiver);// 取消监听
	}

	// 构造广播监听类，监听 SDK key 验证以及网络异常广播
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// The permission check error is matched but has no action; only the network error
			// shows a toast.
			if (s
					.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
			} else if (s
					.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
				Tools.showToast(CartMsgMapActivity.this,
						re.getString(R.string.network_error_title));
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or a null address falls back to the position error string, so the handler
		// always gets some text to show.
		if (result == null || result.getAddress() == null) {
			address = re.getString(R.string.position_gps_error_title);
		} else {
			address = result.getAddress();
		}
		mHandler.sendEmptyMessage(REFRESH);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CartMsgMapActivity.this.finish();
			//切换动画效果
			CartMsgMapActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		return super.onKeyUp(keyCode, event);
	}
}
