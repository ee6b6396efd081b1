package com.quavora.z1.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	/**
	 * Parses the usual date and date-time forms; throws ParseException on any other text.
	 */
	public static Date tryParse(String text) throws ParseException {
		// Patterns are tried in order and parsed strictly, so an impossible day such as the 30th
		// of February fails instead of rolling over.
		return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(text, PATTERNS);
	}

	public static String format(Date date) {
		// A new formatter on each call, because a SimpleDateFormat must not be shared between
		// threads.
		return new SimpleDateFormat(PATTERNS[0]).format(date);
	}
}
