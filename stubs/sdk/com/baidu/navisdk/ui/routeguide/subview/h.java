// Stand-in for the Baidu navigation SDK's route-guide subview base (short-named subview.h): d() shows a subview and e() hides it.
package com.baidu.navisdk.ui.routeguide.subview;

public class h {
	/** The listener the subview was built with. */
	protected b a_4;

	protected void d() {
	}

	protected void e() {
	}

	/** For the screen that hosts the subview. */
	public void show() {
		d();
	}

	public void hide() {
		e();
	}
}
