// Stand-in for the Baidu navigation SDK's BNMapController: the navigation map, drawn by nobody; it keeps a centre and a scale, turns taps on the view it is attached to into map-tap events, and converts between screen and map points.
package com.baidu.navisdk.comapi.mapcontrol;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class BNMapController extends BNSubject {
	/** Event type and argument of a single tap on the map; the event object is the MotionEvent. */
	private static final int EVENT_MAP = 2;
	private static final int MAP_SINGLE_TAP = 514;
	/** Millionths of a degree per pixel: about 1 m per pixel. */
	private static final int E6_PER_PIXEL = 9;

	private static final BNMapController INSTANCE = new BNMapController();

	private GeoPoint center = new GeoPoint(0, 0);
	private View mapView;

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	/** The stand-in is its own map controller. */
	public BNMapController getMapController() {
		return this;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	/** Makes view the navigation map: its single taps reach the observers. */
	public void attachMapView(View view) {
		mapView = view;
		final GestureDetector taps = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				notifyObservers(EVENT_MAP, MAP_SINGLE_TAP, e);
				return true;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return taps.onTouchEvent(event);
			}
		});
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		int cx = mapView == null ? 0 : mapView.getWidth() / 2;
		int cy = mapView == null ? 0 : mapView.getHeight() / 2;
		// One fixed scale at every zoom, whereas in the SDK this conversion follows the map's
		// current zoom level.
		return new GeoPoint(center.getLongitudeE6() + (x - cx) * E6_PER_PIXEL,
				center.getLatitudeE6() - (y - cy) * E6_PER_PIXEL);
	}

	/** The inverse of getGeoPosByScreenPos, as {x, y}. */
	public int[] getScreenPosByGeoPos(GeoPoint p) {
		int cx = mapView == null ? 0 : mapView.getWidth() / 2;
		int cy = mapView == null ? 0 : mapView.getHeight() / 2;
		return new int[] { cx + (p.getLongitudeE6() - center.getLongitudeE6()) / E6_PER_PIXEL,
				cy - (p.getLatitudeE6() - center.getLatitudeE6()) / E6_PER_PIXEL };
	}
}
