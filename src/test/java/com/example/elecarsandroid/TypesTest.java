package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The producer's types page (brand, model, color, config) and the type picker that other screens open. */
@RunWith(RobolectricTestRunner.class)
public class TypesTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		ShadowToast.reset();
	}

	/** The first text of each row that the list shows. */
	static List<String> rows(ListView list) {
		// Reads the wrapped adapter so the header and the paging footer are left out; each row's
		// first text is its name.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.list_item_tv1)).getText().toString());
		}
		return out;
	}

	/** Waits for the list to show rows, then clicks the row whose first text is text. */
	static void click(ListView list, String text) throws Exception {
		AppHost.waitFor(() -> rows(list).contains(text));
		// Adds 1 because the list's header takes position 0; for example, the third name is
		// clicked at list position 3.
		int i = rows(list).indexOf(text);
		list.performItemClick(null, i + 1, i + 1);
	}

	/**
	 * Logs in as the producer, opens the types page and then the tab for button, and returns that
	 * tab's activity.
	 */
	private static Activity typesPage(int button) {
		MainActivity main = AppHost.login("13800000002");
		AppHost.page(main, R.id.left_menu_type_rb);
		return AppHost.tab(main, button);
	}

	private static void fill(Activity form, String name, String remark) {
		((EditText) form.findViewById(R.id.add_name_et)).setText(name);
		((EditText) form.findViewById(R.id.add_remarks_et)).setText(remark);
		// Both fields are set again before each submit, so one form can be reused for several
		// tries.
		form.findViewById(R.id.add_submit_btn).performClick();
	}

	@Test
	public void producerAddsABrandThenRenamesIt() throws Exception {
		Activity brands = typesPage(R.id.manage_btn1);
		ListView list = brands.findViewById(R.id.brandList);
		// The producer starts with two seeded brands, listed newest first.
		AppHost.waitFor(() -> rows(list).equals(Arrays.asList("新日", "绿源")));

		brands.findViewById(R.id.brand_add_btn).performClick();
		Activity add = AppHost.next();
		fill(add, "雅迪", "城市通勤");
		AppHost.waitFor(add::isFinishing);
		// The new brand is listed first, ahead of the seeded ones.
		AppHost.waitFor(() -> rows(list).equals(Arrays.asList("雅迪", "新日", "绿源")));

		click(list, "雅迪");
		Activity edit = AppHost.next();
		assertEquals("城市通勤", ((EditText) edit.findViewById(R.id.add_remarks_et)).getText().toString());
		fill(edit, "雅迪电动", "城市通勤");
		AppHost.waitFor(edit::isFinishing);
		AppHost.waitFor(() -> rows(list).get(0).equals("雅迪电动"));
		// Index 6 is the seventh attribute: the six seeded brands, models and colors fill indices
		// 0 to 5, and the rename changed this row in place rather than adding one.
		JSONObject row = server.store.table("attributes").getJSONObject(6);
		assertEquals("雅迪电动|2|2", row.getString("name") + "|" + row.getString("type") + "|" + row.getString("userId"));
	}

	@Test
	public void producerEditsAConfigLoadedFromTheServer() throws Exception {
		Activity configs = typesPage(R.id.manage_btn4);
		ListView list = configs.findViewById(R.id.configList);
		click(list, "48V20Ah");
		Activity edit = AppHost.next();
		EditText remark = edit.findViewById(R.id.add_remarks_et);
		// Waiting for the loaded remark shows that the edit screen is filled before the test
		// changes it.
		AppHost.waitFor(() -> remark.getText().toString().equals("铅酸电池"));
		fill(edit, "48V24Ah", "铅酸电池");
		AppHost.waitFor(edit::isFinishing);
		AppHost.waitFor(() -> rows(list).contains("48V24Ah"));
		// 48V20Ah is the first row of the configs table, and it was renamed in place.
		assertEquals("48V24Ah", server.store.table("configs").getJSONObject(0).getString("name"));
	}

	@Test
	public void refusedNamesKeepTheFormOpen() throws Exception {
		Activity colors = typesPage(R.id.manage_btn3);
		colors.findViewById(R.id.color_add_btn).performClick();
		Activity add = AppHost.next();
		// Each case holds a name, a remark and the expected toast: a blank name, an 11-character
		// name over the 10 limit, a blank remark, and the seeded name 白色. The four toasts differ,
		// so each wait needs the new one.
		String[][] cases = { { " ", "x", "请输入名称" }, { "非常非常非常长的颜色名", "x", "名称不能超过10个字" },
				{ "红色", " ", "请输入描述信息" }, { "白色", "重复", "该名称已存在" } };
		for (String[] c : cases) {
			fill(add, c[0], c[1]);
			AppHost.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Nothing was stored: the six seeded attributes and the two configs still add up to 8.
		assertEquals(8, server.store.table("attributes").length() + server.store.table("configs").length());
	}

	@Test
	public void listsPageByTenAndSearch() throws Exception {
		// Twelve producer models plus the two seeded ones make 14; the model owned by user 4 must
		// never appear.
		for (int i = 0; i < 12; i++) {
			server.store.table("attributes").put(new JSONObject().put("id", "9" + i).put("userId", "2").put("type", "1")
					.put("name", "TM-" + i).put("shortDesc", "").put("addTime", "1764547200000"));
		}
		server.store.table("attributes").put(new JSONObject().put("id", "99").put("userId", "4").put("type", "1")
				.put("name", "别家车型").put("shortDesc", "").put("addTime", "1764547200000"));
		Activity models = typesPage(R.id.manage_btn2);
		ListView list = models.findViewById(R.id.modelList);
		AppHost.waitFor(() -> rows(list).size() == 10);
		// The last view of the outer adapter is the paging footer; clicking it loads the remaining
		// 4 models.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppHost.waitFor(() -> rows(list).size() == 14);
		// The seeded LY-800 comes last, after every added model.
		assertEquals("LY-800", rows(list).get(13));

		((EditText) models.findViewById(R.id.model_key_et)).setText("LY");
		models.findViewById(R.id.model_search_btn).performClick();
		// Only the two seeded models contain the keyword LY, so 2 of the 14 remain.
		AppHost.waitFor(() -> rows(list).equals(Arrays.asList("LY-600", "LY-800")));
	}

	@Test
	public void dealerPicksFromTheProducersTypesOrAllForStatistics() throws Exception {
		// Ten brands for the producer: the picker's first page then shows 全部 plus ten brands (11
		// rows), and the footer adds the two seeded brands (13 rows).
		for (int i = 0; i < 10; i++) {
			server.store.table("attributes").put(new JSONObject().put("id", "9" + i).put("userId", "2").put("type", "2")
					.put("name", "品牌" + i).put("shortDesc", "").put("addTime", "1764547200000"));
		}
		MainActivity main = AppHost.login("13800000001");
		Activity scale = AppHost.page(main, R.id.left_menu_scale_rb);
		scale.findViewById(R.id.scale_brand_tv).performClick();
		Intent pick = shadowOf(scale).getNextStartedActivityForResult().intent;
		shadowOf(main.getApplication()).getNextStartedActivity();
		// Whatever activity the scale page asked for is started with its own intent.
		Activity picker = AppHost.start(AppHost.classOf(pick), pick);
		ListView list = picker.findViewById(R.id.brandList);
		AppHost.waitFor(() -> rows(list).size() == 11 && rows(list).get(0).equals("全部"));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppHost.waitFor(() -> rows(list).size() == 13);
		// 品牌0 closes the first page at index 10, and the seeded brands follow.
		assertEquals(Arrays.asList("品牌0", "新日", "绿源"), rows(list).subList(10, 13));

		// Confirming without clicking a row returns the 全部 entry with id -2.
		picker.findViewById(R.id.type_confirm_btn).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("-2 全部", result.getStringExtra("typeId") + " " + result.getStringExtra("typeName"));
	}
}
