/*
 * Tests MainActivity for six roles and its background work, logging in through AppHost against the
 * local backend. The first test compares each role's visible menu items, first page, and every
 * other page's title and tab screens with the ROLES, page and bar tables. It then taps each
 * bottom-bar button from last to first. The second test follows the location upload and push
 * binding, a refused fix that stops the location client, and a newer version marked in settings
 * and about. It ends with a background re-login refused after a password change, which leads to a
 * logout dialog.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.location.LocationClient;
import com.ralrabex.common.base.RalrabexApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen: each role's menu and pages, and its background work (location, push, re-login, update check). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Items in the order their views are checked. Each name maps to the id left_menu_<item>_rb, so
	 * the visible list is built in this order and must match ROLES in the same order.
	 */
	private static final String[] ITEMS = { "goods", "storage", "server", "scale", "stock", "type", "card", "repair",
			"sUser", "send", "order", "kqgl", "pjcx", "sqwd", "set" };
	/** mobile, role, visible menu items, the item of the first page. */
	private static final String[][] ROLES = {
			{ "13800000001", "经销商", "goods storage server scale stock sUser order kqgl sqwd set", "goods" },
			{ "13800000002", "生产商", "scale stock type card repair sUser send order kqgl sqwd set", "order" },
			{ "13800000003", "代理商", "goods storage server scale stock sUser send order kqgl sqwd set", "goods" },
			{ "13800000004", "供应商", "kqgl pjcx sqwd set", "kqgl" },
			{ "13800000005", "社区维修店", "server sqwd set", "server" },
			{ "13800000006", "业务员", "kqgl set", "kqgl" } };
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// A static field, cleared so each test starts with no TaggingActivity left over.
		TaggingActivity.instance = null;
	}

	/** The page's title and tab screens, by menu item and role. */
	private static String page(String item, String role) {
		// Builds the text shown() must return: the title followed by the tab screens' simple class
		// names, in order.
		switch (item) {
		case "goods": return "商品管理 GoodsCarListActivity GoodsListActivity RenewalCardActivity SellCartActivity";
		case "storage": return "收货管理 StorageActivity";
		case "server": return "售后维修 RepairListActivity";
		case "scale": return "销售统计 ScaleActivity";
		case "stock": return "库存管理 StockDataActivity StockManageActivity StockAddActivity";
		case "type": return "类型管理 BrandManageActivity ModelManageActivity ColorManageActivity ConfigManageActivity";
		case "card": return "三包卡 GuaranteeCardActivity";
		case "repair": return "质保期 GuaranteeActivity";
		case "sUser": return "用户管理 UserManageActivity";
		case "send": return "发货管理 SendOrderListActivity";
		// Dealers see one order list, producers the other, and every other role sees both.
		case "order": return "订单管理 " + (role.equals("经销商") ? "OrderOwnListActivity"
				: role.equals("生产商") ? "OrderListActivity" : "OrderOwnListActivity OrderListActivity");
		// Only the salesman role gets the check-in list; every other role sees the salesman list.
		case "kqgl": return "考勤管理 " + (role.equals("业务员") ? "CheckWorkListActivity" : "SalesmanListActivity");
		case "pjcx": return "配件查询 ComponentListActivity";
		case "sqwd": return "社区网点 PersonalActivity TaggingActivity";
		default: return "设置 SysSetActivity";
		}
	}

	/** The bottom bar's buttons, for the pages that show one. */
	private static String bar(String item, String role) {
		switch (item) {
		case "goods": return "shangpin_btn1 shangpin_btn2 shangpin_btn3 shangpin_btn4";
		case "type": return "manage_btn1 manage_btn2 manage_btn3 manage_btn4";
		// Stock has a bar only for producers and order only for agents. A null result means the
		// bar must be hidden.
		case "stock": return role.equals("生产商") ? "stock_btn1 stock_btn2 stock_btn3" : null;
		case "order": return role.equals("代理商") ? "order_btn1 order_btn2" : null;
		case "sqwd": return "shequ_btn1 shequ_btn2 shequ_btn3 shequ_btn4";
		default: return null;
		}
	}

	private static int id(String name) throws Exception {
		// Resolves a view id from its R.id field name; an unknown name throws
		// NoSuchFieldException.
		return R.id.class.getField(name).getInt(null);
	}

	/** The shown page: its title and the screens of its tabs (from its last "tab1" on). */
	private static String shown(MainActivity main) throws Exception {
		List<String> names = new ArrayList<String>();
		// Each tab spec's intent is mapped back to the class of the activity it opens.
		for (TabHost.TabSpec spec : AppHost.pageTabs((TabHost) main.findViewById(android.R.id.tabhost))) {
			names.add(AppHost.classOf(shadowOf(spec).getContentAsIntent()).getSimpleName());
		}
		return ((TextView) main.findViewById(R.id.top_title_tv)).getText() + " " + String.join(" ", names);
	}

	private static boolean menuOpen(MainActivity main) {
		// The user label is on screen only while the side menu is open, so its visibility stands
		// for the menu state.
		return main.findViewById(R.id.user_tv).isShown();
	}

	@Test
	public void eachRoleSeesItsMenuAndPages() throws Exception {
		for (String[] role : ROLES) {
			MainActivity main = AppHost.login(role[0]);
			TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
			assertEquals(role[0] + " " + role[1], ((TextView) main.findViewById(R.id.user_tv)).getText().toString());
			List<String> visible = new ArrayList<String>();
			for (String item : ITEMS) {
				if (main.findViewById(id("left_menu_" + item + "_rb")).getVisibility() == View.VISIBLE) {
					visible.add(item);
				}
			}
			assertEquals(role[0], Arrays.asList(role[2].split(" ")), visible);
			// The first page must be the checked menu item and already shown, without the menu
			// being opened.
			assertTrue(((RadioButton) main.findViewById(id("left_menu_" + role[3] + "_rb"))).isChecked());
			assertEquals(page(role[3], role[1]), shown(main));
			assertFalse(menuOpen(main));

			for (String item : visible) {
				// The first page is already shown, so only the other items are opened through the
				// menu button. The menu must open on that tap and close once an item is picked.
				if (!item.equals(role[3])) {
					main.findViewById(R.id.top_menu_btn).performClick();
					assertTrue(menuOpen(main));
					main.findViewById(id("left_menu_" + item + "_rb")).performClick();
					assertFalse(menuOpen(main));
					assertEquals(role[0] + " " + item, page(item, role[1]), shown(main));
				}
				String bar = bar(item, role[1]);
				// The bar must be shown exactly when the table lists buttons for this item and
				// role.
				assertEquals(item, bar != null, main.findViewById(R.id.bottomLinear).isShown());
				if (bar != null) {
					String[] buttons = bar.split(" ");
					assertTrue(main.findViewById(id(buttons[0])).isShown());
					// Tapping from last to first means each tap must change the current tab. For
					// goods, btn4 must select tab 3 and btn1 tab 0.
					for (int i = buttons.length - 1; i >= 0; i--) {
						main.findViewById(id(buttons[i])).performClick();
						assertEquals(buttons[i], item.equals("sqwd") ? 1 : i, tabHost.getCurrentTab()); // the community bar searches on the map
					}
				}
			}
		}
		// A demo account logs in through the real login screen and must be labelled 体验用户 with the
		// producer role.
		LoginActivityTest.fill("13400000000", "<DEMO_ACCOUNT_PASSWORD>").findViewById(R.id.login_btn).performClick();
		MainActivity demo = (MainActivity) AppHost.next();
		assertEquals("体验用户 生产商", ((TextView) demo.findViewById(R.id.user_tv)).getText().toString());
	}

	@Test
	public void backgroundWorkUploadsFixesBindsPushRelogsAndChecksVersion() throws Exception {
		// Every login below reports the position 30.5, 114.3.
		AppHost.locatedAt(30.5, 114.3);
		// Counted before the logins, so only rows added by them are checked.
		final int seeded = server.store.table("gps").length();
		// A salesman's fix goes up; his push alias is bound.
		final MainActivity salesman = AppHost.login("13800000006");
		// Both the gps row and isPushNotices come from background requests, so they are polled
		// together.
		AppHost.waitFor(() -> server.store.table("gps").length() == seeded + 1 && salesman.isPushNotices);
		JSONObject row = server.store.table("gps").getJSONObject(seeded);
		assertEquals("6 30.5 114.3", row.getString("userId") + " " + row.getString("lat") + " " + row.getString("lng"));
		assertEquals("13800000006", server.store.user("6").getString("pushAlias"));

		// A dealer's fixes are refused (flag "1"): the location stops. A newer version is marked, and settings and about show it.
		server.store.version.put("version", "2");
		final MainActivity dealer = AppHost.login("13800000001");
		// The location client is read by reflection from the activity's private field.
		final LocationClient client = ReflectionHelpers.getField(dealer, "locClient");
		AppHost.waitFor(() -> !client.isStarted() && dealer.isUpdate);
		// The dealer's fix added no row, so the count is still seeded + 1.
		assertEquals(seeded + 1, server.store.table("gps").length());
		SysSetActivity set = (SysSetActivity) AppHost.page(dealer, R.id.left_menu_set_rb);
		assertTrue(set.findViewById(R.id.new_iv).isShown());
		set.findViewById(R.id.sys_about_linear).performClick();
		assertTrue(AppHost.next().findViewById(R.id.new_iv).isShown());

		// The password was changed elsewhere: the saved login's background login answers flag "1".
		server.store.user("1").put("pwd", "654321");
		// Relaunching runs the saved login's background login, which now fails against the changed
		// password.
		AppHost.start(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
		final MainActivity again = (MainActivity) AppHost.next();
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下线通知", shadowOf(notice).getTitle().toString());
		// The negative button logs out. A LoginActivity starts, the main screen finishes, and no
		// row with isLogin 0 remains.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertTrue(again.isFinishing());
		assertEquals(0, RalrabexApplication.gAppContext.getmDBHelper().querySql("select * from user_info where isLogin='0'").getCount());
	}
}
