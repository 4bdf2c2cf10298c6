/*
 * Drives the app under Robolectric the way the phone would. It starts activities through
 * Robolectric's controller, takes the next activity the app asked to start from the application
 * shadow, and pumps the main looper while the app's background threads run. Tab pages are started
 * by hand from the TabHost shadow's recorded tab specs. login, page and tab chain these steps so a
 * test reaches a screen in one call. The remaining helpers type, read, tap, set the GPS position
 * and save a screenshot, and every wait shares the WAIT_MS limit.
 */
package com.example.elecarsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Plays the phone's part for the app under Robolectric: starts what the app starts, and reads screens. */
public class AppHost {
	/**
	 * Wall-clock limit of 10000 ms for next and waitFor; their polling slices of 50 ms and 20 ms
	 * repeat until it passes.
	 */
	private static final long WAIT_MS = 10000;

	/** Starts an activity as Android would and brings it to the front. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// laid out and any work it posted in onResume waits on the main looper.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the app starts another activity (waiting for its threads), then starts it. */
	public static Activity next() {
		// getNextStartedActivity pops the oldest intent the app started and has not yet handed
		// out, so each successful call consumes exactly one start.
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + WAIT_MS;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				// Gives null rather than throwing when nothing is started within WAIT_MS, so a
				// caller that casts or uses the result sees null.
				return null;
			}
			// Each pass gives background threads 50 ms of real time to post their replies before
			// the queue is checked again.
			idle(50);
		}
		// The same intent is passed on, so the new activity reads the extras the app put in it.
		return start(classOf(intent), intent);
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Only an explicit intent has a component here; for an intent that names just an
			// action, getComponent returns null and this line throws a NullPointerException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The shown page's tabs. Robolectric's TabHost keeps every tab ever added (clearAllTabs empties only
	 * Android's list), so the page's tabs are those from its last "tab1" on.
	 */
	public static List<TabHost.TabSpec> pageTabs(TabHost tabHost) {
		// tabSpecs is a private field of Robolectric's TabHost shadow, read by reflection, so this
		// ties the helper to that field's name.
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs");
		int first = 0;
		// The loop keeps the last match, not the first: tabs added as tab1, tab2, tab3 and then
		// tab1, tab2 give first = 3, so only the later two are returned.
		for (int i = 0; i < specs.size(); i++) {
			if ("tab1".equals(specs.get(i).getTag())) {
				first = i;
			}
		}
		return specs.subList(first, specs.size());
	}

	/** Starts the current tab's activity, the part that LocalActivityManager plays. */
	public static Activity currentTab(TabHost tabHost) {
		List<TabHost.TabSpec> tabs = pageTabs(tabHost);
		int index = tabHost.getCurrentTab();
		// An index past the page's own tabs gives null instead of reading a tab left over from an
		// earlier page.
		Intent intent = index < tabs.size() ? shadowOf(tabs.get(index)).getContentAsIntent() : null;
		// A tab whose content is a view rather than an intent also gives null, and no activity is
		// started.
		return intent == null ? null : start(classOf(intent), intent);
	}

	/** Logs in from the login screen as mobile (password 123456) and returns the main screen it opens. */
	public static MainActivity login(String mobile) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_username_et)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
		// The click only sends the login request; the main screen is started later from the reply,
		// which is why next() waits for it.
		login.findViewById(R.id.login_btn).performClick();
		// The cast throws if login opens some other screen first; if nothing opens in time, null
		// is returned.
		return (MainActivity) next();
	}

	/** Picks the left menu's item (its RadioButton id) and starts the page's current tab. */
	public static Activity page(MainActivity main, int menuItem) {
		((CompoundButton) main.findViewById(menuItem)).setChecked(true);
		// Checking the RadioButton fires the app's listener, which fills the tab host; the current
		// tab can only be read after that.
		return currentTab((TabHost) main.findViewById(android.R.id.tabhost));
	}

	/** Clicks the bottom bar's button and starts the tab it shows. */
	public static Activity tab(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return currentTab((TabHost) main.findViewById(android.R.id.tabhost));
	}

	/** Runs the main looper until done holds (a reply has arrived, say); fails after a while. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// done is called on the test thread before every slice, so it can read views directly; an
		// exception it throws ends the wait at once.
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(20);
		}
	}

	/** Lets background threads run for ms, running the main looper meanwhile. */
	public static void idle(long ms) {
		// A do-while, so even idle(0) drains the main looper twice, once in the loop and once
		// after it.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Real sleeping gives the app's own threads time; looper idling alone would not
				// advance them.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		// Drains whatever a background thread posted during the last sleep, so callers see its
		// effect on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the text into the activity's field. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text of the activity's view. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view at x, y. */
	public static void tap(View view, float x, float y) {
		// Down at time 0 and up at 50 ms on the same point, so the view handles a short tap rather
		// than a long press or a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The phone's GPS has a fix at lat, lng, which the location stand-in hands on. */
	public static void locatedAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted first so that the app's location permission check passes
		// before it reads the provider.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The app sees this as the GPS provider's last known location; the provider is enabled so
		// that a check of its state also passes.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The texts and hints of the shown views, in screen order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown is false when any ancestor is hidden, so a hidden subtree is skipped as a whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// Text wins; a hint is used only for an empty EditText and is bracketed so tests can
			// tell it from typed text.
			if (tv.getText().length() > 0) {
				out.add(tv.getText().toString());
			} else if (v instanceof EditText && tv.getHint() != null) {
				out.add("[" + tv.getHint() + "]");
			}
		}
		// Depth-first, with children in index order, which gives the order of the screen's view
		// tree.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/NAME.png (needs GraphicsMode NATIVE). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; a window that was never laid out has width or
		// height 0, for which createBitmap throws an IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory the tests run in.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
