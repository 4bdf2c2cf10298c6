/*
 * Tests the settings page: password change, the about page with its version check, package
 * download and intro pages, and exit; it also covers device control, where each button sends one
 * command to the chosen device. Every test starts a fresh backend and logs in through the settings
 * helper. toastAfter is the shared click-and-wait step that reads each reply. Password results are
 * checked both on the server and in the app's local user_info table.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralrabex.common.base.RalrabexApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings: password, about with the version check and intro pages, exit; device control. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The command buttons, in the order their commands must be stored: a button's index is the
	 * ioOrdinal the server records for it.
	 */
	private static final int[] CONTROLS = { R.id.detail_power_kai_btn, R.id.detail_power_guan_btn, R.id.detail_alarm_kai_btn,
			R.id.detail_alarm_guan_btn, R.id.detail_suo_kai_btn, R.id.detail_suo_guan_btn, R.id.detail_dang_gao_btn,
			R.id.detail_dang_di_btn };
	/**
	 * The toast each CONTROLS button must produce, matched by index; both arrays must stay the
	 * same length.
	 */
	private static final String[] DONE = { "电源已开启", "电源已关闭", "报警已开启", "报警已关闭", "已锁车", "已解锁", "已切换到高速档", "已切换到低速档" };
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		ShadowToast.reset();
	}

	private static SysSetActivity settings(String mobile) {
		return (SysSetActivity) AppHost.page(AppHost.login(mobile), R.id.left_menu_set_rb);
	}

	/**
	 * Clears toasts before clicking so that only a toast caused by this click ends the wait.
	 */
	static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Fills the three password fields but leaves the submit to the caller, so refusals and success
	 * share one setup.
	 */
	private static ModifyPassActivity modify(SysSetActivity set, String old, String pwd, String confirm) {
		set.findViewById(R.id.sys_editPass_btn).performClick();
		ModifyPassActivity modify = (ModifyPassActivity) AppHost.next();
		((EditText) modify.findViewById(R.id.modify_old_pass)).setText(old);
		((EditText) modify.findViewById(R.id.modify_new_pass)).setText(pwd);
		((EditText) modify.findViewById(R.id.modify_confirm_pass)).setText(confirm);
		return modify;
	}

	/**
	 * Returns the content type, a space, then the whole body. The "\\A" delimiter makes Scanner
	 * read the stream as one token, and an empty body makes next() throw.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			return conn.getContentType() + " " + in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void passwordAboutIntroPagesAndExit() throws Exception {
		SysSetActivity set = settings("13800000001");
		// The personal button is hidden for this user.
		assertEquals(View.GONE, set.findViewById(R.id.sys_personal_btn).getVisibility());

		ModifyPassActivity modify = modify(set, "123456", "abcdef", "abcdef");
		assertEquals(modify.getString(R.string.modify_pass_success_title), toastAfter(modify.findViewById(R.id.modify_btn)));
		// A successful change finishes the screen and writes the new password both to the server
		// and to the local user_info row.
		assertTrue(modify.isFinishing());
		assertEquals("abcdef", server.store.user("1").getString("pwd"));
		Cursor saved = RalrabexApplication.gAppContext.getmDBHelper().querySql("select password from user_info where userId='1'");
		saved.moveToFirst();
		assertEquals("abcdef", saved.getString(0));
		saved.close();

		set.findViewById(R.id.sys_about_linear).performClick();
		AboutActivity about = (AboutActivity) AppHost.next();
		assertEquals("电动车商家 1.0", ((TextView) about.findViewById(R.id.about_name_tv)).getText().toString());
		// With matching versions the check only shows a toast. Raising the server's version to "2"
		// brings up the update dialog and the new-version marker instead.
		assertEquals(about.getString(R.string.request_not_update_title), toastAfter(about.findViewById(R.id.sys_new_linear)));
		server.store.version.put("version", "2");
		about.findViewById(R.id.sys_new_linear).performClick();
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(about.getString(R.string.sys_update_ts), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(about.findViewById(R.id.new_iv).isShown());
		// 立即更新: the package is saved and handed to the phone's installer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the test waits for the installer intent; the
		// saved file must equal the stub package byte for byte.
		AppHost.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/download/elecarsandroid.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// The three arrays are matched by index: the intro button, text its page must contain, and
		// the expected title.
		int[] intros = { R.id.sys_product_btn, R.id.sys_function_btn, R.id.sys_liebar_btn };
		String[] pages = { "产品介绍", "功能介绍", "经销商" };
		int[] titles = { R.string.about_product_title, R.string.about_function_title, R.string.about_liebar_title };
		for (int i = 0; i < intros.length; i++) {
			about.findViewById(intros[i]).performClick();
			Activity web = AppHost.next();
			assertEquals(web.getString(titles[i]), ((TextView) web.findViewById(R.id.about_web_tv)).getText().toString());
			// The page the WebView last loaded is fetched again over HTTP, so its content type and
			// text can be checked.
			String page = get(shadowOf((WebView) web.findViewById(R.id.busi_detail_webView)).getLastLoadedUrl());
			assertTrue(page, page.startsWith("text/html") && page.contains(pages[i]));
		}

		// Logs into chat with empty callbacks and waits until a current user exists, so the exit's
		// logout can be observed.
		EMChatManager.getInstance().login("13800000001", "13800000001", new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		AppHost.waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		set.findViewById(R.id.sys_exit_btn).performClick();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming exit opens the login screen, ends MainActivity, leaves no user_info row with
		// isLogin '0', stops push and clears the chat user.
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertTrue(MainActivity.instance == null || MainActivity.instance.isFinishing());
		assertEquals(0, RalrabexApplication.gAppContext.getmDBHelper().querySql("select * from user_info where isLogin='0'").getCount());
		assertTrue(ReflectionHelpers.getStaticField(JPushInterface.class, "stopped"));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void deviceControlSendsEachCommandToTheChosenDevice() throws Exception {
		settings("13800000001").findViewById(R.id.sys_intelligent_btn).performClick();
		final MobileControlActivity control = (MobileControlActivity) AppHost.next();
		// Device ids load in the background, so the test waits before checking them.
		AppHost.waitFor(() -> control.devIds != null);
		assertEquals("101 102", String.join(" ", control.devIds));

		Button choose = (Button) control.findViewById(R.id.control_dev_btn);
		choose.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Picking item 1 chooses device 102, and the chooser button then shows that device's brand
		// and model.
		shadowOf((ListView) pop.getContentView().findViewById(R.id.aListView)).performItemClick(1);
		assertEquals("绿源 LY-600", choose.getText().toString());
		for (int i = 0; i < CONTROLS.length; i++) {
			assertEquals(DONE[i], toastAfter(control.findViewById(CONTROLS[i])));
		}
		// The server's second device collects one command per click, in click order.
		JSONArray commands = server.store.devices.getJSONObject(1).getJSONArray("commands");
		assertEquals(CONTROLS.length, commands.length());
		for (int i = 0; i < CONTROLS.length; i++) {
			assertEquals(i, commands.getJSONObject(i).getInt("ioOrdinal"));
		}
	}

	@Test
	public void refusals() throws Exception {
		// Password: empty old, short new, no confirmation, unconfirmed, unchanged, wrong old.
		String[][] cases = { { "", "abcdef", "abcdef", "modify_pass_ts1" }, { "123456", "abc", "abc", "modify_pass_ts2" },
				{ "123456", "abcdef", "", "modify_pass_ts3" }, { "123456", "abcdef", "abcdeg", "modify_pass_ts4" },
				{ "123456", "123456", "123456", "modify_pass_ts5" }, { "111111", "abcdef", "abcdef", "modify_oldpass_error_title" } };
		SysSetActivity set = settings("13800000001");
		for (String[] c : cases) {
			ModifyPassActivity modify = modify(set, c[0], c[1], c[2]);
			// The resource id is looked up by field name through reflection, and the name doubles
			// as the assertion message.
			assertEquals(c[3], modify.getString(R.string.class.getField(c[3]).getInt(null)),
					toastAfter(modify.findViewById(R.id.modify_btn)));
			// No refused attempt changes the server password.
			assertEquals("123456", server.store.user("1").getString("pwd"));
		}

		// Device control: no device chosen; a device gone from the server; a user with no devices.
		set.findViewById(R.id.sys_intelligent_btn).performClick();
		final MobileControlActivity control = (MobileControlActivity) AppHost.next();
		AppHost.waitFor(() -> control.devIds != null);
		// Pressing a command before a device is chosen is refused locally with a fixed message.
		assertEquals("请选择设备 !", toastAfter(control.findViewById(R.id.detail_power_kai_btn)));
		control.findViewById(R.id.control_dev_btn).performClick();
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.aListView)).performItemClick(0);
		// Device 0 is removed from the server after being chosen, so its command fails.
		server.store.devices.remove(0);
		assertEquals(control.getString(R.string.mobile_handle_failure_title), toastAfter(control.findViewById(R.id.detail_power_kai_btn)));

		// User 13800000006 has no devices, so a toast appears as soon as device control opens,
		// with no click at all.
		ShadowToast.reset();
		settings("13800000006").findViewById(R.id.sys_intelligent_btn).performClick();
		AppHost.next();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无设备", ShadowToast.getTextOfLatestToast());
	}
}
