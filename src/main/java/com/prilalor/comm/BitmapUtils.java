/*
 * Decodes an image file to fit a width × height box in two stages. First it reads only the bounds
 * and decodes with a coarse integer subsample. Then it scales the result down exactly, keeping the
 * aspect ratio.
 */
package com.prilalor.comm;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/** Decodes the file scaled down to fit width x height (aspect kept); null if it is no image. */
	public static Bitmap getBitmapFromFile(File dst, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dst.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Using the smaller of the two ratios keeps the sampled image at least as large as the box
		// on its tighter side, so the next step only ever shrinks it. For example, a 4000x3000
		// file fitted to 800x800 gives min(5, 3) = 3, roughly 1333x1000, and then a scale of 0.6
		// gives about 800x600. An image smaller than the box divides to 0, which becomes 1.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(dst.getPath(), opts);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		// createScaledBitmap can hand back the same object, so only a distinct source gets
		// recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
