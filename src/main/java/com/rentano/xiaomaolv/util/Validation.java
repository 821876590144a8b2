/*
 * Whole-string match: 11 digits, a 1 then 3 to 9, so 10 or 12 digits fail.
 */
package com.rentano.xiaomaolv.util;

/**
 * 格式校验
 */
public class Validation {

	/** 大陆手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1[3-9]\\d{9}");
	}
}
