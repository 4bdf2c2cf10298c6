/*
 * Shows one location as a fixed marker on a map, using lat, lng and type passed as strings in the
 * launching intent, with type choosing between two icons. onCreate opens the map at zoom level 19
 * and wires toggles for traffic and satellite views plus zoom buttons bounded by the map's own
 * limits. It then registers a receiver for map SDK error broadcasts, places the marker and centres
 * on it. The lifecycle overrides forward pause, resume and destroy to the map view. onDestroy also
 * recycles the marker bitmap and unregisters the receiver.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralrabex.common.util.Tools;

public class CheckWorkMapActivity extends Activity{
	private Button msgmap_back_btn,generalBtn,zoomInBtn,zoomOutBtn;
	private MapView realMapView;
	private Resources re = null;
	private BaiduMap mBaiduMap;
	private LinearLayout trafficLinear = null;
	private ImageView trafficIv = null;
	private SDKReceiver mReceiver;
	/**
	 * Default marker icon, replaced in onCreate when type is "1" and recycled in onDestroy.
	 */
	private BitmapDescriptor bdCart = BitmapDescriptorFactory.fromResource(R.drawable.sign_icon);
	private LatLng ll = null;
	/**
	 * The traffic state the next tap will apply: true means the next tap turns traffic on; it
	 * flips after every tap.
	 */
	private boolean isTraffic = true;
	private MapStatusUpdate zoomMsu = null;
	/**
	 * Read once after the map exists; used to refuse zooming past the map's own limits.
	 */
	private float maxZoomLevel = 0,minZoomLevel = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_work_map);
		re = getResources();
		msgmap_back_btn = (Button)findViewById(R.id.msgmap_back_btn);
		realMapView = (MapView)findViewById(R.id.msgMapView);
		trafficLinear = (LinearLayout)findViewById(R.id.trafficLinear);
		generalBtn = (Button)findViewById(R.id.generalBtn);
		zoomInBtn = (Button)findViewById(R.id.zoomInBtn);
		zoomOutBtn = (Button)findViewById(R.id.zoomOutBtn);
		trafficIv = (ImageView)findViewById(R.id.trafficIv);

		mBaiduMap = realMapView.getMap();
		// The zoom is set before the limits are read and before the map centres on the marker, so
		// it opens close in on the location.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19);
		mBaiduMap.setMapStatus(msu);
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		minZoomLevel = mBaiduMap.getMinZoomLevel();
		
		trafficLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the current flag, swaps the icon to match, then inverts the flag, so the
				// first tap turns traffic on.
				mBaiduMap.setTrafficEnabled(isTraffic);
				if(isTraffic){
					trafficIv.setBackgroundResource(R.drawable.traffic_gl);
				}else{
					trafficIv.setBackgroundResource(R.drawable.traffic);
				}
				isTraffic = !isTraffic;
			}
		});
		
		generalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles between the normal and satellite map types, swapping the button
				// background with each switch.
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
	          // Below the maximum a tap zooms in one level; at the maximum it only shows a toast.
	          if (mBaiduMap.getMapStatus().zoom < maxZoomLevel) {
	        	  zoomMsu = MapStatusUpdateFactory.zoomIn();
	        	  mBaiduMap.setMapStatus(zoomMsu);
	          }else{
	        	  Tools.showToast(CheckWorkMapActivity.this, re.getString(R.string.map_big_title));
	          }	          
	        }
	      });
	    zoomOutBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Above the minimum a tap zooms out one level; at the minimum it only shows a
	        	// toast.
	        	if (mBaiduMap.getMapStatus().zoom > minZoomLevel) {
		        	zoomMsu = MapStatusUpdateFactory.zoomOut();
		        	mBaiduMap.setMapStatus(zoomMsu);
	        	}else{
		        	Tools.showToast(CheckWorkMapActivity.this, re.getString(R.string.map_small_title));
	        	}
	        }
	      });
		
		msgmap_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckWorkMapActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
		mReceiver = new SDKReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks.
		this.registerReceiver(mReceiver, iFilter);
		
		// Type "1" selects the alternate icon; any other value keeps the default.
		if(getIntent().getStringExtra("type").equals("1")){
			bdCart = BitmapDescriptorFactory.fromResource(R.drawable.sign_out_icon);
		}
		// lat and lng arrive as decimal strings and are parsed to doubles.
		ll = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("lng")));  
        
        // The options mark the marker draggable, but dragging is switched off right after it is
        // added, so the marker stays fixed.
        OverlayOptions overlayOptions = new MarkerOptions().position(ll).icon(bdCart).zIndex(9).draggable(true); 
        
		Marker mMarker = (Marker) (mBaiduMap.addOverlay(overlayOptions)); 
		mMarker.setDraggable(false);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));

		// Hide the map's built-in zoom controls
        View scale = null;
		// Hides only the first direct child that is a ZoomControls; if none exists, nothing
		// changes.
		for(int i = 0;i<realMapView.getChildCount();i++){
	    	if(realMapView.getChildAt(i) instanceof ZoomControls){
	    		scale = realMapView.getChildAt(i);
	    		break;
	    	}
	    }
		if(scale != null){
			scale.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		// The map view follows the activity's lifecycle: it is paused before the activity and
		// resumed before it as well.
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
		// The map is torn down before the marker bitmap is recycled.
		realMapView.onDestroy();
		super.onDestroy();
		bdCart.recycle();
		unregisterReceiver(mReceiver);
	}

	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// Permission-check errors are matched but produce nothing; only network errors show a
			// toast.
			if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
			} else if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
				Tools.showToast(CheckWorkMapActivity.this, re.getString(R.string.network_error_title));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes with the slide-left transition; super is still called for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CheckWorkMapActivity.this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		return super.onKeyUp(keyCode, event);
	}	
}
