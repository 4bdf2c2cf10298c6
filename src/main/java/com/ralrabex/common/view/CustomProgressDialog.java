package com.ralrabex.common.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.elecarsandroid.R;

/** *加载进度框** */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String msg) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_progress_dialog);
		((TextView) findViewById(R.id.dialog_tv)).setText(msg);
	}
}
