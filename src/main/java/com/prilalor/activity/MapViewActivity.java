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
	private TextView txtMapName;
	private MapView bmapView;
	private String mview = "0";
	private String mCount = "0";

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		txtMapName = (TextView) findViewById(R.id.txtMapName);
		bmapView = (MapView) findViewById(R.id.bmapView);

		Bundle bundle = getIntent().getExtras();
		if (bundle.getString("View") != null) {
			mview = bundle.getString("View");
		}
		if (bundle.getString("Count") != null) {
			mCount = bundle.getString("Count");
		}
		mCount = (Integer.parseInt(mCount) + 1) + "";
		String action = new String[] { "hostBack", "districtBack", "temaiBack", "myOrderBack", "customerBack" }[Integer.parseInt(mview)];
		Intent intent = new Intent(action);
		intent.putExtra(action, mCount);
		sendBroadcast(intent);

		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("list");
		if (list == null) {
			txtMapName.setText(bundle.getString("ShopName"));
			GetMark(bundle.getString("LATITUDE"), bundle.getString("LONGITUDE"), bundle.getString("ShopName"));
		} else {
			txtMapName.setText(list.size() + " 个商户");
			for (HashMap<String, Object> map : list) {
				try {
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
			if (mview.equals("0")) {
				return ((BaseGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("1")) {
				return ((DistrictGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("2")) {
				return ((TemaiGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("3")) {
				return ((MyOrderGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("4")) {
				return ((AboutGroup) getParent()).onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
