/*
 * Validates eleven-digit mobile numbers with a whole-string regex, and null returns false.
 */
package com.exam.internet;

import java.util.regex.Pattern;

/**
 * 手机号码格式判断
 */
public class Numeber {

	// 中国大陆手机号: 1开头,第二位3-9,共11位数字
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhoneNumberValid(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}
		// matches needs the entire string to fit, so "12345678901" fails on its second digit and a
		// leading "+86" also fails.
		return PHONE.matcher(phoneNumber).matches();
	}
}
