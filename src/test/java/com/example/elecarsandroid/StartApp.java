/*
 * Runs the app once from its launcher activity as a report rather than a check: it asserts nothing
 * and fails only if a step throws. The loop follows each activity that the previous one started
 * until none is left, so the printed screen is the last one reached.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the backend stand-in and the app from its launcher activity on a fresh install, follows it to
 * the first screen it reaches, prints that screen's texts and saves a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Activity screen = AppHost.start(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
		for (Activity next; (next = AppHost.next()) != null;) {
			screen = next;
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		System.out.println("Picture: " + AppHost.screenshot(screen, screen.getClass().getSimpleName()));
	}
}
