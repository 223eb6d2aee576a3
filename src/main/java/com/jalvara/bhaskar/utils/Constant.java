/*
 * Shared constants: an OTP delimiter, an SMS origin string, a text length limit and a styled HTML
 * snippet.
 */
package com.jalvara.bhaskar.utils;

public class Constant {
	public static final String OTP_DELIMITER = ":";
	public static final String SMS_ORIGIN = "KrKING";
	public static final int TEXT_LIMIT = 180;
	/**
	 * HTML fragment rendering bold text in a blue font color, meant for inline markup.
	 */
	public static final String READ_MORE = "<font color='#2b90e6'> <B>अधिक पहा</B></font>";
}
