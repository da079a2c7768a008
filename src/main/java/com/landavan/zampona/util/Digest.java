/*
 * Computes the MD5 of a string, either as 16 raw bytes or as a 32-character lowercase hex string.
 */
package com.landavan.zampona.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
	public static byte[] md5(String s) {
	     byte[] digest;
	     try {
	        MessageDigest m = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII text can hash differently
	        // on different charsets.
	        m.update(s.getBytes());
	        digest = m.digest();
	     } catch (NoSuchAlgorithmException e) {
	    	 // If MD5 is unavailable, a zeroed array keeps the usual 16-byte length.
	    	 digest = new byte[16];
	     }
	     
	     return digest;
	}

	public static String md5Hex(String s) {
	     // Signum 1 reads the bytes as a positive number, and toString drops leading zeros, so a
	     // digest starting 0x0a gives 31 characters until the loop pads it.
	     String hashText = new BigInteger(1, md5(s)).toString(16);
	     while(hashText.length() < 32 ){ hashText = "0" + hashText; }
	     
	     return hashText;
	}
}
