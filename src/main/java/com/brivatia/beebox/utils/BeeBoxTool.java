/*
 * Validates strings with whole-string regex matches; null fails both, and "12.345" fails isPrice.
 */
package com.brivatia.beebox.utils;

public class BeeBoxTool {

	/** 价格：整数或最多两位小数 */
	public static boolean isPrice(String str) {
		return str != null && str.matches("\\d+(\\.\\d{1,2})?");
	}

	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}
}
