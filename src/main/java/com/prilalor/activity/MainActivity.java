/*
 * Holds the five-tab bar and shows the chosen tab's group above it. Each tab's group is a child
 * activity of this ActivityGroup, run by its LocalActivityManager under the tab's id string. A tap
 * on a bar cell calls GetTab. GetTab records the index in mTab, places that group's window in
 * mcontent, and refreshes the bar so the chosen cell takes the selected background.
 */
package com.prilalor.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.prilalor.util.ImageTextButton;
import com.prilalor.util.LemonConstant;

/**
 * The frame: the five-tab bar and, above it, the window of the chosen tab's group. Home first.
 */
public class MainActivity extends ActivityGroup {
	private GridView mgridTab;
	private ViewGroup mcontent;
	private int mTab;

	/**
	 * The four arrays line up by index: ids[i], groups[i], icons[i] and names[i] all describe tab
	 * i. That index is the same "View" number (0 to 4) the pages pass around, so reordering one
	 * array means reordering all four.
	 */
	private String[] ids = { LemonConstant.TabIds.TAB_HOME, LemonConstant.TabIds.TAB_SHOP,
			LemonConstant.TabIds.TAB_TEMAI, LemonConstant.TabIds.TAB_MYORDERS, LemonConstant.TabIds.TAB_CUSTOMER };
	private Class<?>[] groups = { MenuGroup.class, DistrictGroup.class, TemaiGroup.class, MyOrderGroup.class,
			AboutGroup.class };
	private int[] icons = { R.drawable.home_toolbar_01, R.drawable.home_toolbar_02, R.drawable.home_toolbar_03,
			R.drawable.home_toolbar_04, R.drawable.home_toolbar_05 };
	private int[] names = { R.string.tab_home, R.string.tab_shop, R.string.tab_temai, R.string.tab_myorders,
			R.string.tab_customer };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab);
		mgridTab = (GridView) findViewById(R.tab.gridview);
		mcontent = (ViewGroup) findViewById(R.tab.content);
		mgridTab.setNumColumns(ids.length);
		mgridTab.setAdapter(new TabAdapter());
		GetTab(0);
	}

	/** Shows the group of tab i (started once, then shown as it was left). */
	private void GetTab(int i) {
		mTab = i;
		// LocalActivityManager keys the running group by ids[i], so a second tap on the same tab
		// brings back the existing group rather than a fresh one; the window is then swapped into
		// mcontent in place of the previous tab's.
		View view = getLocalActivityManager().startActivity(ids[i], new Intent(this, groups[i])).getDecorView();
		view.setFocusableInTouchMode(true);
		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		mcontent.removeAllViews();
		mcontent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.requestFocus();
		((BaseAdapter) mgridTab.getAdapter()).notifyDataSetChanged();
	}

	class TabAdapter extends BaseAdapter {
		public int getCount() {
			return ids.length;
		}

		public Object getItem(int position) {
			return ids[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageTextButton cell = (ImageTextButton) getLayoutInflater().inflate(R.layout.tab_content, parent, false);
			cell.setIcon(icons[position]);
			cell.setText(names[position]);
			// Each cell is inflated anew on every call. The background follows mTab, which is why
			// GetTab ends with notifyDataSetChanged: without it the highlight would stay on the
			// old tab.
			cell.setBackgroundResource(position == mTab ? R.drawable.home_btn_bg_s : R.drawable.home_btn_bg_n);
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GetTab(position);
				}
			});
			return cell;
		}
	}
}
