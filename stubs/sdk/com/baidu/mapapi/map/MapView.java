// Stand-in for the Baidu map SDK's MapView: a FrameLayout holding a ZoomControls child; it draws no map, but its taps and drags reach the markers, info window and listeners of its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private float downX, downY, lastX, lastY;
	private boolean moved;
	private Marker pressed;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The buttons get no click listeners, so unlike the SDK's built-in zoom control they never
		// change the map's zoom.
		addView(new ZoomControls(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is drawn, so there is nothing to pause. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	/** A tap goes to BaiduMap.tap; a drag moves a draggable marker under the finger, or else pans the map. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		// Only taps and one-finger drags are handled; pinch and double-tap do not zoom as they do
		// in the SDK.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			moved = false;
			pressed = map.markerAt(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				return true;
			}
			moved = true;
			if (pressed != null && pressed.isDraggable()) {
				pressed.setPosition(map.fromScreen(x, y));
			} else {
				map.panBy(x - lastX, y - lastY);
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				map.tap(x, y);
			}
			return true;
		default:
			return true;
		}
	}
}
