/*
 * Reads the activity's default display metrics once, at construction, and exposes the height in
 * pixels.
 */
package com.ralrabex.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/** *屏幕尺寸** */
public class ScreenInfo {
	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getHeight() {
		return dm.heightPixels;
	}
}
