/*
 * Date-time picker logic over five NumberPickers found in a given view. initDateTimePicker sets
 * the year, month and day ranges and keeps the day wheel's maximum in step with the chosen month,
 * optionally adding hours and minutes; getTime formats the values back out. Each title string is
 * captured when its wheel is initialised, so titles must be set before the init calls.
 */
package com.ralrabex.time;

import android.view.View;
import android.widget.NumberPicker;

import com.example.elecarsandroid.R;

import java.util.Calendar;

/** *日期时间滚轮：年、月、日，时、分** */
public class WheelMain {
	public String yearTitle = "";
	public String monthTitle = "";
	public String dayTitle = "";
	public String hoursTitle = "";
	public String minuteTitle = "";
	public int screenheight;

	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private boolean hasTime;

	public WheelMain(View view, boolean hasTime) {
		this.hasTime = hasTime;
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_hours = (NumberPicker) view.findViewById(R.id.hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.min);
	}

	/** month从0开始，与Calendar.MONTH相同 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		init(wv_year, 1900, 2100, year, yearTitle);
		// The month wheel is 1-based, so the 0-based input is shifted by one, and getTime reports
		// this 1-based value.
		init(wv_month, 1, 12, month + 1, monthTitle);
		init(wv_day, 1, 31, day, dayTitle);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// Only year and month changes can alter the length of a month, so only they recompute the
		// day range.
		wv_year.setOnValueChangedListener(dayRange);
		wv_month.setOnValueChangedListener(dayRange);
		// The initial call fits the day range to the starting month, e.g. a non-leap February caps
		// the wheel at 28, and NumberPicker pulls a current value of 31 down to that maximum.
		updateDays();
		if (hasTime) {
			initDateTimePicker2(h, m);
		}
	}

	/** 只选时、分 */
	public void initDateTimePicker2(int h, int m) {
		// Called on its own with hasTime false, this hides the date wheels; called from
		// initDateTimePicker, it leaves them showing.
		if (!hasTime) {
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}
		wv_hours.setVisibility(View.VISIBLE);
		wv_mins.setVisibility(View.VISIBLE);
		init(wv_hours, 0, 23, h, hoursTitle);
		init(wv_mins, 0, 59, m, minuteTitle);
	}

	private void init(NumberPicker picker, int min, int max, int value, final String title) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int v) {
				// Appends the title to every shown number, e.g. 5 with title "h" shows as "5h".
				return v + title;
			}
		});
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the time of day and the other fields so only year and month count, and day
		// 1 keeps set() from rolling into the next month.
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 年-月-日，有时间时加上 时:分 */
	public String getTime() {
		// The date fields are not zero-padded, e.g. month 3 and day 5 give ...-3-5, while getTime2
		// pads hours and minutes to two digits, as in 09:05.
		String time = wv_year.getValue() + "-" + wv_month.getValue() + "-" + wv_day.getValue();
		return hasTime ? time + " " + getTime2() : time;
	}

	/** 时:分 */
	public String getTime2() {
		return String.format("%02d:%02d", wv_hours.getValue(), wv_mins.getValue());
	}
}
