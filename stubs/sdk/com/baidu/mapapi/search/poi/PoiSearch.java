// Stand-in for the Baidu map SDK's PoiSearch: it reaches no network; a nearby search answers on the main thread with the known places (those the host put in places) within its radius whose name holds its keyword, or with no result found.
package com.baidu.mapapi.search.poi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class PoiSearch {
	/** The places the map knows; empty unless the host adds some. */
	public static final List<PoiInfo> places = new CopyOnWriteArrayList<PoiInfo>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		final PoiResult found = new PoiResult(SearchResult.ERRORNO.NO_ERROR);
		for (PoiInfo p : places) {
			if (option.location != null && p.location != null && p.name != null && option.keyword != null
					&& p.name.contains(option.keyword) && found.getAllPoi().size() < Math.max(1, option.pageCapacity)
					&& DistanceUtil.getDistance(option.location, p.location) <= option.radius) {
				found.getAllPoi().add(p);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Read when the answer is due, so a search destroyed meanwhile answers no one.
				if (listener != null) {
					listener.onGetPoiResult(found.getAllPoi().isEmpty()
							? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND) : found);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
