/*
 * Tests the login screen against the local backend. A good login opens MainActivity, fills the
 * app's global session fields and records the device imei on the server. With remember checked, it
 * also saves a row that prefills the next login screen. Five bad inputs must each show their own
 * toast and start nothing. fill is also used by MainScreenTest.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.BackendServer;

import com.ralrabex.common.base.RalrabexApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	/**
	 * Starts a fresh LoginActivity and types both fields without pressing login, so the caller
	 * decides when to submit.
	 */
	static LoginActivity fill(String mobile, String pwd) {
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_username_et)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_et)).setText(pwd);
		return login;
	}

	@Test
	public void logsInOpensMainAndRemembersPassword() throws Exception {
		LoginActivity login = fill("13800000001", "123456");
		((CheckBox) login.findViewById(R.id.savePassCb)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		Activity main = AppHost.next();

		assertTrue(main instanceof MainActivity);
		assertEquals("1", RalrabexApplication.gAppContext.userId);
		assertEquals("1", RalrabexApplication.gAppContext.userType);
		// loginMode 0 marks a typed login.
		assertEquals("0", RalrabexApplication.gAppContext.loginMode);
		assertEquals(RalrabexApplication.gAppContext.imei, server.store.userByMobile("13800000001").getString("imei"));
		// Remembering leaves exactly one row with isLogin 0.
		Cursor saved = RalrabexApplication.gAppContext.getmDBHelper().querySql("select * from user_info where isLogin='0'");
		assertEquals(1, saved.getCount());

		// A new login screen reads the saved row and prefills both fields.
		LoginActivity again = AppHost.start(LoginActivity.class, new Intent());
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_username_et)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_password_et)).getText().toString());
	}

	@Test
	public void refusesEachBadLoginWithItsOwnMessage() throws Exception {
		// Each case is a mobile, a password, and the R.string name of the expected toast. A null
		// name means the toast only has to begin with 普通用户. The cases cover a wrong password, an
		// unknown number, a ten-digit number, an empty password, and one further account.
		String[][] cases = {
				{ "13800000001", "654321", "login_request_ts1" },
				{ "13811112222", "123456", "login_request_ts2" },
				{ "1380000000", "123456", "login_mobile_title" },
				{ "13800000001", "", "login_pass_title" },
				{ "13800000000", "123456", null } };
		for (String[] c : cases) {
			// Reset so the wait below sees only this attempt's toast.
			ShadowToast.reset();
			final LoginActivity login = fill(c[0], c[1]);
			login.findViewById(R.id.login_btn).performClick();
			AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
			String toast = ShadowToast.getTextOfLatestToast();
			if (c[2] == null) {
				assertTrue(toast, toast.startsWith("普通用户"));
			} else {
				// Looks up the string id by field name through reflection on R.string.
				int id = R.string.class.getField(c[2]).getInt(null);
				assertEquals(c[0] + "/" + c[1], login.getString(id), toast);
			}
			// No case may move on to another screen.
			assertEquals(null, shadowOf(login).getNextStartedActivity());
		}
	}
}
