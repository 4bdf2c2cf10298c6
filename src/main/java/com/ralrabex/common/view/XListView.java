/*
 * ListView with pull-to-refresh and a footer that loads more when clicked. onTouchEvent tracks
 * downward drags from the top of the list, grows a header TextView to half the pulled distance,
 * and calls the listener's onRefresh on release past the threshold; a footer click calls
 * onLoadMore. The refreshing and loading flags block repeat calls until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.ralrabex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.elecarsandroid.R;

/** *下拉刷新、点击底部加载更多的ListView；列表有一个头部，点击位置比数据下标大1** */
public class XListView extends ListView {
	private static final int PULL_REFRESH_DELTA = 80; // 下拉超过此距离松手即刷新

	private TextView header;
	private TextView footer;
	private IXListViewListener listener;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private float lastY = -1;
	/**
	 * Downward drag in pixels accumulated over the current gesture; it is never negative.
	 */
	private int pulled = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = hint(context, R.string.xlistview_header_hint_normal);
		header.setHeight(0);
		// Added as a non-selectable header with zero height, which is why item positions are
		// offset by one.
		addHeaderView(header, null, false);
		footer = hint(context, R.string.xlistview_footer_hint_normal);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private TextView hint(Context context, int textId) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		tv.setText(textId);
		return tv;
	}

	/** 显示“查看更多”底部 */
	public void setPullLoadEnable(boolean enable) {
		// Adds the footer only once; passing false later does not remove it.
		if (enable && !pullLoadEnable) {
			addFooterView(footer, null, false);
			pullLoadEnable = true;
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText(R.string.xlistview_header_hint_normal);
		header.setHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Clicks do nothing while a load is running or when no listener is set.
		if (!loading && listener != null) {
			loading = true;
			footer.setText(R.string.xlistview_footer_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used, so header height changes that shift the list's content do not
			// distort the measured delta.
			lastY = ev.getRawY();
			pulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A pull starts only when the list is at its top and the finger moves down; once
			// started, upward moves shrink it. Example: drags of 50 and then 40 px give pulled 90,
			// a 45 px header, and the ready text because 90 > 80.
			if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || pulled > 0)) {
				pulled = Math.max(0, pulled + (int) dy);
				header.setHeight(pulled / 2);
				header.setText(pulled > PULL_REFRESH_DELTA ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture. A long enough pull starts
			// a refresh and keeps the header showing; otherwise the header collapses.
			if (!refreshing && pulled > PULL_REFRESH_DELTA && listener != null) {
				refreshing = true;
				header.setText(R.string.xlistview_header_hint_loading);
				listener.onRefresh();
			} else if (!refreshing) {
				header.setHeight(0);
			}
			pulled = 0;
			break;
		}
		// The event still goes to ListView, so normal scrolling continues while pulling.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
