/*
 * Makes tab 1's group start in DistrictActivity under the TAB_SHOP id, with "districtBack" as its
 * back action, the entry MapViewActivity picks for View "1".
 */
package com.prilalor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prilalor.util.BaseGroup;
import com.prilalor.util.LemonConstant;

/**
 * Tab "1": shops by district, type, subway and price.
 */
public class DistrictGroup extends BaseGroup {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetRoot("districtBack", LemonConstant.TabIds.TAB_SHOP, new Intent(this, DistrictActivity.class));
	}
}
