/*
 * Minimal left sliding menu. It takes over the activity's content view and stacks the inflated
 * menu beneath it; toggle shows the menu and shifts the content right by the screen width minus
 * behindOffset. Touches are intercepted from a left-edge margin or from the whole screen,
 * depending on the touch mode, and the horizontal direction at release decides whether to open or
 * close. setMenu must run before setBehindOffsetRes, and attachToActivity before toggle or any
 * touch, because those use menu and content.
 */
package com.ralrabex.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** *左侧滑动菜单：菜单在内容下方，打开时内容右移，留出behindOffset宽的一条** */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;
	private static final int MARGIN_DP = 48; // TOUCHMODE_MARGIN时可拖动的左边缘宽度

	private View menu;
	private View content;
	private int behindOffset = 0;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean open = false;
	private float downX = -1;

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	/** 只有左侧菜单 */
	public void setMode(int mode) {
	}

	public void setMenu(int layoutRes) {
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setVisibility(View.GONE);
		// Index 0 keeps the menu beneath the content added later.
		addView(menu, 0);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindOffsetRes(int resId) {
		// The right margin stops the menu short of the strip that the shifted content still
		// covers.
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
	}

	/** 把Activity的内容放到菜单上方 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		// setContentView must already have run, because the first child of android.R.id.content is
		// the view moved into this layout.
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this);
	}

	public void toggle() {
		open = !open;
		menu.setVisibility(open ? View.VISIBLE : View.GONE);
		// Example: on a 1080 px wide screen with behindOffset 180, the open content moves 900 px
		// right, leaving a 180 px strip visible.
		content.setTranslationX(open ? getResources().getDisplayMetrics().widthPixels - behindOffset : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch counts as on the content when it is at or right of the content's current
			// shifted left edge.
			boolean onContent = x >= content.getTranslationX();
			// MARGIN_DP is converted to pixels, e.g. 48 dp at density 2 gives a 96 px edge zone.
			boolean inMargin = touchModeAbove == TOUCHMODE_FULLSCREEN
					|| x < MARGIN_DP * getResources().getDisplayMetrics().density;
			// downX -1 marks a gesture that this view will not act on.
			downX = onContent && (open || inMargin) ? x : -1;
			// While the menu is open, a down on the visible content is taken at once, so a plain
			// tap closes the menu.
			return open && onContent;
		case MotionEvent.ACTION_MOVE:
			// Otherwise the gesture is taken only after it moves horizontally beyond the touch
			// slop.
			return downX >= 0 && Math.abs(x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
			float dx = ev.getX() - downX;
			if (open ? dx <= 0 : dx > 0) { // 打开时点击或左滑关闭，关闭时右滑打开
				toggle();
			}
			downX = -1;
		}
		// Always consumes the event, so once intercepted the rest of the gesture stays here.
		return true;
	}
}
