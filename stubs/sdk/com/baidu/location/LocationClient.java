// Stand-in for the Baidu location SDK's LocationClient: hands Android's last known location to its listeners on the main thread, on start, on requestLocation and at each scan span.
package com.baidu.location;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
		if (option.scanSpan > 0) {
			handler.postDelayed(scan, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.post(report);
		}
	}

	/** Hands the newest last known fix to every listener; with no fix, nobody hears anything. */
	private void deliver() {
		if (!started) {
			return;
		}
		Location fix = lastKnown();
		// The real client still calls its listeners when locating fails, with an error code from
		// getLocType; this stub has no such code and stays silent.
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
				"all".equals(option.addrType) ? area(fix) : null);
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(location);
		}
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// Location permission not granted: this provider gives nothing.
			}
		}
		return best;
	}

	/** No address service is reached, so the area is named by its coordinates, e.g. 北纬39.9°东经116.4°. */
	private static String area(Location fix) {
		return String.format(Locale.US, "%s%.1f°%s%.1f°", fix.getLatitude() < 0 ? "南纬" : "北纬",
				Math.abs(fix.getLatitude()), fix.getLongitude() < 0 ? "西经" : "东经", Math.abs(fix.getLongitude()));
	}
}
