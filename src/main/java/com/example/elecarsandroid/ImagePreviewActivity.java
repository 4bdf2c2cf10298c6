/*
 * Shows one image full-screen in a zoomable PhotoView and closes when the image is tapped.
 * onCreate picks the source from the intent: type "0" or "1" reuses the car or license bitmap held
 * by SellCartActivity.instance, otherwise a remote path goes through downloadImage, and with
 * neither the default_image resource is shown. downloadImage maps the remote path to a file in the
 * image directory and serves it from ImageCache when present. Otherwise it downloads the file
 * behind a progress dialog and decodes it sized to the screen. A successful download sets
 * isDownloaded, which makes the back key return RESULT_OK.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.utils.ImageCache;
import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImagePreviewActivity extends ChatBaseActivity {
	private ProgressDialog pd;
	private PhotoView image;
	/**
	 * Fallback drawable for when no source applies or the download or decode fails; replaced by
	 * the "default_image" extra in onCreate.
	 */
	private int default_res = R.drawable.download_failure;
	/**
	 * Set by downloadImage before the download starts; the callbacks read it to decode or delete
	 * the file.
	 */
	private String localFilePath;
	private Bitmap bitmap;
	/**
	 * True only after a download decoded into a bitmap; a cache hit leaves it false, so
	 * onBackPressed then sends no RESULT_OK.
	 */
	private boolean isDownloaded;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.image_preview);
		super.onCreate(savedInstanceState);
		image = (PhotoView) findViewById(R.id.image);
		
		default_res = getIntent().getIntExtra("default_image", R.drawable.download_failure);
		String remotepath = getIntent().getStringExtra("remotepath");
		String type = getIntent().getStringExtra("type");
		// The SellCartActivity bitmaps win over remotepath; if the matching one is null, the
		// remote path is tried next.
		if(type.equals("0") && SellCartActivity.instance.carPhoto != null) {
			image.setImageBitmap(SellCartActivity.instance.carPhoto);
		}
		else if(type.equals("1") && SellCartActivity.instance.licensePhoto != null) {
			image.setImageBitmap(SellCartActivity.instance.licensePhoto);
		}
		else if(remotepath != null){
			// 显示网络图片或本地图片
			Map<String, String> maps = new HashMap<String, String>();
			// An empty map is passed through unchanged to downloadFile.
			downloadImage(remotepath, maps);
		} else{
			image.setImageResource(default_res);
		}

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 获取图片的本地保存路径
	 */
	public String getLocalFilePath(String remoteUrl){
		String localPath;
		if (remoteUrl.contains("/")) {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath()
					+ "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
		} else {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
		}
		return localPath;
	}
	/**
	 * 下载图片
	 * 
	 */
	private void downloadImage(String remoteFilePath, Map<String, String> maps) {
		
		localFilePath = getLocalFilePath(remoteFilePath);
		// A bitmap cached under the local path is shown at once, with no dialog and no download.
		if(ImageCache.getInstance() != null && ImageCache.getInstance().get(localFilePath) != null) {
			image.setImageBitmap(ImageCache.getInstance().get(localFilePath));
		}
		else {
			String downloadingMessage = getResources().getString(R.string.Download_the_pictures);
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(downloadingMessage);
			pd.show();
			EMCallBack cb = new EMCallBack() {

				@Override
				public void onSuccess() {

					// Decoding and all view and dialog updates are posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int width = metrics.widthPixels;
							int height = metrics.heightPixels;
							// Decoded with the screen's pixel width and height as the target size,
							// not the file's full size.
							bitmap = ImageUtils.decodeScaleImage(localFilePath, width, height);
							if (bitmap == null) {
								image.setImageResource(default_res);
							} else {
								image.setImageBitmap(bitmap);
								// Caching under the local path lets a later preview of the same
								// URL skip the download.
								ImageCache.getInstance().put(localFilePath, bitmap);
								isDownloaded = true;
							}
							if (pd != null) {
								pd.dismiss();
							}
						}
					});
				}

				@Override
				public void onError(int error, String msg) {
					// Any file left at the local path is removed before the default image is
					// shown.
					File file = new File(localFilePath);
					if(file.exists() && file.isFile()) {
						file.delete();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							image.setImageResource(default_res);
						}
					});
				}

				@Override
				public void onProgress(final int progress,String status) {
					// The message becomes prefix plus percent, e.g. progress 40 shows the prefix
					// followed by "40%".
					final String progressPrefix = getResources().getString(R.string.Download_the_pictures_new);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.setMessage(progressPrefix + progress + "%");
						}
					});

				}
			};
			// Starts the download into localFilePath; every result arrives through cb.
			EMChatManager.getInstance().downloadFile(remoteFilePath, localFilePath, maps, cb);
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK tells the caller that a new image was downloaded and cached.
		if (isDownloaded) {
			setResult(RESULT_OK);
		}
		finish();
	}
	
}
