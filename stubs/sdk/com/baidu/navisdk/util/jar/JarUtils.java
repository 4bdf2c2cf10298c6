// Stand-in for the Baidu navigation SDK's JarUtils: builds the SDK's pick-point layout in code and resolves the SDK's strings and drawables (plain colours).
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;

public class JarUtils {
	private static Context context;
	private static Resources resources;

	/** Builds R.layout.nsdk_layout_rg_selectpt_view: a title bar with back, title text and confirm. */
	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		// Only this one layout is built here; any other id throws IllegalArgumentException,
		// whereas the SDK's JarUtils inflates whatever layout of its own resources it is given.
		if (layoutId != R.layout.nsdk_layout_rg_selectpt_view) {
			throw new IllegalArgumentException("No such navigation layout: 0x" + Integer.toHexString(layoutId));
		}
		context = activity.getApplicationContext();
		float dp = activity.getResources().getDisplayMetrics().density;
		int button = (int) (48 * dp);
		int pad = (int) (12 * dp);

		RelativeLayout title = new RelativeLayout(activity);
		title.setId(R.id.pickpoint_title_layout);
		title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * dp)));
		title.setBackgroundColor(0xFFFFFFFF);

		ImageButton back = new ImageButton(activity);
		back.setId(R.id.btn_pickpoint_back);
		back.setPadding(pad, pad, pad, pad);
		back.setImageDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_common_ic_map_back));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(button, button);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		title.addView(back, lp);

		ImageButton confirm = new ImageButton(activity);
		confirm.setId(R.id.btn_confirm_pickpoint);
		confirm.setPadding(pad, pad, pad, pad);
		confirm.setImageDrawable(new ColorDrawable(0xFF2E7D32));
		lp = new RelativeLayout.LayoutParams(button, button);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		title.addView(confirm, lp);

		TextView text = new TextView(activity);
		text.setId(R.id.pickpoint_title_tv);
		text.setText("在地图上点选位置");
		text.setTextColor(0xFF333333);
		text.setTextSize(18);
		text.setGravity(Gravity.CENTER);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.addView(text, lp);

		if (root != null) {
			root.addView(title);
			return root;
		}
		return title;
	}

	/** The app's resources, with the SDK's string and drawable ids answered here. */
	public static Resources getResources() {
		if (resources == null) {
			Resources base = context.getResources();
			resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String getString(int id) throws NotFoundException {
					switch (id) {
					case R.string.nsdk_string_rg_pick_point:
						return "选中的位置";
					case R.string.nsdk_string_rg_pick_via_point:
						return "设为途经点";
					case R.string.nsdk_string_rg_pick_end_point:
						return "设为终点";
					default:
						return super.getString(id);
					}
				}

				@Override
				public Drawable getDrawable(int id) throws NotFoundException {
					switch (id) {
					case R.drawable.nsdk_drawable_common_bg_prj_card_selector:
						return new ColorDrawable(0xFFFFFFFF);
					case R.drawable.nsdk_drawable_common_bg_prj_card_night:
						return new ColorDrawable(0xFF2B3440);
					case R.drawable.nsdk_drawable_common_ic_map_back:
						return new ColorDrawable(0xFF333333);
					case R.drawable.nsdk_drawable_common_ic_map_back_night:
						return new ColorDrawable(0xFFB2BDC1);
					default:
						return super.getDrawable(id);
					}
				}
			};
		}
		return resources;
	}
}
