// Stand-in for the Baidu map SDK's BaiduMap: keeps the map's status, type, traffic flag, overlays and info window, and calls back the click listeners on taps from its MapView; it draws nothing.
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.PointF;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	private final MapView view;
	private volatile float zoom = 12f;
	private volatile LatLng target = new LatLng(0, 0);
	private boolean trafficEnabled;
	private int mapType = MAP_TYPE_NORMAL;
	/** The playback screen adds and removes overlays from a worker thread, so the list is copy-on-write. */
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private volatile InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(zoom, target);
	}

	public void setMapStatus(MapStatusUpdate update) {
		float z = Float.isNaN(update.zoom) ? zoom : update.zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z + update.zoomBy));
		if (update.target != null) {
			target = update.target;
		}
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	// ---- Projection: Web Mercator, 256 dp per world at zoom 0, the map centre in the middle of the view.

	private double worldSize() {
		return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	private static double worldX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double worldY(LatLng p) {
		double lat = Math.toRadians(Math.max(-85, Math.min(85, p.latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	PointF toScreen(LatLng p) {
		double size = worldSize();
		LatLng c = target;
		return new PointF((float) ((worldX(p) - worldX(c)) * size + view.getWidth() / 2.0),
				(float) ((worldY(p) - worldY(c)) * size + view.getHeight() / 2.0));
	}

	LatLng fromScreen(float x, float y) {
		double size = worldSize();
		LatLng c = target;
		double wx = worldX(c) + (x - view.getWidth() / 2.0) / size;
		double wy = worldY(c) + (y - view.getHeight() / 2.0) / size;
		double lng = wx * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new LatLng(lat, lng);
	}

	/** Moves the centre so that the map follows a finger by (dx, dy) pixels. */
	void panBy(float dx, float dy) {
		target = fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy);
	}

	// ---- Taps

	/** The top marker within touch reach of (x, y): higher zIndex first, then the later added. */
	Marker markerAt(float x, float y) {
		float reach = 24 * view.getResources().getDisplayMetrics().density;
		Marker found = null;
		for (Overlay o : overlays) {
			if (o instanceof Marker && ((Marker) o).getPosition() != null) {
				Marker m = (Marker) o;
				PointF p = toScreen(m.getPosition());
				if (Math.hypot(p.x - x, p.y - y) <= reach && (found == null || m.getZIndex() >= found.getZIndex())) {
					found = m;
				}
			}
		}
		return found;
	}

	/** Whether (x, y) falls on the shown info window, sized by its view and standing above its point. */
	private boolean onInfoWindow(InfoWindow w, float x, float y) {
		View v = w.bd == null ? null : w.bd.view;
		if (v == null || w.position == null) {
			return false;
		}
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		PointF p = toScreen(w.position);
		float bottom = p.y + w.yOffset;
		return Math.abs(x - p.x) <= v.getMeasuredWidth() / 2f && y <= bottom && y >= bottom - v.getMeasuredHeight();
	}

	/** A tap goes to the info window under it, else to the marker under it, else to the map. */
	void tap(float x, float y) {
		InfoWindow w = infoWindow;
		if (w != null && onInfoWindow(w, x, y)) {
			if (w.listener != null) {
				w.listener.onInfoWindowClick();
			}
			return;
		}
		Marker m = markerAt(x, y);
		if (m != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(m);
			}
			return;
		}
		// This stub never calls onMapPoiClick, having no map content; the real map calls it
		// instead of onMapClick when a tap lands on a point of interest.
		if (mapClickListener != null) {
			mapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}
}
