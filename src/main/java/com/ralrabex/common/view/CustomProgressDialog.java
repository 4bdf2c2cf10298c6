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

	public CustomProgressDialog(Context context, String msg) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_progress_dialog);
		((TextView) findViewById(R.id.dialog_tv)).setText(msg);
		if (context instanceof Activity) {
			closeWith((Activity) context);
		}
	}

	/** Dismisses the dialog when the screen is destroyed (rotated or left while a request runs). */
	private void closeWith(final Activity screen) {
		screen.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				if (activity == screen) {
					dismiss();
					screen.getApplication().unregisterActivityLifecycleCallbacks(this);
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
		});
	}
}
