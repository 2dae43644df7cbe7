package com.prilalor.comm;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选取图片的Activity基类：相册Uri转路径，按文件名取缩略图
 */
public class ImageBaseActivity extends Activity {
	protected Context mContext;

	/** The media store's file path for a content Uri; null when it has none. */
	protected String getAbsoluteImagePath(Uri uri) {
		String path = null;
		// DATA is the file path column. Only the first row is read.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** The media store's thumbnail of this kind (3 = MICRO_KIND) for the image with this file name; null if none. */
	protected Bitmap loadImgThumbnail(String imgName, int kind) {
		Bitmap bitmap = null;
		// The match is on display name only. When names repeat, the first row the query returns
		// wins.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { imgName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The thumbnail is looked up by the image's media store id.
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), cursor.getLong(0), kind, null);
			}
			cursor.close();
		}
		return bitmap;
	}
}
