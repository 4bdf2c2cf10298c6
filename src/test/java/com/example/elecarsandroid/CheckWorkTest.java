/*
 * Tests the attendance pages end to end against the backend. A salesman account adds sign-in and
 * sign-out records for today; a dealer opens a salesman's days, one day's detail, its map point
 * and its trail playback, and searches and pages through lists. Helpers wrap the add screen's
 * confirm dialog and the wheel dialogs for dates and times, and they read list rows by drawing
 * them through the adapter unwrapped from any header or footer. Expected values are read back from
 * the server's store tables, and times are formatted in the JVM's default zone.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ralrabex.common.base.RalrabexApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Attendance: signing in and out, a day's detail with its points and trail, and the salesmen list. */
@RunWith(RobolectricTestRunner.class)
public class CheckWorkTest {
	/**
	 * A fresh backend is started before each test; its store holds the attendance and gps tables
	 * read below.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	@Test
	public void salesmanSignsInAndOutOfToday() throws Exception {
		// Logged in as this account the page is the own-days list; a dealer account gets the
		// salesman list instead.
		MainActivity main = AppHost.login("13800000006");
		CheckWorkListActivity list = (CheckWorkListActivity) AppHost.page(main, R.id.left_menu_kqgl_rb);
		ListView days = (ListView) list.findViewById(R.id.checkWorkList);
		// The date and key search bar is hidden on a salesman's own list.
		assertFalse(list.findViewById(R.id.check_work_relative).isShown());
		// The position is set before saving, because saving without one is refused (see the next
		// test).
		AppHost.locatedAt(30.2741, 120.1551);

		CheckWorkAddActivity add = openAdd(list);
		((CheckBox) add.findViewById(R.id.check_sign_cb)).setChecked(true);
		// The start time wheels are set to 08:30, which is stored as defaultInTime.
		pick(add.findViewById(R.id.check_startTime_btn), 8, 30);
		((EditText) add.findViewById(R.id.check_remarks_et)).setText("到店");
		save(add);
		JSONArray table = server.store.table("attendance");
		// The new record is the last row of the attendance table.
		JSONObject today = table.getJSONObject(table.length() - 1);
		assertEquals("6", today.getString("userId"));
		assertEquals("到店", today.getString("inDesc"));
		assertEquals("30.2741", today.getString("lat1"));
		assertEquals("08:30", hhmm(today.getString("defaultInTime")));
		AppHost.waitFor(() -> rows(days) == 1);
		// A row reads date, sign-in time and the placeholder text, which stays until a sign-out
		// exists.
		assertEquals(Arrays.asList(day(today.getString("time")), hhmm(today.getString("inTime")), "未打卡"), row(days, 0));
		// Signed in, the next scan uploads a new fix; signed out, none does.
		assertTrue(uploadsAfterScan(30.2800, 120.1600));

		add = openAdd(list);
		// Once today is signed in, the sign-in box is disabled on a new add screen.
		assertFalse(add.findViewById(R.id.check_sign_cb).isEnabled());
		((CheckBox) add.findViewById(R.id.check_signOut_cb)).setChecked(true);
		save(add);
		// The same stored record is read again, so the sign-out updates it rather than adding a
		// row. lng2 is 120.16 because the last position set was the scan's 120.1600, which
		// String.valueOf prints as 120.16.
		assertEquals("120.16", today.getString("lng2"));
		assertFalse(uploadsAfterScan(30.2900, 120.1700));
		// The third column changes from the placeholder to the sign-out time once the list
		// reloads.
		AppHost.waitFor(() -> row(days, 0).get(2).equals(hhmm(today.getString("outTime"))));
		// The local check_work table keeps HH:mm strings; 18:00 is the default out time, since no
		// end time was picked.
		Cursor saved = RalrabexApplication.gAppContext.getmDBHelper().querySql("select inTime,outTime,isSignOut from check_work");
		assertTrue(saved.moveToFirst());
		assertEquals(Arrays.asList("08:30", "18:00", "1"), Arrays.asList(saved.getString(0), saved.getString(1), saved.getString(2)));
	}

	/** The phone moves to lat, lng; after the 600 s scan span, whether the GPS table got that point. */
	private boolean uploadsAfterScan(double lat, double lng) throws JSONException {
		AppHost.locatedAt(lat, lng);
		// Moves the main looper's clock 600 s on, which runs the scan the app scheduled on it;
		// idle(500) then lets the upload reach the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		AppHost.idle(500);
		JSONArray gps = server.store.table("gps");
		JSONObject last = gps.getJSONObject(gps.length() - 1);
		// Compared as strings: 30.28 must be stored exactly as String.valueOf prints it, and only
		// the last gps row counts.
		return last.getString("lat").equals(String.valueOf(lat)) && last.getString("lng").equals(String.valueOf(lng));
	}

	@Test
	public void signingIsRefusedWithoutChoiceOrFixAndWhenAlreadyDone() throws Exception {
		MainActivity main = AppHost.login("13800000006");
		CheckWorkListActivity list = (CheckWorkListActivity) AppHost.page(main, R.id.left_menu_kqgl_rb);
		CheckWorkAddActivity add = openAdd(list);
		add.findViewById(R.id.check_save_btn).performClick();
		// The first refusal is for no box checked; the second, with sign-in checked but no
		// position set, is the GPS toast.
		assertEquals("请选择考勤操作", ShadowToast.getTextOfLatestToast());
		((CheckBox) add.findViewById(R.id.check_sign_cb)).setChecked(true);
		add.findViewById(R.id.check_save_btn).performClick();
		assertEquals(add.getString(R.string.map_position_gps_title), ShadowToast.getTextOfLatestToast());

		AppHost.locatedAt(30.2741, 120.1551);
		String[] refusals = { "今天已经签到过了", "今天已经签退过了" };
		int[] boxes = { R.id.check_sign_cb, R.id.check_signOut_cb };
		for (int i = 0; i < boxes.length; i++) {
			// Both screens are opened before either one saves, so the second still offers the box;
			// its save is refused only by the server's reply.
			CheckWorkAddActivity first = openAdd(list);
			CheckWorkAddActivity second = openAdd(list);
			((CheckBox) first.findViewById(boxes[i])).setChecked(true);
			save(first);
			((CheckBox) second.findViewById(boxes[i])).setChecked(true);
			// Reset so the wait ends on the reply's toast and not on an older one.
			ShadowToast.reset();
			second.findViewById(R.id.check_save_btn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			// A refused save leaves the screen open.
			assertFalse(second.isFinishing());
		}
		list.findViewById(R.id.check_add_btn).performClick();
		CheckWorkAddActivity done = (CheckWorkAddActivity) AppHost.next();
		TextView both = (TextView) done.findViewById(R.id.check_null_tv);
		// With both done, the add screen lists the day's two actions and hides saving; the text is
		// loaded, so it is waited for.
		AppHost.waitFor(() -> both.getText().toString().contains("2. 签退"));
		assertFalse(done.findViewById(R.id.check_save_btn).isShown());
		assertFalse(done.findViewById(R.id.check_signOut_cb).isEnabled());
	}

	@Test
	public void dealerOpensADayWithItsPointsAndPlaysItsTrail() throws Exception {
		ListView days = (ListView) daysOfSalesman().findViewById(R.id.checkWorkList);
		// Row index 4 of the seeded attendance table is the 2025-12-05 record used below.
		JSONObject dec5 = server.store.table("attendance").getJSONObject(4);
		// row() counts data rows from 0, while performItemClick counts the list's header as
		// position 0, so data row 7 is clicked as position 8.
		assertEquals("2025-12-05", row(days, 7).get(0));
		days.performItemClick(null, 8, 0);
		CheckWorkDetailActivity detail = (CheckWorkDetailActivity) AppHost.next();
		AppHost.waitFor(() -> text(detail, R.id.check_detail_date_tv).equals("2025-12-05"));
		assertEquals(hhmm(dec5.getString("defaultInTime")) + " - " + hhmm(dec5.getString("defaultOutTime")),
				text(detail, R.id.check_detail_time_tv));
		assertEquals(hhmm(dec5.getString("outTime")), text(detail, R.id.check_detail_signOutTime_tv));
		assertEquals("下班", text(detail, R.id.check_detail_signOutRemarks_tv));

		detail.findViewById(R.id.check_detail_signOutTime_tv).performClick();
		CheckWorkMapActivity map = (CheckWorkMapActivity) AppHost.next();
		// The map opens centred on the sign-out point of that day.
		LatLng at = ((MapView) map.findViewById(R.id.msgMapView)).getMap().getMapStatus().target;
		assertEquals(Arrays.asList(dec5.getDouble("lat2"), dec5.getDouble("lng2")), Arrays.asList(at.latitude, at.longitude));

		detail.findViewById(R.id.check_work_trajectory_btn).performClick();
		CheckWorkBackActivity back = (CheckWorkBackActivity) AppHost.next();
		SeekBar bar = (SeekBar) back.findViewById(R.id.playSeekBar);
		// The trail has 7 points (max 6) and starts playing on its own, so progress 2 shows the
		// thread is running.
		AppHost.waitFor(() -> bar.getMax() == 6 && bar.getProgress() >= 2);
		back.findViewById(R.id.playBtn).performClick();
		AppHost.idle(0);
		// The first press pauses; 1200 ms later progress must not have moved.
		int paused = bar.getProgress();
		AppHost.idle(1200);
		assertEquals(paused, bar.getProgress());

		// a drag while the trail plays: the thread leaves the chosen point to the seek bar
		back.findViewById(R.id.playBtn).performClick();
		AppHost.waitFor(() -> bar.getProgress() > paused);
		// The listener is taken from the shadow and called in the order a drag makes: start, set,
		// stop.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		bar.setProgress(1);
		seek.onStopTrackingTouch(bar);
		AppHost.idle(1200);
		assertEquals(1, bar.getProgress());
		// index is the playback's private position, read by reflection; it must follow the dragged
		// value and not be advanced past it.
		assertEquals(1, (int) ReflectionHelpers.getField(back, "index"));

		seek.onStartTrackingTouch(bar);
		bar.setProgress(4);
		seek.onStopTrackingTouch(bar);
		AppHost.idle(0);
		// Dragging to 4 places the car marker on gps row 3, the fourth point.
		JSONObject fourth = server.store.table("gps").getJSONObject(3);
		LatLng car = ((Marker) ReflectionHelpers.getField(back, "mMarker")).getPosition();
		assertEquals(Arrays.asList(fourth.getDouble("lat"), fourth.getDouble("lng")), Arrays.asList(car.latitude, car.longitude));

		back.findViewById(R.id.playBtn).performClick();
		// Play resumes until index reaches 6, the last point; a press after that shows the finish
		// toast.
		AppHost.waitFor(() -> (Integer) ReflectionHelpers.getField(back, "index") == 6);
		back.findViewById(R.id.playBtn).performClick();
		assertEquals(back.getString(R.string.playback_finish_title), ShadowToast.getTextOfLatestToast());
		back.findViewById(R.id.check_back_btn).performClick();
		back.onDestroy(); // as Android destroys the finished screen, which ends its playback thread
	}

	@Test
	public void dealerSearchesSalesmenAndPagesThroughTheirDays() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		SalesmanListActivity men = (SalesmanListActivity) AppHost.page(main, R.id.left_menu_kqgl_rb);
		ListView people = (ListView) men.findViewById(R.id.salesmanList);
		// This dealer's salesman list holds two people; a name key narrows it to one.
		AppHost.waitFor(() -> rows(people) == 2);
		assertEquals(Arrays.asList("社区维修店(13800000005)"), row(people, 0));
		((EditText) men.findViewById(R.id.sales_key_et)).setText("王");
		men.findViewById(R.id.sales_search_btn).performClick();
		AppHost.waitFor(() -> rows(people) == 1);
		assertEquals(Arrays.asList("王小明(13800000006)"), row(people, 0));

		// Position 1 is the first data row, after the header.
		people.performItemClick(null, 1, 0);
		CheckWorkListActivity list = (CheckWorkListActivity) AppHost.next();
		ListView days = (ListView) list.findViewById(R.id.checkWorkList);
		assertTrue(list.findViewById(R.id.check_work_relative).isShown());
		// Days are searched from 2025-12-01; the first page shows 10 rows.
		pick(list.findViewById(R.id.startTimeBtn), 2025, 12, 1);
		list.findViewById(R.id.send_search_btn).performClick();
		AppHost.waitFor(() -> rows(days) == 10);
		((View) ReflectionHelpers.getField(days, "footer")).performClick();
		// The footer, read by reflection from the list, loads the next page: two more days make
		// 12, the oldest last.
		AppHost.waitFor(() -> rows(days) == 12);
		assertEquals("2025-12-01", row(days, 11).get(0));
		((EditText) list.findViewById(R.id.check_key_et)).setText("拜访");
		// A remark key narrows the same range to the one matching day.
		list.findViewById(R.id.send_search_btn).performClick();
		AppHost.waitFor(() -> rows(days) == 1);
		assertEquals("2025-12-03", row(days, 0).get(0));
	}

	@Test
	public void reversedDatesAndMissingSignOutAreRefused() throws Exception {
		CheckWorkListActivity list = daysOfSalesman();
		ListView days = (ListView) list.findViewById(R.id.checkWorkList);
		// An end date before the start date of 2025-12-01 is refused with a toast, and the list
		// keeps its rows.
		pick(list.findViewById(R.id.endTimeBtn), 2025, 11, 28);
		list.findViewById(R.id.send_search_btn).performClick();
		assertEquals(list.getString(R.string.playback_time_ts1), ShadowToast.getTextOfLatestToast());
		assertEquals("未打卡", row(days, 0).get(2));

		// Position 1 is the newest day, 2025-12-12, which has no sign-out.
		days.performItemClick(null, 1, 0);
		CheckWorkDetailActivity detail = (CheckWorkDetailActivity) AppHost.next();
		AppHost.waitFor(() -> text(detail, R.id.check_detail_date_tv).equals("2025-12-12"));
		assertEquals("未打卡", text(detail, R.id.check_detail_signOutTime_tv));
		// Tapping the placeholder toasts and starts no map screen.
		detail.findViewById(R.id.check_detail_signOutTime_tv).performClick();
		assertEquals("未打卡签退", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Dealer 1 opens salesman 6's days from 2025-12-01 on (the first page shown). */
	private static CheckWorkListActivity daysOfSalesman() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		SalesmanListActivity men = (SalesmanListActivity) AppHost.page(main, R.id.left_menu_kqgl_rb);
		ListView people = (ListView) men.findViewById(R.id.salesmanList);
		AppHost.waitFor(() -> rows(people) == 2);
		// Position 2 is the second data row, which is the salesman with the seeded days.
		people.performItemClick(null, 2, 0);
		CheckWorkListActivity list = (CheckWorkListActivity) AppHost.next();
		ListView days = (ListView) list.findViewById(R.id.checkWorkList);
		pick(list.findViewById(R.id.startTimeBtn), 2025, 12, 1);
		list.findViewById(R.id.send_search_btn).performClick();
		AppHost.waitFor(() -> rows(days) == 10);
		return list;
	}

	private static CheckWorkAddActivity openAdd(CheckWorkListActivity list) throws Exception {
		list.findViewById(R.id.check_add_btn).performClick();
		CheckWorkAddActivity add = (CheckWorkAddActivity) AppHost.next();
		// The save button is shown only after the add screen has loaded today's state, so the
		// helper waits for it.
		AppHost.waitFor(() -> add.findViewById(R.id.check_save_btn).isShown());
		return add;
	}

	/** Saves and confirms, then waits for the screen to close. */
	private static void save(CheckWorkAddActivity add) throws Exception {
		add.findViewById(R.id.check_save_btn).performClick();
		// The save asks for confirmation first; the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes only after the server accepts, so this wait covers the round trip.
		AppHost.waitFor(add::isFinishing);
	}

	/**
	 * Opens the button's wheel dialog, turns the shown wheels (year, month, day or hour, minute) and confirms. Days stay
	 * at most 28: the day wheel's range follows only a month turned by hand.
	 */
	static void pick(View button, int... values) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Three values select the date wheels; otherwise the values are taken as hour and minute.
		int[] wheels = values.length == 3 ? new int[] { R.id.year, R.id.month, R.id.day } : new int[] { R.id.hour, R.id.min };
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) dialog.findViewById(wheels[i])).setValue(values[i]);
		}
		// idle(0) runs whatever the confirm posted, so the button's new text is in place on
		// return.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}

	static int rows(ListView list) {
		return adapter(list).getCount();
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping header and footer makes indices count data rows only, so rows() ignores the
		// footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of the list's row i, as its adapter draws it. */
	static List<String> row(ListView list, int i) {
		// getView with no recycled view builds a detached row, so collect here does not check
		// visibility and keeps empty texts.
		View row = adapter(list).getView(i, null, list);
		List<String> texts = new ArrayList<String>();
		collect(row, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	private static String hhmm(String ms) {
		// SimpleDateFormat uses the JVM's default time zone, the same one the app formats in.
		return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(ms)));
	}

	private static String day(String ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(ms)));
	}
}
