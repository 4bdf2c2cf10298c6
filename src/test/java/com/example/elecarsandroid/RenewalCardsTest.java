/*
 * Exercises the goods page's renewal cards as dealer 13800000001, switching tabs through
 * AppHost.tab and reading lists with GoodsScreens' rows, row and pick helpers. The renewal test
 * checks each card's status and the device's limitTime in the backend store. The filter test
 * narrows the card list through the status and duration drop-downs, which combine with each other.
 * The paging test adds cards and leaves the paging and back steps to GoodsScreens.moreThenBack.
 */
package com.example.elecarsandroid;

import static backend.Store.find;
import static com.example.elecarsandroid.GoodsScreens.pick;
import static com.example.elecarsandroid.GoodsScreens.row;
import static com.example.elecarsandroid.GoodsScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import backend.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The goods page's renewal cards: the dealer's cards by status and duration, and renewing a device with them. */
@RunWith(RobolectricTestRunner.class)
public class RenewalCardsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		ShadowToast.reset();
	}

	@Test
	public void renewDeviceWithCheckedCards() throws Exception {
		GoodsListActivity devices = (GoodsListActivity) AppHost.tab(AppHost.login("13800000001"), R.id.shangpin_btn2);
		final ListView list = (ListView) devices.findViewById(R.id.goodsList);
		AppHost.waitFor(() -> rows(list) == 2);
		row(list, 1).findViewById(R.id.goodsHandleBtn).performClick(); // device 101
		final RenewalChoiceActivity choice = (RenewalChoiceActivity) AppHost.next();
		final ListView cards = (ListView) choice.findViewById(R.id.choiceList);
		AppHost.waitFor(() -> rows(cards) == 2);

		choice.findViewById(R.id.choice_save_btn).performClick();
		// Saving with no card checked only shows renewal_choice_ts; the screen stays open.
		assertEquals(choice.getString(R.string.renewal_choice_ts), ShadowToast.getTextOfLatestToast());

		row(cards, 0).findViewById(R.id.cardMenuCb).performClick();
		row(cards, 1).findViewById(R.id.cardMenuCb).performClick();
		choice.findViewById(R.id.choice_save_btn).performClick();
		AppHost.waitFor(choice::isFinishing);
		assertEquals(choice.getString(R.string.renewal_card_success_ts), ShadowToast.getTextOfLatestToast());
		// Renewing sets each used card's status to "1".
		assertEquals("1", find(server.store.cards, "cardId", "301").getString("status"));
		assertEquals("1", find(server.store.cards, "cardId", "302").getString("status"));
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.MONTH, 18); // a one-year and a half-year card from today (the old expiry has passed)
		String day = new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime());
		// limitTime is a millisecond string; only its day is compared, so the time of day does not
		// matter.
		long limit = Long.parseLong(find(server.store.devices, "devId", "101").getString("limitTime"));
		assertEquals(day, new SimpleDateFormat("yyyy-MM-dd").format(limit));
		// The device list refreshes and row 1 shows the new expiry day.
		AppHost.waitFor(() -> AppHost.texts(row(list, 1)).toString().contains(day));
	}

	@Test
	public void cardListFiltersByStatusAndDuration() throws Exception {
		RenewalCardActivity screen = (RenewalCardActivity) AppHost.tab(AppHost.login("13800000001"), R.id.shangpin_btn3);
		final ListView list = (ListView) screen.findViewById(R.id.cardList);
		// Unfiltered, the dealer has three cards.
		AppHost.waitFor(() -> rows(list) == 3);

		pick((Button) screen.findViewById(R.id.card_status_btn), 1); // 未使用
		screen.findViewById(R.id.card_search_btn).performClick();
		// Two cards are unused, and row 1 is the half-year card 302.
		AppHost.waitFor(() -> rows(list) == 2);
		List<String> half = AppHost.texts(row(list, 1));
		assertTrue(half.contains("RC2026000302") && half.contains("0.5年") && half.contains("未使用"));

		pick((Button) screen.findViewById(R.id.card_life_btn), 2); // 1年
		screen.findViewById(R.id.card_search_btn).performClick();
		// Filters combine: unused together with one year leaves only 301.
		AppHost.waitFor(() -> rows(list) == 1 && AppHost.texts(row(list, 0)).contains("RC2026000301"));

		pick((Button) screen.findViewById(R.id.card_status_btn), 2); // 已使用
		pick((Button) screen.findViewById(R.id.card_life_btn), 3); // 2年
		screen.findViewById(R.id.card_search_btn).performClick();
		// The used two-year filter leaves one row, showing 已使用.
		AppHost.waitFor(() -> rows(list) == 1 && AppHost.texts(row(list, 0)).contains("已使用"));
	}

	@Test
	public void reloadAfterMorePagesStartsAtTheFirstPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten copies of card 301 with cardIds "90" to "99" bring the list to thirteen cards,
			// more than one page.
			server.store.cards.put(new JSONObject(find(server.store.cards, "cardId", "301").toString())
					.put("cardId", "9" + i).put("cardNum", "RC202690000" + i));
		}
		RenewalCardActivity screen = (RenewalCardActivity) AppHost.tab(AppHost.login("13800000001"), R.id.shangpin_btn3);
		ListView list = (ListView) screen.findViewById(R.id.cardList);
		GoodsScreens.moreThenBack(screen, list, 2);
	}
}
