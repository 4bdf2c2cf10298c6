// Stand-in for the Baidu navigation SDK's route-plan node: records how the node was chosen.
package com.baidu.navisdk.model;

public class RoutePlanNode {
	private int from;

	public void setFrom(int from) {
		this.from = from;
	}
}
