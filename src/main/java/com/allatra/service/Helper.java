/*
 * Static helpers that build a request signature and a vocabulary request URI.
 */
package com.allatra.service;

import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Helper {
	/**
	 * Hashes the two fixed strings, reqTime and appKey, joined by '$', with MD5 and returns 32
	 * lowercase hex digits; the positive BigInteger and zero-padded format keep leading zeros.
	 */
	public static String getAuth(String reqTime, String appKey, String extra) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			
			digest.update("YOUR_APP_ID".getBytes());
			digest.update("$".getBytes());
			digest.update("YOUR_APP_SECRET".getBytes());
			digest.update("$".getBytes());
			digest.update(reqTime.getBytes());
			digest.update("$".getBytes());
			digest.update(appKey.getBytes());
			
			return String.format("%032x", new BigInteger(1, digest.digest())); 
			
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/** The request of all the user's vocabulary in one language. */
	public static void buildAllUserVocsService(Uri.Builder builder, String userId, String language) {
		// Appends to whatever base the builder already holds; both values are added as encoded
		// query parameters.
		builder.appendPath("getAllUserVocs.jsp");
		builder.appendQueryParameter("UserId", userId);
		builder.appendQueryParameter("LessonLanguage", language);
	}
}
