/*
 * Tests purchase orders through the order screens against a local backend, using the OrderScreens
 * steps. The store's applyOrders table is read back after each save. It is also edited directly to
 * set up cases, such as extra orders for paging or a changed status. Users log in by number, and
 * order CG20261201 is seen from both ends. The buyer sees it on its own list,
 * OrderOwnListActivity, and the seller on its second order tab, OrderListActivity. Each save is
 * checked three ways: by the toast click returns, by the stored status, goods and remarks, and by
 * the row icon once the detail's result is handed back.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import backend.BackendServer;
import backend.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Purchase orders: a buyer's own orders to its upper dealers, and the orders placed with a seller. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	private JSONObject order(String orderIsn) {
		// Looks the order up by its number in the store's applyOrders table.
		return Store.find(server.store.table("applyOrders"), "orderIsn", orderIsn);
	}

	/** A dealer adds an order to its upper dealer with two goods lines, then edits and abolishes it. */
	@Test
	public void dealerAddsEditsAndAbolishesAnOrder() throws Exception {
		// User 1, whose order page opens the own list.
		MainActivity main = AppHost.login("13800000001");
		Activity list = AppHost.page(main, R.id.left_menu_order_rb);
		assertTrue(list instanceof OrderOwnListActivity);
		// Settles so the list's first load has come before the add button is pressed.
		settle();
		list.findViewById(R.id.send_add_btn).performClick();
		Activity add = AppHost.next();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		type(add, R.id.send_add_num_et, "CG-001");
		// The dealer picker lists two names. chooseDealer takes the first, 华东总代理, stored below as
		// sellerId 3.
		assertEquals(Arrays.asList("华东总代理", "绿源电动车厂"), chooseDealer(add, R.id.send_buyers_linear));
		type(add, R.id.send_add_brand_et, "绿源");
		type(add, R.id.send_add_model_et, "LY-600");
		type(add, R.id.send_add_color_et, "黑色");
		type(add, R.id.send_add_config_et, "60V32Ah");
		type(add, R.id.send_add_count_et, "4");
		// The date button asks a question; answering yes sets today's date on the button.
		add.findViewById(R.id.send_add_time_btn).performClick();
		yes();
		assertEquals(today, ((android.widget.TextView) add.findViewById(R.id.send_add_time_btn)).getText().toString());
		// Two goods lines are added. The first is filled, and the second is deleted after a
		// confirm, so one added line is saved.
		add.findViewById(R.id.send_add_goods_btn).performClick();
		add.findViewById(R.id.send_add_goods_btn).performClick();
		ViewGroup lines = (ViewGroup) add.findViewById(R.id.send_goods_linear);
		type(lines.getChildAt(0), R.id.order_item_add_brand_et, "绿源");
		type(lines.getChildAt(0), R.id.order_item_add_model_et, "LY-800");
		type(lines.getChildAt(0), R.id.order_item_add_color_et, "白色");
		type(lines.getChildAt(0), R.id.order_item_add_config_et, "48V20Ah");
		type(lines.getChildAt(0), R.id.order_item_add_count_et, "2");
		lines.getChildAt(1).findViewById(R.id.delBtn).performClick();
		yes();
		assertEquals(add.getString(R.string.personal_save_success_title), click(add, R.id.save_add_btn));
		assertTrue(add.isFinishing());

		JSONObject saved = order("CG-001");
		assertEquals("3", saved.getString("sellerId"));
		// Two cars: the header's goods and the remaining added line, whose count 2 sits at index
		// 1.
		assertEquals(2, saved.getJSONArray("cars").length());
		assertEquals("2", saved.getJSONArray("cars").getJSONObject(1).getString("carCount"));
		// Waits until the list's top row is the new order.
		AppHost.waitFor(() -> rows(list, R.id.sendGoodsList).getCount() > 0 && row(list, R.id.sendGoodsList, 0).get(0).equals("CG-001"));
		assertEquals(Arrays.asList("CG-001", "华东总代理", today), row(list, R.id.sendGoodsList, 0));

		Activity detail = open(list, R.id.sendGoodsList, 0);
		ViewGroup goods = (ViewGroup) detail.findViewById(R.id.goodsLinears);
		assertEquals(2, goods.getChildCount());
		// Eleven digits are typed, but the field keeps only the first nine.
		type(goods.getChildAt(0), R.id.order_item_add_count_et, "12345678901"); // more than a count can hold
		assertEquals("123456789", ((android.widget.TextView) goods.getChildAt(0).findViewById(R.id.order_item_add_count_et))
				.getText().toString());
		type(goods.getChildAt(0), R.id.order_item_add_count_et, "6");
		goods.getChildAt(1).findViewById(R.id.delBtn).performClick();
		yes();
		// Status menu entry 1, which the store then holds as status 4.
		status(detail, R.id.storage_detail_status_btn, 1);
		assertEquals(detail.getString(R.string.personal_save_success_title), click(detail, R.id.storage_submit_btn));
		assertEquals("4", saved.getString("status"));
		assertEquals(1, saved.getJSONArray("cars").length());
		assertEquals("6", saved.getJSONArray("cars").getJSONObject(0).getString("carCount"));
		// The list shows the new status icon only after the detail's result is handed back to it.
		back(list, detail);
		assertEquals(R.drawable.order_fc, icon(list, R.id.sendGoodsList, 0));
	}

	/** The agent finds the dealer's order on its second order tab and reports an error; the dealer sees it. */
	@Test
	public void agentHandlesAnOrderPlacedWithItAndTheBuyerSeesIt() throws Exception {
		// User 3 is the seller the order was placed with; orders placed with it are on the second
		// tab.
		MainActivity main = AppHost.login("13800000003");
		AppHost.page(main, R.id.left_menu_order_rb);
		Activity placed = AppHost.tab(main, R.id.order_btn2);
		assertTrue(placed instanceof OrderListActivity);
		// The range covers the stored order's date, so CG20261201 is listed; column 1 holds the
		// buyer's name.
		range(placed, "2026-11-01", "2100-12-31", R.id.send_search_btn);
		assertEquals("城东电动车行", row(placed, R.id.sendGoodsList, 0).get(1));
		Activity detail = open(placed, R.id.sendGoodsList, 0);
		// Remarks entry 1 is the buyer's remark.
		assertTrue(AppHost.texts(detail.findViewById(R.id.remarks_linear)).get(1).equals("月底前到货"));
		// Menu entry 0 is stored as status 1, and the seller's remark is added as the second
		// descVos entry, tagged with the seller's number.
		status(detail, R.id.storage_detail_status_btn, 0);
		type(detail, R.id.storage_detail_remarks_et, "LY-600缺货，下周发");
		assertEquals(detail.getString(R.string.storage_order_handle_success_title), click(detail, R.id.storage_submit_btn));
		JSONObject saved = order("CG20261201");
		assertEquals("1", saved.getString("status"));
		assertEquals("13800000003", saved.getJSONArray("descVos").getJSONObject(1).getString("mobile"));
		back(placed, detail);
		assertEquals(R.drawable.order_yw, icon(placed, R.id.sendGoodsList, 0));

		// The same order in status 1 shows the buyer a different icon, order_dcl, than the
		// seller's order_yw.
		main = AppHost.login("13800000001");
		Activity own = AppHost.page(main, R.id.left_menu_order_rb);
		range(own, "2026-11-01", "2100-12-31", R.id.send_search_btn);
		assertEquals(R.drawable.order_dcl, icon(own, R.id.sendGoodsList, 0));
		detail = open(own, R.id.sendGoodsList, 0);
		assertEquals(detail.getString(R.string.storage_status_yw_title),
				((android.widget.TextView) detail.findViewById(R.id.storage_detail_status_btn)).getText().toString());
		// Remarks entries 2 and 3 are the seller's heading, starting 2.发货方, and its text.
		assertTrue(AppHost.texts(detail.findViewById(R.id.remarks_linear)).get(2).startsWith("2.发货方"));
		assertEquals("LY-600缺货，下周发", AppHost.texts(detail.findViewById(R.id.remarks_linear)).get(3));
	}

	/** The own list's date range and paging; the add form's limits, each with its toast; the draft per user. */
	@Test
	public void ownListPagesAndAddFormRefusesEachLimitAndKeepsADraft() throws Exception {
		// Adds eleven copies of CG20261201, numbered P0 to P10 with new ids, for twelve orders in
		// all, enough for a second page of ten.
		for (int i = 0; i < 11; i++) {
			server.store.table("applyOrders").put(new JSONObject(order("CG20261201").toString())
					.put("orderId", "90" + i).put("orderIsn", "P" + i));
		}
		MainActivity main = AppHost.login("13800000001");
		Activity list = AppHost.page(main, R.id.left_menu_order_rb);
		settle();
		// A start date after the end date is refused with playback_time_ts1.
		type(list, R.id.startTimeBtn, "2100-12-31");
		type(list, R.id.endTimeBtn, "2026-11-01");
		assertEquals(list.getString(R.string.playback_time_ts1), click(list, R.id.send_search_btn));
		range(list, "2026-11-01", "2100-12-31", R.id.send_search_btn);
		assertEquals(10, rows(list, R.id.sendGoodsList).getCount());
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.sendGoodsList);
		// The last position of the ListView's own adapter lies past the ten data rows. Clicking
		// that view loads the next page, bringing the count to all twelve.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		AppHost.waitFor(() -> rows(list, R.id.sendGoodsList).getCount() == 12);
		// The keyword CG2026 matches only CG20261201, since the copies are numbered P0 to P10.
		type(list, R.id.send_key_et, "CG2026");
		click(list, R.id.send_search_btn);
		assertEquals(1, rows(list, R.id.sendGoodsList).getCount());

		list.findViewById(R.id.send_add_btn).performClick();
		Activity add = AppHost.next();
		String please = add.getString(R.string.guarantee_please_title);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Each row holds a field id, a bad value, the expected toast and the value that fixes it.
		// Lengths: the number has 21 characters, the brand and colour 11, the model 21, the config
		// 101 digits.
		Object[][] limits = {
				{ R.id.send_add_num_et, "", please + add.getString(R.string.order_add_num_input_ts), "CG20261201" },
				{ R.id.send_add_num_et, "CG-123456789012345678", add.getString(R.string.order_add_num2_input_ts), "CG20261201" },
				{ R.id.send_add_time_btn, "2020-01-01", add.getString(R.string.order_add_select_mj_input_ts), "2020-01-01" },
				{ R.id.send_add_time_btn, "2020-01-01", add.getString(R.string.send_add_date_ts), today },
				{ R.id.send_add_brand_et, "", please + add.getString(R.string.goods_add_brand_input_ts), "绿源" },
				{ R.id.send_add_brand_et, "绿源绿源绿源绿源绿源绿", add.getString(R.string.order_add_brand_ts), "绿源" },
				{ R.id.send_add_model_et, "LY-600-LY-600-LY-600-", add.getString(R.string.order_add_model_ts), "LY-600" },
				{ R.id.send_add_color_et, "黑色黑色黑色黑色黑色黑", add.getString(R.string.order_add_color_ts), "黑色" },
				{ R.id.send_add_config_et, String.format("%0101d", 0), add.getString(R.string.order_add_config_ts), "60V32Ah" },
				{ R.id.send_add_count_et, "", please + add.getString(R.string.send_add_count_input_ts), "0" },
				{ R.id.send_add_count_et, "0", add.getString(R.string.order_add_count_ts), "3" } };
		// Each bad value is typed, the save must give its toast, and then the fix is typed. A
		// later row is reached only once every earlier field passes.
		for (Object[] limit : limits) {
			type(add, (Integer) limit[0], (String) limit[1]);
			// The bad value is the assertion message, so a failure names the row.
			assertEquals((String) limit[1], limit[2], click(add, R.id.save_add_btn));
			type(add, (Integer) limit[0], (String) limit[3]);
			// No dealer is chosen yet, so the first date row meets the dealer check. The dealer is
			// picked here, and the next row's past date then meets the date check.
			if (limit[2].equals(add.getString(R.string.order_add_select_mj_input_ts))) {
				chooseDealer(add, R.id.send_buyers_linear);
			}
		}
		// A blank added goods line is checked like the header; its empty brand gives the same
		// toast.
		add.findViewById(R.id.send_add_goods_btn).performClick();
		assertEquals(please + add.getString(R.string.goods_add_brand_input_ts), click(add, R.id.save_add_btn));
		// Returns a brand picker result; the brand field shows the typeName 新日.
		hand(add, R.id.send_brand_linear, "typeId", "502", "typeName", "新日");
		assertEquals("新日", ((android.widget.TextView) add.findViewById(R.id.send_add_brand_et)).getText().toString());
		ViewGroup line = (ViewGroup) ((ViewGroup) add.findViewById(R.id.send_goods_linear)).getChildAt(0);
		for (int[] field : new int[][] { { R.id.order_item_add_brand_et }, { R.id.order_item_add_model_et },
				{ R.id.order_item_add_color_et }, { R.id.order_item_add_config_et }, { R.id.order_item_add_count_et } }) {
			// With every line field filled with 1, the save returns order_request_ts instead of a
			// form toast.
			type(line, field[0], "1");
		}
		assertEquals(add.getString(R.string.order_request_ts), click(add, R.id.save_add_btn));

		// Leaving through back and confirming keeps the form as a draft, and reopening add shows
		// its values and its one goods line.
		add.findViewById(R.id.send_add_back_btn).performClick();
		yes();
		list.findViewById(R.id.send_add_btn).performClick();
		Activity again = AppHost.next();
		assertTrue(AppHost.texts(again.getWindow().getDecorView())
				.containsAll(Arrays.asList("CG20261201", "华东总代理", "新日", "LY-600", "3")));
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.send_goods_linear)).getChildCount());

		// User 7's add form is empty, so the draft belongs to the user who wrote it.
		main = AppHost.login("13800000007");
		AppHost.page(main, R.id.left_menu_order_rb).findViewById(R.id.send_add_btn).performClick();
		Activity other = AppHost.next();
		assertEquals("", ((android.widget.TextView) other.findViewById(R.id.send_add_num_et)).getText().toString());
	}

	/** The detail's status rules: the seller must pick a status and give a remark unless confirming; the buyer's
	 *  edit is refused once the seller has handled the order; the buyer answers an error report with a remark. */
	@Test
	public void orderDetailFollowsTheStatusRules() throws Exception {
		MainActivity main = AppHost.login("13800000003");
		AppHost.page(main, R.id.left_menu_order_rb);
		Activity placed = AppHost.tab(main, R.id.order_btn2);
		range(placed, "2026-11-01", "2100-12-31", R.id.send_search_btn);
		Activity detail = open(placed, R.id.sendGoodsList, 0);
		// Submitting with no status picked, then with status 0 but no remark, each gives its own
		// toast.
		assertEquals(detail.getString(R.string.storage_status_choice_title), click(detail, R.id.storage_submit_btn));
		status(detail, R.id.storage_detail_status_btn, 0);
		assertEquals(detail.getString(R.string.guarantee_please_title) + detail.getString(R.string.sell_remarks_input_ts),
				click(detail, R.id.storage_submit_btn));

		main = AppHost.login("13800000001");
		Activity own = AppHost.page(main, R.id.left_menu_order_rb);
		range(own, "2026-11-01", "2100-12-31", R.id.send_search_btn);
		detail = open(own, R.id.sendGoodsList, 0);
		ViewGroup goods = (ViewGroup) detail.findViewById(R.id.goodsLinears);
		// The buyer cannot delete a goods line in the detail and is told so with
		// storage_detail_del_ts.
		goods.getChildAt(0).findViewById(R.id.delBtn).performClick();
		assertEquals(detail.getString(R.string.storage_detail_del_ts), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Status 1 is set in the store behind the open screen, so the buyer's save is refused with
		// order_save_resolved_title.
		order("CG20261201").put("status", "1");
		assertEquals(detail.getString(R.string.order_save_resolved_title), click(detail, R.id.storage_submit_btn));

		// Reopened in status 1, the order needs a remark before the buyer can answer; the answer
		// stores status 2.
		detail = open(own, R.id.sendGoodsList, 0);
		assertEquals(detail.getString(R.string.guarantee_please_title) + detail.getString(R.string.sell_remarks_input_ts),
				click(detail, R.id.storage_submit_btn));
		type(detail, R.id.storage_detail_remarks_et, "改为LY-800");
		assertEquals(detail.getString(R.string.storage_order_handle_success_title), click(detail, R.id.storage_submit_btn));
		assertEquals("2", order("CG20261201").getString("status"));

		main = AppHost.login("13800000003");
		AppHost.page(main, R.id.left_menu_order_rb);
		placed = AppHost.tab(main, R.id.order_btn2);
		range(placed, "2026-11-01", "2100-12-31", R.id.send_search_btn);
		detail = open(placed, R.id.sendGoodsList, 0);
		// On an order in status 2, the seller's menu entry 1 stores status 5. In the first test,
		// entry 1 on a fresh order gave 4.
		status(detail, R.id.storage_detail_status_btn, 1);
		assertEquals(detail.getString(R.string.storage_order_handle_success_title), click(detail, R.id.storage_submit_btn));
		assertEquals("5", order("CG20261201").getString("status"));
	}
}
