/*
 * Guide screen that publishes itself in a static field while alive, so other code can close it
 * through ExitActivity, which finishes it with a left-slide animation.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.os.Bundle;

/** *体验：引导页，最后一页的图片关闭此页面** */
public class ExperienceActivity extends Activity {
	public static ExperienceActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experience);
		instance = this;
	}

	/** 退出引导页 */
	public void ExitActivity() {
		finish();
		// overridePendingTransition is called right after finish so the slide applies to this
		// exit.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared on destroy so the static field does not keep a destroyed activity reachable.
		instance = null;
	}
}
