// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon kept as its resource id or its view; nothing is drawn.
package com.baidu.mapapi.map;

import android.view.View;

/**
 * recycle only drops the view reference; the SDK's recycle frees the descriptor's bitmap, which
 * this stub never holds.
 */
public class BitmapDescriptor {
	final int resId;
	View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}

	public void recycle() {
		view = null;
	}
}
