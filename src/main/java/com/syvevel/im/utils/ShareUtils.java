/*
 * Checks whether a string is a phone number: it must be ASCII digits only before
 * com.tools.PhoneUtil.isPhoneNumber is asked, and any exception is logged and read as false.
 */
package com.syvevel.im.utils;

import com.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 这是一个说明：分享
 */
public class ShareUtils {

	private static final String TAG = "ShareUtils";

	/** 判断电话号码是否有效 */
	private static boolean isValidNumber(String number) {
		/** 定义判断得出的结果 result */
		boolean result = false;
		try {
			if (isDigitsOnly(number)) {
				result = com.tools.PhoneUtil.isPhoneNumber(number);
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return result;
	}

	/** 用于判断字符串是否为数字 */
	private static boolean isDigitsOnly(String str) {
		// matches() requires the whole string to fit, so "12a" fails while the empty string
		// passes.
		final String REGEX = "[0-9]*";
		final Pattern p = Pattern.compile(REGEX);
		final Matcher m = p.matcher(str);
		return m.matches();
	}
}
