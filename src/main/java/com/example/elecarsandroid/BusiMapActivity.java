/*
 * Lets the user pick a position on a map and hands it back to PersonalActivity.instance as
 * latitude and longitude strings. If a position is already stored there, a draggable marker and a
 * text label are placed on it at once. Otherwise a progress dialog is shown and a location client
 * runs, and the first usable fix places the marker. Tapping the marker starts a reverse geocode;
 * its result is kept in address and shown as a toast through mHandler. The marker's current
 * position is written back when the user leaves with the back button or the back key.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "ShowToast" })
public class BusiMapActivity extends Activity implements
		OnGetGeoCoderResultListener, BDLocationListener {
	private Button msgmap_back_btn;
	private Resources re = null;
	private CustomProgressDialog dialog = null;

	private GeoCoder mSearch = null;

	private MapView realMapView;
	private BaiduMap mBaiduMap;
	private LinearLayout trafficLinear = null;
	private Button generalBtn = null;
	private Button zoomInBtn = null;
	private Button zoomOutBtn = null;
	private ImageView trafficIv = null;

	private Handler mHandler = null;
	// Written by onGetReverseGeoCodeResult and read by mHandler when it shows the toast.
	private String address = "";

	// Message code that mHandler turns into a toast of address.
	private final int REFRESH = 0;
	private InfoWindow mInfoWindow;
	private BitmapDescriptor bdCart = BitmapDescriptorFactory
			.fromResource(R.drawable.add_enc);
	// Latest coordinate in use: the stored position, the first location fix or the tapped marker.
	private LatLng ll = null;
	// Holds the value the next tap applies, not the current traffic state. It starts true, so the
	// first tap turns traffic on.
	private boolean isTraffic = true;
	private MapStatusUpdate zoomMsu = null;
	// Read once in onCreate after the zoom is set to 18; the zoom buttons stop at these bounds.
	private float maxZoomLevel = 0;
	private float minZoomLevel = 0;

	// Stays null until a position is known, so the back handlers only write a position back once a
	// marker exists.
	private Marker mMarker = null;
	private MarkerOptions ooPolygon = null;
	private OverlayOptions ooText = null;
	private LocationClient locClient;
	private LocationClientOption option;
	// Set false after the first accepted fix, so later periodic fixes never add more markers.
	private boolean isFirst = true;
	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the network-error action leads to a toast; the permission-check action is
			// received but nothing is shown.
			String s = intent.getAction();
			if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
			} else if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
				Tools.showToast(BusiMapActivity.this,
						re.getString(R.string.network_error_title));
			}
		}
	}

	private SDKReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busi_map);
		re = getResources();
		msgmap_back_btn = (Button) findViewById(R.id.msgmap_back_btn);
		realMapView = (MapView) findViewById(R.id.msgMapView);
		trafficLinear = (LinearLayout) findViewById(R.id.trafficLinear);
		generalBtn = (Button) findViewById(R.id.generalBtn);
		zoomInBtn = (Button) findViewById(R.id.zoomInBtn);
		zoomOutBtn = (Button) findViewById(R.id.zoomOutBtn);
		trafficIv = (ImageView) findViewById(R.id.trafficIv);
		mBaiduMap = realMapView.getMap();
		
		// The zoom is set to 18 before the zoom limits are read and before any overlay is added.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.setMapStatus(msu);
		// 获取地图最大缩放级
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		// 获取地图最小缩放级
		minZoomLevel = mBaiduMap.getMinZoomLevel();
		trafficLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is applied first and then flipped. From true: traffic goes on, the icon
				// becomes traffic_gl and the flag becomes false.
				mBaiduMap.setTrafficEnabled(isTraffic);
				if (isTraffic) {
					trafficIv.setBackgroundResource(R.drawable.traffic_gl);
				} else {
					trafficIv.setBackgroundResource(R.drawable.traffic);

				}
				isTraffic = !isTraffic;
			}
		});
		// 切换地图模式
		generalBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap switches to the other map type and changes the button background.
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
			public void onClick(View v) {
				// Below the maximum the map zooms in one step; at the maximum a toast is shown and
				// the zoom is left unchanged.
				if (mBaiduMap.getMapStatus().zoom < maxZoomLevel) {
					zoomMsu = MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(zoomMsu);
				} else {
					Tools.showToast(
							BusiMapActivity.this,
							re.getString(R.string.map_big_title));
				}

			}
		});
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBaiduMap.getMapStatus().zoom > minZoomLevel) {
					zoomMsu = MapStatusUpdateFactory.zoomOut();
					mBaiduMap.setMapStatus(zoomMsu);
				} else {
					Tools.showToast(
							BusiMapActivity.this,
							re.getString(R.string.map_small_title));
				}
			}

		});
		msgmap_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coordinates become decimal strings through + "", the form that onCreate
				// later parses with Double.parseDouble.
				if (mMarker != null) {
					PersonalActivity.instance.lat = mMarker.getPosition().latitude
							+ "";
					PersonalActivity.instance.lng = mMarker.getPosition().longitude
							+ "";
				}
				finish(); 
				// The slide animation is set right after finish, so it plays as this screen
				// closes.
				BusiMapActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		// 点击标记时查询其地址
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				ll = marker.getPosition();
				// The reverse geocode answers through onGetReverseGeoCodeResult. Returning true
				// marks the click as handled.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});

		// Created here, so its messages are handled on the main thread; the geocode callback posts
		// REFRESH instead of showing the toast itself.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH:
					Toast.makeText(BusiMapActivity.this, address, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
		// 注册 SDK 广播监听者
		mReceiver = new SDKReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mReceiver, iFilter);
		// 创建GeoCoder对象，设置事件侦听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(BusiMapActivity.this);
		// A stored position counts only if lat is non-null, not "0" and not blank; lng must then
		// also hold a number. For example, lat "31.2" and lng "121.4" put the marker at that point
		// with no location request.
		if (PersonalActivity.instance.lat != null && PersonalActivity.instance.lat.equals("0")==false && PersonalActivity.instance.lat.trim().length() != 0) {

			ll = new LatLng(Double.parseDouble(PersonalActivity.instance.lat),
					Double.parseDouble(PersonalActivity.instance.lng));
			// 创建Marker层，在地图上显示当前位置
			ooPolygon = new MarkerOptions().position(ll).icon(bdCart).zIndex(10)
					.draggable(true);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooPolygon));
			// The text label is placed at the same point as the marker, above it in the overlay
			// stack.
			ooText = new TextOptions().bgColor(0xAAFFFF00).fontSize(28)
					.fontColor(Color.MAGENTA)
					.text(re.getString(R.string.position_set_title)).position(ll);
			mBaiduMap.addOverlay(ooText);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
		} else {

			// The dialog exists only on this branch; onReceiveLocation cancels it when the first
			// fix arrives.
			dialog = Tools.cereateProgressDialog(BusiMapActivity.this,
					re.getString(R.string.map_position_gps_title), 1);
			dialog.show();
			// 定位初始化
			locClient = new LocationClient(this.getApplicationContext());
			locClient.registerLocationListener(this);
			// The options must be set before start so that the first request uses GPS and the
			// coordinate type.
			init_location();

			locClient.start();
			locClient.requestLocation();
		}

		View scale = null;
		// Finds the map view's built-in zoom controls and hides them, because zoomInBtn and
		// zoomOutBtn take their place.
		for (int i = 0; i < realMapView.getChildCount(); i++) { // 隐藏缩放按键
			if (realMapView.getChildAt(i) instanceof ZoomControls) {
				scale = realMapView.getChildAt(i);
				break;
			}
		}
		scale.setVisibility(View.GONE);
		Toast.makeText(this, "", 5000);
	}

	/**
	 * 地理编码查询结果回调函数
	 * 
	 * @param result
	 *          查询结果
	 */
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	/**
	 * 反地理编码查询结果回调函数
	 * 
	 * @param result
	 *          反地理编码查询结果
	 */
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or a missing address gives the error text; otherwise the address follows
		// the current-position prefix.
		if (result == null || result.getAddress() == null) {
			address = re.getString(R.string.position_gps_error_title);
		} else {
			address = re.getString(R.string.current_position_title)
					+ result.getAddress();
		}
		// Passes the work to mHandler, which shows address as a long toast.
		mHandler.sendEmptyMessage(REFRESH);
	}

	private void init_location() {
		option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		// Fixes come back in bd09ll form, which is the latitude and longitude later stored for
		// PersonalActivity.
		option.setCoorType("bd09ll");
		option.setAddrType("all"); // 返回的地址信息
		// Asks for a fix every 5000 ms until stop in onDestroy; isFirst makes only the first one
		// count.
		option.setScanSpan(5000);
		locClient.setLocOption(option);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// Callbacks that arrive after the client has stopped, or with no location, are ignored.
		if (locClient.isStarted() && location != null) {
			try {
				// A latitude of exactly 0 is treated as no fix yet, so the dialog stays open until
				// a real fix comes.
				if (location.getLatitude() != 0 && isFirst) {
					dialog.cancel();
					ll = new LatLng(location.getLatitude(), location.getLongitude());
					// 创建Marker层，在地图上显示当前位置
					ooPolygon = new MarkerOptions().position(ll).icon(bdCart)
							.zIndex(10).draggable(true);
					mMarker = (Marker) (mBaiduMap.addOverlay(ooPolygon));
					ooText = new TextOptions().bgColor(0xAAFFFF00)
							.fontSize(28).fontColor(Color.MAGENTA)
							.text(re.getString(R.string.position_set_title))
							.position(ll);
					mBaiduMap.addOverlay(ooText);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
					isFirst = false;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}

	// The back key does the same write-back as msgmap_back_btn and still passes the event to
	// super.
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMarker != null) {
				PersonalActivity.instance.lat = mMarker.getPosition().latitude
						+ "";
				PersonalActivity.instance.lng = mMarker.getPosition().longitude
						+ "";
			}
			finish();
			BusiMapActivity.this.overridePendingTransition(
					R.anim.slide_left_in, R.anim.slide_left_out);

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity so that it follows the activity lifecycle.
		realMapView.onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		realMapView.onResume();
		super.onResume();
		// MainActivity.instance may be null, so the update check runs only when it exists.
		if (MainActivity.instance != null) {
			MainActivity.instance.isUpdateSys();
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (locClient != null) {
			locClient.stop();
		}
		realMapView.onDestroy();
		super.onDestroy();
		// The marker bitmap is recycled only after the map view that drew it is destroyed.
		bdCart.recycle();
		unregisterReceiver(mReceiver);
	}

}
