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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the main screen's message button opens chat with the friends loaded; the chat blacklist. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		EMChatManager.getInstance().logout(null);
	}

	@Test
	public void messageButtonLoadsFriendsOpensChatAndShowsUnreadMark() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		main.top_msg_btn.performClick();
		Activity chat = AppHost.next();
		assertTrue(chat instanceof ChatMainActivity);
		assertTrue(AppHost.texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("黑名单", "故障记录", "车辆位置", "扫一扫")));

		// Friends: the upper dealers (3, 2) and the users below (5, 6), in memory and in the "uers" table.
		assertTrue(RalrabexApplication.gAppContext.getContactList().keySet().containsAll(
				Arrays.asList("13800000003", "13800000002", "13800000005", "13800000006")));
		Cursor c = RalrabexApplication.gAppContext.getmDBHelper()
				.querySql("select nick from uers where ownUsername='13800000001' and username='13800000005'");
		assertTrue(c.moveToFirst());
		assertEquals("社区维修店", c.getString(0));
		assertEquals(R.drawable.top_msg_bg, shadowOf(main.top_msg_btn.getBackground()).getCreatedFromResId());

		// A message arrives at the chat service: the next press shows the unread mark.
		EMChatManager.getInstance().addUnread(1);
		main.top_msg_btn.performClick();
		assertTrue(AppHost.next() instanceof ChatMainActivity);
		AppHost.idle(50);
		assertEquals(R.drawable.main_msg_dot, shadowOf(main.top_msg_btn.getBackground()).getCreatedFromResId());
	}

	@Test
	public void blacklistFromChatScreenRemovesThroughChatService() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		main.top_msg_btn.performClick();
		Activity chat = AppHost.next();
		EMContactManager.getInstance().saveBlackList(Arrays.asList("13800000007", "13800000015"));
		chat.findViewById(R.id.chat_blacklist_btn).performClick();
		final ChatBlacklistActivity black = (ChatBlacklistActivity) AppHost.next();
		final ListView list = (ListView) black.findViewById(R.id.list);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("城西电动车行", "便民充电站"), AppHost.texts(list));

		// Long press the first row, choose 移出黑名单: the chat service drops it and the row leaves.
		list.getChildAt(0).performLongClick();
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		menu.clickOnItem(0);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("13800000015"), EMContactManager.getInstance().getBlackListUsernamesFromServer());
		AppHost.idle(50);
		assertEquals(Arrays.asList("便民充电站"), AppHost.texts(list));
	}
}
