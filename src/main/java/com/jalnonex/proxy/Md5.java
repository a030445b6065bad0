/*
 * Thin wrapper that delegates to MD5.md5 for callers in this package.
 */
package com.jalnonex.proxy;

import com.en.gm.x.common.util.MD5;

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
public class Md5 {

	public static String encode(String text) {
		return MD5.md5(text);
	}
}
