package com.alvilix.odoconuser.common;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding) with no line breaks, as an HTTP Basic
 * Authorization header needs.
 */
public class Base64Encoder {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
