/*
 * Checks text against a SimpleDateFormat pattern with strict parsing.
 */
package com.ralrabex.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** *判断文字是否为指定格式的日期** */
public class JudgeDate {

	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13 or a 30th of February. parse
		// accepts a valid prefix, so extra text after a complete date still passes.
		sdf.setLenient(false);
		try {
			sdf.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
