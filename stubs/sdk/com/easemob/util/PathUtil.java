// Stand-in for the Easemob SDK's PathUtil: the app's folder for chat images.
package com.easemob.util;

import java.io.File;

import android.content.Context;

import com.easemob.chat.EMChat;

public class PathUtil {
	private static final PathUtil INSTANCE = new PathUtil();

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	/** "image" under the app's external files folder, or under its internal one when there is no external storage; made if missing. */
	public File getImagePath() {
		Context context = EMChat.getInstance().getAppContext();
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "image");
		dir.mkdirs();
		return dir;
	}
}
