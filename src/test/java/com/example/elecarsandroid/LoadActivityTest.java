package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import com.ralrabex.common.base.RalrabexApplication;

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
		RalrabexApplication.gAppContext.getmDBHelper().execSql("insert into user_info(userId,username,password,userType,imgUrl,isLogin,isSavePass,imei)"
				+ " values('3','13800000003','123456','3','-1','0','0','saved-imei')");
		AppHost.start(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity next = AppHost.next();

		assertTrue(next instanceof MainActivity);
		assertEquals("1", RalrabexApplication.gAppContext.loginMode);
		assertEquals("3", RalrabexApplication.gAppContext.userType);
		AppHost.waitFor(() -> "saved-imei".equals(server.store.userByMobile("13800000003").optString("imei")));
	}
}
