// Stand-in for the Baidu map SDK's OverlayOptions: the description of something to lay over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	/** Builds the overlay that BaiduMap.addOverlay keeps. */
	abstract Overlay newOverlay(BaiduMap map);
}
