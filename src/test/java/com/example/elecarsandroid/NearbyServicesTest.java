/*
 * Drives the community repair shop's nearby-services map in Robolectric. It runs against a local
 * backend, a place search holding one repair place, and a simulated GPS fix. Each test first calls
 * repairSearch, which logs in, opens the community page and presses the repair button until two
 * shop labels show. labels reads those labels back from the map's overlay list by reflection.
 * tapAt centres the map on a point before tapping the view's middle. The tests then check the
 * place panel and dialer, the keyword search, and the hand-off to the navigator.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import backend.BackendServer;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.ui.routeguide.a.b;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The community bar's nearby-services map, a shop's page, and navigation to a place. */
@RunWith(RobolectricTestRunner.class)
public class NearbyServicesTest {
	/**
	 * The phone's simulated position. REPAIR lies 0.01 degrees of latitude north of it, about 1.11
	 * km, which the panel shows as 距离：1.1km.
	 */
	private static final LatLng HERE = new LatLng(30.2741, 120.1551);
	private static final LatLng REPAIR = new LatLng(30.2841, 120.1551);

	@Before
	public void setUp() throws Exception {
		// Started before each test, since every test below logs in and loads shops through it.
		BackendServer.start();
		// Clears the static screen reference so nothing from an earlier test carries over into
		// this one.
		TaggingActivity.instance = null;
		// The map service knows one repair place, about 1.1 km north of the phone.
		PoiSearch.places.clear();
		PoiInfo poi = new PoiInfo();
		poi.name = "城北电动车维修部";
		poi.address = "城北路3号";
		// Two numbers joined by a comma; the detail test expects the panel and the dialer to use
		// only the first.
		poi.phoneNum = "057166660001,057166660002";
		poi.location = REPAIR;
		PoiSearch.places.add(poi);
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the app may read the fix simulated below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(HERE.latitude);
		fix.setLongitude(HERE.longitude);
		// Stamped with the current time, as a fresh fix would be.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		// The GPS provider is enabled before the fix is simulated, so the fix is reported through
		// an enabled provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
	}

	/** The community repair shop opens 社区网点 and presses the bar's 电动车维修 button (twice: the map opens first). */
	static TaggingActivity repairSearch() throws Exception {
		// Logs in as the shop user 13800000005 and checks the community bottom bar is showing
		// before switching to its second tab.
		MainActivity main = AppHost.login("13800000005");
		AppHost.page(main, R.id.left_menu_sqwd_rb);
		assertEquals(View.VISIBLE, main.findViewById(R.id.shequ_bottom_linear).getVisibility());
		final TaggingActivity map = (TaggingActivity) AppHost.tab(main, R.id.shequ_btn2);
		// Waits until the screen's ll field is set, then lets the UI run a further 300 ms before
		// the second press.
		AppHost.waitFor(() -> map.ll != null);
		AppHost.idle(300);
		main.findViewById(R.id.shequ_btn2).performClick();
		// The wait ends only when exactly two shop labels are on the map, the count the detail
		// test then checks by name.
		AppHost.waitFor(() -> labels(map).size() == 2);
		return map;
	}

	/** The shops' red labels on the map. */
	static List<String> labels(TaggingActivity activity) {
		List<String> out = new ArrayList<String>();
		// The map keeps its overlays in a private field named overlays. Each overlay's options are
		// read by reflection, and the texts come out in overlay order.
		List<Overlay> overlays = ReflectionHelpers.getField(mapView(activity).getMap(), "overlays");
		for (Overlay o : overlays) {
			Object options = ReflectionHelpers.getField(o, "options");
			// Markers and other overlays carry other option types and are skipped.
			if (options instanceof TextOptions) {
				out.add(ReflectionHelpers.getField(options, "text"));
			}
		}
		return out;
	}

	/**
	 * Every map screen in these tests uses the same view id, so this accepts any Activity.
	 */
	static MapView mapView(Activity activity) {
		return (MapView) activity.findViewById(R.id.taggingMapview);
	}

	/** Pans the map to the point and taps it. */
	static void tapAt(TaggingActivity activity, LatLng point) {
		MapView map = mapView(activity);
		// Centring the map on the point makes the view's middle pixel stand on it, so the tap
		// needs no projection.
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		AppHost.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		// Lets the tap's handlers run before the caller looks at the screen.
		AppHost.idle(50);
	}

	@Test
	public void repairButtonShowsPlacesAndShopsDetailDialsAndShopPage() throws Exception {
		TaggingActivity map = repairSearch();
		// Shops near by (user 5, user 15); the far one (user 16) is left out.
		assertEquals(Arrays.asList("修车", "充电"), labels(map));

		// Tapping the place fills the detail panel; its phone row shows only the first of the
		// place's two numbers.
		tapAt(map, REPAIR);
		View panel = map.findViewById(R.id.taggin_detail_linear);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(AppHost.texts(panel).containsAll(
				Arrays.asList("名称：城北电动车维修部", "地址：城北路3号", "距离：1.1km", "电话：057166660001")));
		Application app = RuntimeEnvironment.getApplication();
		// Cleared so the next started activity read below is the dial intent, not one started
		// earlier.
		shadowOf(app).clearNextStartedActivities();
		map.findViewById(R.id.tg_phone_btn).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:057166660001", dial.getDataString());

		// The community repair shop's own marker opens its page, served as HTML.
		tapAt(map, new LatLng(30.2700, 120.1500));
		// The tap started the shop page, which carries the shop's own login number as the mobile
		// extra.
		BusiDetailActivity shop = (BusiDetailActivity) AppHost.next();
		assertEquals("13800000005", shop.getIntent().getStringExtra("mobile"));
		String url = shadowOf((WebView) shop.findViewById(R.id.busi_detail_webView)).getLastLoadedUrl();
		// The WebView's URL is fetched directly from the local backend to check the HTML it
		// serves.
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(page, page.contains("<h1>社区维修店</h1>") && page.contains("tel:057188880005"));
	}

	@Test
	public void typedWordSearchRefusesEmptyAndFindsShopsByWord() throws Exception {
		// A single space counts as empty, and the search refuses it with a toast.
		TaggingActivity map = repairSearch();
		EditText word = (EditText) map.findViewById(R.id.tagging_key_et);
		word.setText(" ");
		// Reset so the asserted toast is the one this click raised.
		ShadowToast.reset();
		map.findViewById(R.id.tagging_search_btn).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		word.setText("充电");
		map.findViewById(R.id.tagging_search_btn).performClick();
		// The wait ends when only the 充电 label is left.
		AppHost.waitFor(() -> labels(map).equals(Arrays.asList("充电")));
		assertEquals("附近没有找到相关结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeButtonOpensNavigatorWherePickedPointIsConfirmed() throws Exception {
		TaggingActivity map = repairSearch();
		// Picks the repair place first, so the route button has an end point to pass on.
		tapAt(map, REPAIR);
		map.findViewById(R.id.tagging_gps_btn).performClick();
		Activity navi = AppHost.next();
		assertTrue(navi instanceof BNavigatorActivity);
		// end_y carries the latitude and start_x the longitude, so the extras use y for latitude
		// and x for longitude.
		assertEquals(REPAIR.latitude, navi.getIntent().getDoubleExtra("end_y", 0), 1e-9);
		assertEquals(HERE.longitude, navi.getIntent().getDoubleExtra("start_x", 0), 1e-9);

		// Tap the navigation map below the title bar: the bubble names the end point; confirm hands it on.
		View naviMap = ((ViewGroup) navi.findViewById(android.R.id.content)).getChildAt(0);
		// Taps 100 px right of and below the centre. The bubble text gives the point there,
		// 30.2732, 120.156, with six decimals.
		AppHost.tap(naviMap, naviMap.getWidth() / 2f + 100, naviMap.getHeight() / 2f + 100);
		assertTrue(AppHost.texts(naviMap).contains("设为终点\n30.273200, 120.156000"));
		navi.findViewById(com.baidu.navisdk.R.id.btn_confirm_pickpoint).performClick();
		// Reads the private field endPoint of the object b.a() returns. GeoPoint holds degrees
		// times one million, so 30.2732 becomes 30273200.
		GeoPoint end = ReflectionHelpers.getField(b.a(), "endPoint");
		assertEquals(Arrays.asList(30273200, 120156000), Arrays.asList(end.getLatitudeE6(), end.getLongitudeE6()));
		// After confirming, only the pick prompt is left among the navigation map's texts, so the
		// bubble is gone.
		assertEquals(Arrays.asList("在地图上点选位置"), AppHost.texts(naviMap));
	}
}
