/*
 * Robolectric tests of the tabbed frame that Host.launch returns. Each test starts from a freshly
 * launched frame and drives it with the Host helpers. Checks read the current group from the
 * frame's LocalActivityManager and the shown screen from Host.screen. The tests cover the
 * five-cell tab bar, each tab's root screen inside its group, and Back, which walks a group's
 * screens and finishes the frame from a root.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;
import com.prilalor.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame: the start, the tab bar, a group's screens and Back. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	/**
	 * Rebuilt before each test, so no screen stack carries over from one test to the next.
	 */
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		frame = Host.launch();
	}

	@Test
	public void startShowsTheFrameOnTheHomeTab() {
		assertTrue(frame instanceof MainActivity);
		GridView bar = (GridView) frame.findViewById(R.tab.gridview);
		assertEquals(5, bar.getChildCount());
		assertEquals("首页", ((TextView) bar.getChildAt(0)).getText().toString());
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof MenuGroup);
		assertTrue(Host.screen(frame) instanceof ViewPagerActivity);
	}

	@Test
	public void aTabTapShowsItsGroupsRoot() {
		Class<?>[][] tabs = { { DistrictGroup.class, DistrictActivity.class }, { TemaiGroup.class, TemaiListActivity.class },
				{ MyOrderGroup.class, LoginActivity.class }, { AboutGroup.class, MoreActivity.class },
				{ MenuGroup.class, ViewPagerActivity.class } };
		for (int i = 0; i < tabs.length; i++) {
			// (i + 1) % 5 visits tabs 1, 2, 3 and 4, then 0, so the home tab is tapped last, after
			// the frame has left it. Row i of tabs holds the group and root expected for that
			// index.
			Activity screen = Host.tab(frame, (i + 1) % 5);
			assertSame(tabs[i][0], frame.getLocalActivityManager().getCurrentActivity().getClass());
			assertSame(tabs[i][1], screen.getClass());
			// The screen must be hosted by the current group, not by the frame itself.
			assertSame(frame.getLocalActivityManager().getCurrentActivity(), screen.getParent());
		}
	}

	@Test
	public void backReturnsThroughTheGroupAndLeavesFromARoot() {
		Activity more = Host.tab(frame, 4);
		Host.click(frame, R.id.relativeService);
		Host.back(frame);
		// One Back from the pushed page returns the same more-page instance, not a new one.
		assertSame(more, Host.screen(frame));

		// The request's reply returns to the more page, a root again: Back from it leaves.
		Activity customer = Host.click(frame, R.id.relativeService);
		Host.type(customer, R.id.editFlowsMobile, "13800138000");
		Host.type(customer, R.id.editDemand, "订一个包间");
		customer.findViewById(R.id.butBespoke).performClick();
		// Confirming the dialog raised by the request is what sends the group back to the more
		// page, which the wait below checks.
		Host.dialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> Host.screen(frame) instanceof MoreActivity);
		Host.back(frame);
		// From a root screen, Back finishes the whole frame.
		assertTrue(frame.isFinishing());
	}
}
