/*
 * Progress dialog with a message. When built with an Activity context, it listens to
 * application-wide lifecycle events while shown and dismisses itself once that activity is
 * destroyed. The listener is registered in onStart and removed in onStop, so it is active only
 * between show and dismiss.
 */
package com.ralrabex.common.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.example.elecarsandroid.R;

/** *加载进度框，随显示它的界面一起关闭** */
public class CustomProgressDialog extends Dialog {
	/** The screen that shows the dialog, or null. */
	private Activity screen = null;

	/** While the dialog shows: dismisses it when its screen is destroyed (rotated or left while a request runs). */
	private final Application.ActivityLifecycleCallbacks closer = new Application.ActivityLifecycleCallbacks() {
		public void onActivityDestroyed(Activity activity) {
			// Identity check against the owning screen, so the destruction of any other activity
			// is ignored.
			if (activity == screen) {
				dismiss();
			}
		}

		public void onActivityCreated(Activity activity, Bundle state) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}
	};

	public CustomProgressDialog(Context context, String msg) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_progress_dialog);
		((TextView) findViewById(R.id.dialog_tv)).setText(msg);
		// With a non-Activity context, screen stays null and no lifecycle listening happens.
		if (context instanceof Activity) {
			screen = (Activity) context;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (screen != null) {
			screen.getApplication().registerActivityLifecycleCallbacks(closer);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (screen != null) {
			// Pairs with the registration in onStart, so the callback does not stay on the
			// application after the dialog closes.
			screen.getApplication().unregisterActivityLifecycleCallbacks(closer);
		}
	}
}
