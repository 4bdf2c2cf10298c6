// Stand-in for the Baidu navigation SDK's route-point holder (short-named a.b): keeps the via point and end point picked on the map.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class b {
	private static final b INSTANCE = new b();

	private GeoPoint viaPoint;
	private GeoPoint endPoint;

	public static b a() {
		return INSTANCE;
	}

	/** Sets the via point. */
	public void a(GeoPoint point) {
		viaPoint = point;
	}

	/** Sets the end point. */
	public void b(GeoPoint point) {
		endPoint = point;
	}
}
