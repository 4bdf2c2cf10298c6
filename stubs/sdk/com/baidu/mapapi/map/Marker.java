// Stand-in for the Baidu map SDK's Marker: an icon at a point; taps on the MapView reach it, and a draggable one follows a drag.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private volatile LatLng position;
	private volatile boolean draggable;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map, options);
		position = options.position;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	boolean isDraggable() {
		return draggable;
	}

	int getZIndex() {
		return ((MarkerOptions) options).zIndex;
	}
}
