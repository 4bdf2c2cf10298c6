// Stand-in for the Baidu navigation SDK's BaiduNaviManager: starts no engine and plans no road route; it reports the engine ready and hands the navigator a Bundle describing the route asked for.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/** There is no engine to load and no key to check: the init listener hears start then success at once. */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		if (listener != null) {
			listener.engineInitStart();
			listener.engineInitSuccess();
		}
	}

	/**
	 * Hands the listener a Bundle with the two ends (keys start_x, start_y, start_name, end_x, end_y,
	 * end_name, coord_type) and the options (route_mode, real_gps, route_strategy), and centres the
	 * navigation map on the start.
	 */
	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int routeMode, boolean realGps,
			int routeStrategy, OnStartNavigationListener listener) {
		Bundle route = new Bundle();
		route.putDouble("start_x", start.longitude);
		route.putDouble("start_y", start.latitude);
		route.putString("start_name", start.name);
		route.putDouble("end_x", end.longitude);
		route.putDouble("end_y", end.latitude);
		route.putString("end_name", end.name);
		route.putString("coord_type", start.coordinateType.name());
		route.putInt("route_mode", routeMode);
		route.putBoolean("real_gps", realGps);
		route.putInt("route_strategy", routeStrategy);
		BNMapController.getInstance().setCenter(
				new GeoPoint((int) Math.round(start.longitude * 1e6), (int) Math.round(start.latitude * 1e6)));
		listener.onJumpToNavigator(route);
	}

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}
}
