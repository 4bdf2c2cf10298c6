/*
 * Walks the register screen from the login page: ask the backend for an SMS code, type it, and
 * submit. fill opens a fresh LoginActivity and RegisterActivity on every call and types the number
 * and both passwords. getCode taps the code button and waits for any toast, so ShadowToast must be
 * reset before each call or an earlier toast ends the wait at once. Success is checked in the
 * backend store, and refusals by toast and by the store staying unchanged.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// Toasts are recorded across tests, so they are cleared for getCode's wait to see only
		// this test's toasts.
		ShadowToast.reset();
	}

	private RegisterActivity fill(String mobile, String pwd, String confirm) {
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		login.findViewById(R.id.to_register_linear).performClick();
		RegisterActivity register = (RegisterActivity) AppHost.next();
		((EditText) register.findViewById(R.id.register_username_et)).setText(mobile);
		((EditText) register.findViewById(R.id.register_pass_et)).setText(pwd);
		((EditText) register.findViewById(R.id.register_confirmpass_et)).setText(confirm);
		return register;
	}

	/** Taps "get code" and waits for the toast that tells how it went. */
	private String getCode(RegisterActivity register) throws Exception {
		register.findViewById(R.id.register_code_btn).performClick();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registersWithTheTextedCode() throws Exception {
		final RegisterActivity register = fill("13812345678", "secret1", "secret1");
		assertEquals(register.getString(R.string.register_sendMsg_success_ts), getCode(register));
		((EditText) register.findViewById(R.id.register_code_et)).setText(server.store.lastSms("13812345678"));
		register.findViewById(R.id.register_btn).performClick();
		// A successful registration ends by finishing the screen.
		AppHost.waitFor(register::isFinishing);

		assertEquals("secret1", server.store.userByMobile("13812345678").getString("pwd"));
		assertEquals(register.getString(R.string.register_success_ts), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesRegisteredNumberWrongCodeAndMismatchedPasswords() throws Exception {
		RegisterActivity register = fill("13800000001", "secret1", "secret1");
		// 13800000001 is already registered, so asking for a code is refused and no SMS is
		// recorded.
		assertEquals(register.getString(R.string.register_failure_result_ts), getCode(register));
		assertNull(server.store.lastSms("13800000001"));

		register = fill("13812345678", "secret1", "secret2");
		ShadowToast.reset();
		// A confirmation that differs from the password is refused with modify_pass_ts4 when a
		// code is asked for.
		assertEquals(register.getString(R.string.modify_pass_ts4), getCode(register));

		register = fill("13812345678", "secret1", "secret1");
		ShadowToast.reset();
		getCode(register);
		((EditText) register.findViewById(R.id.register_code_et)).setText("000000");
		ShadowToast.reset();
		register.findViewById(R.id.register_btn).performClick();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(register.getString(R.string.register_msg_code_ts3), ShadowToast.getTextOfLatestToast());
		assertTrue(!register.isFinishing());
		assertNull(server.store.userByMobile("13812345678"));
	}
}
