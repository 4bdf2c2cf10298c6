/*
 * Tests the GPS device list that the dealer (mobile 13800000001) reaches through the goods page's
 * second bottom tab, against a BackendServer started before each test. The tests edit its store
 * directly before opening the screen. They cover a row's fields, the detail screen and its dial
 * intent, paging past the first page and then reloading, and the status and keyword filters.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.GoodsScreens.pick;
import static com.example.elecarsandroid.GoodsScreens.row;
import static com.example.elecarsandroid.GoodsScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.EditText;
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

/** The goods page's GPS devices: the dealer's list, its filters and a device's detail. */
@RunWith(RobolectricTestRunner.class)
public class GpsDevicesTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Keeps the server handle so tests can change its store before any screen loads.
		server = BackendServer.start();
	}

	private GoodsListActivity open() throws Exception {
		GoodsListActivity devices = (GoodsListActivity) AppHost.tab(AppHost.login("13800000001"), R.id.shangpin_btn2);
		final ListView list = (ListView) devices.findViewById(R.id.goodsList);
		// The seeded store gives this dealer two devices. Waiting for that count lets the list's
		// load finish before any row is read.
		AppHost.waitFor(() -> rows(list) == 2);
		return devices;
	}

	@Test
	public void deviceDetailShowsOwnerAndDials() throws Exception {
		GoodsListActivity devices = open();
		ListView list = (ListView) devices.findViewById(R.id.goodsList);
		List<String> newest = AppHost.texts(row(list, 0));
		// Row 0 must be device 102, with its phone number and the 离线 state text.
		assertTrue(newest.contains("860000000000102") && newest.contains("13900000102") && newest.contains("离线"));

		row(list, 0).findViewById(R.id.goodsDetailBtn).performClick();
		GoodsDetailActivity detail = (GoodsDetailActivity) AppHost.next();
		final TextView imei = (TextView) detail.findViewById(R.id.detail_imei_tv);
		// The detail fills its fields after a backend fetch, so the IMEI is polled before the
		// other fields are read.
		AppHost.waitFor(() -> imei.getText().toString().equals("860000000000102"));
		assertEquals("李四", ((TextView) detail.findViewById(R.id.detail_name_tv)).getText().toString());
		assertEquals("城东路2号", ((TextView) detail.findViewById(R.id.detail_address_tv)).getText().toString());
		assertEquals("正常", ((TextView) detail.findViewById(R.id.detail_status_tv)).getText().toString());

		detail.findViewById(R.id.detail_mobile_tv).performClick();
		// Tapping the phone number must start an intent whose data is a tel: URI of the owner's
		// number.
		assertEquals("tel:13900000102", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void reloadAfterMorePagesStartsAtTheFirstPage() throws Exception {
		// Adds 11 copies of the first device, each with a new id, IMEI and add time. The seeded 2
		// plus 11 give the 13 rows moreThenBack expects. Copying through toString makes every copy
		// a separate JSONObject.
		for (int i = 0; i < 11; i++) {
			server.store.devices.put(new JSONObject(server.store.devices.getJSONObject(0).toString())
					.put("devId", "9" + i).put("imei", "86000000000090" + i).put("addTime", String.valueOf(1700000000000L + i)));
		}
		GoodsListActivity devices = (GoodsListActivity) AppHost.tab(AppHost.login("13800000001"), R.id.shangpin_btn2);
		ListView list = (ListView) devices.findViewById(R.id.goodsList);
		// Flag 1 is the isRefresh entry this screen checks on resume.
		GoodsScreens.moreThenBack(devices, list, 1);
		// Device 102 at the top again shows that the reload began from the first page.
		assertTrue(AppHost.texts(row(list, 0)).contains("860000000000102"));
	}

	@Test
	public void searchAndSaleStatusFilter() throws Exception {
		// Device 101 is set to status 2 before the screen opens, so its row is expected to show
		// 已失效.
		Store.find(server.store.devices, "devId", "101").put("status", "2");
		GoodsListActivity devices = open();
		final ListView list = (ListView) devices.findViewById(R.id.goodsList);
		// The expected date is the second stored device's addTime plus 365 days, formatted in
		// local time. For example, 1700000000000 + 365 × 86400000 = 1731536000000 ms.
		assertTrue(AppHost.texts(row(list, 0)).contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(Long.parseLong(server.store.devices.getJSONObject(1).getString("addTime")) + 365 * DateUtils.DAY_IN_MILLIS))));
		assertTrue(AppHost.texts(row(list, 1)).contains("已失效"));

		Button status = (Button) devices.findViewById(R.id.goods_status_btn);
		pick(status, 1); // 未激活
		// Picking an entry only sets the filter; the search button must be tapped to reload.
		devices.findViewById(R.id.goods_search_btn).performClick();
		// Status entry 1 matches no seeded device.
		AppHost.waitFor(() -> rows(list) == 0);
		pick(status, 3); // 已失效
		devices.findViewById(R.id.goods_search_btn).performClick();
		// Status entry 3 matches only device 101, which was set to status 2 above.
		AppHost.waitFor(() -> rows(list) == 1);

		// Entry 0 clears the status filter, so only the keyword narrows the list.
		pick(status, 0);
		((EditText) devices.findViewById(R.id.goods_key_et)).setText("14500000102");
		devices.findViewById(R.id.goods_search_btn).performClick();
		// The count and the row are polled together because the old rows stay until the reply
		// arrives.
		AppHost.waitFor(() -> rows(list) == 1 && AppHost.texts(row(list, 0)).contains("860000000000102"));
	}
}
