/*
 * Covers the repair shop's repair records (user 13800000005) and the supplier's parts lookup (user
 * 13800000004), each page reached from the left menu through AppHost.page. scan feeds a code
 * through the capture screen's result, pick chooses from the open popup menu, and type fills a
 * field. row and cell build views from the adapter, so positions are adapter positions, where the
 * repair list has an extra entry before its first record. Saved data is checked in server.store
 * tables.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.AppHost.text;
import static com.example.elecarsandroid.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Repair records (the repair shop's 售后 page) and the parts lookup (the supplier's 配件查询 page). */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	@Test
	public void shopAddsScannedPartsRepairAndOpensIt() throws Exception {
		Activity list = AppHost.page(AppHost.login("13800000005"), R.id.left_menu_server_rb);
		ListView rows = (ListView) list.findViewById(R.id.repairList);
		// Shop 5 has two seeded repairs; the two extra adapter entries make four.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 2 + 2);
		list.findViewById(R.id.repair_add_btn).performClick();
		RepairAddActivity add = (RepairAddActivity) AppHost.next();
		scan(add, R.id.repair_cartNum_btn, "DJ0102");
		add.findViewById(R.id.repair_spare_type_btn).performClick();
		// Entry 1 of the spare-type menu is 电机, as the saved name below shows.
		pick(1);
		type(add, R.id.repair_add_reaso_et, "刹车失灵");
		type(add, R.id.repair_add_description_et, "更换刹车片");
		type(add, R.id.repair_add_cost_et, "35.5");
		add.findViewById(R.id.repair_add_processed_rb).performClick();
		add.findViewById(R.id.repair_add_btn).performClick();
		AppHost.waitFor(add::isFinishing);

		JSONArray repairs = server.store.table("repairs");
		JSONObject saved = repairs.getJSONObject(repairs.length() - 1);
		// userId 5 is the logged-in shop, the cost is kept as the typed text "35.5", and the 已处理
		// choice is stored as rResult "0".
		assertEquals("DJ0102|电机|5|刹车失灵|更换刹车片|35.5|0", saved.getString("partId") + "|" + saved.getString("name") + "|"
				+ saved.getString("userId") + "|" + saved.getString("rCourse") + "|" + saved.getString("rDesc") + "|"
				+ saved.getString("rCost") + "|" + saved.getString("rResult"));
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 3 + 2);
		assertEquals("DJ0102", cell(rows, 1, R.id.list_item_tv1));
		// Adapter position 1 is the first record, and the new repair is the one there.
		rows.performItemClick(row(rows, 1), 1, 1);
		Activity detail = AppHost.next();
		AppHost.waitFor(() -> text(detail, R.id.repair_detail_name_tv).equals("李四"));
		// The basic-info block is shown when the detail is opened from the shop's list; opened
		// from a part's repairs it is hidden, as the supplier test checks.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.repair_basic_linear).getVisibility());
		assertEquals("13900000102|DJ0102|电机|" + day(1796083200000L) + "|社区维修店|刹车失灵|35.5|已处理",
				String.join("|", text(detail, R.id.repair_detail_mobile_tv), text(detail, R.id.repair_detail_pjNum_tv),
						text(detail, R.id.repair_detail_pjName_tv), text(detail, R.id.repair_detail_date_tv),
						text(detail, R.id.repair_detail_repairName_tv), text(detail, R.id.repair_detail_gzyy_tv),
						text(detail, R.id.repair_detail_fy_tv), text(detail, R.id.repair_detail_gzjg_tv)));

		// turned while the detail loads: the old screen's dialog closes with it
		ActivityController<RepairDetailActivity> turned;
		Dialog loading;
		synchronized (server.store) { // the backend answers once the screen has turned
			turned = Robolectric.buildActivity(RepairDetailActivity.class, detail.getIntent()).setup();
			// The dialog is read from the first instance before recreate, while its request is
			// still unanswered, so the check below is on the old screen's dialog.
			loading = ReflectionHelpers.getField(turned.get(), "dialog");
			turned.recreate();
		}
		assertFalse(loading.isShowing());
		// The recreated screen still loads and shows the owner's name.
		AppHost.waitFor(() -> text(turned.get(), R.id.repair_detail_name_tv).equals("李四"));
	}

	@Test
	public void repairFormRefusesIncompleteInputAndUnknownParts() throws Exception {
		Activity list = AppHost.page(AppHost.login("13800000005"), R.id.left_menu_server_rb);
		list.findViewById(R.id.repair_add_btn).performClick();
		RepairAddActivity add = (RepairAddActivity) AppHost.next();
		// Each step is part number, reason, description, cost and the expected toast. Checks go in
		// that field order: blank or whitespace-only part numbers count as empty, "." is no cost,
		// seven digits exceed the limit, and a complete form with the unknown part XX999 is
		// refused by the backend with 保存失败.
		String[][] steps = { { "", "", "", "", "请输入配件编号" }, { "  ", "x", "x", "1", "请输入配件编号" },
				{ "XX999", "", "x", "1", "请输入故障原因" }, { "XX999", "x", "", "1", "请输入故障描述" },
				{ "XX999", "x", "x", ".", "请输入维修费用" }, { "XX999", "x", "x", "1234567", "维修费用不能超过6位" },
				{ "XX999", "x", "x", "12", "保存失败" } };
		for (String[] s : steps) {
			// Cleared so each wait is ended by the toast from its own click.
			ShadowToast.reset();
			type(add, R.id.repair_add_numCode_et, s[0]);
			type(add, R.id.repair_add_reaso_et, s[1]);
			type(add, R.id.repair_add_description_et, s[2]);
			type(add, R.id.repair_add_cost_et, s[3]);
			add.findViewById(R.id.repair_add_btn).performClick();
			AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		// The table still has its three seeded rows, so no refused step saved anything.
		assertEquals(3, server.store.table("repairs").length());
		assertFalse(add.isFinishing());
	}

	@Test
	public void repairListPagesByTenAndSearches() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten more repairs for shop 5 with rising rTime make twelve in all, more than one
			// page.
			server.store.table("repairs").put(new JSONObject().put("repaireId", "7" + i).put("partId", "DJ0101").put("carId", "201")
					.put("name", "电机").put("userId", "5").put("rTime", String.valueOf(1760000000000L + i)));
		}
		Activity list = AppHost.page(AppHost.login("13800000005"), R.id.left_menu_server_rb);
		ListView rows = (ListView) list.findViewById(R.id.repairList);
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
		// The last adapter entry is the list's footer; a view built for it and clicked asks for
		// the next page.
		adapter.getView(adapter.getCount() - 1, null, rows).performClick();
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 12 + 2);
		((EditText) list.findViewById(R.id.repair_key_et)).setText("DC");
		list.findViewById(R.id.repair_search_btn).performClick();
		// The key narrows the list to the one part whose number contains "DC".
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 1 + 2);
		assertEquals("DC0101", cell(rows, 1, R.id.list_item_tv1));
	}

	@Test
	public void supplierFindsPartByScanOrNameAndOpensItsRepair() throws Exception {
		Activity list = AppHost.page(AppHost.login("13800000004"), R.id.left_menu_pjcx_rb);
		ListView rows = (ListView) list.findViewById(R.id.componentList);
		// An empty key is refused with a toast at once, so no wait is needed.
		list.findViewById(R.id.componnet_search_btn).performClick();
		assertEquals("请输入配件编号", ShadowToast.getTextOfLatestToast());
		type(list, R.id.componnet_key_et, "电池");
		list.findViewById(R.id.componnet_search_btn).performClick();
		// This list's count has no `+ 2`, so its rows start at position 0.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("DC0101", cell(rows, 0, R.id.list_item_tv1));
		scan(list, R.id.component_saoma_btn, "DJ0101");
		list.findViewById(R.id.componnet_search_btn).performClick();
		// The wait ends once row 0 shows DJ0101's date, because DC0101's row stays until the reply
		// arrives.
		AppHost.waitFor(() -> cell(rows, 0, R.id.list_item_tv3).equals(day(1764892800000L)));
		assertEquals(day(1764547200000L), cell(rows, 0, R.id.list_item_tv2));

		rows.performItemClick(row(rows, 0), 0, 0);
		Activity part = AppHost.next();
		AppHost.waitFor(() -> text(part, R.id.component_detail_name_tv).equals("张三"));
		assertEquals("13900000101|DJ0101|电机|" + day(1796083200000L),
				String.join("|", text(part, R.id.component_detail_mobile_tv), text(part, R.id.component_detail_pjNum_tv),
						text(part, R.id.component_detail_pjName_tv), text(part, R.id.component_detail_date_tv)));
		ListView repairs = (ListView) part.findViewById(R.id.repairsList);
		assertEquals("1. 维修时间 : " + day(1764892800000L), cell(repairs, 0, R.id.component_item_tv1));
		repairs.performItemClick(row(repairs, 0), 0, 0);
		Activity repair = AppHost.next();
		AppHost.waitFor(() -> text(repair, R.id.repair_detail_gzyy_tv).equals("电机异响"));
		assertEquals(View.GONE, repair.findViewById(R.id.repair_basic_linear).getVisibility());

		// a part whose car has no sale time yet: its dates stay blank
		Store.find(server.store.table("cars"), "partC", "DC0101").put("addTime", "");
		type(list, R.id.componnet_key_et, "电池");
		list.findViewById(R.id.componnet_search_btn).performClick();
		AppHost.waitFor(() -> cell(rows, 0, R.id.list_item_tv1).equals("DC0101"));
		assertEquals("|", cell(rows, 0, R.id.list_item_tv2) + "|" + cell(rows, 0, R.id.list_item_tv3));
	}

	/** Taps the scan button and hands the screen what the camera read. */
	static void scan(Activity screen, int button, String code) {
		screen.findViewById(button).performClick();
		// The click starts the capture screen for a result, which Robolectric also queues as a
		// plain start. That start is taken off the queue so a later AppHost.next does not pick it
		// up.
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	/** Picks the row of the drop-down menu that is open. */
	static void pick(int position) {
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.aListView);
		// performItemClick needs a row view, so one is built from the adapter for the same
		// position.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	/** The list's row at the adapter position (an XListView's rows start at 1). */
	static View row(ListView list, int position) {
		// getView builds a new view for the position instead of reading a laid-out child, so rows
		// that are not on screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	static String cell(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static String day(long ms) {
		// Formats in the default time zone, the same way as the expected values the tests compare.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}
}
