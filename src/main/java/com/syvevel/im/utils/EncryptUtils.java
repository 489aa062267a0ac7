/*
 * Produces a lowercase hex MD5 of text after URL-encoding it as UTF-8, with "*" also escaped as
 * "%2A". md5 logs the error and returns null when hashing fails.
 */
package com.syvevel.im.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import com.log.Logger;

/**
 * 加密工具类
 */
public class EncryptUtils {
	private static final String tag = "EncryptUtis";
	
	public static String md5(String content) {
		try {
			// A null argument is appended as the text "null" and hashed as such.
			StringBuffer sb = new StringBuffer();
			sb.append(content);
			MessageDigest messageDigest = null;
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			// The encoded text is ASCII, so the default charset of getBytes does not change the
			// digest; because the encoded form is hashed, "a b" is hashed as "a+b".
			messageDigest.update(urlEncode(sb.toString()).getBytes());// 内容进行编码
			byte[] byteArray = messageDigest.digest();
			sb.setLength(0);
			for (byte b : byteArray) {
				// Masking to 0..255 with two-digit padding yields exactly 32 characters.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
		return null;
	}

	/**
	 * 方法:urlEncode<br/>
	 * 描述: Url编码<br/>
	 * 
	 * @param content
	 *            文本信息
	 * @return Url编码字符串
	 */
	private static String urlEncode(String content) throws UnsupportedEncodingException {
		return URLEncoder.encode(content, "utf-8").replace("*", "%2A");
	}
}
