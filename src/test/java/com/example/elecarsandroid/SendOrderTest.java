/*
 * Tests the send-order flow, in which an agent (user 3) sends goods to a lower dealer and the
 * dealer confirms what arrives. The two sides pass one order back and forth through its status and
 * remarks. Screens are driven with the OrderScreens helpers, while order and stock read the store
 * tables directly to check effects. A test that switches sides calls AppHost.login again with the
 * other mobile. Stock and card counts are traced by arithmetic from the agent's starting 20.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.AppHost.text;
import static com.example.elecarsandroid.OrderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Send orders to lower dealers, and the goods a dealer receives. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderTest {
	/** The agent's stock row 602 as the stock picker hands it back. */
	private static final String STOCK = "{\"carBrand\":\"绿源\",\"carType\":\"LY-600\",\"carColor\":\"黑色\",\"configName\":\"60V32Ah\","
			+ "\"count\":\"20\",\"brandId\":\"501\",\"typeId\":\"504\",\"colorId\":\"506\",\"configId\":\"512\",\"isCheck\":true}";
	/**
	 * Started in setUp before each test; order and stock read its tables.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	/**
	 * Scans carOrders for the given number and returns the store's own row object, or null when
	 * none matches. The first test keeps that object and reads it again after the edit.
	 */
	private JSONObject order(String orderIsn) throws Exception {
		JSONArray orders = server.store.table("carOrders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("orderIsn").equals(orderIsn)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Returns a stock row's count as a string, or null when no row has that id; the table is
	 * looked up again on every access.
	 */
	private String stock(String id) throws Exception {
		for (int i = 0; i < server.store.table("stock").length(); i++) {
			if (server.store.table("stock").getJSONObject(i).getString("id").equals(id)) {
				return server.store.table("stock").getJSONObject(i).getString("count");
			}
		}
		return null;
	}

	/** Opens the agent's send order form and fills the number, the lower dealer and a top line picked by type. */
	private Activity addForm(Activity list, String number, String... ids) throws Exception {
		list.findViewById(R.id.send_add_btn).performClick();
		Activity add = AppHost.next();
		settle();
		type(add, R.id.send_add_num_et, number);
		chooseDealer(add, R.id.send_buyers_linear);
		String[] names = { "绿源", "LY-600", "黑色", "60V32Ah" };
		int[] linears = { R.id.send_brand_linear, R.id.send_model_linear, R.id.send_color_linear, R.id.send_config_linear };
		for (int i = 0; i < linears.length; i++) {
			hand(add, linears[i], "typeId", ids[i], "typeName", names[i]);
		}
		return add;
	}

	/** The agent sends two lines (one picked by type, one from stock) to a dealer, then opens and edits it. */
	@Test
	public void agentSendsGoodsToALowerDealerAndEditsTheOrder() throws Exception {
		MainActivity main = AppHost.login("13800000003");
		Activity list = AppHost.page(main, R.id.left_menu_send_rb);
		assertTrue(list instanceof SendOrderListActivity);
		settle();
		Activity add = addForm(list, "FH-001", "501", "504", "506", "512");
		// Before anything is sent, the form shows the agent's 20 cards.
		assertEquals(add.getString(R.string.send_guarantee_card_count_title) + " 20", text(add, R.id.send_guarantee_card_tv));
		type(add, R.id.send_add_count_et, "2");
		type(add, R.id.send_add_pj_et, "充电器2个");
		type(add, R.id.send_add_gxp_et, "GXP-001");
		// Adds a second goods line and fills it from stock, with 3 units.
		add.findViewById(R.id.send_add_goods_btn).performClick();
		hand(add, R.id.add_item_stock_btn, "stockStr", STOCK);
		type(add, R.id.add_count_et, "3");
		assertEquals(add.getString(R.string.personal_save_success_title), click(add, R.id.save_add_btn));

		JSONObject saved = order("FH-001");
		assertEquals("13800000001", saved.getString("customMobile"));
		assertEquals("充电器2个", saved.getString("extra"));
		assertEquals("60V32Ah", saved.getJSONArray("cars").getJSONObject(1).getString("configName"));
		// Lines of 2 and 3 units make 5, so both stock row 602 and the agent's cards drop from 20
		// to 15.
		assertEquals("15", stock("602"));
		assertEquals("15", server.store.user("3").getString("cardCount"));
		// Waits for the list to refresh with FH-001 on top; its second column is the receiving
		// dealer's name.
		AppHost.waitFor(() -> rows(list, R.id.sendGoodsList).getCount() > 0 && row(list, R.id.sendGoodsList, 0).get(0).equals("FH-001"));
		assertEquals("城东电动车行", row(list, R.id.sendGoodsList, 0).get(1));

		Activity detail = open(list, R.id.sendGoodsList, 0);
		ViewGroup goods = (ViewGroup) detail.findViewById(R.id.goodsLinears);
		// The child at index 1 is the stock-picked line, so it carries the config name.
		assertEquals("60V32Ah", ((TextView) goods.getChildAt(1).findViewById(R.id.add_item_config_tv)).getText().toString());
		// The first line is cut to 1 unit, and the second is deleted once its confirmation dialog
		// is accepted with yes.
		type(goods.getChildAt(0), R.id.add_count_et, "1");
		goods.getChildAt(1).findViewById(R.id.delBtn).performClick();
		yes();
		type(detail, R.id.storage_add_Epj_et, "充电器1个");
		assertEquals(detail.getString(R.string.personal_save_success_title), click(detail, R.id.storage_submit_btn));
		assertEquals(1, saved.getJSONArray("cars").length());
		assertEquals("充电器1个", saved.getString("extra"));
		// After the edit one unit is sent, so stock and cards return to 20 - 1 = 19.
		assertEquals("19", stock("602"));
		assertEquals("19", server.store.user("3").getString("cardCount"));
		back(list, detail);
		// Back on the list, the edited order shows the order_dsh icon.
		assertEquals(R.drawable.order_dsh, icon(list, R.id.sendGoodsList, 0));
	}

	/** The dealer confirms the goods the agent sent it, which puts them in its stock. */
	@Test
	public void dealerConfirmsReceivedGoodsIntoItsStock() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		Activity list = AppHost.page(main, R.id.left_menu_storage_rb);
		assertTrue(list instanceof StorageActivity);
		// The date range is set so that seeded order FH20261201 appears in the dealer's storage
		// list.
		range(list, "2026-11-01", "2100-12-31", R.id.storage_search_btn);
		assertEquals(Arrays.asList("FH20261201", "华东总代理"), row(list, R.id.storageList, 0).subList(0, 2));
		Activity detail = open(list, R.id.storageList, 0);
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("FH20261201", "13800000003",
				"充电器3个", "GXP-801", "1. 绿源 LY-800 白色 48V20Ah : 3" + detail.getString(R.string.storage_item_unit_title))));
		// Choosing status option 1 and submitting stores status "4" and adds the line's 3 units to
		// the dealer's stock row 601, bringing it to 8.
		status(detail, R.id.storage_detail_status_btn, 1);
		assertEquals(detail.getString(R.string.storage_order_handle_success_title), click(detail, R.id.storage_submit_btn));
		assertEquals("4", order("FH20261201").getString("status"));
		assertEquals("8", stock("601"));
		back(list, detail);
		assertEquals(R.drawable.order_yqr, icon(list, R.id.storageList, 0));
	}

	/** The send form's refusals (number taken, no cards, stock short), its draft, and the status branches of both sides. */
	@Test
	public void sendOrdersAreRefusedOrHandledByStatus() throws Exception {
		MainActivity main = AppHost.login("13800000003");
		Activity list = AppHost.page(main, R.id.left_menu_send_rb);
		settle();
		// FH20261201 is already in use, so the first save is refused on the number.
		Activity add = addForm(list, "FH20261201", "501", "504", "506", "512");
		type(add, R.id.send_add_count_et, "2");
		assertEquals(add.getString(R.string.send_request_ts), click(add, R.id.save_add_btn));
		type(add, R.id.send_add_num_et, "FH-002");
		// 21 units exceed the agent's 20 cards, so the save is refused on cards before stock is
		// looked at.
		type(add, R.id.send_add_count_et, "21");
		assertEquals(add.getString(R.string.send_request_not_card_ts), click(add, R.id.save_add_btn));
		// Switching the model to LY-800 with 2 units is refused on stock, and row 602 stays at 20.
		hand(add, R.id.send_model_linear, "typeId", "503", "typeName", "LY-800");
		type(add, R.id.send_add_count_et, "2");
		assertEquals(add.getString(R.string.stock_sendOrder_failure), click(add, R.id.save_add_btn));
		assertEquals("20", stock("602"));
		// Leaving with yes keeps the form as a draft, so reopening the form shows the number,
		// dealer, model and count already filled.
		add.findViewById(R.id.send_add_back_btn).performClick();
		yes();
		list.findViewById(R.id.send_add_btn).performClick();
		Activity again = AppHost.next();
		settle();
		assertTrue(AppHost.texts(again.getWindow().getDecorView()).containsAll(Arrays.asList("FH-002", "城东电动车行", "LY-800", "2")));

		main = AppHost.login("13800000001");
		Activity storage = AppHost.page(main, R.id.left_menu_storage_rb);
		range(storage, "2026-11-01", "2100-12-31", R.id.storage_search_btn);
		Activity detail = open(storage, R.id.storageList, 0);
		String remark = detail.getString(R.string.guarantee_please_title) + detail.getString(R.string.sell_remarks_input_ts);
		// On the dealer side, submitting with no status chosen asks for one; option 0 then
		// requires a remark, and with the remark the order becomes status "1".
		assertEquals(detail.getString(R.string.storage_status_choice_title), click(detail, R.id.storage_submit_btn));
		status(detail, R.id.storage_detail_status_btn, 0);
		assertEquals(remark, click(detail, R.id.storage_submit_btn));
		type(detail, R.id.storage_detail_remarks_et, "少一台");
		click(detail, R.id.storage_submit_btn);
		assertEquals("1", order("FH20261201").getString("status"));

		main = AppHost.login("13800000003");
		list = AppHost.page(main, R.id.left_menu_send_rb);
		range(list, "2026-11-01", "2100-12-31", R.id.send_search_btn);
		detail = open(list, R.id.sendGoodsList, 0);
		// The agent then sees that status, must also give a remark, and moves the order to "2".
		// Each side's remark is kept, giving two descVos.
		assertEquals(detail.getString(R.string.storage_status_yw_title), text(detail, R.id.storage_detail_status_tv));
		assertEquals(remark, click(detail, R.id.storage_submit_btn));
		type(detail, R.id.storage_detail_remarks_et, "已补发一台");
		click(detail, R.id.storage_submit_btn);
		assertEquals("2", order("FH20261201").getString("status"));
		assertEquals(2, order("FH20261201").getJSONArray("descVos").length());
	}
}
