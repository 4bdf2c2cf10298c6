// Stand-in for the Baidu navigation SDK's map bubble (short-named subview.widget.b): a text bubble placed over a picked map point.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import java.util.Locale;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class b {
	private final TextView view;
	private BNMapController mapController;
	private GeoPoint point;

	public b(Activity activity) {
		view = new TextView(activity);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setBackgroundColor(0xFFFFFFFF);
		view.setTextColor(Color.BLACK);
		view.setVisibility(View.GONE);
	}

	/** Whether the bubble takes taps. */
	public void a(boolean clickable) {
		view.setClickable(clickable);
	}

	/** The map the bubble's points are placed on. */
	public void a(BNMapController controller) {
		mapController = controller;
	}

	public View d() {
		return view;
	}

	public boolean b() {
		return view.getVisibility() == View.VISIBLE;
	}

	public void c() {
		view.setVisibility(View.GONE);
	}

	public GeoPoint a() {
		return point;
	}

	/**
	 * Puts the bubble over point with the name (and the detail, if any) and the point's coordinates;
	 * show makes it visible at once. The stand-in draws no icon.
	 */
	public void a(GeoPoint point, String name, String detail, int iconId, boolean show, View.OnClickListener listener) {
		this.point = point;
		view.setText(String.format(Locale.US, "%s%s\n%.6f, %.6f", name, detail == null ? "" : "\n" + detail,
				point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6));
		if (mapController != null) {
			int[] xy = mapController.getScreenPosByGeoPos(point);
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.setTranslationX(xy[0] - view.getMeasuredWidth() / 2f);
			view.setTranslationY(xy[1] - view.getMeasuredHeight());
		}
		if (listener != null) {
			view.setOnClickListener(listener);
		}
		if (show) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
