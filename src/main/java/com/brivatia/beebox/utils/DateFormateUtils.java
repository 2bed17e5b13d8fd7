/*
 * Formats epoch milliseconds in the device's default time zone, dropping seconds.
 */
package com.brivatia.beebox.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormateUtils {

	/** 毫秒时间 -> yyyy-MM-dd HH:mm */
	public static String formatHoursMin(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
