/*
 * Drives the app's push receiver with broadcasts shaped like JPush custom messages, and checks
 * which screen each message type opens and what that screen shows. Each test starts a fresh
 * backend, logs a user in through AppHost, seeds the backend store, then calls push and takes the
 * started screen from AppHost.next. Types "0" and "1" lead to the personal message list, and type
 * "3" leads to the alarm map. The list counts include two adapter entries that are not messages,
 * which the `+ 2` terms account for.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Pushed messages open the personal messages and the alarm's position. */
@RunWith(RobolectricTestRunner.class)
public class PushedMessagesTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// The push handling consults this static instance: when a list is open, a push reloads it
		// instead of starting a new one, as the first test shows. Resetting it keeps one test's
		// screen from leaking into the next.
		PersonalMsgActivity.instance = null;
	}

	/** JPush hands the app a custom message. */
	static void push(String message) {
		// The category and the EXTRA_MESSAGE key are what the receiver is matched by. Delivery
		// runs on the main looper, so the idle that follows lets the receiver act before the
		// caller looks for a started screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory("com.example.elecarsandroid").putExtra(JPushInterface.EXTRA_MESSAGE, message));
		AppHost.idle(50);
	}

	/**
	 * Builds one backend message row for userId. Status "0" is unhandled, and the first test sees
	 * it turn to "1" after 知道了 is tapped. time is a millisecond string, and the list orders by it
	 * with the newest first.
	 */
	static JSONObject message(String smsId, String userId, String time) throws Exception {
		return new JSONObject().put("smsId", smsId).put("userId", userId).put("fromUser", "城西电动车行")
				.put("title", "调货请求").put("content", "请调拨LY-800两台。").put("time", time).put("status", "0");
	}

	static View row(ListView list, int position) {
		// getChildAt also counts header views, so the header count is added to reach the first
		// message row; only rows the ListView has laid out as children can be reached this way.
		return list.getChildAt(position + list.getHeaderViewsCount());
	}

	@Test
	public void pushedMessageOpensListAndKnowMarksItHandled() throws Exception {
		AppHost.login("13800000001");
		// Besides this row, the seeded store holds two messages for user 1, one of them the
		// handled 402. That gives 3 message rows, plus the two extra adapter entries.
		server.store.messages.put(message("404", "1", "1765700000000"));
		push("{\"type\":\"0\"}");
		PersonalMsgActivity msg = (PersonalMsgActivity) AppHost.next();
		final ListView list = msg.personalMsgList;
		AppHost.waitFor(() -> list.getAdapter().getCount() == 3 + 2);
		AppHost.idle(50);
		// Newest first; the handled message (402) shows no 知道了 button.
		assertEquals(Arrays.asList("调货请求", "城西电动车行", "请调拨LY-800两台。"), AppHost.texts(row(list, 0)).subList(0, 3));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.know_btn).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.know_btn).getVisibility());

		row(list, 0).findViewById(R.id.know_btn).performClick();
		AppHost.waitFor(() -> row(list, 0).findViewById(R.id.know_btn).getVisibility() == View.GONE);
		// The store held three messages before 404 was appended, so index 3 is 404, and its status
		// shows the click reached the backend.
		assertEquals("1", server.store.messages.getJSONObject(3).getString("status"));

		// The next pushed message reloads the open list: 404 stays handled.
		server.store.messages.put(message("405", "1", "1765800000000"));
		push("{\"type\":\"1\"}");
		// The list is already open, so this push reloads it in place rather than starting another
		// activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppHost.waitFor(() -> list.getAdapter().getCount() == 4 + 2);
		AppHost.idle(50);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.know_btn).getVisibility());
		// After the reload, 405 is newest and sits in row 0, while 404 moves to row 1 and keeps
		// its handled state.
		assertEquals("调货请求", AppHost.texts(row(list, 1)).get(0));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.know_btn).getVisibility());

		// Back closes the list (it is no tab here); the next message opens it again.
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(msg.isFinishing());
		push("{\"type\":\"0\"}");
		assertTrue(AppHost.next() instanceof PersonalMsgActivity);
	}

	@Test
	public void messagesPageByTen() throws Exception {
		AppHost.login("13800000003");
		for (int i = 0; i < 11; i++) {
			// Eleven messages for user 3, with ids "500" to "5010" and times rising by one
			// millisecond, so a page of ten leaves some for a second page.
			server.store.messages.put(message("50" + i, "3", String.valueOf(1765000000000L + i)));
		}
		push("{\"type\":\"0\"}");
		PersonalMsgActivity msg = (PersonalMsgActivity) AppHost.next();
		final ListView list = msg.personalMsgList;
		AppHost.waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		// footer is a field of the list class, read by reflection; clicking it asks for the next
		// page.
		View more = ReflectionHelpers.getField(list, "footer");
		more.performClick();
		// 11 seeded here plus one message the store already held for user 3 gives twelve rows once
		// the second page is in.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 12 + 2);
		more.performClick();
		AppHost.idle(300);
		// A further click on the footer finds nothing more, so the count stays at twelve.
		assertEquals(12 + 2, list.getAdapter().getCount());

		// back on the list after another screen asked for a reload: it starts again at the first page
		MainActivity.instance.isRefreshMsg = true;
		msg.onResume();
		// With isRefreshMsg set, onResume reloads from page one, dropping the twelve rows back to
		// ten.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		AppHost.idle(300);
		assertEquals(10 + 2, list.getAdapter().getCount());
	}

	@Test
	public void pushedAlarmShowsMarkerAndBubble() throws Exception {
		AppHost.login("13800000001");
		push("{\"type\":\"3\",\"devName\":\"LY-800\",\"status\":\"1\",\"alarmType\":\"震动报警\","
				+ "\"alarmTime\":\"1765526400000\",\"lat\":\"30.2741\",\"lng\":\"120.1551\"}");
		CartMsgMapActivity alarm = (CartMsgMapActivity) AppHost.next();
		MapView map = (MapView) alarm.findViewById(R.id.msgMapView);
		// The map opens centred on the payload's lat, compared with a 1e-9 tolerance.
		assertEquals(30.2741, map.getMap().getMapStatus().target.latitude, 1e-9);

		// The marker stands in the map's centre: tap it.
		AppHost.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		AppHost.idle(50);
		// infoWindow is read by reflection; being non-null shows the tap on the marker opened the
		// bubble.
		assertNotNull(ReflectionHelpers.getField(map.getMap(), "infoWindow"));
		View bubble = ReflectionHelpers.getField(alarm, "iView");
		String[] texts = new String[5];
		int[] ids = { R.id.real_map_devName_tv, R.id.real_map_carNum_tv, R.id.real_map_status_tv,
				R.id.real_map_reportTime_tv, R.id.real_map_position_tv };
		for (int i = 0; i < ids.length; i++) {
			texts[i] = ((TextView) bubble.findViewById(ids[i])).getText().toString();
		}
		// Status "1" is shown as 正常, and the coordinates are printed to five decimals. The
		// expected time is formatted with the same pattern in the default time zone, so the check
		// does not depend on the zone.
		assertEquals(Arrays.asList("设备名称：LY-800", "设备状态：正常", "报警类型：震动报警",
				"定位时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1765526400000L)),
				"当前位置：北纬30.27410°，东经120.15510°"), Arrays.asList(texts));
	}
}
