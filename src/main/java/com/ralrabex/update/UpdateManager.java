/*
 * Update flow in two steps. checkVersion posts to the server, and when the server reports flag "0"
 * with a version above the installed versionCode, it stores version, url and name in mHashMap and
 * sets MainActivity.isUpdate. Later, showNoticeDialog offers the update, and downloadApk streams
 * the file into the external cache and opens the package installer. Both of these rely on mHashMap
 * having been filled by a successful check.
 */
package com.ralrabex.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.elecarsandroid.MainActivity;
import com.example.elecarsandroid.R;
import com.ralrabex.common.util.Tools;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** *版本更新：检查新版本，提示，下载并安装** */
public class UpdateManager {
	public HashMap<String, String> mHashMap = null; // version, url, name
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 后台检查版本，有新版本时主页面显示提示 */
	public void checkVersion() {
		// With no network there is no request and no callback at all.
		if (!Tools.isNetwork2(mContext)) {
			return;
		}
		new HttpRequestHandlerPost().post(Tools.getURL(new JSONObject(), "user_checkVersion.do"),
				new ResponseResultHandler<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject json = new JSONObject(result);
							// Versions compare numerically, e.g. server "12" against an installed
							// 11 counts as newer.
							if (json.getString("flag").equals("0")
									&& Integer.parseInt(json.getString("version")) > getVersionCode()) {
								mHashMap = new HashMap<String, String>();
								mHashMap.put("version", json.getString("version"));
								mHashMap.put("url", json.getString("url"));
								mHashMap.put("name", json.getString("name"));
								// If the main screen is gone, the data is still kept in mHashMap
								// but no flag is set.
								if (MainActivity.instance != null) {
									MainActivity.instance.isUpdate = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 makes any positive server version count as newer.
			return 0;
		}
	}

	/** 提示更新 */
	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setMessage(R.string.sys_update_ts)
				.setPositiveButton(R.string.sys_update_submit_title, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				}).setNegativeButton(R.string.dialog_cancel_title, null).show();
	}

	/** 下载新版本并安装 */
	private void downloadApk() {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setTitle(R.string.sys_downApp_ts);
		progress.setMessage(mContext.getString(R.string.downwaiting));
		progress.show();
		// Posting back through the main looper lets the dialog and startActivity run on the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// The file name is the server's name field plus .apk.
		final File apk = new File(mContext.getExternalCacheDir(), mHashMap.get("name") + ".apk");
		new Thread() {
			public void run() {
				// ok becomes true only after the full copy and both closes succeed, so a partial
				// download is never handed to the installer.
				boolean ok = false;
				try {
					InputStream in = new URL(mHashMap.get("url")).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					public void run() {
						// The progress dialog closes on both outcomes; on failure nothing else
						// happens.
						progress.cancel();
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK lets the start work even when mContext is not an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}
}
