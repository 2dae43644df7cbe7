package com.prilalor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prilalor.util.BaseGroup;
import com.prilalor.util.LemonConstant;

/**
 * Tab "2": the specials.
 */
public class TemaiGroup extends BaseGroup {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action "temaiBack" is entry 2 of MapViewActivity's back-action table, matching this
		// tab's position.
		GetRoot("temaiBack", LemonConstant.TabIds.TAB_TEMAILIST, new Intent(this, TemaiListActivity.class));
	}
}
