package com.prilalor.util;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * One tab: its screens stacked one above the other. switchActivity opens the next screen and
 * keeps it for Back. Every screen broadcasts its depth (Count; "0" is a root), and the group
 * keeps as many earlier screens as that depth says. Back on a root leaves the program.
 */
public class BaseGroup extends ActivityGroup {
	private ArrayList<String> mIds = new ArrayList<String>();
	private ArrayList<Intent> mIntents = new ArrayList<Intent>();
	// Screens created whose depth broadcast has not come yet, oldest first.
	private ArrayList<Intent> mSent = new ArrayList<Intent>();
	private BroadcastReceiver mReceiver;

	/**
	 * Listens for this tab's depth broadcast (action and extra key are the same word, e.g.
	 * "hostBack"), then shows the root screen.
	 */
	protected void GetRoot(final String action, String id, Intent intent) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing or non-numeric extra makes parseInt throw.
				int count = Integer.parseInt(intent.getStringExtra(action));
				// The sender is the oldest created screen still waiting; screens opened since stay.
				int i = mSent.isEmpty() ? mIntents.size() - 1 : mIntents.indexOf(mSent.remove(0));
				// Drops the oldest entries until the sender sits at index count. A sender at index
				// 3 with depth 1 drops two, leaving one screen below it. An index of -1 drops
				// nothing.
				for (; i > count; i--) {
					mIds.remove(0);
					mIntents.remove(0);
				}
			}
		};
		registerReceiver(mReceiver, new IntentFilter(action));
		switchActivity(id, intent, 0, 0);
	}

	/**
	 * Creates the screen anew under id (a screen re-opened under the same id gets its new
	 * extras) and shows it as this group's content.
	 */
	public void switchActivity(String id, Intent intent, int inAnim, int outAnim) {
		mIds.add(id);
		mIntents.add(intent);
		// FLAG_ACTIVITY_CLEAR_TOP makes the manager create an already running id again, which is
		// how the new extras reach it.
		GetView(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), inAnim);
	}

	private void GetView(String id, Intent intent, int inAnim) {
		// Compared after startActivity: the same instance means no new screen was created, so no
		// broadcast will come for it.
		Activity old = getLocalActivityManager().getActivity(id);
		// Queued before the start, so the receiver can match the new screen's broadcast whenever
		// it arrives.
		mSent.add(intent);
		View view = getLocalActivityManager().startActivity(id, intent).getDecorView();
		if (getLocalActivityManager().getActivity(id) == old) {
			// Shown as it was: it sends nothing.
			mSent.remove(intent);
		}
		// Focusable as in TabHost, so that keys reach the screen.
		view.setFocusableInTouchMode(true);
		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setContentView(view);
		view.requestFocus();
		if (inAnim != 0) {
			view.startAnimation(AnimationUtils.loadAnimation(this, inAnim));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int last = mIds.size() - 1;
			if (last == 0) {
				// A root: Back leaves the program.
				getParent().finish();
				return true;
			}
			String id = mIds.remove(last);
			mIntents.remove(last);
			// The previous screen is shown as it was if it still runs, else created again.
			Intent intent = mIntents.get(last - 1);
			// Cleared on the stored intent itself, so the running screen is reused rather than
			// created again.
			intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
			GetView(mIds.get(last - 1), intent, 0);
			// The same id can appear twice in the stack. In that case the screen just shown is
			// that id and must stay.
			if (!id.equals(mIds.get(last - 1))) {
				getLocalActivityManager().destroyActivity(id, true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Null when GetRoot never ran.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
