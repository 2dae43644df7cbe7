/*
 * Shows four fixed lists for browsing shops (districts, cuisine types, subway lines and price
 * ranges), plus a search button. On create it broadcasts a reset count under districtBack, reads a
 * last known location once, builds each list from its string array and sizes the list views. Each
 * item click packs the chosen value with the stored coordinates, FAR ordering and a zero count
 * into extras. It then asks the parent DistrictGroup to switch its tab_shoplist slot to
 * ShopListActivity; the search button switches the same slot to SearchActivity. The coordinates
 * are captured at create time and reused by every later click.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prilalor.util.ListUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DistrictActivity extends Activity {

	private ListView mlvArea;
	private ListView mlvType;
	private ListView mlvSubway;
	private ListView mlvAverage;
	private Button imgSearch;

	private SimpleAdapter mAdapterArea;
	private SimpleAdapter mAdapterType;
	private SimpleAdapter mAdapterSubway;
	private SimpleAdapter mAdapterAverage;

	private ArrayList<Map<String, String>> listArea;
	private ArrayList<Map<String, String>> listType;
	private ArrayList<Map<String, String>> listSubway;
	private ArrayList<Map<String, String>> listAverage;

	/**
	 * Label arrays shown as list rows. For the district, type and price lists, the text of the
	 * clicked row is what gets sent on.
	 */
	private String[] area = new String[] { "罗湖区", "福田区", "南山区", "龙岗区", "宝安区",
			"盐田区" };
	private String[] type = new String[] { "中国菜", "外国菜", "休闲娱乐" };
	private String[] subway = new String[] { "一号线", "二号线", "三号线", "四号线",
			"五号线" };
	private String[] average = new String[] { "\uffe550元以下", "\uffe551-100元", "\uffe5101-200元",
			"\uffe5201-400元", "\uffe5400以上" };

	/**
	 * Latitude and longitude are sent as strings with every list click. They stay 0 when no fix is
	 * available, so "0.0" is sent.
	 */
	private double lat = 0;
	private double lng = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.district);

		// 发送标识点击
		Intent intent = new Intent("districtBack");
		// Sends "0" as the district tab's count on every create, unlike the incremented count that
		// CustomerActivity broadcasts.
		intent.putExtra("districtBack", "0");
		sendBroadcast(intent); // 发送广播

		mlvArea = (ListView) findViewById(R.id.lvArea);
		mlvType = (ListView) findViewById(R.id.lvType);
		mlvSubway = (ListView) findViewById(R.id.lvSubway);
		mlvAverage = (ListView) findViewById(R.id.lvAverage);
		imgSearch = (Button) findViewById(R.id.imgDistrictSearch);

		// Location is read once here; later clicks reuse these values rather than refreshing them.
		this.GetLatOrLog();
		this.BindListView();
		this.BindListener();
	}

	private void GetLatOrLog() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// When GPS is enabled its last known fix is read; otherwise the best enabled provider's.
		// With no fix the coordinates stay at 0,0.
		if (gpsEnabled) {
			// Errors while reading the GPS fix, such as a missing location permission, are ignored
			// and leave the coordinates unchanged.
			try {
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					lat = location.getLatitude();
					lng = location.getLongitude();
				}
			} catch (Exception e) {
			}
		} else {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
			criteria.setAltitudeRequired(false); // 不要求海拔
			criteria.setBearingRequired(false); // 不要求方位
			criteria.setCostAllowed(true); // 允许有花费
			criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
			// 从可用的位置提供器中，匹配以上标准的最佳提供器
			provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				// 传递Provider取得该Provider的上次位置Location。
				Location location = locationManager
						.getLastKnownLocation(provider);
				// 如果该次Location存在则取其经纬度
				if (location != null) {
					lat = location.getLatitude();
					lng = location.getLongitude();
				}
			}
		}
	}

	private void BindListView() {
		listArea = new ArrayList<Map<String, String>>();
		for (int i = 0; i < area.length; i++) {
			// Each row is a one-entry map whose key must match the from-array given to the
			// adapter, which binds it to itemTitle in list_items_tag.
			Map<String, String> map = new HashMap<String, String>();
			map.put("AreaName", area[i]);
			listArea.add(map);
		}
		mAdapterArea = new SimpleAdapter(this, listArea,
				R.layout.list_items_tag, new String[] { "AreaName" },
				new int[] { R.id.itemTitle });
		mlvArea.setAdapter(mAdapterArea);
		// Runs after setAdapter for each list, so the helper is given a list with its adapter set.
		ListUtility.setListViewHeightBasedOnChildren(mlvArea);

		listType = new ArrayList<Map<String, String>>();
		for (int i = 0; i < type.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("TypeName", type[i]);
			listType.add(map);
		}
		mAdapterType = new SimpleAdapter(this, listType,
				R.layout.list_items_tag, new String[] { "TypeName" },
				new int[] { R.id.itemTitle });
		mlvType.setAdapter(mAdapterType);
		ListUtility.setListViewHeightBasedOnChildren(mlvType);

		listSubway = new ArrayList<Map<String, String>>();
		for (int i = 0; i < subway.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("SubwayName", subway[i]);
			listSubway.add(map);
		}
		mAdapterSubway = new SimpleAdapter(this, listSubway,
				R.layout.list_items_tag, new String[] { "SubwayName" },
				new int[] { R.id.itemTitle });
		mlvSubway.setAdapter(mAdapterSubway);
		ListUtility.setListViewHeightBasedOnChildren(mlvSubway);

		listAverage = new ArrayList<Map<String, String>>();
		for (int i = 0; i < average.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("AverageName", average[i]);
			listAverage.add(map);
		}
		mAdapterAverage = new SimpleAdapter(this, listAverage,
				R.layout.list_items_tag, new String[] { "AverageName" },
				new int[] { R.id.itemTitle });
		mlvAverage.setAdapter(mAdapterAverage);
		ListUtility.setListViewHeightBasedOnChildren(mlvAverage);
	}

	private void BindListener() {
		// 行政区域
		mlvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The parent must be a DistrictGroup, or this cast throws.
				DistrictGroup districtGroup = (DistrictGroup) getParent();
				// The row's displayed text, not its position, is sent as the District filter.
				TextView textView = (TextView) v.findViewById(R.id.itemTitle);
				Intent intent = new Intent(DistrictActivity.this,
						ShopListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("District", textView.getText().toString());
				// View "1" marks the district tab, the same code CustomerActivity maps to
				// districtBack and to DistrictGroup for Back.
				bundle.putString("View", "1");
				bundle.putString("strlat", lat + "");
				bundle.putString("strlog", lng + "");
				// Every list click asks for FAR ordering with the stored coordinates and restarts
				// Count at "0".
				bundle.putString("OrderBy", "FAR");
				bundle.putString("Count", "0");
				intent.putExtras(bundle);
				districtGroup.switchActivity("tab_shoplist", intent,
						R.drawable.push_left_in, R.drawable.push_left_out);
			}
		});

		// 类型区域
		mlvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				DistrictGroup districtGroup = (DistrictGroup) getParent();
				TextView textView = (TextView) v.findViewById(R.id.itemTitle);
				Intent intent = new Intent(DistrictActivity.this,
						ShopListActivity.class);
				Bundle bundle = new Bundle();
				// Same extras as the district click, but the label is sent under Class.
				bundle.putString("Class", textView.getText().toString());
				bundle.putString("View", "1");
				bundle.putString("strlat", lat + "");
				bundle.putString("strlog", lng + "");
				bundle.putString("OrderBy", "FAR");
				bundle.putString("Count", "0");
				intent.putExtras(bundle);
				districtGroup.switchActivity("tab_shoplist", intent,
						R.drawable.push_left_in, R.drawable.push_left_out);

			}
		});

		// subway区域
		mlvSubway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				DistrictGroup districtGroup = (DistrictGroup) getParent();
				Intent intent = new Intent(DistrictActivity.this,
						ShopListActivity.class);
				// Only the subway click adds CLEAR_TOP to its intent.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				String lineStr = "";
				// The line is sent as a fixed character chosen by position rather than the row
				// text. Positions 0 to 4 cover the five subway entries, and any other position
				// leaves Train empty.
				switch (position) {
				case 0:
					lineStr = "\u2460";
					break;
				case 1:
					lineStr = "\u2461";
					break;
				case 2:
					lineStr = "\u2462";
					break;
				case 3:
					lineStr = "\u2463";
					break;
				case 4:
					lineStr = "\u2464";
					break;
				default:
					break;
				}

				bundle.putString("Train", lineStr);
				bundle.putString("View", "1");
				bundle.putString("strlat", lat + "");
				bundle.putString("strlog", lng + "");
				bundle.putString("OrderBy", "FAR");
				bundle.putString("Count", "0");
				intent.putExtras(bundle);
				districtGroup.switchActivity("tab_shoplist", intent,
						R.drawable.push_left_in, R.drawable.push_left_out);
			}
		});

		// average区域
		mlvAverage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				TextView textView = (TextView) v.findViewById(R.id.itemTitle);
				DistrictGroup districtGroup = (DistrictGroup) getParent();
				Intent intent = new Intent(DistrictActivity.this,
						ShopListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Average", textView.getText().toString()
						.replace("\uffe5", ""));
				bundle.putString("View", "1");
				bundle.putString("strlat", lat + "");
				bundle.putString("strlog", lng + "");
				bundle.putString("OrderBy", "FAR");
				bundle.putString("Count", "0");

				intent.putExtras(bundle);
				districtGroup.switchActivity("tab_shoplist", intent,
						R.drawable.push_left_in, R.drawable.push_left_out);
			}
		});

		// 搜索图片
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search reuses the tab_shoplist slot with SearchName SHOP and sends no location
				// or ordering extras.
				DistrictGroup districtGroup = (DistrictGroup) getParent();
				Intent intent = new Intent(DistrictActivity.this,
						SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("View", "1");
				bundle.putString("Count", "0");
				bundle.putString("SearchName", "SHOP");
				intent.putExtras(bundle);
				districtGroup.switchActivity("tab_shoplist", intent,
						R.drawable.push_left_in, R.drawable.push_left_out);
			}
		});
	}
}
