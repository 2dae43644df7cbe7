/*
 * Shows a paged list of shops fetched from a SOAP service, and lets the user narrow it by area,
 * category and sort order or open a shop's details or a map. The filter and sort state lives in
 * the str* fields: GetParam seeds them from the intent extras, the picker dialogs change them, and
 * each change calls GetThread. GetThread reads the location, shows a progress dialog and fetches
 * records 1 to 25 on a worker thread. Replies return through Handlers built on the calling UI
 * looper: MessageHandler rebinds the list, MessageLoadMoreHandler appends 25 more when scrolling
 * stops at the footer, and the district and class handlers fill the picker's second column.
 * Dialogs, navigation and the back key go through the parent activity group that mview selects.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilalor.task.ShopItemAdapter;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.GPSHelper;
import com.prilalor.util.SystemParamers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ShopListActivity extends Activity implements OnScrollListener {
	/**
	 * Raw text of the latest first-page reply, written on the worker thread just before it is
	 * posted.
	 */
	private String data;
	private ListView mlv;		
	/**
	 * The district and class requests each put their own handler here before starting their
	 * thread, and that thread posts its reply through this field.
	 */
	private Handler handler;
	private View moreView;
	private ProgressBar pg;
	private TextView txtShopMessage;
	
	private Button mbutArea;
	private Button mbutType;
	private Button mbutSort;
	private Button mbutMap;
	
	private ListView mlvArea;
	private ListView mlvDistrict;
	private ListView mlvSort;
	
	private ArrayList<HashMap<String, Object>> listArea;
	private ArrayList<HashMap<String, Object>> listDistrict;
	private ArrayList<HashMap<String, Object>> listType;
	private ArrayList<HashMap<String, Object>> listClass;
	private ArrayList<HashMap<String, Object>> listSort;
	
	private SimpleAdapter madapterArea;
	private SimpleAdapter madapterDistrict;
	private SimpleAdapter madapterType;
	private SimpleAdapter madapterClass;
	private SimpleAdapter madapterSort;
	
	private AlertDialog dialog;
	private TextView txtShopTitle;
	
	/**
	 * Filter and sort values that GetShopList reads for every request; GetParam sets their first
	 * values and the picker dialogs change them.
	 */
	private String strDistrict;
	private String strArea;
	private String strClass;
	private String strClassSmall;
	private String strOrderBy;
	private String strOrderByType;
	private String strCategory;
	private String strName;
	private String strTrain;
	private String strAverage;
	private String strLongitude;
	private String strLatitude;
	private ProgressDialog progressDialog; 
	
	/**
	 * Rows now shown: BindShopList replaces it with a new list for each first page, and
	 * loadMoreData appends later pages to it.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ShopItemAdapter mitemAdapter;
	/**
	 * Selects the hosting parent group, "0" to "4"; that group is used for dialogs, navigation,
	 * the back key and the broadcast action.
	 */
	private String mview;
	/**
	 * Total record count, taken from the COUNT field of the last record that BindShopList parsed.
	 */
	private int MaxDataNum;
	private int lastVisibleIndex;
	private Boolean noFooter = true;
	/**
	 * Set by GetProgressDialog from the active network; the map button does nothing while it is
	 * false.
	 */
	private Boolean isNetwork = false;
	private Boolean isLoading = false;
	/**
	 * Navigation count read from the extras; GetParam adds one and passes the result on in its
	 * broadcast and to the next screens.
	 */
	private String mCount;
	private LocationClient mLocationClient = null;
	/**
	 * Last coordinates found by GetLatOrLog; 0.0 for both means no position is known yet.
	 */
	private double lat = 0.0;
	private double lng = 0.0;
	
	/**
	 * Name of the SOAP method for the shop list; joined with the namespace it also forms the SOAP
	 * action.
	 */
	private static final String MethodName = "GetShopList";
	
    /**
     * Takes a page reply on the UI looper and appends it only if list is still the list it
     * extends. It then clears the loading state and refreshes the adapter in either case.
     */
    class MessageLoadMoreHandler extends Handler {
		// The list this page extends; a reload that replaced the list meanwhile drops the page.
		private final ArrayList<HashMap<String, Object>> source = list;

		public MessageLoadMoreHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			if (source == list)
				loadMoreData((String) msg.obj);
			// isLoading is cleared even when the page was dropped, so the next stop at the bottom
			// can request again.
			isLoading = false;
			pg.setVisibility(View.GONE);
			if (mitemAdapter!=null) {
				mitemAdapter.SetSource(list);
				mitemAdapter.notifyDataSetChanged();
			}
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this line comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.shoplist);
		mbutArea = (Button) findViewById(R.id.butShopArea);
		mbutType = (Button) findViewById(R.id.butShopType);
		mbutSort = (Button) findViewById(R.id.butShopSort);
		mlv = (ListView) findViewById(R.id.lvShopList);
		mbutMap= (Button) findViewById(R.id.butShopMap);
		txtShopMessage = (TextView)findViewById(R.id.txtShopMessage);
		txtShopTitle = (TextView)findViewById(R.id.txtShopTitle);
		// GetParam runs after the views are found, because it writes the title and button labels.
		// It runs before GetThread, which needs mview and the filters it sets.
		GetParam();
		// Footer shown under the rows while more pages may exist; its progress bar is visible
		// during a page load.
		moreView = getLayoutInflater().inflate(R.layout.shop_bottom, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		// The list and page requests post their replies to handlers of their own; the sub-list
		// requests replace this plain one.
		handler = new Handler();
		GetThread();
		BindListener();
	}
	
	/**
	 * Reloads the first page with the current filters; every picker choice ends here.
	 */
	private void GetThread() {
		// Reading the location here overwrites strLatitude and strLongitude on every reload once
		// a position is read; until then the values passed in through the intent extras stay.
		GetLatOrLog();
        if(mLocationClient!=null&&!mLocationClient.isStarted())  
        {					  
        	mLocationClient.start();	  
        }  
				
		// Shown before the thread starts, and dismissed by MessageHandler once the reply is bound.
		GetProgressDialog();
		
		Looper loop = Looper.myLooper();
		// Builds a handler on the calling thread's looper, which is the UI thread here, so
		// BindShopList and the dialog dismiss run on the UI thread. The thread keeps this handler,
		// so a request started later cannot take its reply.
		final Handler handler = new MessageHandler(loop);
		new Thread() {
			@Override
			public void run() {
				// Records 1 to 25 form the first page; later pages continue from list.size()+1 in
				// steps of 25.
				data = GetShopList(1, 25);
				Message msg = Message.obtain();
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Takes the location client and the last position from the application object and sets the
	 * client's options. When the stored position is 0,0 it falls back to the network provider's
	 * last known fix.
	 */
	private void GetLatOrLog() {
        // The application object is a single instance, so these values are shared with other
        // activities of the app.
        mLocationClient =((GPSHelper)getApplication()).mLocationClient;	
        lat =((GPSHelper)getApplication()).mLatitude;	
        lng =((GPSHelper)getApplication()).mLongitude;	
		
		((GPSHelper)getApplication()).mVibrator =(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);//振动设置
		
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// open gps
        option.disableCache(true);
        option.setCoorType("bd09ll");     //设置坐标类型
        option.setProdName("prilalor");
        // Scan interval of 1*60*1000 = 60000 ms, one minute.
        option.setScanSpan(1*60*1000);
        mLocationClient.setLocOption(option);
        
        try {
        	// The fallback is tried only when both values are exactly 0.
        	if (lat ==0 && lng ==0) {
		        LocationManager locationManager = 
		        (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		        Location location = 
		        	locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        
				if (location != null) {
					//获取维度信息
					lat = location.getLatitude();
					//获取经度信息
					lng = location.getLongitude();
				}
        	}
		} catch (Exception e) {
		}
        // Example: lat 22.5 with lng 0 still counts as a fix, and the two values become "22.5" and
        // "0.0".
        if (lat != 0 || lng != 0) {
        	strLatitude =lat+"";
        	strLongitude =lng+"";
        }
	}
	
	/**
	 * Seeds the filters, labels, mview and mCount from the intent extras, then reports the new
	 * count to the hosting group by broadcast.
	 */
	private void GetParam() {
		strOrderBy = "updatetime";
		strOrderByType = "desc";
		mCount = "1";
		Bundle bl = this.getIntent().getExtras();
		if (bl != null && bl.size() > 0) {
			if (bl.getString("Category") != null)
				strCategory = bl.getString("Category");
			else
				strCategory = "";
			// An OrderBy extra switches the order to ascending; without one, the list is sorted by
			// updatetime descending.
			if (bl.getString("OrderBy") != null) {
				strOrderBy = bl.getString("OrderBy");
				strOrderByType = "asc";
			}
			if (bl.getString("ShopName") != null) {
				strName = bl.getString("ShopName");
				// Titles longer than 7 characters are cut; for example, a 10-character name shows
				// its first 7 followed by "...".
				if (strName.length() > 7) {
					txtShopTitle.setText(strName.substring(0, 7) + "...");
				}
				else
					txtShopTitle.setText(strName);
			}
			else
				strName = "";
			if (bl.getString("District") != null) {
				strDistrict = bl.getString("District");
				mbutArea.setText(strDistrict);
			}
			else {
				strDistrict = "";
				mbutArea.setText("区域");
			}
			if (bl.getString("Class") != null) {
				strClass = bl.getString("Class");
				mbutType.setText(strClass);
			}
			else {
				strClass = "";
				mbutType.setText("类别");
			}
			if (bl.getString("Train") != null) {
				strTrain = bl.getString("Train");
			}
			else
				strTrain = "";
			if (bl.getString("Average") != null) {
				strAverage = bl.getString("Average");
				mbutSort.setText(strAverage);
			}
			else
				strAverage = "";
			// Both coordinate extras must be present to be used; otherwise both become "0".
			if (bl.getString("strlat") != null && bl.getString("strlog") != null) {
				strLongitude = bl.getString("strlog");
				strLatitude = bl.getString("strlat");
			}
			else {
				strLongitude = "0";
				strLatitude ="0";
			}
			if (bl.getString("View") != null)
			{
				mview = bl.getString("View");
			}
			else		
				mview="0";	
			if (bl.getString("Count") != null) {
				mCount = bl.getString("Count");
			}
		}
		
		// Example: a Count extra of "2" becomes "3", and with no Count extra the default "1"
		// becomes "2". Integer.parseInt throws on non-numeric text.
		mCount = Integer.parseInt(mCount)+1+"";
		
		// The broadcast action and its extra key share one name, chosen by mview; any other mview
		// sends nothing.
		if (mview.equals("0")){
			Intent intent = new Intent("hostBack");
			intent.putExtra("hostBack", mCount);
			sendBroadcast(intent);
		}
		else if (mview.equals("1")) {
			Intent intent = new Intent("districtBack");
			intent.putExtra("districtBack", mCount);
			sendBroadcast(intent);
		}
		else if (mview.equals("2")) {
			Intent intent = new Intent("temaiBack");
			intent.putExtra("temaiBack", mCount);
			sendBroadcast(intent);
		}
		else if (mview.equals("3")) {
			Intent intent = new Intent("myOrderBack");
			intent.putExtra("myOrderBack", mCount);
			sendBroadcast(intent);
		}
		else if (mview.equals("4")) {
			Intent intent = new Intent("customerBack");
			intent.putExtra("customerBack", mCount);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Shows a non-cancelable spinner dialog on the parent group, whose concrete type mview
	 * selects, then records whether a network is active.
	 */
	private void GetProgressDialog() {
		if (mview.equals("0"))
			progressDialog = ProgressDialog.show((MenuGroup) getParent(), "", "加载数据...", true, false);
		else if (mview.equals("1"))
			progressDialog = ProgressDialog.show((DistrictGroup) getParent(), "", "加载数据...", true, false);
		else if (mview.equals("2"))
			progressDialog = ProgressDialog.show((TemaiGroup) getParent(), "", "加载数据...", true, false);
		else if (mview.equals("3"))
			progressDialog = ProgressDialog.show((MyOrderGroup) getParent(), "", "加载数据...", true, false);
		else if (mview.equals("4"))
			progressDialog = ProgressDialog.show((AboutGroup) getParent(), "", "加载数据...", true, false);
		
        // This check does not stop the request; isNetwork only gates the map button.
        ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();	        
        if(info!= null && info.isAvailable())	     
        	isNetwork = true;
        else {
        	isNetwork = false;
        	Toast.makeText(this, "网络未连接，请检查您的网络！", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Wires the three picker buttons, the list rows and the map button.
	 */
	private void BindListener() {
		mbutArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click inflates a fresh layout, so mlvArea and mlvDistrict point at the
				// lists of the latest dialog, which the reply handlers then fill.
				LayoutInflater layInflater =LayoutInflater.from(ShopListActivity.this);
				View myView = layInflater.inflate(R.layout.listviewarea, null);	
				mlvArea = (ListView)myView.findViewById(R.id.lvViewArea);
				mlvDistrict = (ListView)myView.findViewById(R.id.lvViewDistrict);
				
				// GetArea fills the left column before the dialog is shown.
				GetArea();
				if (mview.equals("0")){							
					dialog =new AlertDialog.Builder((MenuGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("1")){							
					dialog =new AlertDialog.Builder((DistrictGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("2")){							
					dialog =new AlertDialog.Builder((TemaiGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("3")){							
					dialog =new AlertDialog.Builder((MyOrderGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("4")){							
					dialog =new AlertDialog.Builder((AboutGroup) getParent()).setTitle("").setView(myView).show();	
				}

				mlvArea.setOnItemClickListener(new OnItemClickListener() {	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						TextView txtCityId = (TextView) view.findViewById(R.id.txtCityId);
						TextView txtCityName = (TextView) view.findViewById(R.id.itemTitle);
						String cityId = txtCityId.getText().toString();
						// Row 0 is the all-areas entry: both filters are cleared and the list
						// reloads at once, with no second column.
						if (position == 0) {
							strDistrict = "";
							strArea = "";
							GetThread();
							mbutArea.setText("全部");
							mlv.setSelection(0);
							dialog.cancel();									
						}
						else {
							// Other rows store the chosen name as the district filter and load
							// that area's sub-areas into the right column; the dialog stays open
							// until one of them is picked.
							strDistrict = txtCityName.getText().toString();
							GetDistrictThread(cityId);
						}
					}
				});
				mlvDistrict.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						TextView txtCityName = (TextView) view.findViewById(R.id.itemTitle);
						String cityname = txtCityName.getText().toString();
						// Row 0 of the sub-area list is always relabelled "全部" by
						// MessageDistrictHandler. Picking it filters by district only.
						if (position == 0) {
							strArea = "";			
							mbutArea.setText(strDistrict);
						}
						else {
							strArea = cityname;
							mbutArea.setText(strArea);
						}
							// Either choice reloads from the first page and scrolls back to the
							// top.
							GetThread();
							mlv.setSelection(0);
							dialog.cancel();						
					}
				});			
			}
		});
		
		// Same two-column flow as the area button, but it sets the class filters and uses GetType
		// and GetClassThread.
		mbutType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater layInflater =LayoutInflater.from(ShopListActivity.this);
				View myView = layInflater.inflate(R.layout.listviewarea, null);	
				mlvArea = (ListView)myView.findViewById(R.id.lvViewArea);
				mlvDistrict = (ListView)myView.findViewById(R.id.lvViewDistrict);
				GetType();
				if (mview.equals("0")){							
					dialog =new AlertDialog.Builder((MenuGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("1")){							
					dialog =new AlertDialog.Builder((DistrictGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("2")){							
					dialog =new AlertDialog.Builder((TemaiGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("3")){							
					dialog =new AlertDialog.Builder((MyOrderGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("4")){							
					dialog =new AlertDialog.Builder((AboutGroup) getParent()).setTitle("").setView(myView).show();	
				}
				mlvArea.setOnItemClickListener(new OnItemClickListener() {	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {						
						TextView txtClassId = (TextView) view.findViewById(R.id.txtCityId);
						TextView txtClassName = (TextView) view.findViewById(R.id.itemTitle);
						String keysId = txtClassId.getText().toString();
						if (position == 0) {
							strClass = "";			
							strClassSmall = "";
							GetThread();
							mbutType.setText("全部");
							mlv.setSelection(0);
							dialog.cancel();									
						}
						else {
							strClass = txtClassName.getText().toString();
							GetClassThread(keysId);
						}
					}
				});
				mlvDistrict.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						TextView txtClassName = (TextView) view.findViewById(R.id.itemTitle);
						String classname = txtClassName.getText().toString();
						if (position == 0) {
							strClassSmall = "";			
							mbutType.setText(strClass);
						}
						else {
							strClassSmall = classname;
							mbutType.setText(strClassSmall);
						}
							GetThread();
							mlv.setSelection(0);
							dialog.cancel();								
					}
				});						
			}
		});
		
		mbutSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LayoutInflater layInflater =LayoutInflater.from(ShopListActivity.this);
				View myView = layInflater.inflate(R.layout.listviewsort, null);	
				mlvSort = (ListView)myView.findViewById(R.id.lvmySort);
				GetSort();
				if (mview.equals("0")){							
					dialog =new AlertDialog.Builder((MenuGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("1")){							
					dialog =new AlertDialog.Builder((DistrictGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("2")){							
					dialog =new AlertDialog.Builder((TemaiGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("3")){							
					dialog =new AlertDialog.Builder((MyOrderGroup) getParent()).setTitle("").setView(myView).show();	
				}
				else if (mview.equals("4")){							
					dialog =new AlertDialog.Builder((AboutGroup) getParent()).setTitle("").setView(myView).show();	
				}
				
				mlvSort.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						TextView txtSortName = (TextView) view.findViewById(R.id.itemTitle);
						String strSort = txtSortName.getText().toString();
						// Rows 0 to 2 pick a sort order. Row 1 ("hp") keeps strAverage as it was,
						// while rows 0 and 2 clear it.
						if (position <= 2) {
							switch (position) {
							case 0:
								strOrderBy = "FAR";
								strOrderByType = "asc";
								strAverage = "";
								mbutSort.setText("离我最近");
								break;
							case 1:
								strOrderBy = "hp";
								strOrderByType = "desc";
								mbutSort.setText("好评最多");
								break;
							case 2:
								strOrderBy = "orders";
								strOrderByType = "desc";
								strAverage = "";
								mbutSort.setText("人气最旺");
								break;						
							default:
								break;
							}
						}
						else{
							// Price rows lose their prefix: for example "人均￥50元以下" becomes
							// "50元以下". That value is sent as strAverage and shown on the button,
							// and the order returns to updatetime descending.
							strAverage = strSort.replace("人均￥", "");
							strOrderBy = "updatetime";
							strOrderByType = "desc";
							mbutSort.setText(strAverage);
						}
						GetThread();
						mlv.setSelection(0);
						dialog.cancel();								
					}
				});

			}
		});	
		
		mlv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows without a txtShopId view are ignored.
				TextView txtShopId = (TextView) view.findViewById(R.id.txtShopId);	
				if (txtShopId!=null) {
					String shopidInfo = txtShopId.getText().toString(); 

					// Opens the detail screen inside the same group and passes the row's shop id
					// text along with mview and mCount.
					Intent intent = new Intent(ShopListActivity.this,ShopDetailActivity.class);

					Bundle bl = new Bundle();
					bl.putString("Date", shopidInfo);
					bl.putString("View", mview);
					bl.putString("Count", mCount);
					intent.putExtras(bl);		       
					
					if (mview.equals("0"))
						((MenuGroup) getParent()).switchActivity("tab_shoplist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("1"))
						((DistrictGroup) getParent()).switchActivity("tab_shoplist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("2"))
						((TemaiGroup) getParent()).switchActivity("tab_shoplist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("3"))
						((MyOrderGroup) getParent()).switchActivity("tab_shoplist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("4"))
						((AboutGroup) getParent()).switchActivity("tab_shoplist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
				}
			}
		});
		
		mbutMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ShopListActivity.this,MapViewActivity.class);
				// Needs a loaded list and a network, otherwise the click does nothing; the whole
				// row list is passed as a Serializable extra.
				if (list != null && isNetwork)
				{					
					Bundle bl = new Bundle();
					bl.putString("View", mview);
					bl.putSerializable("list", list);
					bl.putString("Count", mCount);
					intent.putExtras(bl);		       
					if (mview.equals("0"))
						((MenuGroup) getParent()).switchActivity("tab_evaluatelist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("1"))
						((DistrictGroup) getParent()).switchActivity("tab_evaluatelist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("2"))
						((TemaiGroup) getParent()).switchActivity("tab_evaluatelist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("3"))
						((MyOrderGroup) getParent()).switchActivity("tab_evaluatelist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
					else if (mview.equals("4"))
						((AboutGroup) getParent()).switchActivity("tab_shoplist",intent,R.drawable.push_left_in, R.drawable.push_left_out);
				}
			}
		});
	}
	
	/**
	 * Takes the first-page reply on the looper it was built with, binds it, and then dismisses the
	 * dialog that GetProgressDialog showed.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			BindShopList((String) msg.obj);
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Sends one SOAP request for records iStartRecordIndex..iEndRecordIndex inclusive, with the
	 * current filter and sort fields. It returns the response text, or "" when the response is
	 * null or the request fails, which callers treat as no data.
	 */
	private String GetShopList(int iStartRecordIndex, int iEndRecordIndex) {
		String Data = "";
		try {
			SoapObject soapobj = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			soapobj.addProperty("strName", strName);
			soapobj.addProperty("strCategory", strCategory);
			soapobj.addProperty("strCity", "深圳市");
			soapobj.addProperty("strDistrict", strDistrict);
			soapobj.addProperty("strArea", strArea);
			soapobj.addProperty("strClass", strClass);
			soapobj.addProperty("strClassSmall", strClassSmall);
			soapobj.addProperty("strAverage", strAverage);
			soapobj.addProperty("strTrain", strTrain);
			soapobj.addProperty("strLongitude", strLongitude);
			soapobj.addProperty("strLatitude", strLatitude);
			soapobj.addProperty("strOrderBy", strOrderBy);
			soapobj.addProperty("strOrderByType", strOrderByType);
			soapobj.addProperty("iStartRecordIndex", iStartRecordIndex);
			soapobj.addProperty("iEndRecordIndex", iEndRecordIndex);			
			// serialEnv
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = soapobj;
			// dotNet makes ksoap2 encode the request the way .NET web services expect.
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(soapobj);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(SystemParamers.url);
			androidHttpTransport.debug = true;			
			// call and Parse
			androidHttpTransport.call(SystemParamers.NameSpace + MethodName,
					soapEnvelope);
			if (soapEnvelope.getResponse() != null) {
				Data = soapEnvelope.getResponse().toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Data;
	}
	
	// 加载shaoplist页面
	private void BindShopList(String data) {
		// Both "" and "anyType{}" count as no data: the list is hidden and the message is shown
		// instead.
		if (!data.equals("") && !data.equals("anyType{}")) {
			mlv.setVisibility(View.VISIBLE);
			txtShopMessage.setVisibility(View.GONE);
			try {
				// A new list is built each time, so a page handler that captured the old list
				// drops its reply.
				list = new ArrayList<HashMap<String, Object>>();
				// A non-JSON string makes this throw. It is then only printed, leaving the previous
				// adapter as it was.
				JSONArray ja = new JSONArray(data.toString());
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = ja.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// SHOPID holds a one-element bracketed text of the record's fields built by
					// concatenation, while the other keys hold single fields.
					map.put("SHOPID","[{SHOPID:'" + jo.getString("SHOPID")
							+ "',SHOPDISCOUNT:'" + jo.getString("SHOPDISCOUNT")
							+ "',CLASS:'" + jo.getString("CLASS")
							+ "',OPENSPAN:'" + jo.getString("OPENSPAN")
							+ "',ADDRESS:'" + jo.getString("ADDRESS")
							+ "',SHOPNAME:'" + jo.getString("SHOPNAME")
							+ "',HPL:'" + jo.getString("HPL")
							+ "',AVERAGE:'" + jo.getString("AVERAGE")
							+ "',LOGO:'" + jo.getString("LOGO")
							+ "',USES:'" + jo.getString("USES")
							+ "',KEYWORDS:'" + jo.getString("KEYWORDS")
							+ "',TRAFFIC:'" + jo.getString("TRAFFIC")
							+ "',SQUARE:'" + jo.getString("SQUARE")
							+ "',AREA:'" + jo.getString("AREA")
							+ "',CLASS:'" + jo.getString("CLASS")
							+ "',LONGITUDE:'" + jo.getString("LONGITUDE")
							+ "',LATITUDE:'" + jo.getString("LATITUDE") + "'}]");
					map.put("SHOPNAME", jo.getString("SHOPNAME"));
					map.put("HPL", jo.getString("HPL"));
					map.put("AVERAGE", jo.getString("AVERAGE"));
					map.put("AREA", jo.getString("AREA"));
					map.put("CLASS", jo.getString("CLASS"));
					map.put("FAR", jo.getString("FAR"));
					map.put("LOGO", jo.getString("LOGO"));
					map.put("KEYWORDS", jo.getString("KEYWORDS"));
					list.add(map);
					// Overwritten for each record, so the last record's COUNT is the one kept.
					MaxDataNum = Integer.parseInt(jo.getString("COUNT"));
				}
				// noFooter guards against adding the footer twice. It is cleared here and set again
				// only when onScroll removes the footer.
				if (noFooter) {
					noFooter = false;
					mlv.addFooterView(moreView);
				}
				if (mitemAdapter == null) {
					mitemAdapter = new ShopItemAdapter(ShopListActivity.this,list);
					mlv.setAdapter(mitemAdapter);
				} else {
					mitemAdapter.SetSource(list);
					mitemAdapter.notifyDataSetChanged();
				}
				
				// Scroll events are listened to only after a first page has bound.
				mlv.setOnScrollListener(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			mlv.setVisibility(View.GONE);
			txtShopMessage.setVisibility(View.VISIBLE);
		}
	}
	
	// 加载更多数据
	private void loadMoreData(String LoadData) {
		try {
			JSONArray ja = new JSONArray(LoadData.toString());
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = ja.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("SHOPID","[{SHOPID:'" + jo.getString("SHOPID")
						+ "',SHOPDISCOUNT:'" + jo.getString("SHOPDISCOUNT")
						+ "',CLASS:'" + jo.getString("CLASS")
						+ "',OPENSPAN:'" + jo.getString("OPENSPAN")
						+ "',ADDRESS:'" + jo.getString("ADDRESS")
						+ "',SHOPNAME:'" + jo.getString("SHOPNAME")
						+ "',HPL:'" + jo.getString("HPL")
						+ "',AVERAGE:'" + jo.getString("AVERAGE")
						+ "',LOGO:'" + jo.getString("LOGO")
						+ "',USES:'" + jo.getString("USES")
						+ "',KEYWORDS:'" + jo.getString("KEYWORDS")
						+ "',TRAFFIC:'" + jo.getString("TRAFFIC")
						+ "',SQUARE:'" + jo.getString("SQUARE")
						+ "',AREA:'" + jo.getString("AREA")
						+ "',CLASS:'" + jo.getString("CLASS")
						+ "',LONGITUDE:'" + jo.getString("LONGITUDE")
						+ "',LATITUDE:'" + jo.getString("LATITUDE") + "'}]");
				map.put("SHOPNAME", jo.getString("SHOPNAME"));
				map.put("HPL", jo.getString("HPL"));
				map.put("AVERAGE", jo.getString("AVERAGE"));
				map.put("AREA", jo.getString("AREA"));
				map.put("CLASS", jo.getString("CLASS"));
				map.put("FAR", jo.getString("FAR"));
				map.put("LOGO", jo.getString("LOGO"));
				map.put("KEYWORDS", jo.getString("KEYWORDS"));
				list.add(map);
			}
		} catch (Exception ex) {
		}
	}
	
	// 多线程加载更多数据
	private void GetLoadMoreDataThread() {
		Looper loop =Looper.myLooper();
		// The thread keeps its own handler, so a filter request started in between cannot take
		// this page.
		final Handler handler = new MessageLoadMoreHandler(loop);
		new Thread() {
			@Override
			public void run() {
				// Example: with 25 rows shown this asks for records 26 to 50.
				int count = list.size()+1;
				String Data =GetShopList(count, count+24);
				Message msg=Message.obtain();
				msg.obj=Data;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible item, footer included; onScrollStateChanged compares it with
		// list.size().
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// The footer view counts as one list item, so totalItemCount equals MaxDataNum + 1 exactly
		// when every record is shown. For example, 25 rows plus the footer gives 26 when COUNT is
		// 25.
		if (totalItemCount == (MaxDataNum + 1)) {
			mlv.removeFooterView(moreView);
			Toast.makeText(ShopListActivity.this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
			// Setting noFooter again lets the next BindShopList re-add the footer after it was removed
			// here.
			noFooter = true;
		}
		else if (MaxDataNum <= list.size()) {
			mlv.removeFooterView(moreView);
			noFooter = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleIndex equals list.size() only when the footer, which sits at index
		// list.size(), is visible. So scrolling to the bottom and stopping triggers the next page.
		// isLoading holds off a second request for the same page until the first one's reply.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == list.size() && !isLoading) {
			isLoading = true;
			pg.setVisibility(View.VISIBLE);
			GetLoadMoreDataThread();
		}
	}

	// 加载区域菜单
	private void GetArea() {
		String[] mareas = { "全部", "罗湖区", "福田区", "南山区", "龙岗区", "宝安区", "盐田区"};
		String[] mcityids = {"","4","3","5","281","71","509"};
		try {
			listArea = new ArrayList<HashMap<String, Object>>();
			int length = mareas.length;
			for (int i = 0; i < length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cityname", mareas[i].toString());
				map.put("cityId", mcityids[i].toString());
				listArea.add(map);
			}
			// Each id is written into the txtCityId view of its row, which the area click listener
			// reads back.
			madapterArea = new SimpleAdapter(this, listArea, R.layout.list_items, new String[] { "cityname", "cityId"},
					new int[] { R.id.itemTitle, R.id.txtCityId });
			mlvArea.setAdapter(madapterArea);
		} catch (Exception ex) {
			
		}
	}

	// 获取商圈信息
	private String GetDistrict(String cityId) {
		String Data = "";
		try {
			SoapObject soapobj = new SoapObject(SystemParamers.NameSpace,
					"GetAreaList");
			soapobj.addProperty("parentid", cityId);
			// serialEnv
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = soapobj;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(soapobj);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(SystemParamers.url);
			androidHttpTransport.debug = true;
			
			// call and Parse
			androidHttpTransport.call(SystemParamers.NameSpace + "GetAreaList", soapEnvelope);
			if (soapEnvelope.getResponse() != null) {
				Data = soapEnvelope.getResponse().toString();
			}
		} catch (Exception ex) {
			String err = ex.getMessage();
			Log.w("error", err, ex);
		}
		return Data;
	}
	
    /**
     * Parses the sub-area reply on the UI looper into the right column, using the all label for
     * row 0 whatever the server sent for it. A reply that does not parse, including "", leaves the
     * right column as it was.
     */
    class MessageDistrictHandler extends Handler {
		public MessageDistrictHandler(Looper loop) {
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			String result =(String) msg.obj;
			try {
				listDistrict = new ArrayList<HashMap<String, Object>>();
				JSONArray ja = new JSONArray(result.toString());
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = ja.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (i == 0)
						map.put("cityname", "全部");
					else
						map.put("cityname", jo.getString("cityname"));
					listDistrict.add(map);
				}
				madapterDistrict = new SimpleAdapter(
						ShopListActivity.this, listDistrict,
						R.layout.list_items, new String[] { "cityname" },
						new int[] { R.id.itemTitle });
				
				mlvDistrict.setAdapter(madapterDistrict);
			} catch (Exception ex) {
				
			}
		}
	}
	
 	/**
 	 * Puts a district handler into the shared handler field before starting the thread, which
 	 * posts through that field.
 	 */
 	private void GetDistrictThread(final String cityId) {
		Looper loop =Looper.myLooper();
		handler = new MessageDistrictHandler(loop);
		new Thread() {
			@Override
			public void run() {
				String Data =GetDistrict(cityId);
				Message msg=Message.obtain();
				msg.obj=Data;
				handler.sendMessage(msg);
			}
		}.start();
	}
 	
 	//加载类别菜单
 	private void GetType(){
 		String[] mtypes = {"全部","中国菜","外国菜","休闲娱乐"};
 		String[] myClass = {"","3","4","9"};
 		
 		try {
 			listType = new ArrayList<HashMap<String, Object>>();
 			int length = mtypes.length;
 			for (int i = 0; i < length; i++) {
 				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("classname", mtypes[i].toString());
				map.put("keysId", myClass[i].toString());
				listType.add(map);
 			}
			madapterType = new SimpleAdapter(this, listType, R.layout.list_items, new String[] { "classname", "keysId"},
					new int[] { R.id.itemTitle, R.id.txtCityId });
			mlvArea.setAdapter(madapterType);
		} catch (Exception ex) {
			
		}
 	}
 	
	// 获取分类
	private String GetClass(String keysId) {
		String Data = "";
		try {
			SoapObject soapobj = new SoapObject(SystemParamers.NameSpace,
					"GetClassList");
			soapobj.addProperty("parentid", keysId);
			// serialEnv
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = soapobj;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(soapobj);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(SystemParamers.url);
			androidHttpTransport.debug = true;
			
			// call and Parse
			androidHttpTransport.call(SystemParamers.NameSpace + "GetClassList", soapEnvelope);
			if (soapEnvelope.getResponse() != null) {
				Data = soapEnvelope.getResponse().toString();
			}
		} catch (Exception ex) {
			String err = ex.getMessage();
			Log.w("error", err, ex);
		}
		return Data;
	}
	
   /**
    * Fills the right column with subcategories. As in the district handler, row 0 gets the all
    * label and a parse failure changes nothing.
    */
   class MessageClassHandler extends Handler {
		public MessageClassHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			String result =(String) msg.obj;
			try {
				listClass = new ArrayList<HashMap<String, Object>>();
				JSONArray ja = new JSONArray(result.toString());
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = ja.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (i == 0)
						map.put("classname", "全部");
					else
						map.put("classname", jo.getString("classname"));
					listClass.add(map);
				}
				madapterClass = new SimpleAdapter(
						ShopListActivity.this, listClass,
						R.layout.list_items, new String[] { "classname" },
						new int[] { R.id.itemTitle });
				
				mlvDistrict.setAdapter(madapterClass);
			} catch (Exception ex) {
				
			}
		}
	}
	
 	/**
 	 * Puts a class handler into the shared handler field and fetches the subcategories on a worker
 	 * thread.
 	 */
 	private void GetClassThread(final String keysId) {
		Looper loop =Looper.myLooper();
		handler = new MessageClassHandler(loop);
		new Thread() {
			@Override
			public void run() {
				String Data =GetClass(keysId);
				Message msg=Message.obtain();
				msg.obj=Data;
				handler.sendMessage(msg);
			}
		}.start();
	}
 	
 	//加载排序列表
 	private void GetSort(){
 		String[] mySort = {"离我最近（默认）","好评最多","人气最旺","人均￥50元以下","人均￥51-100元","人均￥101-200元","人均￥201-400元","人均￥400以上"};
 		try {
 			listSort = new ArrayList<HashMap<String, Object>>();
 			int length = mySort.length;
 			for (int i = 0; i < length; i++) {
 				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sortname", mySort[i]);
				listSort.add(map);
 			}
			madapterSort = new SimpleAdapter(this, listSort, R.layout.list_items, new String[] { "sortname"},
					new int[] { R.id.itemTitle  });
			mlvSort.setAdapter(madapterSort);
		} catch (Exception ex) {
			
		}
 	}
	
	/**
	 * Back is handed to the parent group chosen by mview, which decides what it does; mview "0"
	 * casts the parent to BaseGroup. Other keys, or an mview outside "0" to "4", fall through to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	

		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if (mview.equals("0"))
				return ((BaseGroup) this.getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("1"))
				return ((DistrictGroup) this.getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("2"))
				return ((TemaiGroup) this.getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("3"))
				return ((MyOrderGroup) this.getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("4"))
				return ((AboutGroup) this.getParent()).onKeyDown(keyCode, event);
		}	
			return super.onKeyDown(keyCode, event);

	}
	
}
