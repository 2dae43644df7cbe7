package com.prilalor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prilalor.util.BaseGroup;
import com.prilalor.util.LemonConstant;

/**
 * Tab "0": the home pages.
 */
public class MenuGroup extends BaseGroup {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action "hostBack" is entry 0 of MapViewActivity's back-action table, matching this
		// tab's position.
		GetRoot("hostBack", LemonConstant.TabIds.TAB_HOME, new Intent(this, ViewPagerActivity.class));
	}
}
