/*
 * Scans a QR code or barcode from one camera photo. onCreate asks the system camera to write a
 * JPEG to a fixed cache file, and onActivityResult decodes that file with ZXing and returns the
 * text under "result". The activity finishes after a single attempt either way. On cancel or a
 * failed decode the caller keeps the default RESULT_CANCELED, and a toast is shown only when
 * decoding failed.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralrabex.common.util.Tools;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/** *扫描二维码/条形码：用相机拍照并识别，结果放在"result"中返回** */
public class CaptureActivity extends Activity {
	private static final int REQUEST_PHOTO = 1;
	private File photoFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoFile = new File(getExternalCacheDir(), "scan.jpg");
		// Removes a photo left over from an earlier scan, so an old image cannot be decoded if the
		// camera writes nothing this time.
		photoFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full-size image to this file instead of returning
		// a small thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// decodeFile returns null for a missing or unreadable file, and decode turns that into
			// null too, so this case ends in the failure toast.
			String text = decode(BitmapFactory.decodeFile(photoFile.getPath()));
			if (text != null) {
				Bundle bundle = new Bundle();
				bundle.putString("result", text);
				setResult(RESULT_OK, new Intent().putExtras(bundle));
			} else {
				Tools.showToast(this, getString(R.string.scan_failure_title));
			}
		}
		finish();
	}

	/** 识别图片中的二维码或条形码，识别不到时返回null */
	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// One ARGB int per pixel, e.g. a 1000x800 photo gives 800000 entries; getPixels fills them
		// row by row with a stride equal to the width.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for accuracy, which suits decoding a single still photo.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
