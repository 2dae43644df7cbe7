package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.prilalor.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The frame: the start, the tab bar, a group's screens and Back. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		frame = Host.launch();
	}

	private void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tab(int i) {
		tap(((GridView) frame.findViewById(R.tab.gridview)).getChildAt(i));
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
			tab((i + 1) % 5);
			Activity screen = Host.screen(frame);
			assertSame(tabs[i][0], frame.getLocalActivityManager().getCurrentActivity().getClass());
			assertSame(tabs[i][1], screen.getClass());
			assertSame(frame.getLocalActivityManager().getCurrentActivity(), screen.getParent());
		}
	}

	@Test
	public void backReturnsThroughTheGroupAndLeavesFromARoot() {
		tab(4);
		Activity more = Host.screen(frame);
		tap(more.findViewById(R.id.relativeService));
		Host.back(frame);
		assertSame(more, Host.screen(frame));

		// The request's reply returns to the more page, a root again: Back from it leaves.
		tap(more.findViewById(R.id.relativeService));
		Activity customer = Host.screen(frame);
		((EditText) customer.findViewById(R.id.editFlowsMobile)).setText("13800138000");
		((EditText) customer.findViewById(R.id.editDemand)).setText("订一个包间");
		customer.findViewById(R.id.butBespoke).performClick();
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> Host.screen(frame) instanceof MoreActivity);
		Host.back(frame);
		assertTrue(frame.isFinishing());
	}
}
