/*
 * Robolectric tests of the home tab. They cover the tiles that open the shop list inside
 * MenuGroup, a GPS fix passed on as intent extras, and the flash-sale panel on the pager's second
 * page. Each test launches a fresh frame. The flash-sale test changes the static
 * SpecialCalls.flashShift, and end sets it back to 0 so that later tests see the default.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import com.prilalor.Host;
import com.prilalor.stub.SpecialCalls;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab: the tiles and the flash sale. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		frame = Host.launch();
	}

	@After
	public void end() {
		// flashShift is static and outlives this instance, so a test that fails mid-loop must not
		// leave 120 or -180 behind.
		SpecialCalls.flashShift = 0;
	}

	@Test
	public void aTileOpensTheShopListInsideTheHomeGroup() {
		Activity list = Host.tile(frame, 0);
		assertTrue(list instanceof ShopListActivity);
		assertTrue(list.getParent() instanceof MenuGroup);
		assertEquals("餐饮", list.getIntent().getStringExtra("Category"));
		ListView rows = Host.list(frame, R.id.lvShopList);
		// The shop rows arrive asynchronously, so the test waits until at least one is bound.
		Host.waitFor(() -> rows.getAdapter().getCount() > 0);
	}

	/** The grid screen hands the shop list the last GPS fix when GPS is on. */
	@Test
	public void theHomeGridHandsOnTheGpsFix() {
		Host.gpsFix(22.54, 114.05);
		Activity root = Host.screen(frame);
		((MenuGroup) root.getParent()).switchActivity("tab_home", new Intent(root, HomeActivity.class), R.drawable.push_left_in, R.drawable.push_left_out);
		shadowOf(Looper.getMainLooper()).idle();
		Activity list = Host.tile(frame, 0);
		// The fix reaches the list as decimal text: 22.54 becomes "22.54".
		assertEquals("22.54", list.getIntent().getStringExtra("strlat"));
		assertEquals("114.05", list.getIntent().getStringExtra("strlog"));
		Host.list(frame, R.id.lvShopList);
	}

	/** The button follows the sale's dates on the stand-in: running, not yet started, ended. */
	@Test
	public void theFlashSaleButtonHasThreeStates() {
		Activity home = Host.screen(frame);
		ViewPager pager = (ViewPager) home.findViewById(R.id.guidePages);
		Button buy = (Button) home.findViewById(R.id.butPanicBuying);
		View panel = home.findViewById(R.id.linearGO);
		// Shift 0 expects a running sale, 120 one not yet started, and -180 one that has ended.
		// Only the running state leaves the button enabled, which is checked by i == 0.
		int[] shifts = { 0, 120, -180 };
		String[] texts = { "立即抢购", "即将开始", "抢购结束" };
		for (int i = 0; i < 3; i++) {
			SpecialCalls.flashShift = shifts[i];
			// Leaving the page and coming back reloads the panel. It is hidden at first and shown
			// once the reply is in.
			pager.setCurrentItem(0);
			pager.setCurrentItem(1);
			assertEquals(View.GONE, panel.getVisibility());
			Host.waitFor(() -> panel.getVisibility() == View.VISIBLE);
			assertEquals(texts[i], buy.getText().toString());
			assertEquals(i == 0, buy.isEnabled());
		}
	}
}
