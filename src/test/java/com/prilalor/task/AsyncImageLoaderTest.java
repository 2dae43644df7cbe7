/*
 * Checks AsyncImageLoader.loadShopDrawable against image URLs under the base that Host.setUp
 * returns, and records each URL the loader delivers in got. Every test uses the callback from
 * callback(), which fails unless it runs on the main looper with a non-null drawable. The first
 * test loads an image and then reads it again from the cache through GetInstance. The second test
 * checks that a reused ImageView gets only its last image, and that a failed load delivers
 * nothing.
 */
package com.prilalor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import com.prilalor.Host;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list rows' pictures: placeholder then callback on the UI thread, cache shared by all loaders, recycled rows. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
	private String base;
	private final List<String> got = new ArrayList<String>();

	@Before
	public void setUp() {
		// The base is fetched again before each test, so every URL points at the host set up for
		// that test.
		base = Host.setUp();
	}

	private ShopItemAdapter.ImageCallback callback() {
		return new ShopItemAdapter.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				assertNotNull(imageDrawable);
				got.add(imageUrl);
			}
		};
	}

	@Test
	public void loadsInBackgroundThenAnswersFromTheSharedCache() {
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		String url = base + "/img/loader_logo.png";
		// A null return means nothing is cached yet, and the image will arrive later through the
		// callback.
		assertNull(new AsyncImageLoader().loadShopDrawable(url, row, callback()));
		Host.waitFor(() -> got.size() == 1);
		assertEquals(url, got.get(0));
		// The loader from GetInstance is not the one that fetched the image, yet it returns the
		// drawable at once; this shows the cache is shared. The count staying at 1 shows that a
		// cache hit makes no callback.
		assertNotNull(AsyncImageLoader.GetInstance().loadShopDrawable(url, row, callback()));
		assertEquals(1, got.size());
	}

	@Test
	public void recycledRowGetsOnlyItsLastPictureAndFailuresKeepThePlaceholder() throws Exception {
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		String first = base + "/img/loader_first.png", second = base + "/img/loader_second.png";
		new AsyncImageLoader().loadShopDrawable(first, row, callback());
		new AsyncImageLoader().loadShopDrawable(second, row, callback());
		new AsyncImageLoader().loadShopDrawable(base + "/img/missing.gif", new ImageView(RuntimeEnvironment.getApplication()), callback());
		Host.waitFor(() -> got.size() == 1);
		// The sleep gives late loads time to finish. Idling the main looper then runs any
		// callbacks they posted, so a stray delivery of the first image or of the missing one
		// would show up in got.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(second), got);
	}
}
