package com.prilalor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prilalor.util.BaseGroup;
import com.prilalor.util.LemonConstant;

/**
 * Tab "4": the more page, with the circle and the customer service. The root sits under
 * "tab_shopdetail", the id under which CustomerActivity returns to it.
 */
public class AboutGroup extends BaseGroup {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action "customerBack" must match what MoreActivity broadcasts and what
		// MapViewActivity picks for View "4".
		GetRoot("customerBack", LemonConstant.TabIds.TAB_SHOPDETAIL, new Intent(this, MoreActivity.class));
	}
}
