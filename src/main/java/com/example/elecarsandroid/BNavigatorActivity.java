/*
 * Navigation screen that attaches the navigation SDK's map to a bare FrameLayout and shows the
 * SDK's pick-point view over it in destination-picking mode. The pick-point view is created in
 * onCreate, is handed back presses, and is destroyed together with the activity.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.RoutePickPointView;

/** *导航页面：显示导航地图和选点视图，路线由导航SDK在启动前设置** */
public class BNavigatorActivity extends Activity {
	private RoutePickPointView pickPointView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mapLayout = new FrameLayout(this);
		setContentView(mapLayout);
		// Attaches the SDK map to the same layout that the pick-point view is then built on.
		BNMapController.getInstance().attachMapView(mapLayout);
		pickPointView = new RoutePickPointView(this, mapLayout, null);
		RGCacheStatus.sPickPointType = 2; // 在地图上点选终点
		pickPointView.show();
	}

	@Override
	public void onBackPressed() {
		pickPointView.onBackPressed();
		// The screen finishes whatever the pick-point view did with the back press.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pickPointView.destroy();
	}
}
