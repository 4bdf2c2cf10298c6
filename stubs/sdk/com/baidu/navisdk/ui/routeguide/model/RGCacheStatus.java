// Stand-in for the Baidu navigation SDK's route-guide status: which point the map pick is for (0 any, 1 via point, 2 end point).
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {
	public static int sPickPointType = 0;
}
