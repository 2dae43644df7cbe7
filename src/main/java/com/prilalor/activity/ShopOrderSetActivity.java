/*
 * Collects a booking from the user and sends it to a SOAP web service as a new order. On creation
 * it reads the Intent extras, increments the Count extra and broadcasts it to the group named by
 * the View extra, sets a default time slot and party size, and prefills contact fields from the
 * locally stored user. A background thread then fetches the shop's service list into the shared
 * data field. Each picker button shows a list in a dialog built on the parent group activity, and
 * its item click writes the choice back into a field and the button. Submit checks the contact
 * fields and sends every collected value in one blocking InsertOrders call, switching the parent
 * group to a success screen on a "0" reply.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.db.LoginSQLite;
import com.prilalor.entity.Users;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.ShopService;
import com.prilalor.util.SystemParamers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ShopOrderSetActivity extends Activity {
	
	/**
	 * The buttons display the current choice as their text; the submit handler and InsertOrders
	 * read the sex back from mbutSex rather than from the strSex field.
	 */
	private Button mbutSubmit,mbutTime,mbutShopList,mbutPersons,mbutSex,mbutHour,mbutMinu;
	private EditText editShopDemands,editShopName,editShopMobile;
	private TextView txtCAPTION;
	
	/**
	 * mServiceId is sent as strServiceId, mCount holds the counter after GetParameters has added
	 * one, and mview selects the parent group type used for dialogs, navigation, broadcasts and
	 * the back key; only the values "0" to "4" have any effect.
	 */
	private String mServiceId,mServiceName,mCount,mview;
	private SimpleAdapter madapterPersons,madapterShopList, madapterSex, madapterTime, madapterHour, madapterMinu;
	/**
	 * Each list view is assigned only inside its button's click handler, from a freshly inflated
	 * layout, so the matching bind method must run after that assignment or it fails inside its
	 * own empty catch.
	 */
	private ListView mlvPersons, mlvShoplist, mlvTime, mlvSex, mlvHour, mlvMinu;
	private Handler handler;
	/**
	 * Starts as the SERVICE extra's JSON and is then overwritten from the worker thread with the
	 * web service reply, or with an exception message when the call fails.
	 */
	private String data;
	/**
	 * Also appended to SystemParamers.NameSpace to form the SOAP action passed to ht.call.
	 */
	private static String MethodName = "GetShopService";
	private ArrayList<HashMap<String, Object>> listPersons,listShopList,listSex,listTime,listHour,listMinu;
	/**
	 * Holds the most recently shown picker dialog; every item listener cancels whichever dialog
	 * this field refers to at click time.
	 */
	private AlertDialog dialog;
	/**
	 * strConsume is the combined slot string sent to the server and is rebuilt from strTime,
	 * strHour and strMinu whenever one of them changes; strPersons holds the bare number such as
	 * "2" while the button shows the label.
	 */
	private String strPersons,strTime,strHour,strMinu,strConsume,strSex,strShopId,strUserId;
	/**
	 * Opened in ConstructObject and closed at the end of GetParameters, so it is only used during
	 * onCreate.
	 */
	private LoginSQLite loginSQLite;
	private Cursor cursor;
	/**
	 * Used as the shop id of the list query; strShopId gets the same SHOPID value for the insert,
	 * and both stay null when the extra is absent.
	 */
	private String mShopId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoporderset);
		// ConstructObject must come first because GetParameters writes into the views it finds and
		// reads the database it opens; BindListener comes last and only attaches handlers.
		ConstructObject();
		GetParameters();
		GetThreadShopList();
		BindListener();
	}
	
	private void ConstructObject(){
		editShopDemands=(EditText)findViewById(R.id.editShopDemands);
		editShopName=(EditText)findViewById(R.id.editShopName);
		editShopMobile=(EditText)findViewById(R.id.editShopMobile);
		mbutSubmit=(Button)findViewById(R.id.butShopSubmit);
		mbutTime=(Button)findViewById(R.id.butShopTime);
		mbutShopList=(Button)findViewById(R.id.butShopList);
		mbutPersons=(Button)findViewById(R.id.butShopPersons);
		mbutSex=(Button)findViewById(R.id.butSex);
		mbutHour=(Button)findViewById(R.id.butShopHour);
		mbutMinu=(Button)findViewById(R.id.butShopMinu);
		txtCAPTION=(TextView)findViewById(R.id.txtCAPTION);
		loginSQLite = new LoginSQLite(this);
		loginSQLite.open();
	}
	
	private void GetParameters() {
		Bundle bundle = this.getIntent().getExtras();
		// The code after this block calls mview.equals and parses mCount, so callers are expected
		// to pass a non-empty extras bundle whose Count is an integer string.
		if (bundle!=null&&bundle.size()>0) {
			if (bundle.getString("View")!=null) {
				mview=bundle.getString("View");
			}else {
				mview="0";
			}
			if (bundle.getString("SHOPID")!=null) {
				mShopId=bundle.getString("SHOPID");
				strShopId=mShopId;
			}
			if (bundle.getString("SERVICE")!=null) {
				data=bundle.getString("SERVICE");
				try {
					// Only the first object of the SERVICE array is used, for the preselected
					// service id, the button label and the caption; a parse error leaves those
					// unset and only prints the stack trace.
					JSONArray jsonArraytem = new JSONArray(data);
					JSONObject jsonObject = jsonArraytem.getJSONObject(0);
					mServiceId=jsonObject.getString("SERVICEID");
					mServiceName=jsonObject.getString("SERVICENAME");
					txtCAPTION.setText(jsonObject.getString("CAPTION"));
					mbutShopList.setText(mServiceName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bundle.getString("Count")!=null) {
				mCount=bundle.getString("Count");
			}
		}
		// Example: Count "3" becomes "4", and with View "0" the value "4" is broadcast under the
		// action "hostBack", using the same string as the extra key.
		mCount = (Integer.parseInt(mCount)+1)+"";
		// Each view value has its own broadcast action; values other than "0" to "4" send nothing.
		if (mview.equals("0")) {
			Intent intentBroadcast = new Intent("hostBack");
			intentBroadcast.putExtra("hostBack", mCount); 
			this.sendBroadcast(intentBroadcast);
		}else if (mview.equals("1")) {
			Intent intentBroadcast = new Intent("districtBack");
			intentBroadcast.putExtra("districtBack", mCount); 
			this.sendBroadcast(intentBroadcast);
		}else if (mview.equals("2")) {
			Intent intentBroadcast = new Intent("temaiBack");
			intentBroadcast.putExtra("temaiBack", mCount); 
			this.sendBroadcast(intentBroadcast);
		}else if (mview.equals("3")) {
			Intent intentBroadcast = new Intent("myOrderBack");
			intentBroadcast.putExtra("myOrderBack", mCount); 
			this.sendBroadcast(intentBroadcast);
		}else if (mview.equals("4")) {
			Intent intentBroadcast = new Intent("customerBack");
			intentBroadcast.putExtra("customerBack", mCount); 
			this.sendBroadcast(intentBroadcast);
		}

		// The label matches the default strPersons value "2" set below, so the button and the
		// submitted party size agree before any pick.
		mbutPersons.setText("2  人");
		// Default slot: 12 or 18 o'clock today, or 12 o'clock tomorrow when it is already late
		String nowHour = SystemParamers.GetDateHour(0);
		String strWeek = "";
		// Example: with nowHour 15 the second branch picks today at 18时, with 9 the first picks
		// today at 12时, and with 20 the last picks the date at offset 1, tomorrow, at 12时.
		if (Integer.parseInt(nowHour)<=12) {
			Date dt = SystemParamers.GetTime(0);
			strWeek = SystemParamers.getWeekOfDate(dt);
			strTime = SystemParamers.GetDate(0);
			strHour="12时";
		}else if (Integer.parseInt(nowHour)<=18&&Integer.parseInt(nowHour)>12) {
			Date dt = SystemParamers.GetTime(0);
			strWeek = SystemParamers.getWeekOfDate(dt);
			strTime = SystemParamers.GetDate(0);
			strHour="18时";
		}else {
			Date dt = SystemParamers.GetTime(1);
			strWeek = SystemParamers.getWeekOfDate(dt);
			strTime = SystemParamers.GetDate(1);
			strHour="12时";
		}
		// The weekday is appended to the date, the same format as the labels GetTime builds, so a
		// later pick from the date list replaces strTime in kind.
		strTime=strTime+strWeek;
		strMinu="00分";
		// Example: the date-and-weekday string followed by " 18时:00分" when the afternoon branch
		// was taken.
		strConsume=strTime+" "+strHour+":"+strMinu;
		mbutTime.setText(strTime);
		mbutHour.setText(strHour);
		mbutMinu.setText(strMinu);
		// "0" is the user id sent when no stored user row is found.
		strUserId="0";
		strPersons="2";
		cursor = loginSQLite.getUsersAll();
		// When a stored user row exists its name, mobile and sex fill the form and the three
		// inputs are disabled, so the order carries that user's details and id.
		if(cursor!=null&&cursor.getCount()>0){
    		strUserId = cursor.getString(cursor.getColumnIndex("UserId"));
    		String Mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
    		String Name = cursor.getString(cursor.getColumnIndex("UserName"));
    		String Sex = cursor.getString(cursor.getColumnIndex("Sex"));
    		editShopMobile.setText(Mobile);
    		editShopName.setText(Name);
    	    mbutSex.setText(Sex);
    	    strSex=Sex;
    	    editShopMobile.setEnabled(false);
    	    editShopName.setEnabled(false);
    	    mbutSex.setEnabled(false);
    	}
    	// Closing the cursor and then the database ends all local database use in this activity.
    	cursor.close();
		cursor = null;
		loginSQLite.close();
	}
	
	/**
	 * Returns the web service reply as a string, an empty string when the response is null, or the
	 * exception's message when the call throws; the worker thread stores whichever it gets into
	 * data.
	 */
	private String GetShopList(){
		String shopList = "";
		try {
			SoapObject client = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			// Only the shop id carries a value; strServiceId is sent as an empty string.
			client.addProperty("strShopid",mShopId);
			client.addProperty("strServiceId","");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = client;
			// dotNet makes ksoap2 encode the request the way .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(client);

			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			// With debug on, the transport keeps dumps of the request and response it exchanges.
			ht.debug = true;
			
			ht.call(SystemParamers.NameSpace + MethodName, envelope);
			if (envelope.getResponse() != null) {
				Object result = envelope.getResponse();
				shopList = result.toString();
			}
		} catch (Exception ex) {
			shopList = ex.getMessage();
		}

		return shopList;
	}
	
	/**
	 * Builds 100 rows labelled "1人" to "100人" with ids "1" to "100"; the adapter maps the label to
	 * itemTitle and the id to txtCityId, which the item listener reads back.
	 */
	private void BindPersons(){
		try {
			listPersons=new ArrayList<HashMap<String, Object>>();
			for (int i=1;i<=100;i++) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("PresonsName",i+"人");
				map.put("PresonsId",i+"");
				listPersons.add(map);
				
			}
			madapterPersons=new SimpleAdapter(this,listPersons, 
					R.layout.list_items,
					new String[]{"PresonsName","PresonsId"}, 
					new int[]{R.id.itemTitle, R.id.txtCityId});
			mlvPersons.setAdapter(madapterPersons);
			
		} catch (Exception e) {
			
		}
	}
	
	private void BindSex(){
		try {
			listSex=new ArrayList<HashMap<String, Object>>();
			// Each label is also its own id; the item listener reads only the itemTitle text.
			String strSex[]={"先生","女士"};
			for (String strs : strSex) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sex",strs);
				map.put("sexId",strs);
				listSex.add(map);
				
			}
			madapterSex=new SimpleAdapter(this,listSex, 
					R.layout.list_items,
					new String[]{"sex","sexId"}, 
					new int[]{R.id.itemTitle, R.id.txtCityId});
			mlvSex.setAdapter(madapterSex);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Each row maps SERVICENAME to itemTitle and SERVICEID to txtCityId, which the item listener
	 * copies into mServiceId.
	 */
	private void BindShopList(){
		try {
			listShopList=new ArrayList<HashMap<String, Object>>();
			// Any parse failure, including a non-JSON error message in data, is caught and leaves
			// the list unbound.
			JSONArray jsonArray = new JSONArray(data);
			int length = jsonArray.length();
			for (int i=0;i<length;i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("SERVICEID",jsonObject.getString("SERVICEID"));
		        map.put("SERVICENAME",jsonObject.getString("SERVICENAME"));
		        listShopList.add(map);
			}
			madapterShopList=new SimpleAdapter(this,listShopList, 
					R.layout.list_items,
					new String[]{"SERVICENAME","SERVICEID"}, 
					new int[]{R.id.itemTitle, R.id.txtCityId});
			mlvShoplist.setAdapter(madapterShopList);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * The response replaces data, which is the same field BindShopList parses. The shop list
	 * therefore shows the server's list once the thread has finished, and the Intent's SERVICE
	 * JSON before that.
	 */
	private void GetThreadShopList() {
		// Called from onCreate, so this is the main thread's looper and the handler's messages are
		// delivered on the UI thread.
		Looper looper = Looper.myLooper();
		handler = new MessageShopListHandler(looper);
		new Thread(){
			public void run() {
				data = GetShopList();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	
	/**
	 * Receives the empty message 0 once the fetch is done; handleMessage is empty, so nothing on
	 * screen changes and the new data is only read when the service dialog is next opened.
	 */
	class MessageShopListHandler extends Handler {
		public MessageShopListHandler(Looper l) {
			super(l);
		}

		/**
		 * Does nothing with the message; no view is refreshed when the fetch completes.
		 */
		@Override
		public void handleMessage(Message msg) {
			
		}
	}
	
	/**
	 * Offers six ten-minute steps; the item listener reads the label such as "30分", not the id, so
	 * strMinu keeps the same 分 suffix as the default "00分".
	 */
	private void GetMinu(){
		try {
			listMinu=new ArrayList<HashMap<String, Object>>();
			String strMinu[]={"00","10","20","30","40","50"};
			for (String strs : strMinu) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("MinuName",strs+"分");
				map.put("MinuId",strs+"");
				listMinu.add(map);
				
			}
			madapterMinu=new SimpleAdapter(this,listMinu, 
					R.layout.list_items,
					new String[]{"MinuName","MinuId"}, 
					new int[]{R.id.itemTitle, R.id.txtCityId});
			mlvMinu.setAdapter(madapterMinu);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Offers every hour from "0时" to "23时" without zero padding; the item listener reads this
	 * label, so strHour keeps the same form as the default "12时".
	 */
	private void GetHour(){
		try {
			listHour=new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < 24; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("HourName",i+"时");
				map.put("HourId",i+"");
				listHour.add(map);
				
			}
			madapterHour=new SimpleAdapter(this,listHour, 
					R.layout.list_items,
					new String[]{"HourName","HourId"}, 
					new int[]{R.id.itemTitle, R.id.txtCityId});
			mlvHour.setAdapter(madapterHour);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Rows carry the bare date as id, but the item listener reads the label with the weekday, so
	 * strTime keeps that combined form.
	 */
	private void GetTime(){
		try {
			listTime=new ArrayList<HashMap<String, Object>>();
			// This offers 60 days starting with today at index 0. Each label is the date followed
			// by the weekday, matching the default built in GetParameters.
			for (int i=0;i<60;i++) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				Date dt = SystemParamers.GetTime(i);
				String strWeek = SystemParamers.getWeekOfDate(dt);
				String strDate = SystemParamers.GetDate(i);
				map.put("Time",strDate+strWeek);
				map.put("TimeId",strDate);
				listTime.add(map);
				
			}
			madapterTime=new SimpleAdapter(this,listTime, 
					R.layout.list_items,
					new String[]{"Time","TimeId"}, 
					new int[]{R.id.itemTitle, R.id.txtCityId});
			mlvTime.setAdapter(madapterTime);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Every picker follows the same steps: inflate listviewsort, take its ListView, bind rows,
	 * show a dialog, then attach an item listener that updates a field and the button and cancels
	 * the dialog.
	 */
	private void BindListener(){
		mbutShopList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ShopOrderSetActivity.this);
                final View textEntryView  = factory.inflate(R.layout.listviewsort, null);
                mlvShoplist=(ListView)textEntryView.findViewById(R.id.lvmySort);
                BindShopList();
                // The builder gets the parent activity as its context, cast to the group type that
                // mview names; a value other than "0" to "4" shows no dialog.
                if (mview.equals("0")) {
                	dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("1")) {
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("2")) {
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("3")) {
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("4")) {
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("").setView(textEntryView).show();
				} 
                mlvShoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            		@Override
            		public void onItemClick(AdapterView<?> parent, View v,
            				int position, long id) {
            			TextView txtSERVICEID = ((TextView)v.findViewById(R.id.txtCityId));
            			TextView txtSERVICENAME = ((TextView)v.findViewById(R.id.itemTitle));
            			// The id comes from the txtCityId text and the name from itemTitle, the
            			// two views the adapter filled from SERVICEID and SERVICENAME.
            			mServiceId=txtSERVICEID.getText().toString();
            			mbutShopList.setText(txtSERVICENAME.getText().toString());
            			dialog.cancel();
            		}
            	});
			}
		});
		
		mbutPersons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ShopOrderSetActivity.this);
                final View textEntryView  = factory.inflate(R.layout.listviewsort, null);
                mlvPersons=(ListView)textEntryView.findViewById(R.id.lvmySort);
                BindPersons();
                if (mview.equals("0")) {
                	dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("1")) {
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("2")) {
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("3")) {
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("4")) {
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("").setView(textEntryView).show();
				} 
                mlvPersons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            		@Override
            		public void onItemClick(AdapterView<?> parent, View v,
            				int position, long id) {
            			TextView txtPersonsId = ((TextView)v.findViewById(R.id.txtCityId));
            			TextView txtPersonsName = ((TextView)v.findViewById(R.id.itemTitle));
            			// The field takes the bare number from txtCityId, such as "5", while the
            			// button shows "5人".
            			strPersons=txtPersonsId.getText().toString();
            			mbutPersons.setText(txtPersonsName.getText().toString());
            			dialog.cancel();
            		}
            	});
			}
		});
		
		mbutSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ShopOrderSetActivity.this);
                final View textEntryView  = factory.inflate(R.layout.listviewsort, null);
                mlvSex=(ListView)textEntryView.findViewById(R.id.lvmySort);
                // BindPersons binds the party-size list, not mlvSex (a failure there is swallowed);
                // BindSex below fills mlvSex.
                BindPersons();
                if (mview.equals("0")) {
                	dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("1")) {
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("2")) {
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("3")) {
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("4")) {
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("").setView(textEntryView).show();
				} 
                // Setting the adapter after the dialog is shown still fills the list, because
                // mlvSex is part of the view the dialog displays.
                BindSex();
                mlvSex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            		@Override
            		public void onItemClick(AdapterView<?> parent, View v,
            				int position, long id) {
            			TextView txtSex = ((TextView)v.findViewById(R.id.itemTitle));
            			strSex=txtSex.getText().toString();
            			mbutSex.setText(strSex);
            			dialog.cancel();
            		}
            	});
			}
		});
		
		mbutMinu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ShopOrderSetActivity.this);
                final View textEntryView  = factory.inflate(R.layout.listviewsort, null);
                mlvMinu=(ListView)textEntryView.findViewById(R.id.lvmySort);
                GetMinu();
                if (mview.equals("0")) {
                	dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("1")) {
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("2")) {
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("3")) {
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("4")) {
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("").setView(textEntryView).show();
				} 
                mlvMinu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            		@Override
            		public void onItemClick(AdapterView<?> parent, View v,
            				int position, long id) {
            			TextView minuName = ((TextView)v.findViewById(R.id.itemTitle));
            			strMinu=minuName.getText().toString();
            			// Rebuilding strConsume here lets a later submit use the new minute;
            			// example: picking "30分" with hour "18时" gives the date string followed by
            			// " 18时:30分".
            			strConsume=strTime+" "+strHour+":"+strMinu;
            			mbutMinu.setText(strMinu);
                		dialog.cancel();
            		}
            	});
			}
		});
		
		mbutHour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ShopOrderSetActivity.this);
                final View textEntryView  = factory.inflate(R.layout.listviewsort, null);
                mlvHour=(ListView)textEntryView.findViewById(R.id.lvmySort);
                GetHour();
                if (mview.equals("0")) {
                	dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("1")) {
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("2")) {
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("3")) {
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("4")) {
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("").setView(textEntryView).show();
				} 
                mlvHour.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            		@Override
            		public void onItemClick(AdapterView<?> parent, View v,
            				int position, long id) {
            			TextView hourName = ((TextView)v.findViewById(R.id.itemTitle));
            			strHour=hourName.getText().toString();
            			// Same rebuild as the minute picker, with the newly chosen hour and the
            			// current date and minute.
            			strConsume=strTime+" "+strHour+":"+strMinu;
                		mbutHour.setText(strHour);
                		dialog.cancel();
            		}
            	});
			}
		});
		
		mbutTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(ShopOrderSetActivity.this);
                final View textEntryView  = factory.inflate(R.layout.listviewsort, null);
                mlvTime=(ListView)textEntryView.findViewById(R.id.lvmySort);
                GetTime();
                if (mview.equals("0")) {
                	dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("1")) {
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("2")) {
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("3")) {
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("").setView(textEntryView).show();
				}else if (mview.equals("4")) {
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("").setView(textEntryView).show();
				} 
                mlvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            		@Override
            		public void onItemClick(AdapterView<?> parent, View v,
            				int position, long id) {
            			TextView timeName = ((TextView)v.findViewById(R.id.itemTitle));
            			// The label includes the weekday, matching the format of the default slot
            			// built in GetParameters.
            			strTime=timeName.getText().toString();
            			strConsume=strTime+" "+strHour+":"+strMinu;
            			mbutTime.setText(strTime);
                		dialog.cancel();
            		}
            	});
			}
		});
		
		mbutSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the field and reads the button text, which counts as missing
				// when it is blank or the text 性别.
				String strSex = mbutSex.getText().toString();
				// Checks run in order mobile, name, sex; only the first one that fails shows a
				// toast and nothing is sent.
				if (editShopMobile.getText().toString().equals("")) {
					Toast.makeText(ShopOrderSetActivity.this,"请输入手机号码!", Toast.LENGTH_LONG).show();
				}else if (editShopName.getText().toString().equals("")) {
					Toast.makeText(ShopOrderSetActivity.this,"请输入姓名!", Toast.LENGTH_LONG).show();
				}else if (strSex.trim().equals("性别")||strSex.trim().equals("")) {
					Toast.makeText(ShopOrderSetActivity.this,"请输选择性别!", Toast.LENGTH_LONG).show();
				}else {
					// Runs the SOAP request directly on the UI thread inside this click handler.
					InsertOrders();
				}
			}
		});
		
		// Fires on both gaining and losing focus; with a mobile number entered it queries
		// ShopService on the UI thread and fills the name only when the name box is empty.
		editShopName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String strMobile=editShopMobile.getText().toString();
				if (strMobile.length()>0) {
					Users users = ShopService.GetUserInfoMobile(strMobile);
					if (users!=null) {
						if (editShopName.getText().toString().trim().length()==0) {
							editShopName.setText(users.getUserName());
							// The sex button is changed only when the looked-up user has a
							// non-blank sex.
							if (!users.getSex().trim().equals("")) {
								mbutSex.setText(users.getSex());
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends one order built from the form and the fields set by the pickers, then shows a toast
	 * and, on a success status, navigates to the success screen.
	 */
	private void InsertOrders() {
		// Reading the button text picks up a sex set by the focus listener as well as one chosen
		// in the dialog.
		strSex=mbutSex.getText().toString();
		try {
			SoapObject client = new SoapObject(SystemParamers.NameSpace,
					"InsertOrders");
			// Most properties are fixed values; only the user id, service id, slot, party size,
			// demands, name, mobile, sex and shop id come from this screen.
			client.addProperty("strOrderId","0");
			client.addProperty("strOrderNo","");
			client.addProperty("strSource","Android");
			client.addProperty("strWaiter","0");
			client.addProperty("strLstsaver","0");
			client.addProperty("strPay","0");
			client.addProperty("strUserId",strUserId);
			client.addProperty("strServiceId",mServiceId);
			client.addProperty("strNum","1");
			client.addProperty("strConsume",strConsume);
			client.addProperty("strPersons",strPersons);
			client.addProperty("strDemands",editShopDemands.getText().toString());
			client.addProperty("strStatus","新单");
			client.addProperty("strGreetingOther","");
			client.addProperty("strOtherMobile","");
			client.addProperty("strPaid","0");
			client.addProperty("strValued","");
			client.addProperty("strReply","");
			client.addProperty("strComments","");
			client.addProperty("strName",editShopName.getText().toString());
			client.addProperty("strMobile",editShopMobile.getText().toString());
			client.addProperty("strSex",strSex);
			client.addProperty("strOtherSex","");
			client.addProperty("strWarn","0");
			client.addProperty("strMaintain","");
			client.addProperty("strCode","");
			client.addProperty("strTel","");
			client.addProperty("strServiceTimeId","0");
			client.addProperty("strShopId",strShopId);
			client.addProperty("strUserAddress","");
			client.addProperty("strPwd","");
			client.addProperty("strUrgent","0");
			client.addProperty("strOutTime","");
			client.addProperty("strType","Insert");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = client;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(client);

			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			// Blocks until the server replies or the call throws.
			ht.call(SystemParamers.NameSpace + "InsertOrders", envelope);
			if (envelope.getResponse() != null) {

				Object result = envelope.getResponse();

				// The reply starts with a status digit ("0" = success) followed by a separator and the message
				String resultsRequestSOAP = result.toString();
				// Only the first character is compared. The message shown is taken from index 2
				// onward, so a reply shorter than two characters makes substring throw, and the
				// outer catch reports the failure.
				if (resultsRequestSOAP.substring(0, 1).equals("0")) {
					// Example: a reply of "0,Saved" shows "Saved", taking the text after the
					// status digit and its separator.
					Toast.makeText(ShopOrderSetActivity.this,
							resultsRequestSOAP.substring(2, resultsRequestSOAP.length()),
							Toast.LENGTH_LONG).show();
					// Count is passed on already incremented, along with the view value and the
					// contact details used for the order.
					Intent intent = new Intent(this, SuccessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Count", mCount);
					bundle.putString("View", mview);
					bundle.putString("Mobile", editShopMobile.getText().toString());
					bundle.putString("Name", editShopName.getText().toString());
					bundle.putString("UserId", strUserId);
					intent.putExtras(bundle);
					// The parent group replaces this screen under the id tab_temaidetail, using
					// the group type that matches mview.
					if (mview.equals("0")) {
						((MenuGroup)this.getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
					}else if (mview.equals("1")) {
						((DistrictGroup)this.getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
					}else if (mview.equals("2")) {
						((TemaiGroup)this.getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
					}else if (mview.equals("3")) {
						((MyOrderGroup)this.getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
					}else if (mview.equals("4")) {
						((AboutGroup)this.getParent()).switchActivity("tab_temaidetail", intent,R.drawable.push_left_in,R.drawable.push_left_out);
					}
				} else {
					// A non-zero status shows the server's message and keeps the user on the form.
					Toast.makeText(ShopOrderSetActivity.this,
							resultsRequestSOAP.substring(2, resultsRequestSOAP.length()),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception ex) {
			// Any exception, from the network call or from parsing the reply, ends in this single
			// generic failure toast.
			Toast.makeText(ShopOrderSetActivity.this, "预订失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Back is handed to the parent group so that group decides where to go; view "0" casts the
	 * parent to BaseGroup, the other views to their own group types, and other keys or view values
	 * fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕获back键事件         
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	if (mview.equals("0")) {
        		return ((BaseGroup)this.getParent()).onKeyDown(keyCode, event);
			}else if (mview.equals("1")) {
				return ((DistrictGroup)this.getParent()).onKeyDown(keyCode, event);
			}else if (mview.equals("2")) {
				return ((TemaiGroup)this.getParent()).onKeyDown(keyCode, event);
			}else if (mview.equals("3")) {
				return ((MyOrderGroup)this.getParent()).onKeyDown(keyCode, event);
			}else if (mview.equals("4")) {
				return ((AboutGroup)this.getParent()).onKeyDown(keyCode, event);
			}
        	                
        } 
        return super.onKeyDown(keyCode, event);      
} 

}
