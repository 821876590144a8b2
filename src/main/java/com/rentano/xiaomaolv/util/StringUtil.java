/*
 * Null-or-empty checks, where isBlank also treats whitespace-only strings such as "  " as empty.
 */
package com.rentano.xiaomaolv.util;

/**
 * 字符串判断
 */
public class StringUtil {

	/** null或空串 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/** null或只有空白 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
