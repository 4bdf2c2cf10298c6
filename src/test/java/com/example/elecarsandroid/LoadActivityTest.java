package com.example.elecarsandroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
}
