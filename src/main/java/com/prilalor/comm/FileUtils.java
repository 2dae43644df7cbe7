package com.prilalor.comm;

public class FileUtils {

	/** The extension after the last ".", without the dot; "" when there is none. */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isBlank(fileName)) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		// A dot before the last slash belongs to a folder, e.g. "a.b/c" has no extension.
		if (point < 0 || point < fileName.lastIndexOf('/')) {
			return "";
		}
		return fileName.substring(point + 1);
	}

	/** The name after the last "/". */
	public static String getFileName(String filePath) {
		if (StringUtils.isBlank(filePath)) {
			return "";
		}
		// With no slash the index is -1, so the whole string is returned.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
