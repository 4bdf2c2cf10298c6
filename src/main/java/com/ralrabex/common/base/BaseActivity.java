/*
 * Base activity whose back key sends the user to the home screen when the activity is embedded in
 * a parent, such as a tab host, instead of finishing it. When the activity stands alone, back
 * behaves as usual.
 */
package com.ralrabex.common.base;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/** *标签页Activity的基类：在标签页中返回键回到桌面，单独打开时照常返回** */
public class BaseActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			// Returning true consumes the key, so the embedded activity stays alive and the
			// default back handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
