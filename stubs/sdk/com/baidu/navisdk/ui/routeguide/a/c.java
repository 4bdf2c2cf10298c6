// Stand-in for the Baidu navigation SDK's route-guide layer switch (short-named a.c): leaving the map pick ends it.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;

public class c {
	private static final c INSTANCE = new c();

	public static c a() {
		return INSTANCE;
	}

	/** Ends the map pick. */
	public void l() {
		RGCacheStatus.sPickPointType = 0;
	}

	/** Brings the guide layer back; the stand-in draws none. */
	public void m() {
	}
}
