/*
 * Tests the launch screen's routing. Without a saved login it moves on to LoginActivity. With a
 * saved row in the local user_info table it opens MainActivity directly and logs in again in the
 * background. The last test replaces the shared backend with one that answers every request with
 * 503, to check that the background login runs once and is not repeated within the next two
 * seconds.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import com.ralrabex.common.base.RalrabexApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	@Test
	public void freshInstallShowsSplashThenLogin() {
		AppHost.start(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity next = AppHost.next();
		assertTrue(next instanceof LoginActivity);
	}

	@Test
	public void savedLoginOpensMainAndLogsInAgain() throws Exception {
		final BackendServer server = BackendServer.start();
		// Seeds the local table as a remembered login, with isLogin 0 and an imei that the
		// re-login must send.
		RalrabexApplication.gAppContext.getmDBHelper().execSql("insert into user_info(userId,username,password,userType,imgUrl,isLogin,isSavePass,imei)"
				+ " values('3','13800000003','123456','3','-1','0','0','saved-imei')");
		AppHost.start(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity next = AppHost.next();

		assertTrue(next instanceof MainActivity);
		// loginMode 1 marks the automatic login, against 0 after a typed one in LoginActivityTest.
		assertEquals("1", RalrabexApplication.gAppContext.loginMode);
		assertEquals("3", RalrabexApplication.gAppContext.userType);
		// The background login has reached the server once the stored imei appears on that user.
		AppHost.waitFor(() -> "saved-imei".equals(server.store.userByMobile("13800000003").optString("imei")));
	}

	@Test
	public void savedLoginTriesAgainLaterWhileTheServerFails() throws Exception {
		// The running backend is kept in the system properties under BackendServer's class name.
		// Removing and stopping it frees the port for the failing server.
		HttpServer backend = (HttpServer) System.getProperties().remove(BackendServer.class.getName());
		if (backend != null) {
			backend.stop(0);
		}
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
		AtomicInteger logins = new AtomicInteger();
		failing.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("user_login.do")) {
				logins.incrementAndGet();
			}
			// A length of -1 sends no body. Every path gets 503, so the login counter is the only
			// record of attempts.
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_UNAVAILABLE, -1);
			exchange.close();
		});
		failing.start();
		try {
			RalrabexApplication.gAppContext.getmDBHelper().execSql("insert into user_info(userId,username,password,userType,imgUrl,isLogin,isSavePass,imei)"
					+ " values('3','13800000003','123456','3','-1','0','0','saved-imei')");
			AppHost.start(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
			assertTrue(AppHost.next() instanceof MainActivity);
			AppHost.waitFor(() -> logins.get() == 1);
			// Advances two seconds after the first attempt; the count must still be 1 afterwards.
			AppHost.idle(2000);
			assertEquals(1, logins.get());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			failing.stop(0);
		}
	}
}
