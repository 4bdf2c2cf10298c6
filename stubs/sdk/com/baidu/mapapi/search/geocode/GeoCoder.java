// Stand-in for the Baidu map SDK's GeoCoder: answers a reverse geocode on the main thread with an address made from the coordinates; it reaches no network.
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The answer comes later, like a searched one; a request with no point answers with no address. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener l = listener;
		final LatLng p = option.location;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(p == null ? null : address(p)));
				}
			}
		});
	}

	/** For example 北纬39.91500°，东经116.40400°. */
	private static String address(LatLng p) {
		return String.format(Locale.US, "%s%.5f°，%s%.5f°", p.latitude < 0 ? "南纬" : "北纬", Math.abs(p.latitude),
				p.longitude < 0 ? "西经" : "东经", Math.abs(p.longitude));
	}
}
