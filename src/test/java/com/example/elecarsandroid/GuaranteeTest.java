/*
 * Tests the producer (13800000002) screens for warranty periods and guarantee cards, and the
 * dealer's car search, against the local BackendServer. Screens are reached through AppHost.page
 * and the left menu and filled with AppHost.type. Results are checked both on screen and in the
 * store's guarantees and guaranteeCards tables. List helpers come from RepairTest and the date
 * picker from CheckWorkTest. Every list count adds 2 for the adapter's extra entries.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.RepairTest.cell;
import static com.example.elecarsandroid.RepairTest.pick;
import static com.example.elecarsandroid.RepairTest.row;
import static com.example.elecarsandroid.AppHost.text;
import static com.example.elecarsandroid.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;
import backend.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The producer's warranty periods and guarantee cards, and the car search. */
@RunWith(RobolectricTestRunner.class)
public class GuaranteeTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	@Test
	public void producerSetsWarrantyMonthsTypingNoLetters() throws Exception {
		Activity screen = AppHost.page(AppHost.login("13800000002"), R.id.left_menu_repair_rb);
		// The screen loads the stored periods in the background. Waiting until one field shows 6
		// keeps the typing below from being overwritten by that load.
		AppHost.waitFor(() -> text(screen, R.id.gurantee_cdq_et).equals("6"));
		EditText battery = (EditText) screen.findViewById(R.id.gurantee_dc_et);
		battery.setText("");
		// Real key events are sent instead of setText so the field's input filtering applies. The
		// letter A is dropped, and 1 then 8 leave 18.
		for (int key : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_8 }) {
			battery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			battery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("18", battery.getText().toString());
		// An empty frame field must block the save with a toast.
		type(screen, R.id.gurantee_cj_et, "");
		screen.findViewById(R.id.guarantee_save_btn).performClick();
		assertEquals("请输入车架质保期", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.gurantee_cj_et, "48");
		screen.findViewById(R.id.guarantee_save_btn).performClick();
		AppHost.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject row = server.store.table("guarantees").getJSONObject(0);
		// The stored row holds the user id and six parts. The battery value 18 lands in partD and
		// the frame value 48 in partC; the other parts keep their loaded values.
		assertEquals("2|12|24|48|18|12|6", row.getString("userId") + "|" + row.getString("partA") + "|" + row.getString("partB")
				+ "|" + row.getString("partC") + "|" + row.getString("partD") + "|" + row.getString("partE") + "|" + row.getString("partF"));

	}

	@Test
	public void producerAppliesForCardsAndApprovesAnAgentsApplication() throws Exception {
		Activity list = AppHost.page(AppHost.login("13800000002"), R.id.left_menu_card_rb);
		ListView rows = (ListView) list.findViewById(R.id.cardList);
		// Starting the range on 2026-11-01 lets all three seeded cards match.
		CheckWorkTest.pick(list.findViewById(R.id.startTimeBtn), 2026, 11, 1);
		list.findViewById(R.id.card_search_btn).performClick();
		// Three cards plus the two extra adapter entries.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 3 + 2);
		assertEquals("100|100", text(list, R.id.card_sum_tv) + "|" + text(list, R.id.card_surplus_tv));
		list.findViewById(R.id.card_add_btn).performClick();
		Activity add = AppHost.next();
		type(add, R.id.card_add_count_et, "30");
		type(add, R.id.card_add_remarks_et, "新品上市");
		add.findViewById(R.id.card_add_btn).performClick();
		// The application appears as a fourth card.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 4 + 2);
		JSONArray cards = server.store.table("guaranteeCards");
		// The application is appended last in the store, with status 0 and its remark as the first
		// descVos entry.
		JSONObject applied = cards.getJSONObject(cards.length() - 1);
		assertEquals("2|30|0|新品上市", applied.getString("userId") + "|" + applied.getString("count") + "|"
				+ applied.getString("status") + "|" + applied.getJSONArray("descVos").getJSONObject(0).getString("shortDesc"));
		// On screen it shows in the first data row, as 30 and 未处理.
		assertEquals("30|未处理", cell(rows, 1, R.id.list_item_tv1) + "|" + cell(rows, 1, R.id.list_item_tv3));

		Store.find(cards, "id", "902").put("confireTime", ""); // not handled yet, so no processing time
		// List row 2 opens card 902, the card at store index 1 that is checked after the submit.
		rows.performItemClick(row(rows, 2), 2, 2);
		Activity detail = AppHost.next();
		AppHost.waitFor(() -> text(detail, R.id.card_detail_count_et).equals("10"));
		// The unhandled card hides the status text and offers an editable count.
		assertEquals(View.GONE, detail.findViewById(R.id.card_detail_status_tv).getVisibility());
		assertEquals("本月销量增加，申请三包卡", AppHost.texts(detail.findViewById(R.id.card_remarks_linear)).get(1));
		detail.findViewById(R.id.card_detail_status_btn).performClick();
		// Chooses the status menu's first entry; the card's stored status then reads 1.
		pick(0);
		type(detail, R.id.card_detail_count_et, "8");
		type(detail, R.id.card_detail_remarks_et, "先批8张");
		detail.findViewById(R.id.detail_submit_btn).performClick();
		AppHost.waitFor(detail::isFinishing);
		JSONObject handled = cards.getJSONObject(1);
		assertEquals("902|1|8|先批8张", handled.getString("id") + "|" + handled.getString("status") + "|" + handled.getString("count")
				+ "|" + handled.getJSONArray("descVos").getJSONObject(1).getString("shortDesc"));
		// After the 8 cards are granted, user 3 must hold a cardCount of 28.
		assertEquals("28", server.store.user("3").getString("cardCount"));
	}

	@Test
	public void cardListFiltersAndRefusals() throws Exception {
		Activity list = AppHost.page(AppHost.login("13800000002"), R.id.left_menu_card_rb);
		ListView rows = (ListView) list.findViewById(R.id.cardList);
		// A start date in 2100 falls after the end date, so the search is refused with a toast.
		CheckWorkTest.pick(list.findViewById(R.id.startTimeBtn), 2100, 1, 1);
		list.findViewById(R.id.card_search_btn).performClick();
		assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
		CheckWorkTest.pick(list.findViewById(R.id.startTimeBtn), 2026, 11, 1);
		list.findViewById(R.id.cart_status_btn).performClick();
		// Status entry 3 keeps only refused cards, of which the seeded store has one.
		pick(3);
		list.findViewById(R.id.card_search_btn).performClick();
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 1 + 2 && cell(rows, 1, R.id.list_item_tv3).equals("已拒绝"));
		rows.performItemClick(row(rows, 1), 1, 1);
		Activity rejected = AppHost.next();
		AppHost.waitFor(() -> text(rejected, R.id.card_detail_status_tv).equals("已拒绝"));
		// A refused card shows its count (5) as read-only text and hides the editable field.
		assertEquals(View.GONE, rejected.findViewById(R.id.card_detail_count_et).getVisibility());
		assertEquals("5", text(rejected, R.id.card_detail_count_tv));

		list.findViewById(R.id.card_add_btn).performClick();
		Activity add = AppHost.next();
		// Submits an empty form. A count of 0 is refused too, and the store still holding three
		// cards shows that neither attempt saved.
		add.findViewById(R.id.card_add_btn).performClick();
		assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
		type(add, R.id.card_add_count_et, "0");
		add.findViewById(R.id.card_add_btn).performClick();
		assertEquals("请输入大于0的数量", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.store.table("guaranteeCards").length());
	}

	@Test
	public void dealerFindsCarByScannedNumberAndOpensIt() throws Exception {
		Activity search = AppHost.page(AppHost.login("13800000001"), R.id.left_menu_sUser_rb);
		ListView rows = (ListView) search.findViewById(R.id.userList);
		// Searching with an empty number must be refused.
		search.findViewById(R.id.user_search_btn).performClick();
		assertEquals("请输入或扫描车辆编号", ShadowToast.getTextOfLatestToast());
		type(search, R.id.user_key_et, "B00103");
		search.findViewById(R.id.user_search_btn).performClick();
		// B00103 finds nothing, and the screen says so in a toast.
		AppHost.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// Fills the number field as the scan button's result would.
		RepairTest.scan(search, R.id.user_saoma_btn, "A00102");
		search.findViewById(R.id.user_search_btn).performClick();
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 1 + 2);
		assertEquals("绿源|LY-600|A00102", cell(rows, 1, R.id.list_item_tv1) + "|" + cell(rows, 1, R.id.list_item_tv2) + "|"
				+ cell(rows, 1, R.id.list_item_tv3));
		rows.performItemClick(row(rows, 1), 1, 1);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GoodsCarDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Opening the found car passes carId 202 and a ccDevId of -1.
		assertEquals("202|-1", detail.getStringExtra("carId") + "|" + detail.getStringExtra("ccDevId"));
	}

}
