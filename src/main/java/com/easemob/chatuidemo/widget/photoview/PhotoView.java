/*
 * ImageView subclass for image preview that adds no behaviour beyond the constructor used when
 * inflating from XML.
 */
package com.easemob.chatuidemo.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 图片预览的图片控件 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}
}
