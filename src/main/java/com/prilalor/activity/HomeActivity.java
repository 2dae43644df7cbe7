/*
 * Home screen of a tab group: shows six category tiles and a search button, and reads the device's
 * last known position once in onCreate. Clicking a tile or the button builds an intent carrying
 * the coordinates, the hosting view code and a Count of "0". It then hands the intent to the
 * parent group's switchActivity, so the parent cast must match mview. The lat, lng and mview
 * fields are set in onCreate and only read by the click handlers.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Button;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private GridView mgridHome;
	private Button imgSearch;
	/**
	 * Latitude and longitude from the last known location, or 0.0 when none was available; they
	 * are read once and never refreshed.
	 */
	private double lat=0.0d;
	private double lng=0.0d;
	/**
	 * Code for the tab group hosting this activity: "0" MenuGroup, "1" DistrictGroup, "2"
	 * TemaiGroup, "3" MyOrderGroup. It picks the parent cast on navigation and is forwarded as
	 * View. It stays "0" when the launching intent carries no View extra.
	 */
	private String mview ="0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.home);
	
		
		// The action and the extra key are both "hostBack", with value "0"; this is sent on every
		// creation of this activity.
		Intent intent=new Intent("hostBack"); 
		intent.putExtra("hostBack","0");
		sendBroadcast(intent);
		
		mgridHome=(GridView)findViewById(R.id.gridHome);		
		imgSearch=(Button)findViewById(R.id.imgHomeSearch);
		
		GetGridView();
		mgridHome.setOnItemClickListener(this);		
		imgSearch.setOnClickListener(this);
		// View is read after the listeners are attached, but click events can't be dispatched
		// before onCreate returns, so the handlers always see the final mview.
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null&&bundle.size()>0){
			if(bundle.getString("View")!=null){
				mview=bundle.getString("View");
			}
		}
		
		//GPS定位
		String serviceName = Context.LOCATION_SERVICE;   
		// Only a cached position is read and no updates are requested, so the coordinates reflect
		// what the device held at creation time.
		LocationManager locationManager = (LocationManager)getSystemService(serviceName);   
		String provider =LocationManager.GPS_PROVIDER;
		Location location = null;
		// With GPS disabled the best enabled provider's last known position is read; with GPS
		// enabled, the last GPS fix. With no fix lat and lng stay 0.0.
		if(!locationManager.isProviderEnabled(provider)){   
		      //GPS未开启时，取最佳可用定位方式的最后已知位置
		      Criteria criteria = new Criteria();   
		      criteria.setAccuracy(Criteria.ACCURACY_FINE);   
		      criteria.setAltitudeRequired(false);   
		      criteria.setBearingRequired(false);   
		      criteria.setCostAllowed(true);   
		      criteria.setPowerRequirement(Criteria.POWER_LOW);   
		      // With enabledOnly true, getBestProvider returns null when no enabled provider
		      // exists, which leaves both coordinates at 0.0.
		      String providerName = locationManager.getBestProvider(criteria, true);   
		      if(providerName!=null){   
		          location= locationManager.getLastKnownLocation(providerName);
		      	  if(location!=null){
		      		  lat=location.getLatitude();
		      		  lng=location.getLongitude();
		      	  }
		      }	      
		}else{
		      location= locationManager.getLastKnownLocation(provider);
		      if(location!=null){
		    	  lat=location.getLatitude();
		    	  lng=location.getLongitude();
		      }
		}
	}
	/**
	 * Builds six tiles in two columns. A tile's index is the position onItemClick branches on,
	 * so reordering img changes what each tile opens.
	 */
	private void GetGridView(){
		int[] img ={R.drawable.button_home_ms,R.drawable.button_home_ktv,R.drawable.button_home_mingsu,R.drawable.button_home_xx,R.drawable.button_home_fj,R.drawable.button_sumbit_sb};	
				
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for(int i=0;i<img.length;i++){
			map = new HashMap<String, Object>();
			map.put("imageItem", img[i]);
			data_list.add(map);
		}			
		
		// Each map's imageItem resource id is bound into the image_item view of one grid_item
		// cell.
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list,R.layout.grid_item,new String[]{"imageItem"},new int[]{R.id.image_item});		
		mgridHome.setNumColumns(2);
		mgridHome.setGravity(Gravity.CENTER);
        mgridHome.setAdapter(sim_adapter);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0–3 open ShopListActivity with a category. Position 4 opens it with Category
		// left as "". Position 5 opens ShopYaoActivity and sends no Category or OrderBy. Every
		// case adds the coordinates, View and Count.
		String Category="";
		String OrderBy="";
		Intent intent=null;
		Bundle bundle = new Bundle();  
		if(position==0)
		{
			intent = new Intent(HomeActivity.this, ShopListActivity.class);
			Category="餐饮";
		}else if(position==1){
			intent = new Intent(HomeActivity.this, ShopListActivity.class);
			Category="KTV";							
		}else if(position==2){
			intent = new Intent(HomeActivity.this, ShopListActivity.class);
			Category="民宿";							
		}else if(position==3){
			intent = new Intent(HomeActivity.this, ShopListActivity.class);
			Category="休闲";
		}else if(position==4){
			intent = new Intent(HomeActivity.this, ShopListActivity.class);
		}else if(position==5){
			intent = new Intent(HomeActivity.this, ShopYaoActivity.class);
		}
		// OrderBy is set to "FAR" for every tile, so the non-empty check below passes for
		// positions 0–4.
		OrderBy="FAR";
		// String concatenation uses Double.toString, so a missing location is sent as "0.0" and
		// not as an empty string.
		String strlat=lat+"";
		String strlog=lng+"";
		bundle.putString("strlat", strlat);
		bundle.putString("strlog", strlog);
		
		if(position!=5){
			bundle.putString("Category", Category);
			if(!OrderBy.equals("")){					
				bundle.putString("OrderBy", OrderBy);
			}
		}
		bundle.putString("View", mview);
		bundle.putString("Count", "0");
		intent.putExtras(bundle);
		
		// Each branch registers the new screen under the tab_shoplist id with the same left-push
		// animation. Only the parent cast differs, chosen by mview.
		if (mview.equals("0")) { 
			((MenuGroup) getParent()).switchActivity("tab_shoplist", intent,
			R.drawable.push_left_in, R.drawable.push_left_out);
		} else if (mview.equals("1")) {
			((DistrictGroup) getParent()).switchActivity("tab_shoplist",
			intent, R.drawable.push_left_in, R.drawable.push_left_out);
		}else if (mview.equals("2")){
			((TemaiGroup)getParent()).switchActivity("tab_shoplist",intent, R.drawable.push_left_in, R.drawable.push_left_out);
		}
		else if (mview.equals("3")){
			((MyOrderGroup)getParent()).switchActivity("tab_shoplist",intent, R.drawable.push_left_in, R.drawable.push_left_out);
		}
			
	}
	@Override
	public void onClick(View v) {
		// The search button opens SearchActivity with SearchName "SHOP" and the same View and
		// Count the grid sends, but without coordinates.
		Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("View", mview);
		bundle.putString("Count", "0");
		bundle.putString("SearchName", "SHOP");
		intent.putExtras(bundle);
		if (mview.equals("0")) {
			((MenuGroup) getParent()).switchActivity("tab_shoplist",intent, R.drawable.push_left_in, R.drawable.push_left_out);
		} else if (mview.equals("1")) {
			((DistrictGroup) getParent()).switchActivity("tab_shoplist",intent, R.drawable.push_left_in, R.drawable.push_left_out);
		} else if (mview.equals("2")) {
			((TemaiGroup) getParent()).switchActivity("tab_shoplist",
					intent, R.drawable.push_left_in, R.drawable.push_left_out);
		} else if (mview.equals("3")){
			((MyOrderGroup) getParent()).switchActivity("tab_shoplist", intent, R.drawable.push_left_in, R.drawable.push_left_out);
		}		
		
	}			
}
