package com.prilalor.comm;

public class StringUtils {

	/** True for null, "" or only blanks. */
	public static boolean isBlank(String str) {
		// trim drops leading and trailing characters up to U+0020, so tabs and newlines also count
		// as blank.
		return str == null || str.trim().length() == 0;
	}
}
