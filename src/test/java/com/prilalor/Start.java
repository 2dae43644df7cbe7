/*
 * Runs the app once under Robolectric with native graphics and reports what its first screen
 * shows. Host.setUp must run before Host.launch; print then walks the launched frame's decor view,
 * and the same view is drawn into a bitmap that is saved as target/start.png.
 */
package com.prilalor;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (mvn -q test -Dtest=Start): Robolectric as the host, the web-service stand-in on
 * 127.0.0.1, the manifest's LAUNCHER activity. Prints the texts on screen, writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		System.out.println("stand-in web service: " + Host.setUp());
		ActivityGroup frame = Host.launch();
		System.out.println("started: " + frame.getClass().getName() + ", showing " + Host.screen(frame).getClass().getSimpleName());
		View decor = frame.getWindow().getDecorView();
		print(decor);
		// The size comes from the decor's laid-out width and height, so the window must already be
		// laid out, because createBitmap rejects a zero size.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
	}

	private static void print(View v) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped at its root.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
