/*
 * Shared codes and strings for the pairing console. The integer MSG_ codes arrive as Message.what
 * from the server session and select the prompt, and the PREFIX_ strings are prepended to the
 * user's entry before it is sent back.
 */
package com.belvezo.init;

public class PairConstants {

	/**
	 * The prompt codes are odd numbers from 1 to 9, and the even ACK codes at the end of the class
	 * fill the gaps.
	 */
	public static final int MSG_ENTER_WIFI_SSID = 1;
	public static final int MSG_ENTER_WIFI_PWD = 3;
 	public static final int MSG_ENTER_SN = 5;
	public static final int MSG_ENTER_LOGIN_PWD = 7;
	public static final int MSG_ENTER_TRADE_PWD = 9;
	public static final int MSG_QUIT = 12;
	public static final int MSG_SERVER_WAIT = 11;
	
	public static final int MSG_HOTSPOT_OFF = 29;
	public static final int MSG_HOTSPOT_ON = 30;
	
	public static final String CMD_START = "start";
	public static final String CMD_END = "end";
	
	/**
	 * Joined with the machine code to form the hotspot SSID that the phone joins using
	 * DEFAULT_WIFI_PASSWORD.
	 */
	public static final String HOTSPOT_PREFIX = "YJBW";
	public static final String DEFAULT_WIFI_PASSWORD = "12345678";
	
	public static final String LABEL_WIFI_SSID = "WIFI ssid";
	public static final String PREFIX_WIFI_SSID = "WIFI_ssid=";
	public static final String LABEL_WIFI_PWD = "WIFI pwd";
	public static final String PREFIX_WIFI_PWD = "WIFI_pwd=";

	public static final String LABEL_APP_LOGIN_PWD = "APP LOGIN pwd";
	public static final String PREFIX_APP_LOGIN_PWD = "APP_LOGIN_pwd=";

	public static final String LABEL_APP_TRADE_PWD = "APP TRADE pwd";
	public static final String PREFIX_APP_TRADE_PWD = "APP_TRADE_pwd=";

	public static final String LABEL_SN = "s_n";
	public static final String PREFIX_SN_ACK = "sn_ack=";
	
	public static final String EMPTY_TEXT = "";
	public static final String BLANK_TEXT = "";

	public static final int MSG_WIFI_SSID_ACK = 2;
	public static final int MSG_WIFI_PWD_ACK = 4;
	public static final int MSG_SN_ACK = 6;
 	public static final int MSG_LOGIN_PWD_ACK = 8;
	public static final int MSG_TRADE_PWD_ACK = 10;
}
