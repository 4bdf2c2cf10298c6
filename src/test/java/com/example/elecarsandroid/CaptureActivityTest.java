/*
 * Tests the login screen's QR path end to end. The login screen starts the scan screen for a
 * result, and the scan screen starts the camera with a file uri; the test paints a QR code into
 * that file, answers the camera, and hands the scan screen's result back to login as Android
 * would. MediaScanner, registered under the media store authority, answers the provider call made
 * along the way. One test takes the code that the login screen maps to a given account and expects
 * that account's main screen; the other expects an unknown code or a blank picture to log nobody
 * in.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import backend.BackendServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrabex.common.base.RalrabexApplication;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The login screen's scan icon: the camera's picture of a code logs in as a demo account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

	/** The phone's media scanner, which Android asks when a camera intent names a file to write. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Answers any method with a file uri for path under EXTRA_STREAM; the method name and
			// extras are ignored.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded successfully.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The other operations answer null or 0, so a query or insert through this authority
			// yields no cursor and no uri.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Registered before each test, so the provider exists before the scan screen builds its
		// camera intent.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Taps the scan icon, lets the camera take a picture of text as a QR code (or of nothing), returns the scan's result to the login screen. */
	private static CaptureActivity scan(LoginActivity login, String text) throws Exception {
		login.findViewById(R.id.user_saomao_iv).performClick();
		// The shadow recorded the scan screen's start together with its request code; the same
		// intent is used later to route the result back.
		IntentForResult toCapture = shadowOf(login).getNextStartedActivityForResult();
		// Started with login's own intent, so the scan screen sees the extras login put in it.
		CaptureActivity capture = AppHost.start(CaptureActivity.class, toCapture.intent);
		IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		// Checks that the scan screen went straight to the camera and asked for an image.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The picture is all white at 240 by 240, so with no text it holds no code to find.
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		if (text != null) {
			// encode returns a 240 by 240 grid of modules; each set cell is painted black onto the
			// white picture.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 240; x++) {
					if (code.get(x, y)) {
						picture.setPixel(x, y, Color.BLACK);
					}
				}
			}
		}
		// The picture goes where the camera intent asked for it under EXTRA_OUTPUT, which is the
		// file the scan screen reads.
		Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(file.getPath());
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The camera's intent lets the shadow find the pending request code. The scan screen then
		// decodes and sets its result within this call, which the next assertion relies on.
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(capture.isFinishing());
		// Draining the queue keeps these two starts from being taken by AppHost.next as the
		// login's next screen.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the scan and the camera were started for a result and are answered here
		}
		// Login receives exactly the result code and data that the scan screen set, the way
		// Android delivers a finished screen's result.
		shadowOf(login).receiveResult(toCapture.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return capture;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void demoCodeLogsInAsItsAccount() throws Exception {
		// The backend must be running for the login request that a matched code sends.
		BackendServer.start();
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		// userMap is read by reflection, so the test uses whichever code the screen maps to the
		// account instead of a copy of it.
		Field codes = LoginActivity.class.getDeclaredField("userMap");
		codes.setAccessible(true);
		String dealerCode = null;
		// If several codes map to the account, the last one iterated wins; if none does,
		// dealerCode stays null and scan photographs a blank picture.
		for (Map.Entry<String, String> e : ((Map<String, String>) codes.get(login)).entrySet()) {
			if (e.getValue().equals("13666666666")) {
				dealerCode = e.getKey();
			}
		}
		scan(login, dealerCode);
		// The login reply starts the main screen, which next() waits for and starts.
		Activity main = AppHost.next();

		assertTrue(main instanceof MainActivity);
		// The shared application context holds the account and type the reply set; type 1 shows
		// the two titles joined by one space.
		assertEquals("13666666666", RalrabexApplication.gAppContext.username);
		assertEquals("1", RalrabexApplication.gAppContext.userType);
		assertEquals(main.getString(R.string.main_experience_user_title) + " " + main.getString(R.string.userType_busi_title),
				((TextView) main.findViewById(R.id.user_tv)).getText().toString());
	}

	@Test
	public void otherCodeOrNoCodeLogsNobodyIn() throws Exception {
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		CaptureActivity capture = scan(login, "some other code");
		// An unknown code still ends the scan with RESULT_OK; the refusal is only the toast, which
		// must contain the checked text.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("二维码"));

		// A picture without a code makes the scan screen cancel and show its failure text.
		capture = scan(login, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertEquals(login.getString(R.string.scan_failure_title), ShadowToast.getTextOfLatestToast());
		// Neither case makes login start another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
