/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if the algorithm is unavailable. The input bytes come from the platform default charset.
 */
package app.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密工具
 */
public class Md5Util {

	/**
	 * 加密过程
	 * @param source 要加密的字符串
	 * @return 加密后的字符串
	 */
	public static String md5(String source) {
		String mm = "";
		try {
			MessageDigest md = null;
			md = MessageDigest.getInstance("md5");
			byte[] sourceByte = md.digest(source.getBytes());
			int i = 0;
			for (byte b : sourceByte) {
				i = b & 0xff;
				// Pads single-digit values so each byte gives two characters; for example, byte
				// 0x0A gives i = 10 and becomes "0a".
				if (i < 0x10 && i >= 0x00) {
					mm += "0" + Integer.toHexString(i);
				} else {
					mm += Integer.toHexString(i);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return mm;
	}

}
