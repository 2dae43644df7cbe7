/*
 * Compares case-insensitively, so "JPG" gives "photo", and a null or unknown extension gives "".
 */
package com.prilalor.comm;

public class MediaUtils {
	private static final String[] PHOTO = { "jpg", "jpeg", "png", "gif", "bmp" };

	/** "photo" for an image extension, "" otherwise. */
	public static String getContentType(String fileFormat) {
		for (String format : PHOTO) {
			if (format.equalsIgnoreCase(fileFormat)) {
				return "photo";
			}
		}
		return "";
	}
}
