/*
 * Puts shops on a map. The extras say which tab opened it ("View", 0 to 4) and at what depth
 * ("Count"). The page announces itself by broadcasting that tab's back action with Count plus one.
 * It then marks either the single shop named in the extras or every row of a serialized "list".
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.prilalor.util.BaseGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shops on the map: one shop (ShopName, LONGITUDE, LATITUDE from the shop page) or the shops of
 * the shop list ("list", whose rows carry their coordinates inside the packed SHOPID text).
 */
public class MapViewActivity extends Activity {
	private MapView bmapView;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		TextView txtMapName = (TextView) findViewById(R.id.txtMapName);
		bmapView = (MapView) findViewById(R.id.bmapView);

		Bundle bundle = getIntent().getExtras();
		// The index picks the back action of the tab's group. For example, View "1" with Count "0"
		// sends "districtBack" carrying "1". A View outside 0 to 4, or a missing one, throws here.
		String action = new String[] { "hostBack", "districtBack", "temaiBack", "myOrderBack", "customerBack" }[Integer.parseInt(bundle.getString("View"))];
		Intent intent = new Intent(action);
		intent.putExtra(action, (Integer.parseInt(bundle.getString("Count")) + 1) + "");
		sendBroadcast(intent);

		// A null list means the single-shop form. The title counts every row of the list,
		// including rows that end up with no mark.
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("list");
		if (list == null) {
			txtMapName.setText(bundle.getString("ShopName"));
			GetMark(bundle.getString("LATITUDE"), bundle.getString("LONGITUDE"), bundle.getString("ShopName"));
		} else {
			txtMapName.setText(list.size() + " 个商户");
			for (HashMap<String, Object> map : list) {
				try {
					// SHOPID holds JSON array text, and its first object carries the coordinates.
					// A row whose text does not parse, or that has no such keys, is skipped
					// silently.
					JSONObject shop = new JSONArray((String) map.get("SHOPID")).getJSONObject(0);
					GetMark(shop.getString("LATITUDE"), shop.getString("LONGITUDE"), (String) map.get("SHOPNAME"));
				} catch (Exception e) {
				}
			}
		}
	}

	/** Marks a shop; one without coordinates gets no mark. */
	private void GetMark(String lat, String lng, String name) {
		try {
			bmapView.addMark(Double.parseDouble(lat), Double.parseDouble(lng), name);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the hosting group, so this page has to be run inside a BaseGroup for
			// the cast to hold.
			return ((BaseGroup) getParent()).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
