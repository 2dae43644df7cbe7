/*
 * Shows a paged list of records fetched by the GetSpecialList SOAP call, with filter dialogs for
 * district/area, class and sort. onCreate reads the intent extras into the query fields, then
 * GetThread starts a background thread for the first page, and MessageHandler binds the reply on
 * the UI thread through BindSpecialList. Each filter choice overwrites some query fields and calls
 * GetThread again for a full reload. Scrolling to the footer row calls GetLoadMoreDataThread,
 * whose reply MessageLoadMoreHandler appends to the shared list. mview picks which parent group
 * class the activity is cast to for navigation and the back key.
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
import android.view.View.OnClickListener;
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
import com.prilalor.task.TemaiItemAdapter;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.GPSHelper;
import com.prilalor.util.ListUtility;
import com.prilalor.util.SystemParamers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own scroll and item-click listener, but both are registered on mlv only
 * inside BindSpecialList, so neither fires before the first reply has been bound.
 */
public class TemaiListActivity extends Activity implements OnScrollListener,OnItemClickListener{
	/**
	 * mlvArea is reassigned by both the area dialog and the type dialog, so it always points at
	 * the list of whichever dialog was opened last.
	 */
	private ListView mlv,mlvArea,mlvDistrict,mlvSort;
	/**
	 * list backs the main list: a full reload replaces it, and load-more appends to it. The other
	 * lists are rebuilt each time their dialog opens.
	 */
	private ArrayList<HashMap<String, Object>> list,listArea,listDistrict,listType,listSort;
	private SimpleAdapter madapterArea,madapterDistrict,madapterType,madapterSort;
	private View moreView;//加载更多view
	private ProgressBar pg;
	private TemaiItemAdapter mitemAdapter;
	
	private Button mbutArea,mbutType,mbutSort,mSearch;
	private TextView txtMsg,txtTemaiTitle;
	
	private Handler handler;
	/**
	 * Written on the background thread in GetThread with the raw first-page reply.
	 */
	private String data;
	private ProgressDialog progressDialog;
	/**
	 * Used both as the SOAP method name and, appended to the namespace, as the SOAP action.
	 */
	private static final String MethodName = "GetSpecialList";
	/**
	 * lastVisibleIndex is the adapter index of the last visible row, footer included, updated in
	 * onScroll. MaxDataNum is the total the server reports in each record's COUNT field, and it
	 * stays 0 until a non-empty reply is parsed.
	 */
	private int lastVisibleIndex,MaxDataNum;
	/**
	 * mCount is a counter string that is passed between screens, and mview ("0" to "4") selects
	 * the host group; "2" is used when no View extra is given.
	 */
	private String mCount="0",mview="2";
	
	/**
	 * 0.0 for both coordinates is read as an unknown position in GetLocationManager.
	 */
	private double lat = 0.0;
    private double lng = 0.0;
	/**
	 * True while the footer is not attached; BindSpecialList attaches it and onScroll detaches it.
	 */
	private Boolean noFooter=true;
	/**
	 * Set in onScrollStateChanged and cleared only in MessageLoadMoreHandler, so at most one
	 * load-more request is pending.
	 */
	private boolean isLoading=false;//加载更多请求未返回
	private LocationClient mLocationClient = null;
	
	//查询参数
	private String strServiceId,strName,strShopid,strDistrict,strArea,strClass,strClassSmall,strAverage,strTrain,sortColumn,sortDirection,strLongitude,strLatitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.temailist);
		
		mlv=(ListView)findViewById(R.id.lvTemaiList);
		mbutArea=(Button)findViewById(R.id.butTemaiArea);
		mbutType=(Button)findViewById(R.id.butTemaiType);
		mbutSort=(Button)findViewById(R.id.butTemaiSort);
		
		mSearch=(Button)findViewById(R.id.butTemaiSearch);
		txtMsg=(TextView)findViewById(R.id.txtTemaiMessage);
		txtTemaiTitle=(TextView)findViewById(R.id.txtTemaiTitle);
		
		// Must run after txtTemaiTitle is looked up, because GetParam writes the title text.
		GetParam();
		// The footer is inflated once here and reused. BindSpecialList adds it and onScroll
		// removes it.
		moreView = getLayoutInflater().inflate(R.layout.shop_bottom, null);
		pg=(ProgressBar)moreView.findViewById(R.id.pg);
		
		handler=new Handler();
		// Starts the first load; the reply is bound later on this thread's looper.
		GetThread();
		
		BindListener();
	}
	
	/**
	 * Resets every query field to its default, reads the optional extras, increments mCount and
	 * broadcasts it on an action chosen by mview.
	 */
	private void GetParam(){
		//初始化值
		sortColumn="ORDERS";
		sortDirection="desc";
		strLongitude="0";
		strLatitude="0";
		strServiceId="";
		strName="";
		strShopid="";
		strDistrict="";
		strArea="";
		strClass="";
		strClassSmall="";
		strAverage="";
		strTrain="";
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.size()>0) {
			if(extras.getString("strName")!=null){
				strName=extras.getString("strName");
				// Long names are cut for the title. For example, a 10-character name shows its
				// first 7 characters followed by "...".
				if(strName.length()>7){
					txtTemaiTitle.setText(strName.substring(0, 7)+"...");
				}else{
					txtTemaiTitle.setText(strName);
				}
			}
			if(extras.getString("View")!=null){
				mview=extras.getString("View");
			}
			if(extras.getString("Count")!=null){
				mCount=extras.getString("Count");
			}
		}
		
		// A missing Count gives "0", which becomes "1", and "2" becomes "3". A non-numeric Count
		// throws NumberFormatException out of onCreate.
		mCount=(Integer.parseInt(mCount)+1)+"";
		// Each mview value broadcasts the counter on its own action with an extra of the same
		// name. An mview outside "0" to "4" sends nothing.
		if(mview.equals("0")){		
			Intent ViewIntent = new Intent("hostBack");  
			ViewIntent.putExtra("hostBack", mCount);
			sendBroadcast(ViewIntent); 
		}else if(mview.equals("1")){
			Intent ViewIntent = new Intent("districtBack");  
			ViewIntent.putExtra("districtBack", mCount);
			sendBroadcast(ViewIntent); 
		}else if(mview.equals("2")){
			Intent ViewIntent = new Intent("temaiBack");  
			// For view "2" with no name, the counter is reset to "0". That value is broadcast here
			// and later passed to the detail screen in onItemClick.
			if(strName.equals("")){
				mCount="0";
				ViewIntent.putExtra("temaiBack", "0");
			}else{
				ViewIntent.putExtra("temaiBack", mCount);
			}
			sendBroadcast(ViewIntent); 
		}else if(mview.equals("3")){
			Intent ViewIntent = new Intent("myOrderBack");  
			ViewIntent.putExtra("myOrderBack", mCount);
			sendBroadcast(ViewIntent); 
		}else if(mview.equals("4")){
			Intent ViewIntent = new Intent("customerBack");  
			ViewIntent.putExtra("customerBack", mCount);
			sendBroadcast(ViewIntent); 
		}
	}
	
	/**
	 * Takes the location client and cached coordinates from the application object, which must be
	 * a GPSHelper or the cast throws. It then sets the client to 60-second periodic fixes in
	 * bd09ll coordinates and copies the result into the request fields.
	 */
	private void GetLocationManager(){
		mLocationClient= ((GPSHelper)getApplication()).mLocationClient;
		lat = ((GPSHelper)getApplication()).mLatitude;
	    lng = ((GPSHelper)getApplication()).mLongitude;
	    //相关设置工作
	    ((GPSHelper)getApplication()).mVibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
	    
	    LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);//打开gps  
	    option.disableCache(true);
	    option.setCoorType("bd09ll");  //设置坐标类型
	    option.setProdName("sampleapp"); //设置产品线名称
	    option.setScanSpan(60000);	   //设置定时定位的时间间隔。单位ms
	    mLocationClient.setLocOption(option);
	    
	    try{
		    // Falls back to the platform network provider's last known fix only when both cached
		    // values are 0. Any exception here, such as a missing location permission, is
		    // swallowed and leaves 0.
		    if(lat==0&&lng==0){
				LocationManager mgrlocation=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
				Location lastloc=mgrlocation.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			    if(lastloc!=null){
			    	lat=lastloc.getLatitude();
			    	lng=lastloc.getLongitude();
			    }
			}
	    }catch(Exception e){
	    	
	    }
		// These overwrite the "0" defaults from GetParam. An unknown position is sent as "0.0".
		strLatitude=lat+"";
		strLongitude=lng+"";
	}
	
	/**
	 * Runs a full reload of the first page. It is called from onCreate and after every filter
	 * choice, always on the UI thread.
	 */
	private void GetThread(){
		GetLocationManager();
		
		// The client is started only once; later reloads leave a running client alone.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
		
		//加载滚动条
		GetProgressDialog();
		
		//异步加载
		Looper looper = Looper.myLooper();
		// The handler is bound to the calling thread's looper, the UI thread here, so
		// BindSpecialList and the dialog dismissal run there and not on the worker.
		final Handler handler = new MessageHandler(looper);
		new Thread() {
			public void run() {
				// Requests records 1 to 25. Load-more uses the same width of 25, from
				// list.size()+1 to that value plus 24.
				data = GetSpecialData(1,25);
				Message msg = Message.obtain();
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void GetProgressDialog() {
		// The dialog is attached to the parent activity, cast to TemaiGroup. MessageHandler
		// dismisses it once the reply is handled.
		progressDialog = ProgressDialog.show(((TemaiGroup)this.getParent()), "", "加载数据...", true);
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// The network check only shows a toast; the request thread still starts, and the dialog
		// closes when its empty reply arrives.
		if (info == null || !info.isAvailable()) {
			Toast.makeText(this, "网络未连接，请检查您的网络！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Wires the area, type, sort and search buttons. Each dialog builds a fresh view and list on
	 * every click.
	 */
	private void BindListener(){
		mbutArea.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LayoutInflater inflaterArea = LayoutInflater.from(TemaiListActivity.this);
				final View AreaDialog= inflaterArea.inflate(R.layout.listviewarea, null);
				
				mlvArea=(ListView)AreaDialog.findViewById(R.id.lvViewArea);
				mlvDistrict=(ListView)AreaDialog.findViewById(R.id.lvViewDistrict);
				
				//加载区域
				GetArea();
						
				//定义Dialog弹出
				final AlertDialog dialog = new AlertDialog.Builder(((TemaiGroup)getParent()))
				.setTitle("")
				.setView(AreaDialog)
				.show();
				
				mlvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
						TextView txtCityId = (TextView) v.findViewById(R.id.txtCityId);
						TextView txtCityname = (TextView) v.findViewById(R.id.itemTitle);
						String cityId=txtCityId.getText().toString();
						
						// Row 0 is the "all" entry. It clears both district and area, reloads
						// right away and closes the dialog.
						if(position==0){
							strDistrict="";
							strArea="";
							mbutArea.setText("全部");
							
							//刷新加载
							GetThread();
							mlv.setSelection(0);
							dialog.cancel();
						}
						else{
							// Any other row keeps the dialog open. It stores the district name and
							// fetches that district's sub-areas, using the id held in the row's
							// hidden txtCityId.
							strDistrict=txtCityname.getText().toString();
							
							//加载区域
							GetDistrictThread(cityId);
						}
					}
				});
				
				mlvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
						TextView txtCityname = (TextView) v.findViewById(R.id.itemTitle);
						String cityname=txtCityname.getText().toString();
						
						// In the sub-area list, row 0 keeps the chosen district but clears the
						// area, and the button then shows the district name.
						if(position==0){
							strArea="";
							mbutArea.setText(strDistrict);
						}
						else{
							strArea=cityname;
							mbutArea.setText(strArea);
						}
						
						//刷新加载
						GetThread();
						mlv.setSelection(0);
						dialog.cancel();
					}
				});
			}
		});
		
		mbutType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LayoutInflater inflaterType = LayoutInflater.from(TemaiListActivity.this);
				final View TypeDialog = inflaterType.inflate(R.layout.listviewsort, null);
				// The type dialog reuses the mlvArea field and the sort layout; GetClass fills
				// whatever mlvArea points at.
				mlvArea=(ListView)TypeDialog.findViewById(R.id.lvmySort);
				
				GetClass();
				
				//定义Dialog弹出
				final AlertDialog dialog = new AlertDialog.Builder(((TemaiGroup)getParent()))
				.setTitle("")
				.setView(TypeDialog)
				.show();
				
				mlvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
						TextView className = (TextView) v.findViewById(R.id.itemTitle);
						// Row 0 clears the class filter. Any other row sends its visible label as
						// strClass.
						if(position==0){
							strClass="";
							mbutType.setText("全部");
						}
						else{
							strClass=className.getText().toString();
							mbutType.setText(strClass);
						}
						
						//刷新加载
						GetThread();
						mlv.setSelection(0);
						dialog.cancel();
					}
				}); 
			}
		});
		
		mbutSort.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LayoutInflater inflaterSort = LayoutInflater.from(TemaiListActivity.this);
				final View SortDialog = inflaterSort.inflate(R.layout.listviewsort, null);
				mlvSort=(ListView)SortDialog.findViewById(R.id.lvmySort);
				
				GetSort();
				
				//定义Dialog弹出
				final AlertDialog dialog = new AlertDialog.Builder(((TemaiGroup)getParent()))
				.setTitle("")
				.setView(SortDialog)
				.show();
				
				mlvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
						TextView sortName = (TextView) v.findViewById(R.id.itemTitle);
						String strSort=sortName.getText().toString();
						
						// The click handler depends on row order in GetSort. Row 0 sorts by FAR
						// ascending and row 1 by orders descending, and both clear the price
						// filter. Every later row is a price band that keeps the ORDERS descending
						// sort.
						if(position==0){
							sortColumn="FAR";
							sortDirection="asc";
							strAverage="";
							mbutSort.setText("离我最近");
						}
						else if(position==1){
							sortColumn="orders";
							sortDirection="desc";
							strAverage="";
							mbutSort.setText("人气最旺");
						}else{
							// The band label loses its prefix. For example, "人均￥51-100元" becomes
							// "51-100元", which is sent as strAverage and shown on the button.
							strAverage=strSort.replace("人均￥", "");
							mbutSort.setText(strAverage);
							sortColumn="ORDERS";
							sortDirection="desc";
						}
						
						//刷新加载
						GetThread();
						mlv.setSelection(0);
						dialog.cancel();
					}
				}); 
				
			}
		});
		
		mSearch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Search always switches inside a TemaiGroup parent, passing View "2" and Count
				// "0" whatever this screen's mview is.
				TemaiGroup parentActivity = (TemaiGroup)getParent();
				Intent intent = new Intent(TemaiListActivity.this,SearchActivity.class);
				Bundle bundleShop = new Bundle();
				bundleShop.putString("View", "2");
				bundleShop.putString("Count", "0");
				bundleShop.putString("SearchName", "TEMAI");
				intent.putExtras(bundleShop);
				parentActivity.switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
			}
		});
		
	}
	
	/**
	 * Makes a blocking SOAP call, so it is only called from worker threads. It returns the
	 * response text, or "" when the response is null or the call throws.
	 */
	private String GetSpecialData(int iStartRecordIndex,int iEndRecordIndex) {  
		String result = ""; 
		try {  
			SoapObject request = new SoapObject(SystemParamers.NameSpace, MethodName);
			request.addProperty("strServiceId", strServiceId);
			request.addProperty("strName", strName);
			request.addProperty("strShopid", strShopid);
			// The city is fixed and is not one of the query fields.
			request.addProperty("strCity", "深圳市");
			request.addProperty("strDistrict", strDistrict);
			request.addProperty("strArea", strArea);
			request.addProperty("strClass", strClass);
			request.addProperty("strClassSmall", strClassSmall);
			request.addProperty("strAverage", strAverage);
			request.addProperty("strTrain", strTrain);
			request.addProperty("strLongitude", strLongitude);
			request.addProperty("strLatitude", strLatitude);
			request.addProperty("sortColumn", sortColumn);
			request.addProperty("sortDirection", sortDirection);
			request.addProperty("iStartRecordIndex", iStartRecordIndex);
			request.addProperty("iEndRecordIndex", iEndRecordIndex);  
			  
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
			envelope.bodyOut = request;  
			// Serialises the request in the .NET style the service expects.
			envelope.dotNet = true;  
			envelope.setOutputSoapObject(request);  
			  
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);  
			ht.debug = true;  
			ht.call(SystemParamers.NameSpace + MethodName, envelope);  
			  
			// A null response leaves the result as "", which BindSpecialList treats as no data.
			if (envelope.getResponse() != null) {  
				result=envelope.getResponse().toString();  
			}  
		} catch (Exception exception) {  
			// On a failed call the result stays "", which the caller shows like an empty reply.
			result="";  
		}  
		  
		return result;  
	}  
	
	/**
	 * Rebuilds the whole list from a first-page reply. An empty reply or "anyType{}" hides the
	 * list and shows the message view. The JSON parse then throws on such input, and the catch
	 * skips binding.
	 */
	private void BindSpecialList(String data){
		if(data.equals("") || data.equals("anyType{}")){
			mlv.setVisibility(View.GONE);
			txtMsg.setVisibility(View.VISIBLE);
		}else{
			mlv.setVisibility(View.VISIBLE);
			txtMsg.setVisibility(View.GONE);
		}
		
		try {
			// A new list object is created, so earlier pages are dropped on every full reload.
			list = new ArrayList<HashMap<String, Object>>();
			JSONArray jsonObjs=new JSONArray(data);
			int iLen=jsonObjs.length();
			for(int i=0;i<iLen;i++){
				JSONObject jsonObj=jsonObjs.getJSONObject(i);
					
				//产品
				HashMap<String, Object> mapCriteria = new HashMap<String, Object>();
				// ID packs the record's fields into one single-quoted array-literal string.
				// onItemClick later passes it on unchanged as the detail screen's ID extra.
				mapCriteria.put("ID", "[{SERVICEID:'"+jsonObj.getString("SERVICEID")+
										"',PIC:'"+jsonObj.getString("PIC")+
										"',FOCUS:'"+jsonObj.getString("FOCUS")+
										"',SHOPID:'"+jsonObj.getString("SHOPID")+
										"',UNITPRICE:'"+jsonObj.getString("UNITPRICE")+
										"',SERVICENAME:'"+jsonObj.getString("SERVICENAME")+
										"',CATEGORY:'"+jsonObj.getString("CATEGORY")+
										"',LONGITUDE:'"+jsonObj.getString("LONGITUDE")+
										"',LATITUDE:'"+jsonObj.getString("LATITUDE")+
										"',FOCUSSHORT:'"+jsonObj.getString("FOCUSSHORT")+
										"',SHOPNAME:'"+jsonObj.getString("SHOPNAME")+"'}]");
				mapCriteria.put("NAME", jsonObj.getString("FOCUSSHORT"));
				mapCriteria.put("UNITPRICE", "￥"+jsonObj.getString("UNITPRICE"));
				mapCriteria.put("SALECOUNT", jsonObj.getString("SALECOUNT"));
				mapCriteria.put("AREA", jsonObj.getString("AREA"));
				mapCriteria.put("PIC", jsonObj.getString("PIC"));
				mapCriteria.put("FAR", jsonObj.getString("FAR"));
				list.add(mapCriteria);
				
				// Each record overwrites MaxDataNum, so the last record's COUNT wins. A record
				// missing any key read here makes getString throw, and the rest of the reply is
				// skipped.
				MaxDataNum=Integer.parseInt(jsonObj.getString("COUNT"));
			}
			
			//FootView设置
		    if(noFooter){
		    	noFooter=false;
		    	mlv.addFooterView(moreView);
		    }
			// The adapter is created once; later reloads swap in the new list and notify it.
			if(mitemAdapter == null){
				mitemAdapter = new TemaiItemAdapter(this,list);
				mlv.setAdapter(mitemAdapter);
			}
			else{
				mitemAdapter.SetSource(list);
				mitemAdapter.notifyDataSetChanged();
			}
			
			ListUtility.setListViewHeightBasedOnChildren(mlv);
			// Registered on every bind, which also registers them the first time data arrives.
			mlv.setOnScrollListener(this);
			mlv.setOnItemClickListener(this);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the rows of a load-more reply to the existing list without touching MaxDataNum or
	 * visibility. A parse failure keeps the rows appended before it, and an empty reply appends
	 * nothing.
	 */
	private void loadMoreData(String LoadData) {
		try {
			JSONArray jsonObjs=new JSONArray(LoadData);
			int iLen=jsonObjs.length();
			for(int i=0;i<iLen;i++){
				JSONObject jsonObj=jsonObjs.getJSONObject(i);
					
				//产品
				HashMap<String, Object> mapCriteria = new HashMap<String, Object>();
				mapCriteria.put("ID", "[{SERVICEID:'"+jsonObj.getString("SERVICEID")+
										"',PIC:'"+jsonObj.getString("PIC")+
										"',FOCUS:'"+jsonObj.getString("FOCUS")+
										"',SHOPID:'"+jsonObj.getString("SHOPID")+
										"',UNITPRICE:'"+jsonObj.getString("UNITPRICE")+
										"',SERVICENAME:'"+jsonObj.getString("SERVICENAME")+
										"',CATEGORY:'"+jsonObj.getString("CATEGORY")+
										"',LONGITUDE:'"+jsonObj.getString("LONGITUDE")+
										"',LATITUDE:'"+jsonObj.getString("LATITUDE")+
										"',FOCUSSHORT:'"+jsonObj.getString("FOCUSSHORT")+
										"',SHOPNAME:'"+jsonObj.getString("SHOPNAME")+"'}]");
				mapCriteria.put("NAME", jsonObj.getString("FOCUSSHORT"));
				mapCriteria.put("UNITPRICE", "￥"+jsonObj.getString("UNITPRICE"));
				mapCriteria.put("SALECOUNT", jsonObj.getString("SALECOUNT"));
				mapCriteria.put("AREA", jsonObj.getString("AREA"));
				mapCriteria.put("PIC", jsonObj.getString("PIC"));
				mapCriteria.put("FAR", jsonObj.getString("FAR"));
				list.add(mapCriteria);
			}
		}catch(Exception e){
			e.getMessage();
		}
	}
	
	/**
	 * Fetches the next 25 records on a worker thread. The reply is handled on the UI looper by
	 * MessageLoadMoreHandler.
	 */
	private void GetLoadMoreDataThread(){
		Looper looper = Looper.myLooper();
		final Handler handler = new MessageLoadMoreHandler(looper);
		new Thread() {
			public void run() {
				// For example, with 25 rows loaded the request asks for records 26 to 50.
				int startNum=list.size()+1;
				String Data = GetSpecialData(startNum,startNum+24);
				
				Message msg = Message.obtain();
				msg.obj = Data;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The footer row has no txtTemaiId, so a tap on it finds null and is ignored.
		TextView txtId = (TextView) v.findViewById(R.id.txtTemaiId);
		if(txtId!=null){
			String ServiceInfo=txtId.getText().toString();
			Intent intent = new Intent(TemaiListActivity.this,TemaiDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", ServiceInfo);
			// Count and View are passed on so the detail screen can report back to the same host.
			bundle.putString("Count", mCount);
			bundle.putString("View", mview);
			intent.putExtras(bundle);
			
			if(mview.equals("0")){
				((MenuGroup)getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
			}else if(mview.equals("1")){
				((DistrictGroup)getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
			}else if(mview.equals("2")){
				((TemaiGroup)getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
			}else if(mview.equals("3")){
				((MyOrderGroup)getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
			}else if(mview.equals("4")){
				((AboutGroup)getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with 25 rows plus the footer, a first visible index of 20 and 6 visible
		// rows gives 25, which is the footer's index.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount includes the footer row, so MaxDataNum+1 means every record reported by
		// the server is in the list. The footer is then removed, and noFooter is reset so the next
		// full reload adds it again.
		if (totalItemCount == MaxDataNum+1) {
			mlv.removeFooterView(moreView);
			Toast.makeText(TemaiListActivity.this, "数据全部加载完成，没有更多数据！",Toast.LENGTH_LONG).show();
			noFooter=true;
		}else if(MaxDataNum<=totalItemCount){
			mlv.removeFooterView(moreView);
			noFooter=true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With a footer attached, the footer sits at index list.size(). So this fires only when
		// scrolling stops with the footer as the last visible row and no load-more reply is awaited.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && (lastVisibleIndex == list.size()) && !isLoading) {	
			// Setting the flag before starting the thread stops further idle events from starting
			// a second load.
			isLoading=true;
			//显示进度条
			pg.setVisibility(View.VISIBLE);
			//里面已经起了线程
			GetLoadMoreDataThread();
		}
	}
	
	/**
	 * Handles the first-page reply on the looper it was created with. The list is bound before the
	 * progress dialog is dismissed.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);	
		}
		
		@Override
		public void handleMessage(Message msg) {
			BindSpecialList((String) msg.obj);	
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Appends the load-more reply, clears isLoading, hides the footer spinner and refreshes the
	 * adapter with the same list object.
	 */
	class MessageLoadMoreHandler extends Handler {
		public MessageLoadMoreHandler(Looper looper) {
			super(looper);	
		}
		
		@Override
		public void handleMessage(Message msg) {
			loadMoreData((String) msg.obj);
			isLoading=false;
			pg.setVisibility(View.GONE);
			if(mitemAdapter!=null){
				mitemAdapter.SetSource(list);
				mitemAdapter.notifyDataSetChanged();			
			}
		}
	}
	
	//加载区域
	private void GetArea(){
		// mareas and mcityids are parallel arrays matched by index, and the first entry's id is
		// empty. The adapter writes each id into the hidden txtCityId view, where the area click
		// handler reads it.
		String[] mareas={"全部","罗湖区","福田区","南山区","龙岗区","宝安区","盐田区"};
		String[] mcityids={"","4","3","5","281","71","509"};
		try{
			listArea = new ArrayList<HashMap<String, Object>>();
			int iLen=mareas.length;
            for(int i=0;i<iLen;i++)
            {
            	HashMap<String, Object> mapCriteria = new HashMap<String, Object>();
            	mapCriteria.put("cityname",mareas[i]);
            	mapCriteria.put("cityId", mcityids[i]);
            	listArea.add(mapCriteria);
            }
            
            madapterArea = new SimpleAdapter(this,listArea,R.layout.list_items,new String[]{
				"cityname","cityId"},new int[]{R.id.itemTitle, R.id.txtCityId});
            mlvArea.setAdapter(madapterArea);
		}catch(Exception e){
			
		}
	}
	
	//加载街道
	private String GetDistrict(String cityId){
		// Calls GetAreaList with the given parentid. It returns the response text, or "" after
		// logging when the call throws.
		String result="";
		try {  
			SoapObject allRequest = new SoapObject(SystemParamers.NameSpace, "GetAreaList");
			allRequest.addProperty("parentid", cityId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
			envelope.bodyOut = allRequest;  
			envelope.dotNet = true;  
			envelope.setOutputSoapObject(allRequest);  
			  
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);  
			ht.debug = true;  
			ht.call(SystemParamers.NameSpace + "GetAreaList", envelope);  
			  
			if (envelope.getResponse() != null) {  
				result=envelope.getResponse().toString();  
			}
		} catch (Exception exception) {
			Log.w("error", exception.getMessage(), exception);
		}
		
		return result;
	}
	
	/**
	 * Runs the sub-area fetch on a worker thread and delivers it to MessageDistrictHandler on the
	 * caller's looper.
	 */
	private void  GetDistrictThread(final String cityId){
		Looper looper = Looper.myLooper();
		final Handler handler = new MessageDistrictHandler(looper);
		new Thread() {
			public void run() {
				String cityData = GetDistrict(cityId);
				
				Message msg=Message.obtain();
				msg.obj=cityData;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	class MessageDistrictHandler extends Handler {
		public MessageDistrictHandler(Looper looper) {
			super(looper);	
		}
		
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			try {
				listDistrict = new ArrayList<HashMap<String, Object>>();
				JSONArray jsonObjs=new JSONArray(result);
				int iLen=jsonObjs.length();
				for(int i=0;i<iLen;i++){
					JSONObject jsonObj=jsonObjs.getJSONObject(i);
					
					//区域
					HashMap<String, Object> mapCriteria = new HashMap<String, Object>();
					// The first element of the reply is always shown as the "all" row, and its own
					// cityname is ignored. An empty reply fails the parse and leaves the sub-area
					// list unchanged.
					if(i==0){
						mapCriteria.put("cityname", "全部");
					}else{
						mapCriteria.put("cityname", jsonObj.getString("cityname"));
					}
					listDistrict.add(mapCriteria);
				}
				madapterDistrict = new SimpleAdapter(TemaiListActivity.this,listDistrict,R.layout.list_items,new String[]{
						"cityname"},new int[]{R.id.itemTitle});
		            mlvDistrict.setAdapter(madapterDistrict);
			} catch (Exception e) {
				
			}
		}
	}
	
	//加载分类
	private void GetClass(){
		// Every label except the first is sent unchanged as strClass when chosen.
		String[] mtypes={"全部","美食","KTV","民宿","摄影","旅游","美发","电影"};
		try{
			listType = new ArrayList<HashMap<String, Object>>();
			int iLen=mtypes.length;
            for(int i=0;i<iLen;i++)
            {
            	HashMap<String, Object> mapCriteria = new HashMap<String, Object>();
            	mapCriteria.put("classname",mtypes[i]);
        
            	listType.add(mapCriteria);
            }
            madapterType = new SimpleAdapter(this,listType,R.layout.list_items,new String[]{
				"classname"},new int[]{R.id.itemTitle});
            mlvArea.setAdapter(madapterType);
		}catch(Exception e){
			
		}
	}
	
	private void GetSort(){
		// Row order matters: the click handler treats positions 0 and 1 as sort modes and every
		// later position as a price band.
		String[] mySort={"离我最近","人气最旺","人均￥50元以下","人均￥51-100元","人均￥101-200元","人均￥201-400元","人均￥400以上"};
		try{
			listSort = new ArrayList<HashMap<String, Object>>();
			int iLen=mySort.length;
            for(int i=0;i<iLen;i++)
            {
            	HashMap<String, Object> mapCriteria = new HashMap<String, Object>();
            	mapCriteria.put("sortname",mySort[i]);
        
            	listSort.add(mapCriteria);
            }
            madapterSort = new SimpleAdapter(this,listSort,R.layout.list_items,new String[]{
				"sortname"},new int[]{R.id.itemTitle});
            mlvSort.setAdapter(madapterSort);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		// The back key is passed to the host group that matches mview. Other keys, or an mview
		// outside "0" to "4", fall through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mview.equals("0")){		
				return ((BaseGroup)getParent()).onKeyDown(keyCode,event);
			}else if(mview.equals("1")){
				return ((DistrictGroup)getParent()).onKeyDown(keyCode,event);
			}else if(mview.equals("2")){
				return ((TemaiGroup)getParent()).onKeyDown(keyCode,event);
			}else if(mview.equals("3")){
				return ((MyOrderGroup)getParent()).onKeyDown(keyCode,event);
			}else if(mview.equals("4")){
				return ((AboutGroup)getParent()).onKeyDown(keyCode,event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
