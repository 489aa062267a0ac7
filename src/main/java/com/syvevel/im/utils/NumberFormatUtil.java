package com.syvevel.im.utils;

import java.text.DecimalFormat;

public class NumberFormatUtil {

	/**
	 * 显示小数点后面两位
	 * @param temp
	 * @return
	 */
	public static String formatTwoDecimals(String temp){
		DecimalFormat m=new DecimalFormat("0.00");
		// Parsed as a double, so values beyond about fifteen significant digits lose digits.
		double num=Double.valueOf(temp);
		return m.format(num);
	}
	/**
	 * 显示小数点后面四位
	 * @param temp
	 * @return
	 */
	public static String formatFourDecimals(String temp){
		DecimalFormat m=new DecimalFormat("0.0000");
		double num=Double.valueOf(temp);
		return m.format(num);
	}

}
