// Stand-in for the Baidu navigation SDK's route-guide scene holder (short-named a.a): keeps the current map scene number.
package com.baidu.navisdk.ui.routeguide.a;

public class a {
	private static final a INSTANCE = new a();

	private int scene;

	public static a b() {
		return INSTANCE;
	}

	public void b(int scene) {
		this.scene = scene;
	}
}
