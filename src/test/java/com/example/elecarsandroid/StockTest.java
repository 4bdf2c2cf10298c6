package com.example.elecarsandroid;

import static backend.Store.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The stock page: inbound records, the stock list with its edit screen, adding stock, and the stock picker. */
@RunWith(RobolectricTestRunner.class)
public class StockTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// Without the reset, a toast left by an earlier test could still be the latest one that
		// toast compares against.
		ShadowToast.reset();
	}

	/** Each row's texts, joined by " / ". */
	static List<String> rows(ListView list) {
		// Reading the wrapped adapter leaves the list's header and footer out, so row i here sits
		// at list position i + 1, which is why the tests click position 1 for the first row.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			android.view.View v = a.getView(i, null, list);
			// Example: a row reads 绿源 LY-800 / 白色 48V20Ah / 100, and the tests compare such whole
			// strings.
			out.add(text(v, R.id.list_item_tv1) + " / " + text(v, R.id.list_item_tv2) + " / " + text(v, R.id.list_item_tv3));
		}
		return out;
	}

	/**
	 * Accepts an Activity or a View as root; any other object fails with ClassCastException, and
	 * an id that is not found fails with NullPointerException.
	 */
	private static String text(Object root, int id) {
		TextView tv = (TextView) (root instanceof Activity ? ((Activity) root).findViewById(id)
				: ((android.view.View) root).findViewById(id));
		return tv.getText().toString();
	}

	/** Opens the type picker from form's field, checks the row named name and confirms; hands the result back. */
	private static void pick(Activity form, int field, String name) throws Exception {
		form.findViewById(field).performClick();
		// The field starts the picker for a result; the intent is taken from the activity's record
		// of such starts.
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		// The same start is also queued on the application; draining it here keeps a later
		// getNextStartedActivity from returning the picker's intent.
		shadowOf(form.getApplication()).getNextStartedActivity();
		Activity picker = AppHost.start(TypeSelectActivity.class, intent);
		ListView list = picker.findViewById(R.id.brandList);
		// Waits until the picker's rows include name; the click then goes to that row's own view,
		// found at the same index in the wrapped adapter.
		AppHost.waitFor(() -> TypesTest.rows(list).contains(name));
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				.getView(TypesTest.rows(list).indexOf(name), null, list).performClick();
		picker.findViewById(R.id.type_confirm_btn).performClick();
		// Without this call the form never hears the choice, because Robolectric delivers no
		// activity result on its own.
		shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void toast(String text) throws Exception {
		// Only the latest toast counts, so two checks in a row for the same text would pass on the
		// older toast.
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void producerAddsStockAndSeesTheInboundRecord() throws Exception {
		MainActivity main = AppHost.login("13800000002");
		Activity records = AppHost.page(main, R.id.left_menu_stock_rb);
		ListView recordList = records.findViewById(R.id.stockList);
		Activity add = AppHost.tab(main, R.id.stock_btn3);
		// Each pick hands an id back to the form; the saved row below carries them as brand 501,
		// model 504, color 506 and config 512.
		pick(add, R.id.stock_add_brand_linear, "绿源");
		pick(add, R.id.stock_add_model_linear, "LY-600");
		pick(add, R.id.stock_add_color_linear, "黑色");
		pick(add, R.id.stock_add_config_linear, "60V32Ah");
		((EditText) add.findViewById(R.id.stock_add_count_et)).setText("8");
		((EditText) add.findViewById(R.id.stock_add_remarks_et)).setText("首批");
		add.findViewById(R.id.stock_add_save_btn).performClick();
		// A successful save is announced by this toast and clears the form, so the brand label
		// returns to its prompt text.
		toast("入库成功");

		assertEquals("选择品牌", text(add, R.id.stock_add_brand_tv));
		JSONArray stock = server.store.table("stock");
		// The new row is the last in the stock table; its fields are joined into one string so
		// that a single assert shows every difference at once.
		JSONObject row = stock.getJSONObject(stock.length() - 1);
		assertEquals("2 501 504 506 512 8 首批", row.getString("userId") + " " + row.getString("brandId") + " "
				+ row.getString("modelId") + " "
				+ row.getString("colorId") + " " + row.getString("configId") + " " + row.getString("count") + " "
				+ row.getJSONArray("descVos").getJSONObject(0).getString("shortDesc"));
		// The records page was opened before the save and is not reopened, so it must refresh by
		// itself to show the new inbound of 8.
		AppHost.waitFor(() -> rows(recordList).contains("绿源 LY-600 / 黑色 60V32Ah / 8"));
	}

	@Test
	public void producerEditsAStockRow() throws Exception {
		MainActivity main = AppHost.login("13800000002");
		AppHost.page(main, R.id.left_menu_stock_rb);
		Activity stock = AppHost.tab(main, R.id.stock_btn2);
		ListView list = stock.findViewById(R.id.stockList);
		// The producer's seed data holds one stock row, id 603, with 100 cars; list position 1 is
		// that row, just past the header.
		AppHost.waitFor(() -> rows(list).size() == 1);
		assertEquals("绿源 LY-800 / 白色 48V20Ah / 100", rows(list).get(0));
		list.performItemClick(null, 1, 1);
		Activity detail = AppHost.next();
		EditText count = detail.findViewById(R.id.stock_add_count_et);
		// Waiting for 100 means the loaded values are in place before the test changes them.
		AppHost.waitFor(() -> count.getText().toString().equals("100"));

		pick(detail, R.id.stock_add_color_linear, "黑色");
		count.setText("90");
		((EditText) detail.findViewById(R.id.stock_add_remarks_et)).setText("盘点");
		detail.findViewById(R.id.detail_submit_btn).performClick();
		// The edit screen closes after a successful save; only then are the stored row and the
		// list checked.
		AppHost.waitFor(detail::isFinishing);
		// Row 603 is updated in place: colorId 506 with the name 黑色, count 90 and the new remark.
		JSONObject row = find(server.store.table("stock"), "id", "603");
		assertEquals("506 黑色 90 盘点", row.getString("colorId") + " " + row.getString("carColor") + " "
				+ row.getString("count") + " " + row.getJSONArray("descVos").getJSONObject(0).getString("shortDesc"));
		AppHost.waitFor(() -> rows(list).get(0).equals("绿源 LY-800 / 黑色 48V20Ah / 90"));
	}

	@Test
	public void dealerSeesInboundRecordsOfTheDateRange() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		Activity records = AppHost.page(main, R.id.left_menu_stock_rb);
		// The dealer gets only the records tab; the stock list tab button stays hidden.
		assertFalse(main.findViewById(R.id.stock_btn2).isShown());
		// The first load, with the default date range, finds nothing for the dealer and says so in
		// this toast.
		toast("暂无数据");
		Button start = records.findViewById(R.id.startTimeBtn);
		// The search refuses a start date later than the end date and shows the toast below.
		start.setText("2099-01-01");
		records.findViewById(R.id.stock_search_btn).performClick();
		toast("开始日期不能晚于结束日期");

		start.setText("2025-11-01");
		records.findViewById(R.id.stock_search_btn).performClick();
		ListView list = records.findViewById(R.id.stockList);
		AppHost.waitFor(() -> rows(list).size() == 1);
		// From 2025-11-01 the dealer has one inbound record of 5.
		assertEquals("绿源 LY-800 / 白色 48V20Ah / 5", rows(list).get(0));
		list.performItemClick(null, 1, 1);
		Activity detail = AppHost.next();
		assertEquals("LY-800 5", text(detail, R.id.detail_model_tv) + " " + text(detail, R.id.detail_count_tv));
		// The dealer's detail is read-only, so it shows no submit button.
		assertFalse(detail.findViewById(R.id.detail_submit_btn).isShown());
	}

	@Test
	public void refusedStockInput() throws Exception {
		MainActivity main = AppHost.login("13800000002");
		AppHost.page(main, R.id.left_menu_stock_rb);
		Activity add = AppHost.tab(main, R.id.stock_btn3);
		// The save checks stop at the first gap: brand first, then config once brand, model and
		// color are set, then a missing count, then a count of 0.
		add.findViewById(R.id.stock_add_save_btn).performClick();
		toast("请选择品牌");
		pick(add, R.id.stock_add_brand_linear, "绿源");
		pick(add, R.id.stock_add_model_linear, "LY-800");
		pick(add, R.id.stock_add_color_linear, "白色");
		add.findViewById(R.id.stock_add_save_btn).performClick();
		toast("请选择配置");
		pick(add, R.id.stock_add_config_linear, "48V20Ah");
		add.findViewById(R.id.stock_add_save_btn).performClick();
		toast("请输入数量");
		((EditText) add.findViewById(R.id.stock_add_count_et)).setText("0");
		add.findViewById(R.id.stock_add_save_btn).performClick();
		toast("请输入大于0的数量");

		Activity stock = AppHost.tab(main, R.id.stock_btn2);
		ListView list = stock.findViewById(R.id.stockList);
		AppHost.waitFor(() -> rows(list).size() == 1);
		list.performItemClick(null, 1, 1);
		Activity detail = AppHost.next();
		EditText count = detail.findViewById(R.id.stock_add_count_et);
		AppHost.waitFor(() -> count.getText().toString().equals("100"));
		// Saving -5 for a row of 100 is refused; the stored count stays 100 and the inbound table
		// keeps its single seeded row.
		count.setText("-5");
		detail.findViewById(R.id.detail_submit_btn).performClick();
		toast("库存数量不足，保存失败");
		assertEquals("100", find(server.store.table("stock"), "id", "603").getString("count"));
		assertEquals(1, server.store.table("inbound").length());
	}

	@Test
	public void sellerPicksAStockRow() throws Exception {
		// Copies row 602 through its JSON text, so the new row 604 can be changed without touching
		// 602; userId 1 gives the dealer a second stock row.
		server.store.table("stock").put(new JSONObject(find(server.store.table("stock"), "id", "602").toString())
				.put("id", "604").put("userId", "1"));
		MainActivity main = AppHost.login("13800000001");
		AppHost.page(main, R.id.left_menu_goods_rb);
		Activity sell = AppHost.tab(main, R.id.shangpin_btn4);
		sell.findViewById(R.id.sell_stock_btn).performClick();
		Intent intent = shadowOf(sell).getNextStartedActivityForResult().intent;
		shadowOf(main.getApplication()).getNextStartedActivity();
		Activity picker = AppHost.start(SendSelectStockActivity.class, intent);
		ListView list = picker.findViewById(R.id.stockList);
		AppHost.waitFor(() -> rows(list).size() == 2);
		// The row with count 5 must not be the first one, so the result below shows that the
		// clicked row is returned and not row 0.
		int later = rows(list).indexOf("绿源 LY-800 / 白色 48V20Ah / 5");
		assertTrue(later > 0);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(later, null, list).performClick();
		// a search without a network keeps the list and its checked row
		shadowOf((ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		picker.findViewById(R.id.stock_search_btn).performClick();
		picker.findViewById(R.id.send_stock_confirm_btn).performClick();

		// The chosen row comes back as JSON text under stockStr, holding the brand, type, color
		// and config ids of the clicked row.
		JSONObject row = new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("stockStr"));
		assertEquals("501 503 505 511", row.getString("brandId") + " " + row.getString("typeId") + " "
				+ row.getString("colorId") + " " + row.getString("configId"));
		// Handing the result to the sell form fills its model from the chosen row.
		shadowOf(sell).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("LY-800", text(sell, R.id.sell_model_tv));
	}
}
