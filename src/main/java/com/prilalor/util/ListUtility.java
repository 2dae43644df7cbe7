package com.prilalor.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lists placed inside a scrolling parent get the height of all their rows.
 */
public class ListUtility {
	/** Sets the list's height to the sum of its rows and dividers, so it shows every row. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// Zero specs are UNSPECIFIED, so each row is measured at its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 0) {
			// Dividers go only between rows. For example, 3 rows of 40 px with 1 px dividers give
			// 122.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
}
