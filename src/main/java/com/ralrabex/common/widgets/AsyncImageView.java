/*
 * ImageView that shows the bitmap for a URL. A hit in the shared ImageCache is shown at once;
 * otherwise the picId placeholder is shown while a new thread downloads and caches the image and
 * then posts it to the main thread. The url field holds the latest request, so late results for
 * earlier URLs are dropped.
 */
package com.ralrabex.common.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.easemob.chatuidemo.utils.ImageCache;

import java.io.InputStream;
import java.net.URL;

/** *异步加载网络图片的ImageView，加载期间和失败时显示picId** */
public class AsyncImageView extends ImageView {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public int picId = 0; // 占位图
	private String url = null;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** "-1"或空表示没有图片 */
	public void setUrl(final String imageUrl) {
		url = imageUrl;
		// A cache hit skips both the placeholder and the download.
		Bitmap bitmap = imageUrl == null ? null : ImageCache.getInstance().get(imageUrl);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		// picId 0 means no placeholder, so the previous image stays until the new one arrives.
		if (picId != 0) {
			setImageResource(picId);
		}
		if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("-1")) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded == null) {
						return;
					}
					// Cached even if the view has since moved to another URL, so a later setUrl
					// for this address hits the cache.
					ImageCache.getInstance().put(imageUrl, loaded);
					mainHandler.post(new Runnable() {
						public void run() {
							if (imageUrl.equals(url)) { // 较新的加载不被覆盖
								setImageBitmap(loaded);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
