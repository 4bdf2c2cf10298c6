/*
 * Draws an animated pie chart with a legend. While isCount is true, onDraw converts scaleValues in
 * place from units of sum into whole degrees. Each frame then draws every slice at its final start
 * angle with the sweep stored in mSweep, and grows that sweep by 10 degrees (2 when there are more
 * than three names) until it reaches the slice angle. A coloured square and a wrapped label are
 * drawn per slice, and invalidate() keeps the animation running.
 */
package com.ralrabex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.elecarsandroid.R;

@SuppressLint("DrawAllocation")
public class PinChart extends View {

	private Context mContext = null;
	public float[] mSweep = { 0.0f };
	public int[] scaleValues = null;
	public String[] scaleNames = null;
	private Paint[] mPaints = null;
	private Paint mTextPaint = null;
	private RectF mBigOval = null;
	public int textColor = Color.BLUE;
	private final float SWEEP_INC = 2;

	public int left = 40;
	public int top = 50;
	public int arcWidth = 500;
	public int arcHeight = 500;
	public int rectRadius = 40;
	public int rectSpacing = 150;
	public boolean isCount = true;
	/**
	 * Total that scaleValues are scaled against. Because the conversion overwrites the array, new
	 * data needs sum set to its total and isCount set back to true.
	 */
	public int sum = 360;

	public PinChart(Context context) {
		super(context);
		initView(context);
	}

	public PinChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context) {
		mContext = context;
		scaleValues = new int[] { 360 };
		scaleNames = new String[] { mContext
				.getString(R.string.scale_null_data_ts) };
	}

	private int size = 0;
	private String strText = "";

	@Override
	protected void onDraw(Canvas canvas) {
		int i;
		int j;
		canvas.drawColor(Color.TRANSPARENT);
		mPaints = new Paint[scaleValues.length];
		for (int k = 0; k < scaleValues.length; k++) {
			mPaints[k] = new Paint();
			mPaints[k].setAntiAlias(true);
			mPaints[k].setStyle(Paint.Style.FILL);
			mPaints[k].setColor(-2012427606 + 27166816 * k);
		}

		// The RectF arguments are edges, not sizes: with the defaults the oval spans x 40 to 500
		// and y 50 to 500.
		mBigOval = new RectF(left, top, arcWidth, arcHeight);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(textColor);
		mTextPaint.setTextSize(20);

		float start = 0;
		int temp = 0;
		// Convert the values to degrees once; the last slice takes the remainder
		if (isCount) {
			// Integer division truncates, and the last slice takes the rest so the total is
			// exactly 360. With sum 100, the values 25, 25 and 50 become 90, 90 and 180.
			for (j = 0; j < scaleValues.length; j++) {
				if (j == scaleValues.length - 1) {
					scaleValues[j] = 360 - temp;
				} else {
					scaleValues[j] = scaleValues[j] * 360 / sum;
					temp = temp + scaleValues[j];
				}
			}
			isCount = false;
		}

		for (i = 0; i < scaleValues.length; i++) {
			canvas.drawArc(mBigOval, start, mSweep[i], true, mPaints[i]);
			// start advances by the full slice angle, not the current sweep, so each slice grows
			// from its final position.
			start += scaleValues[i];
			if (mSweep[i] < scaleValues[i]) {
				if (scaleNames.length <= 3) {
					mSweep[i] += 10;
				} else {
					mSweep[i] += SWEEP_INC;
				}
			} else {
				mSweep[i] = scaleValues[i];
			}
			canvas.drawRect(new RectF(left/2, top + arcHeight + (i) * 80, left/2
					+ rectRadius, top + arcHeight + rectRadius + (i) * 80),
					mPaints[i]);

			// Wrap each legend label into lines of at most 20 characters
			size = (int) Math.ceil(scaleNames[i].length() / (double) 20);
			for (int k = 0; k < size; k++) {
				if (k == size - 1) {
					strText = scaleNames[i].substring(k * 20);
				} else {
					strText = scaleNames[i].substring(k * 20, (k + 1) * 20);
				}
				canvas.drawText(strText + "", left/2 + rectRadius + 10, top + arcHeight
						+ rectRadius + (i) * 80 + (k * 20) - size * 12,
						mTextPaint);
			}
		}
		invalidate();
	}

}
