// Stand-in for the Baidu map SDK's MapStatusUpdate: one change of zoom or centre, applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	/** The zoom to set, or NaN to keep it. */
	final float zoom;
	/** Levels to add to the zoom. */
	final float zoomBy;
	/** The new centre, or null to keep it. */
	final LatLng target;

	MapStatusUpdate(float zoom, float zoomBy, LatLng target) {
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.target = target;
	}
}
