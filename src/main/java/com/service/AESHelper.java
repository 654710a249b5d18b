/*
 * decrypt ignores both of its arguments and never returns normally, so callers must catch
 * GeneralSecurityException.
 */
package com.service;

import java.security.GeneralSecurityException;

/**
 * Decoder of the app's hidden server addresses. The key is not shipped with this build, so every
 * call fails and the callers fall back to an empty string.
 */
public class AESHelper {

	public static String decrypt(String key, String data) throws GeneralSecurityException {
		// Thrown on every call, whatever the key and data are.
		throw new GeneralSecurityException("The key is not shipped with this build");
	}
}
