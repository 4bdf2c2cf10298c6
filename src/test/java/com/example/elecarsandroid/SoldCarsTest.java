package com.example.elecarsandroid;

import static com.example.elecarsandroid.GoodsScreens.pick;
import static com.example.elecarsandroid.GoodsScreens.row;
import static com.example.elecarsandroid.GoodsScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The goods page's sold cars: the dealer's list and a car's detail with its photo, owner and parts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoldCarsTest {
	/**
	 * Replaced in setUp before every test; the tests reach its tables through store to seed rows
	 * before opening a screen.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	/**
	 * Logs in with the given mobile, switches the main screen to the goods page and returns that
	 * page's car list; both tests use the dealer login 13800000001.
	 */
	private ListView openList(String mobile) throws Exception {
		MainActivity main = AppHost.login(mobile);
		GoodsCarListActivity cars = (GoodsCarListActivity) AppHost.page(main, R.id.left_menu_goods_rb);
		return (ListView) cars.findViewById(R.id.carsList);
	}

	@Test
	public void carDetailShowsOwnerPartsAndRemotePhoto() throws Exception {
		// A 40×30 red bitmap whose width is checked in the preview, so the test can tell the
		// uploaded photo from any other image; native graphics mode keeps its real size and
		// pixels.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		String url = GoodsScreens.upload(photo);
		// Car 202 now points at the uploaded picture; row 0 of the list opens this car's detail,
		// which is why the preview below shows this bitmap.
		Store.find(server.store.table("cars"), "carId", "202").put("selfPic", url);
		final ListView list = openList("13800000001");
		// The dealer has two cars in the seed data; row 0 must be the LY-600 one, shown offline.
		AppHost.waitFor(() -> rows(list) == 2);
		List<String> newest = AppHost.texts(row(list, 0));
		assertTrue(newest.contains("LY-600") && newest.contains("860000000000102") && newest.contains("离线"));

		row(list, 0).findViewById(R.id.carDetailBtn).performClick();
		final GoodsCarDetailActivity detail = (GoodsCarDetailActivity) AppHost.next();
		final TextView mobile = (TextView) detail.findViewById(R.id.detail_carMobile_tv);
		// Waiting for the mobile first means the detail has loaded before the other fields are
		// read without waiting.
		AppHost.waitFor(() -> mobile.getText().toString().equals("13900000102"));
		assertEquals("李四", ((TextView) detail.findViewById(R.id.detail_carName_tv)).getText().toString());
		assertEquals("DJ0102", ((TextView) detail.findViewById(R.id.partA_num_tv)).getText().toString());
		// The expected text is built from the same millisecond value and pattern in the default
		// time zone, so the check does not depend on where the tests run.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1796083200000L)),
				((TextView) detail.findViewById(R.id.partA_date_tv)).getText().toString());
		// For this car only the detail_dj_linear part row applies; detail_dc_linear must stay
		// hidden.
		assertTrue(!detail.findViewById(R.id.detail_dc_linear).isShown());

		mobile.performClick();
		// Tapping the mobile starts a dial intent with a tel: URI; getNextStartedActivity removes
		// it from the queue, so later reads see only newer intents.
		assertEquals("tel:13900000102", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.goods_car_iv).performClick();
		ImagePreviewActivity preview = (ImagePreviewActivity) AppHost.next();
		final ImageView image = (ImageView) preview.findViewById(R.id.image);
		// The preview loads the remote picture asynchronously; a BitmapDrawable 40 pixels wide
		// shows that the uploaded bitmap arrived.
		AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// The click goes to the detail activity still held in detail, even though the preview was
		// started after it.
		detail.findViewById(R.id.detail_dj_linear).performClick();
		Intent part = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ComponentDetailActivity.class.getName(), part.getComponent().getClassName());
		// The part id handed to ComponentDetailActivity is the same DJ0102 that the detail showed.
		assertEquals("DJ0102", part.getStringExtra("partId"));
	}

	@Test
	public void listPagesSearchesAndFiltersByDevice() throws Exception {
		// Nine cars for user 1 with devId -1 and distinct addTime values; with the dealer's two
		// seeded cars that makes 11, so the first page shows 10 and loading more adds one.
		for (int i = 0; i < 9; i++) {
			server.store.table("cars").put(new JSONObject().put("carId", "90" + i).put("userId", "1").put("devId", "-1")
					.put("cusMobile", "1390000090" + i).put("brand", "绿源").put("carModel", "LY-800")
					.put("addTime", "176400000000" + i).put("selfPic", "-1"));
		}
		final ListView list = openList("13800000001");
		AppHost.waitFor(() -> rows(list) == 10);
		GoodsScreens.more(list);
		AppHost.waitFor(() -> rows(list) == 11);

		GoodsCarListActivity screen = GoodsCarListActivity.instance;
		Button status = (Button) screen.findViewById(R.id.car_status_btn);
		// Index 3 of the status choices filters for cars without a device, which matches exactly
		// the nine added cars.
		pick(status, 3); // 未绑定设备
		screen.findViewById(R.id.car_search_btn).performClick();
		AppHost.waitFor(() -> rows(list) == 9);
		// A row for a car without a device shows the goods_item_car_null text in place of a
		// device.
		assertTrue(AppHost.texts(row(list, 0)).contains(screen.getString(R.string.goods_item_car_null)));

		pick(status, 1); // 在线
		screen.findViewById(R.id.car_search_btn).performClick();
		// Index 1 keeps only online cars; just one seeded car is online.
		AppHost.waitFor(() -> rows(list) == 1);
		assertTrue(AppHost.texts(row(list, 0)).contains("在线"));

		// Index 0 clears the status filter so the keyword alone decides; 13900000905 is the
		// customer mobile of the car added with i = 5.
		pick(status, 0);
		((EditText) screen.findViewById(R.id.car_key_et)).setText("13900000905");
		screen.findViewById(R.id.car_search_btn).performClick();
		AppHost.waitFor(() -> rows(list) == 1);
		assertTrue(AppHost.texts(row(list, 0)).contains("13900000905"));
	}
}
