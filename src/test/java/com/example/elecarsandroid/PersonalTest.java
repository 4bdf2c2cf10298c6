/*
 * Tests the personal pages against a local backend. The shop helper logs in as the shop user,
 * whose community page is a PersonalActivity, and waits until the shop name has loaded. The
 * salesman test reaches the page from settings instead. Each test types fields, saves, and checks
 * the toast, the screen and the backend store's row. The map test drags the location map to move
 * the shop's point. The avatar test feeds gallery and crop results through receiveResult, then
 * checks the rounded bitmap, the uploaded URL and the local database.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.AppHost.text;
import static com.example.elecarsandroid.AppHost.type;
import static com.example.elecarsandroid.SettingsTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import backend.BackendServer;

import com.baidu.mapapi.map.MapView;
import com.ralrabex.common.base.RalrabexApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The personal pages: a salesman's info, a shop's profile with its point on the map, the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	private static PersonalActivity shop() throws Exception {
		final PersonalActivity p = (PersonalActivity) AppHost.page(AppHost.login("13800000005"), R.id.left_menu_sqwd_rb);
		// The page fills its fields from a reply, so waiting on the shop name makes the first step
		// see the loaded profile.
		AppHost.waitFor(() -> text(p, R.id.personal_busi_name_et).length() > 0);
		return p;
	}

	@Test
	public void salesmanEditsPersonalInfoFromSettings() throws Exception {
		SysSetActivity set = (SysSetActivity) AppHost.page(AppHost.login("13800000006"), R.id.left_menu_set_rb);
		set.findViewById(R.id.sys_personal_btn).performClick();
		final PersonalActivity p = (PersonalActivity) AppHost.next();
		// Waits for the name field to load before reading the page.
		AppHost.waitFor(() -> text(p, R.id.personal_name_et).length() > 0);
		assertEquals("个人信息 13800000006 王小明", text(p, R.id.personal_title_tv) + " " + text(p, R.id.personal_mobile_tv) + " "
				+ text(p, R.id.personal_name_et));
		// A salesman's page does not show the block of business fields.
		assertFalse(p.findViewById(R.id.BusinessmanLinear).isShown());

		// An address with nothing after @ is refused with the email toast.
		type(p, R.id.personal_email_et, "wang@");
		assertEquals(p.getString(R.string.personal_email_ts), toastAfter(p.findViewById(R.id.personal_save_btn)));
		type(p, R.id.personal_email_et, "wang@example.com");
		type(p, R.id.personal_realName_et, "王明");
		type(p, R.id.personal_address_et, "城东路6号");
		assertEquals(p.getString(R.string.personal_save_success_title), toastAfter(p.findViewById(R.id.personal_save_btn)));
		// A successful save closes the page.
		assertTrue(p.isFinishing());
		// user("6") is the salesman's row. The name 王小明 is unchanged because only the email, real
		// name and address were edited.
		JSONObject row = server.store.user("6");
		assertEquals("wang@example.com 王小明 王明 城东路6号",
				row.getString("email") + " " + row.getString("name") + " " + row.getString("realName") + " " + row.getString("address"));
	}

	@Test
	public void shopEditsProfileAndPicksItsPointOnTheMap() throws Exception {
		// Sets the simulated fix the location map waits for.
		AppHost.locatedAt(30.6, 114.3);
		PersonalActivity p = shop();
		assertEquals("社区网点", text(MainActivity.instance, R.id.top_title_tv));
		// The shop's page does not show the personal header.
		assertFalse(p.findViewById(R.id.personal_top_relative).isShown());
		View save = p.findViewById(R.id.busi_submit_btn);

		// The six-character keyword 电动车维修店 is refused with personal_tag_ts, and the five-character
		// 电动车维修 passes.
		type(p, R.id.personal_busi_keyWorld_et, "电动车维修店");
		assertEquals(p.getString(R.string.personal_tag_ts), toastAfter(save));
		type(p, R.id.personal_busi_keyWorld_et, "电动车维修");
		type(p, R.id.personal_busi_email_et, "shop@");
		assertEquals(p.getString(R.string.personal_email_ts), toastAfter(save));
		type(p, R.id.personal_busi_email_et, "shop@example.com");
		type(p, R.id.personal_phone_et, "027-88886666");

		// No point yet: the map waits for a fix, puts the marker there; the user drags it down and right.
		p.findViewById(R.id.personalGpsBtn).performClick();
		Activity map = AppHost.next();
		AppHost.idle(100);
		MapView view = (MapView) map.findViewById(R.id.msgMapView);
		// The drag starts at the centre of the map view.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down, a move 100 px right and 60 px down, then up, all sharing the gesture start time t.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 100, y + 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 100, y + 60, 0));
		map.findViewById(R.id.msgmap_back_btn).performClick();
		// Screen y grows downward, so the drag lowers the latitude below 30.6 and raises the
		// longitude above 114.3. p.lat serves as the failure message.
		assertTrue(p.lat, Double.parseDouble(p.lat) < 30.6 && Double.parseDouble(p.lng) > 114.3);

		assertEquals(p.getString(R.string.personal_save_success_title), toastAfter(save));
		JSONObject row = server.store.user("5");
		// The stored lat and lng are compared with the page's own strings, so they must match
		// exactly as text.
		assertEquals("社区维修店 电动车维修 shop@example.com 027-88886666 " + p.lat + " " + p.lng,
				row.getString("name") + " " + row.getString("keyWorld") + " " + row.getString("email") + " "
						+ row.getString("phone") + " " + row.getString("lat") + " " + row.getString("lng"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarIsCroppedRoundedUploadedAndShown() throws Exception {
		// NATIVE graphics mode gives real bitmap pixels, so the rounding can be checked pixel by
		// pixel.
		PersonalActivity p = shop();
		ShadowActivity shadow = shadowOf(p);

		// A gallery picture is cropped, rounded, uploaded, and shown here and in the menu.
		p.findViewById(R.id.photoImage).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.head_native_btn).performClick();
		// The popup's native button starts a gallery request for a result.
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Hands back a gallery pick; the page then starts a crop request for the same picture.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// Empties the queue of started activities so it holds nothing from these steps.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// An 80 by 80 solid red bitmap, returned as the crop result's data extra.
		Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		assertEquals(p.getString(R.string.personal_upload_success_title),
				toastAfterResult(p, crop, new Intent().putExtra("data", picture)));

		// Rounding leaves the corner pixel transparent, while the centre pixel at (40, 40) stays
		// red.
		assertEquals(0, Color.alpha(p.photo.getPixel(0, 0)));
		assertEquals(Color.RED, p.photo.getPixel(40, 40));
		String url = server.store.user("5").getString("imgUrl");
		// The uploaded picture is served by the local backend under /app/photos/.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + BackendServer.PORT + "/app/photos/"));
		assertEquals(url, RalrabexApplication.gAppContext.imgUrl);
		// The URL is kept both in the app's global state and in the local user_info table for user
		// 5.
		Cursor saved = RalrabexApplication.gAppContext.getmDBHelper().querySql("select imgUrl from user_info where userId='5'");
		saved.moveToFirst();
		assertEquals(url, saved.getString(0));
		saved.close();
		// assertSame shows the menu's head image uses the very same bitmap object, not a copy.
		assertSame(p.photo, ((BitmapDrawable) MainActivity.instance.main_head_iv.getDrawable()).getBitmap());

		// The large preview shows the new picture.
		p.findViewById(R.id.faceImage).performClick();
		ImageView max = (ImageView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.maxFaceImg);
		assertSame(p.photo, ((BitmapDrawable) max.getDrawable()).getBitmap());
	}

	/**
	 * Reset first so the wait ends on the toast this result raised.
	 */
	private static String toastAfterResult(PersonalActivity p, Intent request, Intent result) throws Exception {
		ShadowToast.reset();
		shadowOf(p).receiveResult(request, Activity.RESULT_OK, result);
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
