package com.prilalor.comm;

import android.content.Context;
import android.net.Uri;

import com.prilalor.db.AccessInfoHelper;
import com.prilalor.entity.AccessInfo;

public class InfoHelper {

	/** The stored Sina Weibo binding, or null when none is stored. */
	public static AccessInfo getAccessInfo(Context context) {
		AccessInfoHelper helper = new AccessInfoHelper(context);
		helper.open();
		AccessInfo info = helper.getAccessInfo();
		// The helper is closed before returning, so callers never hold an open database.
		helper.close();
		return info;
	}

	/** The path of a file:// Uri; "" for a content Uri, which the media store resolves. */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		// Only the file scheme yields a path. Every other scheme returns "".
		if ("file".equals(mUri.getScheme())) {
			return mUri.getPath();
		}
		return "";
	}
}
