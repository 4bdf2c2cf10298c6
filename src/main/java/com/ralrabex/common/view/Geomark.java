/*
 * Draws an animated line chart of scaleValues over a labelled grid. Each onDraw works out a
 * rounded y-axis maximum, draws grid lines with value labels, wraps the scaleNames entries under
 * the columns, and then draws as many segments as count allows. count rises once every eight
 * frames, and the closing invalidate() keeps onDraw running, so the line appears one segment at a
 * time. While the only name is the placeholder set by initView, that name is shown and no line is
 * drawn.
 */
package com.ralrabex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

public class Geomark extends View {
	private Context mContext = null;
	public int[] scaleValues = null;
	public String[] scaleNames = null;

	public int yLength = 270;
	public int yCount = 6;
	private float gapY = 20;
	public int gapX = 10;
	public int lift = 38;
	public int top = 50;
	public int right = 0;
	private int temMaxY = 1;

	private int spaceY = 0;
	private int offsetX = 10;
	public int lineColor = Color.RED;
	public int xyColor = Color.GRAY;
	public int kdColor = Color.BLUE;

	// Frame counter driving how many segments of the line are revealed
	private int addCount = 1;
	
	/**
	 * Number of segments drawn so far, capped at scaleValues.length. It is public, so setting it
	 * back to 0 restarts the reveal.
	 */
	public int count=0;

	public Geomark(Context context) {
		super(context);
		initView(context);
	}

	public Geomark(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		int j;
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
			// For example, a maximum of 47 becomes 56, which the next step rounds up to 60. An
			// all-zero series falls back to 100.
			temMaxY = (int) (temMaxY * 1.2);
		}
		if (temMaxY % 10 != 0) {
			temMaxY = (int) (Math.ceil(temMaxY / (double) 10) * 10);
		}

		// With temMaxY 60 and the default yCount of 6, the labels step by 12 per grid line and the
		// lines sit 54 px apart.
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

		// At least eight columns are drawn even when there are fewer labels, so the grid keeps a
		// minimum width.
		int vCount = scaleNames.length < 8 ? 8 : scaleNames.length;
		for (i = 0; i < yCount; i++) {
			canvas.drawLine(lift + offsetX, top + gapY * i, lift + gapX
					* vCount + offsetX, top + gapY * i, mbackLinePaint);
			mTextPaint.setTextAlign(Align.RIGHT);
			canvas.drawText(spaceY * i + "", lift - 2 + offsetX, yLength + top
					- gapY * i, mTextPaint);
		}
		for (j = 0; j < vCount + 1; j++) {
			canvas.drawLine(lift + gapX * j + offsetX, top, lift + gapX * j
					+ offsetX, top + yLength, mbackLinePaint);
		}
		for (j = 0; j < scaleValues.length; j++) {
			mTextPaint.setTextAlign(Align.CENTER);
			if (scaleNames.length == 1
					&& scaleNames[0].equals(mContext
							.getString(com.example.elecarsandroid.R.string.scale_null_data_ts))) {
				canvas.drawText(scaleNames[j], lift + gapX + offsetX, yLength
						+ top + 25, mTextPaint);
			} else {
				// Wrap each label into lines of at most 5 characters
				size = (int) Math.ceil(scaleNames[j].length() / (double) 5);
				for (int k = 0; k < size; k++) {
					if (k == size - 1) {
						strText = scaleNames[j].substring(k * 5);
					} else {
						strText = scaleNames[j].substring(k * 5, (k + 1) * 5);
					}
					// With gapX 10, the integer expression gapX / 8 * 9 is 9, so each label sits 9
					// px right of its column's left edge. Each wrapped line goes 20 px lower.
					canvas.drawText(strText, lift + gapX * j + gapX / 8 * 9,
							yLength + top + (k+1) * 20 + 5, mTextPaint);
				}
			}
		}

		Paint mLinePaint = new Paint();
		mLinePaint.setColor(lineColor);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(2.0f);
		mLinePaint.setStyle(Paint.Style.FILL);

		Paint cinePaint = new Paint();
		cinePaint.setColor(lineColor);
		cinePaint.setAntiAlias(true);
		cinePaint.setStrokeWidth(2.0f);
		cinePaint.setStyle(Paint.Style.FILL);

		// Pixels per data unit. For example, 270 / 60 = 4.5, so a value of 30 is plotted 135 px
		// above the baseline.
		float spacePX = (float) yLength / temMaxY;
		float cx = 0;
		float cy = 0;
		float dx = 0;
		float dy = 0;

		// Reveal one more segment every 8 frames
		if (count < scaleValues.length) {
			if (addCount % 8 == 0) {
				count++;
			}
		}
		addCount++;

		if (scaleNames.length >= 1
				&& !scaleNames[0].equals(mContext
						.getString(com.example.elecarsandroid.R.string.scale_null_data_ts))) {
			for (j = 0; j < count; j++) {
				// The first segment starts at the bottom-left origin. Later segments join point
				// j-1 to point j, and value j is plotted at column j+1.
				if (j == 0) {
					cx = lift + offsetX;
					cy = top + yLength;
					dx = lift + gapX * 1 + offsetX;
					dy = yLength - (scaleValues[0]) * spacePX + top;
				} else {
					if (j < scaleValues.length) {
						cx = lift + gapX * j + offsetX;
						cy = yLength - (scaleValues[j - 1]) * spacePX + top;
						dx = lift + gapX * (j + 1) + offsetX;
						dy = yLength - (scaleValues[j]) * spacePX + top;
					}
				}
				if (j > 0) {
					canvas.drawCircle(cx, cy, 4, cinePaint);
				}
				// Circles mark the start of every segment after the first and the end of the last
				// one, so each data point gets a dot.
				if (j == scaleValues.length - 1) {
					canvas.drawCircle(dx, dy, 4, cinePaint);
				}
				canvas.drawLine(cx, cy, dx, dy, mLinePaint);
			}
		}
		invalidate();
	}
}
