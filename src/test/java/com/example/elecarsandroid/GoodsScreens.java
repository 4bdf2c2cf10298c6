/*
 * Helpers that act on the goods page's lists, drop-down menus and result pickers the way a user
 * would. They rely on AppHost to let queued work run: row idles before reading on-screen children,
 * and moreThenBack waits for each row count before taking its next step. upload posts straight to
 * the local BackendServer rather than through a screen.
 */
package com.example.elecarsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What a user of the goods page does with its lists, menus and pickers. */
class GoodsScreens {
	/** The rows a list shows (without its header and footer). */
	static int rows(ListView list) {
		// The adapter count includes header and footer views. For example, 10 items with one
		// footer give 11 - 0 - 1 = 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i as the list shows it (one of the first rows, on screen). */
	static View row(ListView list, int i) {
		AppHost.idle(50);
		// getChildAt indexes on-screen children, so the data index is shifted by the headers and
		// by the first visible position. A row scrolled off screen gives null.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Taps the list's "more" footer. */
	static void more(ListView list) {
		// The footer sits at the adapter's last position. Its view is built fresh with no
		// convertView and clicked directly, rather than found among the list's children.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/**
	 * Shows the list's second page (13 rows in all), then brings the screen back as after another menu page had
	 * asked for a reload (isRefresh[flag]), and waits for the first page again.
	 */
	static void moreThenBack(Activity screen, ListView list, int flag) throws Exception {
		// Each step waits for its row count, so the reload at the end is measured against a list
		// that first really reached 13 rows.
		AppHost.waitFor(() -> rows(list) == 10);
		more(list);
		AppHost.waitFor(() -> rows(list) == 13);
		// Which flag index belongs to which screen is up to the caller; GpsDevicesTest passes 1
		// for the devices list.
		MainActivity.instance.isRefresh[flag] = true;
		// onResume is invoked by reflection, outside the activity lifecycle, so only the screen's
		// own resume logic runs.
		ReflectionHelpers.callInstanceMethod(screen, "onResume");
		AppHost.waitFor(() -> rows(list) == 10);
	}

	/** Opens the button's drop-down menu and picks entry i. */
	static void pick(Button button, int i) {
		button.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.aListView);
		// With a null view, performItemClick reports both the position and the id as i.
		items.performItemClick(null, i, i);
	}

	/** The activity the screen started for a result (taken off the app's queue of started activities too). */
	static IntentForResult started(Activity activity) {
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// Empties the activity's queue of plain started intents, which also records for-result
		// starts, so later reads of that queue do not see this one again.
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// started for a result: answered with receiveResult
		}
		return next;
	}

	/** Uploads a picture as the car photo address does and returns the address it is served at. */
	static String upload(Bitmap picture) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Posts the raw PNG bytes to the local backend. setDoOutput makes the connection send a
		// POST.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/app/car/photo.do").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(png.toByteArray());
		out.close();
		InputStream in = conn.getInputStream();
		// The \A delimiter makes next() return the whole body as one token. An empty body would
		// throw NoSuchElementException.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(reply).getString("result");
	}
}
