package com.rentevo.nexus2.xml;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 and MD5 helpers of the cheat-tool list and the encrypted profile packets.
 */
public class Base64Nexus2 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException on text that is not Base64.
	 */
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * The MD5 of the string's bytes as lower-case hex.
	 */
	public static String calcMD5(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			sb.append(String.format("%02x", digest[i] & 0xff));
		}
		return sb.toString();
	}
}
