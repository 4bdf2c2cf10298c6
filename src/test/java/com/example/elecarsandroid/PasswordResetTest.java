/*
 * Tests the forgotten-password path against a local backend. requestCode opens the reset screen
 * from the login screen, asks for a code for a number and waits for the toast that answers. The
 * code is then read from the backend store's last text message for that number and typed into the
 * first screen. The new password is submitted on the second screen, and the store is checked for
 * the stored password.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password: SearchPassActivity checks the texted code, SetPassActivity sets the new one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		ShadowToast.reset();
	}

	private SearchPassActivity requestCode(String mobile) throws Exception {
		// The wait below ends at the first toast, so any earlier toast must be cleared first.
		ShadowToast.reset();
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		login.findViewById(R.id.search_pass_btn).performClick();
		SearchPassActivity search = (SearchPassActivity) AppHost.next();
		((EditText) search.findViewById(R.id.search_username_et)).setText(mobile);
		search.findViewById(R.id.search_code_btn).performClick();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		return search;
	}

	@Test
	public void newPasswordThenLogsIn() throws Exception {
		SearchPassActivity search = requestCode("13800000003");
		((EditText) search.findViewById(R.id.search_code_et)).setText(server.store.lastSms("13800000003"));
		search.findViewById(R.id.search_next_btn).performClick();
		final Activity set = AppHost.next();
		assertTrue(set instanceof SetPassActivity);
		((EditText) set.findViewById(R.id.set_pass_et)).setText("newpass");
		((EditText) set.findViewById(R.id.set_confirmpass_et)).setText("newpass");
		set.findViewById(R.id.set_submit_btn).performClick();
		// Waits for the screen to finish before the store is read for the new password.
		AppHost.waitFor(set::isFinishing);
		assertEquals("newpass", server.store.userByMobile("13800000003").getString("pwd"));

		LoginActivityTest.fill("13800000003", "newpass").findViewById(R.id.login_btn).performClick();
		assertTrue(AppHost.next() instanceof MainActivity);
	}

	@Test
	public void refusesUnregisteredNumberAndWrongCode() throws Exception {
		SearchPassActivity search = requestCode("13812345678");
		assertEquals(search.getString(R.string.search_pass_notRegister_ts), ShadowToast.getTextOfLatestToast());
		// No text is recorded for an unregistered number, so no code was sent to it.
		assertNull(server.store.lastSms("13812345678"));

		search = requestCode("13800000003");
		((EditText) search.findViewById(R.id.search_code_et)).setText("000000");
		search.findViewById(R.id.search_next_btn).performClick();
		Activity set = AppHost.next();
		((EditText) set.findViewById(R.id.set_pass_et)).setText("newpass");
		((EditText) set.findViewById(R.id.set_confirmpass_et)).setText("newpass");
		ShadowToast.reset();
		set.findViewById(R.id.set_submit_btn).performClick();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(set.getString(R.string.register_msg_code_ts3), ShadowToast.getTextOfLatestToast());
		// The stored password stays at its earlier value, 123456.
		assertEquals("123456", server.store.userByMobile("13800000003").getString("pwd"));
	}
}
