/*
 * Callback base with empty defaults, so callers override only the outcome they need.
 */
package com.ralrabex.http.responsehandler;

/** *请求结果回调，在主线程中调用，每次请求只回调一次** */
public class ResponseResultHandler<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
