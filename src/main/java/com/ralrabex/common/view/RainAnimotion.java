/*
 * Draws an animated bar chart of scaleValues. onDraw scales the y axis with 20% headroom rounded
 * up to a multiple of 10, then draws horizontal grid lines, a single vertical axis and wrapped
 * labels. It then draws one bar per value; the bar's height, held in mSweep, grows a step each
 * frame until it reaches the value. The trailing invalidate() keeps frames coming. mSweep must
 * hold at least one entry per value, and the placeholder from initView is a single zero-valued
 * entry.
 */
package com.ralrabex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RainAnimotion extends View {

	private Context mContext = null;
	public float[] mSweep = { 0.0f };
	public int[] scaleValues = null;
	public String[] scaleNames = null;

	public int height = 200;
	public int yLength = 270;
	public int yCount = 6;
	private float gapY = 20;
	public int gapX = 50;
	public int top = 50;
	/**
	 * Horizontal grid lines end at right + lift * 1.5, so right sets the grid's width. With right
	 * at 0 and lift 38, they end at x 57 while starting at 48.
	 */
	public int right = 0;
	public int lift = 38;
	
	private int temMaxY = 0;
	private int spaceY = 0;
	public int offsetX = 10;
	public int margginX = 10;
	public int zzColor = Color.BLUE;
	public int kdColor = Color.BLUE;
	public int xyColor = Color.GRAY;
	private float SWEEP_INC = 0.1f;

	public RainAnimotion(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public RainAnimotion(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public void initView(Context context) {
		mContext = context;
		scaleValues = new int[1];
		scaleNames = new String[] { mContext
				.getString(com.example.elecarsandroid.R.string.scale_null_data_ts) };
	}

	private int size = 0;
	private String strText = "";
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float max = scaleValues[0];
		float min = scaleValues[0];

		int i;
		for (i = 0; i < scaleValues.length; i++) {
			if (max < scaleValues[i]) {
				max = scaleValues[i];
			}
			if (min > scaleValues[i]) {
				min = scaleValues[i];
			}
			temMaxY = (int) max;
		}

		// Leave 20% headroom above the maximum and round up to a multiple of 10
		if (temMaxY == 0) {
			temMaxY = 100;
		} else {
			temMaxY = (int) (temMaxY * 1.2);
		}
		if (temMaxY % 10 != 0) {
			temMaxY = (int) (Math.ceil(temMaxY / (double) 10) * 10);
		}

		spaceY = temMaxY / (yCount - 1);
		gapY = (float) yLength / (float) (yCount - 1);
		Paint mbackLinePaint = new Paint();
		mbackLinePaint.setColor(xyColor);
		mbackLinePaint.setAntiAlias(true);
		mbackLinePaint.setStrokeWidth(1.0f);
		mbackLinePaint.setStyle(Paint.Style.FILL);
		Paint mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(kdColor);
		mTextPaint.setTextSize(20);

		for (i = 0; i < yCount; i++) {
			canvas.drawLine(lift + offsetX, top + gapY * i, right
					+ (int) (lift * 1.5), top + gapY * i, mbackLinePaint);
			mTextPaint.setTextAlign(Align.RIGHT);
			canvas.drawText(spaceY * i + "", lift - 2 + offsetX, yLength + top
					- gapY * i, mTextPaint);
		}
		for (i = 0; i < 1; i++) {
			canvas.drawLine(lift + gapX * i + offsetX, top, lift + gapX * i
					+ offsetX, top + yLength, mbackLinePaint);
		}
		for (i = 0; i < scaleValues.length; i++) {
			mTextPaint.setTextAlign(Align.CENTER);
			if (scaleNames.length == 1
					&& scaleNames[0].equals(mContext
							.getString(com.example.elecarsandroid.R.string.scale_null_data_ts))) {
				canvas.drawText(scaleNames[i], lift + gapX + offsetX, yLength
						+ top + 25, mTextPaint);
			} else {
				// Wrap each label into lines of at most 5 characters
				size = (int) Math.ceil(scaleNames[i].length() / (double) 5);
				for (int k = 0; k < size; k++) {
					if (k == size - 1) {
						strText = scaleNames[i].substring(k * 5);
					} else {
						strText = scaleNames[i].substring(k * 5, (k + 1) * 5);
					}
					// gapX / 4 * 3 is 36 for gapX 50, which puts labels near the bar centre at
					// lift + 50 i + 37.5.
					canvas.drawText(strText, lift + gapX * i + gapX / 4 * 3,
							yLength + top + (k + 1) * 20 + 5, mTextPaint);
				}
			}
		}

		Paint mLinePaint = new Paint();
		mLinePaint.setColor(zzColor);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(2.0f);
		mLinePaint.setStyle(Paint.Style.FILL);
		float spacePX = (float) yLength / temMaxY;

		// Bars grow by a tenth of a grid step per frame
		SWEEP_INC = spaceY / 10;
		if (SWEEP_INC <= 0) {
			SWEEP_INC = 0.1f;
		}
		float cx = 0, cy = 0, dx = 0, dy = 0;
		for (int j = 0; j < scaleValues.length; j++) {
			// Bar j runs from half a column into column j to that column's right edge, 25 px wide
			// with gapX 50, and rises from the baseline top + yLength.
			cx = lift + gapX * j + gapX / 2;
			dx = lift + gapX * (j + 1);
			cy = top + yLength;
			if (mSweep[j] < scaleValues[j]) {
				if (scaleNames.length == 1
						&& scaleNames[0].equals(mContext
								.getString(com.example.elecarsandroid.R.string.scale_null_data_ts))) {
					mSweep[j] += 10;
				} else {
					mSweep[j] += SWEEP_INC;
				}
			} else {
				// Clamps to the exact value once it is reached, undoing any overshoot from the
				// last step.
				mSweep[j] = scaleValues[j];
			}
			// Height in pixels is mSweep times yLength / temMaxY.
			dy = top + yLength - mSweep[j] * spacePX;
			canvas.drawRect(new RectF(cx, dy, dx, cy), mLinePaint);
		}
		invalidate();
	}
}
