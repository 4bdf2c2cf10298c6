// Stand-in for the Baidu map SDK's PoiSearch: it holds no place data and reaches no network, so every search answers on the main thread with no result found.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Read when the answer is due, so a search destroyed meanwhile answers no one.
				if (listener != null) {
					listener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
