/*
 * Tests the chat entry and the chat blacklist against the backend. Each test starts the backend,
 * signs the chat service out, logs in a dealer and presses the main screen's message button. The
 * first test checks the friend list that the login loaded into memory and into the local database,
 * and how the button's background changes with unread messages. The second removes blacklist rows
 * through the chat service and checks both the service's list and the backend store, including the
 * case where removal fails after the service is signed out.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;

import backend.BackendServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.ralrabex.common.base.RalrabexApplication;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's message button opens chat with the friends loaded; the chat blacklist. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Kept so tests can read the backend's tables after the app has written to them.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// logout(null) passes no callback; it runs before each test so that chat state from an
		// earlier test does not carry over.
		EMChatManager.getInstance().logout(null);
	}

	@Test
	public void messageButtonLoadsFriendsOpensChatAndShowsUnreadMark() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		main.top_msg_btn.performClick();
		Activity chat = AppHost.next();
		assertTrue(chat instanceof ChatMainActivity);
		// containsAll ignores order and any other shown text, so only these four labels are
		// required.
		assertTrue(AppHost.texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("黑名单", "故障记录", "车辆位置", "扫一扫")));

		// Friends: the upper dealers (3, 2) and the users below (5, 6), in memory and in the "uers" table.
		assertTrue(RalrabexApplication.gAppContext.getContactList().keySet().containsAll(
				Arrays.asList("13800000003", "13800000002", "13800000005", "13800000006")));
		// The friend rows are stored per owning account, so the query needs both ownUsername and
		// username.
		Cursor c = RalrabexApplication.gAppContext.getmDBHelper()
				.querySql("select nick from uers where ownUsername='13800000001' and username='13800000005'");
		assertTrue(c.moveToFirst());
		assertEquals("社区维修店", c.getString(0));
		// getCreatedFromResId gives the resource the background was loaded from; with nothing
		// unread it is the plain top_msg_bg.
		assertEquals(R.drawable.top_msg_bg, shadowOf(main.top_msg_btn.getBackground()).getCreatedFromResId());

		// A message arrives at the chat service: the next press shows the unread mark.
		EMChatManager.getInstance().addUnread(1);
		main.top_msg_btn.performClick();
		assertTrue(AppHost.next() instanceof ChatMainActivity);
		// Lets the main screen's posted update run before its background is read.
		AppHost.idle(50);
		assertEquals(R.drawable.main_msg_dot, shadowOf(main.top_msg_btn.getBackground()).getCreatedFromResId());
	}

	@Test
	public void blacklistFromChatScreenRemovesThroughChatService() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		main.top_msg_btn.performClick();
		Activity chat = AppHost.next();
		ListView list = blacklist(chat);
		// The rows load asynchronously, so the wait ends once the adapter holds two.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("城西电动车行", "便民充电站"), AppHost.texts(list));

		// Long press the first row, choose 移出黑名单: the chat service drops it from the one blacklist and the row leaves.
		removeFirst(list);
		// The row leaves only after the chat service replies, hence another wait.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		// The service's list and the backend's blacklist table must both hold one entry, so the
		// removal reached both.
		assertEquals(Arrays.asList("13800000015"), EMContactManager.getInstance().getBlackListUsernamesFromServer());
		assertEquals(1, server.store.table("blacklist").length());

		// Reopened, the list stays without it; signed out of chat, a removal fails and the row stays.
		ListView again = blacklist(chat);
		AppHost.waitFor(() -> again.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("便民充电站"), AppHost.texts(again));
		EMChatManager.getInstance().logout(null);
		// Reset so that the wait below ends only on the toast from this removal.
		ShadowToast.reset();
		removeFirst(again);
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(chat.getString(R.string.Removed_from_the_failure), ShadowToast.getTextOfLatestToast());
		// The failed removal leaves the row in place.
		assertEquals(1, again.getAdapter().getCount());
	}

	private static ListView blacklist(Activity chat) {
		chat.findViewById(R.id.chat_blacklist_btn).performClick();
		// next() returns the blacklist screen the click started; its list is found by the shared
		// list id.
		return (ListView) AppHost.next().findViewById(R.id.list);
	}

	private static void removeFirst(ListView list) {
		// A long press opens the row's menu dialog, whose item 0 is the removal choice.
		list.getChildAt(0).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
	}
}
