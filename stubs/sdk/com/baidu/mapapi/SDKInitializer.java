// Stand-in for the Baidu map SDK's SDKInitializer: names the broadcasts the map screens listen for.
package com.baidu.mapapi;

public class SDKInitializer {
	/** Sent when the map key is refused; the stand-in checks no key, so it never sends it. */
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	/** Sent when the map cannot reach its servers; the stand-in reaches none, so it never sends it. */
	public static final String SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR = "network error";
}
