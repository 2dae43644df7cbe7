/*
 * Builds an order form for one service, prefilled from the launching Intent's extras and from the
 * locally stored user. The user picks branch shop, party size, date, hour, minute, sex and
 * quantity through list dialogs, then submits the order to a SOAP web service. The shop list is
 * fetched on a background thread by GetBrandShopList and delivered through MessageHandler, which
 * calls SetShopName to choose the default shop; BindTemaiList later reuses the same cached data
 * string. Dialogs, payment progress and navigation are attached to the parent activity group
 * chosen by the "View" extra, values "0" to "4". After a successful insert a payment may be
 * started, whose result returns on mHandler, and the parent group is switched to SuccessActivity.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.db.LoginSQLite;
import com.prilalor.entity.Users;
import com.prilalor.pay.Alipay;
import com.prilalor.pay.BaseHelper;
import com.prilalor.pay.MobileSecurePayHelper;
import com.prilalor.pay.MobileSecurePayer;
import com.prilalor.pay.ResultChecker;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.ShopService;
import com.prilalor.util.SystemParamers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TOrderSetActivity extends Activity {	
	static String TAG="TOrderSetActivity";
	private Button mbutTemaiShop,mbutPersons,mbutTime,mbutAdd,mbutMinus,mbutSubmit,mbutSex,mbutHour,mbutMinu;
	private LinearLayout tabHour,tabTime;
	private TextView txtServiceName,txtPrice,txtEarnestMoney;
	private EditText editNumber,editTemaiMobiel,editTemaiName,editDemands;
	private LoginSQLite loginSQLite;
    private ArrayList<HashMap<String, Object>> listTemai;
    private ArrayList<HashMap<String, Object>> listPersons;
    private ArrayList<HashMap<String, Object>> listTime;
    private ArrayList<HashMap<String, Object>> listSex;
    private ArrayList<HashMap<String, Object>> listHour;
    private ArrayList<HashMap<String, Object>> listMinu;
    private ListView mlvTemaiList,mlvPersons,mlvTime,mlvSex,mlvHour,mlvMinu;
    private SimpleAdapter madapterTemaiList,madapterPersons,madapterTime,madapterSex,madapterHour,madapterMinu;
    private AlertDialog dialog;
    /**
     * SOAP operation name, used both as the request element and, appended to
     * SystemParamers.NameSpace, as the SOAPAction in GetBrandShopList.
     */
    private static String MethodName="GetBrandShopList";
    /**
     * data holds the raw GetBrandShopList reply, written by the worker thread and read by
     * SetShopName and BindTemaiList; mShopId is the incoming shop sent in that request, while
     * strShopId is the branch the order is placed with.
     */
    private String strServiceId,strPersons,strPrice,data,mShopId,strShopId,strCategory;
    /**
     * strConsume is the consumption time sent with the order, rebuilt as strTime + " " + strHour +
     * ":" + strMinu whenever one of those three changes; mview is the "View" extra that selects
     * the parent group.
     */
    private String strUserId,strServiceName,strTime,strSex,shopDetailId,strHour,strMinu,strConsume,mview;
    /**
     * Counter from the "Count" extra, incremented once in GetParameters and passed on in the
     * broadcast and to SuccessActivity.
     */
    private String mCount;
	/**
	 * Created in GetThread on the creating thread's looper; receives the message that the shop
	 * list has arrived.
	 */
	private Handler handler;
	/**
	 * Created in InsertOrders with the parent group as context and used there to check whether the
	 * payment component is present.
	 */
	private MobileSecurePayHelper mspHelper;
	/**
	 * Payment progress dialog; closeProgress dismisses it and resets it to null, so a second call
	 * does nothing.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Receives the payment outcome posted by MobileSecurePayer.pay with what == 1, the value
	 * SetAlipay passes; other what values only reach super.handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case 1: {
					closeProgress();
					
					BaseHelper.log(TAG, strRet);
					try {
						//截取字符串里的resultStatus
						String tradeStatus="resultStatus={";
						// Extracts the text between "resultStatus={" and "};memo=": for a result
						// beginning resultStatus={9000};memo=..., imemoStart moves past the
						// 14-character prefix and substring yields 9000. If the end marker is
						// absent, indexOf returns -1, substring throws and the catch below shows
						// the raw result instead.
						int imemoStart=strRet.indexOf("resultStatus=");
						imemoStart+=tradeStatus.length();
						int imemoEnd=strRet.indexOf("};memo=");
						tradeStatus=strRet.substring(imemoStart, imemoEnd);
						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// Only a checkSign result of 1 is treated as a failed check; any other
						// value goes on to the status comparison.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(
									TOrderSetActivity.this,
									"提示",
									getResources().getString(R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else {
							// 验签成功。验签成功后再判断交易状态码
							if (tradeStatus.equals("9000"))// 判断交易状态码，只有9000表示交易成功
								BaseHelper.showDialog(TOrderSetActivity.this, "提示",
										"支付成功。交易状态码：" + tradeStatus,
										R.drawable.infoicon);
							else
								BaseHelper.showDialog(TOrderSetActivity.this, "提示",
										"支付失败。交易状态码:" + tradeStatus,
										R.drawable.infoicon);
						}
					} catch (Exception e) {
						// Any parsing or signature error ends here, and the user sees the raw
						// result string in a dialog.
						e.printStackTrace();
						BaseHelper.showDialog(TOrderSetActivity.this, "提示", strRet,
								R.drawable.infoicon);
					}

				}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
    /**
     * Order matters: views must be found and the database opened before GetParameters fills them
     * and reads the stored user, and BindListener needs the views to exist.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	 setContentView(R.layout.torderset);
    	 
    	 ConstructObject();
    	 GetParameters();
    	 BindListener();
    }
    
    /**
     * Looks up every widget and opens the local login database, which GetParameters closes after
     * its single read.
     */
    private void ConstructObject()
    {
    	mbutTemaiShop=(Button)findViewById(R.id.butTemaiShop);
    	mbutPersons=(Button)findViewById(R.id.butTemaiPresons);
    	mbutTime=(Button)findViewById(R.id.butTemaiTime);
    	mbutAdd=(Button)findViewById(R.id.butAdd);
    	mbutMinus=(Button)findViewById(R.id.butMinus);
    	mbutSubmit=(Button)findViewById(R.id.butTemaiSubmit);
    	mbutSex=(Button)findViewById(R.id.butTemaiSex);
    	mbutHour=(Button)findViewById(R.id.butTemaiHour);
    	mbutMinu=(Button)findViewById(R.id.butTemaiMinu);
    	
    	txtServiceName=(TextView)findViewById(R.id.txtServiceName);
    	txtPrice=(TextView)findViewById(R.id.txtPrice);
    	txtEarnestMoney=(TextView)findViewById(R.id.txtEarnestMoney);
    	
    	editNumber=(EditText)findViewById(R.id.editNumber);
    	// Quantity is read-only; it changes only through the add and minus buttons, whose handlers
    	// parse this text as an int.
    	editNumber.setEnabled(false);
    	editTemaiMobiel=(EditText)findViewById(R.id.editTemaiMobiel);
    	editTemaiName=(EditText)findViewById(R.id.editTemaiName);
    	editDemands=(EditText)findViewById(R.id.editTemaiDemands);
    	
    	tabTime=(LinearLayout)findViewById(R.id.linTemaiTime);
    	tabHour=(LinearLayout)findViewById(R.id.linTemaiHour);
    	
    	loginSQLite=new LoginSQLite(this);
    	loginSQLite.open();
    }
    
	/**
	 * Copies the Intent extras into fields, announces the incremented counter to the parent group,
	 * sets default price, party size and consumption time, prefills contact fields from the stored
	 * user and finally starts the shop-list fetch.
	 */
	private void GetParameters()
    {
    	Bundle bundle=this.getIntent().getExtras();
    	if(bundle!=null && bundle.size()>0)
    	{
    		// Each extra is copied only when present, so a missing key leaves its field null.
    		if(bundle.getString("ShopId")!=null)
    		{
    			mShopId=bundle.getString("ShopId");
    		}
    		if(bundle.getString("ServiceId")!=null)
    		{
    			strServiceId=bundle.getString("ServiceId");
    		}
    		if(bundle.getString("ServiceName")!=null)
    		{
    			strServiceName=bundle.getString("ServiceName");
    		}
    		if(bundle.getString("Price")!=null)
    		{
    			strPrice=bundle.getString("Price");
    		}
    		if(bundle.getString("shopDetailId")!=null)
    		{
    			shopDetailId=bundle.getString("shopDetailId");
    		}
    		if(bundle.getString("Category")!=null)
    		{
    			strCategory=bundle.getString("Category");
    		}
    		if(bundle.getString("View")!=null)
    		{
    			mview=bundle.getString("View");
    		}
    		if(bundle.getString("Count")!=null)
    		{
    			mCount=bundle.getString("Count");
    		}
    	}
    	// The counter is parsed and increased once per opening, e.g. Count "3" becomes "4", which
    	// is the value broadcast below and later handed to SuccessActivity.
    	mCount=Integer.parseInt(mCount)+1+"";
    	
    	// Broadcast action and extra key share one name per parent group, chosen by the View
    	// value; a value outside "0" to "4" sends nothing.
    	if(mview.equals("0"))//返回首页
    	{
    		Intent intent=new Intent("hostBack");
    		intent.putExtra("hostBack", mCount);
    		this.sendBroadcast(intent);
    	}
    	else if(mview.equals("1"))//返回我的站点
    	{
    		Intent intent=new Intent("districtBack"); 
    		intent.putExtra("districtBack", mCount);
    		this.sendBroadcast(intent);
    	}
    	else if(mview.equals("2"))//返回特卖
    	{
    		Intent intent=new Intent("temaiBack");
    		intent.putExtra("temaiBack", mCount);
    		this.sendBroadcast(intent);
    	}
    	else if(mview.equals("3"))//返回我的淘单
    	{
    		Intent intent=new Intent("myOrderBack");
    		intent.putExtra("myOrderBack", mCount);
    		this.sendBroadcast(intent);
    	}
    	else if(mview.equals("4"))//返回个人中心
    	{
    		Intent intent=new Intent("customerBack");
    		intent.putExtra("customerBack", mCount);
    		this.sendBroadcast(intent);
    	}
    	
    	// Earnest money starts at the unit price; the add and minus buttons later recompute it as
    	// price times quantity.
    	txtServiceName.setText(strServiceName);
    	txtPrice.setText("￥"+strPrice);
    	txtEarnestMoney.setText("￥"+strPrice);
    	// Default party size of 2, kept in step with strPersons set below.
    	mbutPersons.setText("2  人");
    	// Default slot by current hour: 0 to 12 gives offset 0 at 12时, 13 to 18 gives offset 0 at
    	// 18时, and any later hour, e.g. 20, gives the date for offset 1 at 12时.
    	String nowHour=SystemParamers.GetDateHour(0);
    	String week="";
    	String time="";
    	if(Integer.parseInt(nowHour)<=12)
    	{
    		week=SystemParamers.getWeekOfDate(SystemParamers.GetTime(0));
    		time=SystemParamers.GetDate(0);
    		strHour="12时";
    	}
    	else if(Integer.parseInt(nowHour)<=18 && Integer.parseInt(nowHour)>12)
    	{
    		week=SystemParamers.getWeekOfDate(SystemParamers.GetTime(0));
    		time=SystemParamers.GetDate(0);
    		strHour="18时";
    	}
    	else
    	{
    		week=SystemParamers.getWeekOfDate(SystemParamers.GetTime(1));
    		time=SystemParamers.GetDate(1);
    		strHour="12时";
    	}
    	// Date text followed by weekday text, the same form as the labels GetTime builds for the
    	// date list, so a picked entry replaces it like for like.
    	strTime=time+week;
    	strMinu="00分";
    	// e.g. strTime "D", strHour "12时" and strMinu "00分" give "D 12时:00分".
    	strConsume=strTime+" "+strHour+":"+strMinu;
    	mbutTime.setText(strTime);
    	mbutHour.setText(strHour);
    	mbutMinu.setText(strMinu);
    	// User id defaults to "0" and is replaced only when a stored user row exists.
    	strUserId="0";
    	strPersons="2";
    	// For the 凭证特卖 category the date and hour rows are hidden and strConsume is emptied, so
    	// the order is sent without a consumption time.
    	if(strCategory!=null && strCategory.equals("凭证特卖"))
    	{
    		tabTime.setVisibility(View.GONE);
    		tabHour.setVisibility(View.GONE);
    		strConsume="";
    	}
    	// When a stored user exists, its mobile, name and sex fill the form and those fields are
    	// locked, so the order carries the stored identity.
    	Cursor cursor=loginSQLite.getUsersAll();
		if(cursor!=null && cursor.getCount()>0)
		{
			strUserId=cursor.getString(cursor.getColumnIndex("UserId"));
			String Mobile=cursor.getString(cursor.getColumnIndex("Mobile"));
			String Name=cursor.getString(cursor.getColumnIndex("UserName"));
			String Sex=cursor.getString(cursor.getColumnIndex("Sex"));
			editTemaiMobiel.setText(Mobile);
			editTemaiName.setText(Name);
			mbutSex.setText(Sex);
			strSex=Sex;
			editTemaiMobiel.setEnabled(false);
			editTemaiName.setEnabled(false);
			mbutSex.setEnabled(false);
		}
		cursor.close();
		// The database is used only for this one read in this class, so it is closed right after.
		loginSQLite.close();
		
		// Starts the background shop-list request; the form stays usable meanwhile and the shop
		// button is filled when the reply arrives.
		GetThread();
    }
    
    /**
     * Runs on the handler once data is set. With a shopDetailId it picks the entry whose SHOPID
     * matches, leaving strShopId unchanged when none does; without one it takes the first entry. A
     * reply that is not a JSON array, such as an exception message from GetBrandShopList, falls
     * into the empty catch and leaves the button as it was.
     */
    private void SetShopName()
    {
    	try {
			JSONArray array=new JSONArray(data);
			if(shopDetailId!=null && shopDetailId.length()>0)
			{
				int count=array.length();
				for(int i=0;i<count;i++)
				{
					JSONObject object=array.getJSONObject(i);
					if(shopDetailId.equals(object.getString("SHOPID")))
					{
						mbutTemaiShop.setText(object.getString("SHOPNAME"));
						strShopId=shopDetailId;
					}
				}
			}
			else
			{
				JSONObject object=array.getJSONObject(0);
				mbutTemaiShop.setText(object.getString("SHOPNAME"));
				strShopId=object.getString("SHOPID");
			}
		} catch (Exception e) {
		}
    }
    
    private void GetThread()
    {
		// The handler uses the looper of the thread calling GetThread, here the UI thread from
		// onCreate, so SetShopName runs there and may touch views.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);
		new Thread() {
			public void run() {
				// Runs the network call off the UI thread; data is assigned before the message is
				// sent, so the handler reads the filled field.
				data=GetBrandShopList();
				Message message = Message.obtain();
				message.obj = data;
				TOrderSetActivity.this.handler.sendMessage(message);
			}
		}.start();
    }
    
    /**
     * Rebuilds the shop list from the cached data each time the shop dialog opens; SHOPID is bound
     * to the txtCityId view so the click handler can read it back. If data is not yet set or not a
     * JSON array, the empty catch leaves the list without an adapter.
     */
    private void BindTemaiList()
    {
    	try {
    		listTemai=new ArrayList<HashMap<String,Object>>();
    		JSONArray array=new JSONArray(data);
    		int count=array.length();
    		for(int i=0;i<count;i++)
    		{
    			HashMap<String, Object> map=new HashMap<String, Object>();
    			JSONObject object=array.getJSONObject(i);
    			map.put("SHOPNAME",object.getString("SHOPNAME"));
    			map.put("SHOPID", object.getString("SHOPID"));
    			listTemai.add(map);
    		}
    		madapterTemaiList=new SimpleAdapter(this,listTemai, R.layout.list_items, 
    				new String[]{"SHOPNAME","SHOPID"}, new int[]{R.id.itemTitle,R.id.txtCityId});
    		mlvTemaiList.setAdapter(madapterTemaiList);
		} catch (Exception e) {
		}
    }
    
    /**
     * Calls the GetBrandShopList SOAP operation with mShopId and zero coordinates and returns the
     * reply's string form, an empty string when the reply is null, or the exception message on
     * failure; callers tell error text from data only by failing to parse it.
     */
    private String GetBrandShopList()
    {
    	String str="";
    	try
		{		
			SoapObject request = new SoapObject(SystemParamers.NameSpace, MethodName);
			
			request.addProperty("strShopid", mShopId);
			request.addProperty("strLongitude", "0");
			request.addProperty("strLatitude", "0");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	
			
			envelope.bodyOut = request;
			// ksoap2's dotNet flag switches the envelope to the element encoding ASP.NET-style
			// services expect.
			envelope.dotNet=true;
			// 设置envelope的输出对象  
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE httpts = new HttpTransportSE(SystemParamers.url);
			// With debug on, ksoap2 keeps the request and response dumps on the transport object.
			httpts.debug=true;
			httpts.call(SystemParamers.NameSpace+MethodName, envelope);

			if(envelope.getResponse()!=null)
			{
				str = envelope.getResponse().toString();
			}
		}
    	catch (Exception e) 
    	{    		
    		str=e.getMessage();
    	}
    	return str;
    }
    
    /**
     * 收到店铺列表后设置店铺名称的Handler
     */
    class MessageHandler extends Handler {
    	/**
    	 * Takes the looper explicitly so messages are handled on that looper's thread.
    	 */
    	public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override  
        public void handleMessage(Message msg)  
        {  
			// The message content is ignored; SetShopName reads the shared data field instead.
			SetShopName();
        }  
    }
    
    private void BindListener()
    {
    	// When the name field's focus changes and a mobile is entered, looks the user up by mobile
    	// and fills name, plus sex when it is non-blank, only if the name is still empty, so a
    	// typed name is not overwritten.
    	editTemaiName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String mobile=editTemaiMobiel.getText().toString();
				if(mobile.length()>0)
				{
					Users users=ShopService.GetUserInfoMobile(mobile);
					if(users!=null)
					{
						if(editTemaiName.getText().toString().trim().length()==0)
						{
							editTemaiName.setText(users.getUserName());
							if(!users.getSex().trim().equals(""))
							{
								mbutSex.setText(users.getSex());
							}
						}
					}
				}
			}
		});
    	
    	// Each picker button inflates a fresh listviewsort layout, binds its list, shows it in a
    	// dialog owned by the parent group matching mview, then registers the row click that
    	// stores the choice and cancels the dialog held in the shared dialog field.
    	mbutTemaiShop.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LayoutInflater inflater=LayoutInflater.from(TOrderSetActivity.this);
				View view=inflater.inflate(R.layout.listviewsort, null);
				mlvTemaiList=(ListView)view.findViewById(R.id.lvmySort);
				BindTemaiList();
				if(mview.equals("0"))
				{
					dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("1"))
				{
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("2"))
				{
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("3"))
				{
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("4"))
				{
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				
				mlvTemaiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						TextView txtShopId=(TextView)itemView.findViewById(R.id.txtCityId);
						TextView txtShopName=(TextView)itemView.findViewById(R.id.itemTitle);
						// The shop id comes from the row's txtCityId view, where BindTemaiList put
						// SHOPID.
						strShopId=txtShopId.getText().toString();
						dialog.cancel();
						mbutTemaiShop.setText(txtShopName.getText().toString());
					}
				});
			}
		});
    	
    	mbutSex.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LayoutInflater inflater=LayoutInflater.from(TOrderSetActivity.this);
				View view=inflater.inflate(R.layout.listviewsort, null);
				mlvSex=(ListView)view.findViewById(R.id.lvmySort);
				BindSex();
				if(mview.equals("0"))
				{
					dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("1"))
				{
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("2"))
				{
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("3"))
				{
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("4"))
				{
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				
				mlvSex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						TextView txtSex=(TextView)itemView.findViewById(R.id.itemTitle);
						// The shown text is itself the value, since BindSex maps both columns to
						// the same string.
						strSex=txtSex.getText().toString();
						dialog.cancel();
						mbutSex.setText(strSex);
					}
				});
			}
		});
    	
    	mbutPersons.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LayoutInflater inflater=LayoutInflater.from(TOrderSetActivity.this);
				View view=inflater.inflate(R.layout.listviewsort, null);
				mlvPersons=(ListView)view.findViewById(R.id.lvmySort);
				BindPersons();
				if(mview.equals("0"))
				{
					dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("1"))
				{
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("2"))
				{
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("3"))
				{
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("4"))
				{
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				
				mlvPersons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						TextView txtPersonsId=(TextView)itemView.findViewById(R.id.txtCityId);
						TextView txtPersonsName=(TextView)itemView.findViewById(R.id.itemTitle);
						// Party size is taken from the id column, e.g. "5", while the button shows
						// the label "5 人".
						strPersons=txtPersonsId.getText().toString();
						dialog.cancel();
						mbutPersons.setText(txtPersonsName.getText().toString());
					}
				});
			}
		});
    	
    	mbutMinu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LayoutInflater inflater=LayoutInflater.from(TOrderSetActivity.this);
				View view=inflater.inflate(R.layout.listviewsort, null);
				mlvMinu=(ListView)view.findViewById(R.id.lvmySort);
				GetMinu();
				if(mview.equals("0"))
				{
					dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("1"))
				{
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("2"))
				{
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("3"))
				{
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("4"))
				{
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				
				mlvMinu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						TextView minuName=(TextView)itemView.findViewById(R.id.itemTitle);
						strMinu=minuName.getText().toString();
						// Consumption time is rebuilt from all three parts, so changing one keeps
						// the other two.
						strConsume=strTime+" "+strHour+":"+strMinu;
						mbutMinu.setText(strMinu);
						dialog.cancel();
					}
				});
			}
		});
    	
    	mbutHour.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LayoutInflater inflater=LayoutInflater.from(TOrderSetActivity.this);
				View view=inflater.inflate(R.layout.listviewsort, null);
				mlvHour=(ListView)view.findViewById(R.id.lvmySort);
				GetHour();
				if(mview.equals("0"))
				{
					dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("1"))
				{
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("2"))
				{
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("3"))
				{
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("4"))
				{
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				
				mlvHour.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						TextView hourName=(TextView)itemView.findViewById(R.id.itemTitle);
						strHour=hourName.getText().toString();
						// Same rebuild as for minutes, with the newly chosen hour label such as
						// "7时".
						strConsume=strTime+" "+strHour+":"+strMinu;
						mbutHour.setText(strHour);
						dialog.cancel();
					}
				});
			}
		});
    	
    	mbutTime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LayoutInflater inflater=LayoutInflater.from(TOrderSetActivity.this);
				View view=inflater.inflate(R.layout.listviewsort, null);
				mlvTime=(ListView)view.findViewById(R.id.lvmySort);
				GetTime();
				if(mview.equals("0"))
				{
					dialog=new AlertDialog.Builder((MenuGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("1"))
				{
					dialog=new AlertDialog.Builder((DistrictGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("2"))
				{
					dialog=new AlertDialog.Builder((TemaiGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("3"))
				{
					dialog=new AlertDialog.Builder((MyOrderGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				else if(mview.equals("4"))
				{
					dialog=new AlertDialog.Builder((AboutGroup)getParent()).setTitle("")
							.setView(view).show();
				}
				
				mlvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						TextView timeName=(TextView)itemView.findViewById(R.id.itemTitle);
						// strTime takes the full label, date plus weekday, not the TimeId column,
						// matching how GetParameters built the default.
						strTime=timeName.getText().toString();
						strConsume=strTime+" "+strHour+":"+strMinu;
						mbutTime.setText(strTime);
						dialog.cancel();
					}
				});
			}
		});
    	
    	mbutAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds one and sets earnest money to unit price times quantity, e.g. price 25.5
				// and quantity 2 shows ￥51.0; strPrice must parse as a double.
				int num=Integer.parseInt(editNumber.getText().toString())+1;
				String totalPrice="";
				if(num>0)
				{
					totalPrice="￥"+Double.parseDouble(strPrice)*num;
					txtEarnestMoney.setText(totalPrice);
					editNumber.setText(String.valueOf(num));
				}
			}
		});
    	
    	mbutMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The decrement is applied only when the result stays above 0, so this button
				// never lowers the quantity below 1.
				int num=Integer.parseInt(editNumber.getText().toString())-1;
				String totalPrice="";
				if(num>0)
				{
					totalPrice="￥"+Double.parseDouble(strPrice)*num;
					txtEarnestMoney.setText(totalPrice);
					editNumber.setText(String.valueOf(num));
				}
			}
		});
    	
    	mbutSubmit.setOnClickListener(new View.OnClickListener() {
			
			// Checks mobile, then name, then sex, and reports only the first missing item; the sex
			// button's placeholder 性别 counts as not chosen. Only when all pass is InsertOrders
			// called.
			public void onClick(View v) {
				String sex=mbutSex.getText().toString();
				if(editTemaiMobiel.getText().toString().equals(""))
				{
					Toast.makeText(TOrderSetActivity.this, "请输入手机号码!", Toast.LENGTH_LONG).show();
				}
				else  if(editTemaiName.getText().toString().equals(""))
				{
					Toast.makeText(TOrderSetActivity.this, "请输入姓名!", Toast.LENGTH_LONG).show();
				}
				else  if(sex.trim().equals("性别") || sex.trim().equals(""))
				{
					Toast.makeText(TOrderSetActivity.this, "请输选择性别!", Toast.LENGTH_LONG).show();
				}
				else
				{
					InsertOrders();
				}
			}
		});
    }
    
    /**
     * Six minute choices in steps of ten; the label carries the 分 suffix that strConsume uses,
     * e.g. "30分".
     */
    private void GetMinu()
    {
    	try {
    		listMinu=new ArrayList<HashMap<String,Object>>();
    		String[] minutes={"00","10","20","30","40","50"};
    		int count=minutes.length;
    		for(int d=0;d<count;d++)
    		{
    			HashMap<String, Object> map=new HashMap<String, Object>();
    			map.put("MinuName", minutes[d]+"分");
    			map.put("MinuId", minutes[d]);
    			listMinu.add(map);
    		}
    		madapterMinu=new SimpleAdapter(this,listMinu, R.layout.list_items, 
    				new String[]{"MinuName","MinuId"}, new int[]{R.id.itemTitle,R.id.txtCityId});
    		mlvMinu.setAdapter(madapterMinu);
		} catch (Exception e) {
		}
    }
    
    /**
     * Hours 0 to 23 as labels like "7时"; the label, not the id, becomes strHour.
     */
    private void GetHour()
    {
    	try {
    		listHour=new ArrayList<HashMap<String,Object>>();
    		int count=24;
    		for(int j=0;j<count;j++)
    		{
    			HashMap<String, Object> map=new HashMap<String, Object>();
    			map.put("HourName", j+"时");
    			map.put("HourId", j+"");
    			listHour.add(map);
    		}
    		madapterHour=new SimpleAdapter(this,listHour, R.layout.list_items, 
    				new String[]{"HourName","HourId"}, new int[]{R.id.itemTitle,R.id.txtCityId});
    		mlvHour.setAdapter(madapterHour);
		} catch (Exception e) {
		}
    }
    
    /**
     * Sixty dates from offset 0 to 59, each labelled date text plus weekday; TimeId holds the date
     * alone.
     */
    private void GetTime()
    {
    	try {
			listTime=new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<60;i++)
			{
				HashMap<String, Object> map=new HashMap<String, Object>();
				Date dt=SystemParamers.GetTime(i);
				String week=SystemParamers.getWeekOfDate(dt);
				String time=SystemParamers.GetDate(i);
				map.put("Time", time+week);
				map.put("TimeId", time);
				listTime.add(map);
			}
			madapterTime=new SimpleAdapter(this,listTime, R.layout.list_items, 
    				new String[]{"Time","TimeId"}, new int[]{R.id.itemTitle,R.id.txtCityId});
			mlvTime.setAdapter(madapterTime);
		} catch (Exception e) {
		}
    }
    
    /**
     * Party sizes 1 to 100; the id column holds the bare number.
     */
    private void BindPersons()
    {
    	try {
    		listPersons=new ArrayList<HashMap<String,Object>>();
			for(int i=1;i<=100;i++)
			{
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("PresonsName",i+" 人");
				map.put("PresonsId", i+"");
				listPersons.add(map);
			}
			madapterPersons=new SimpleAdapter(this,listPersons, R.layout.list_items, 
    				new String[]{"PresonsName","PresonsId"}, new int[]{R.id.itemTitle,R.id.txtCityId});
			mlvPersons.setAdapter(madapterPersons);
		} catch (Exception e) {
		}
    }
    
    /**
     * Two fixed choices, each used as both label and id.
     */
    private void BindSex()
    {
    	try {
    		listSex=new ArrayList<HashMap<String,Object>>();
    		String mysex[]={"先生","女士"};
    		int count=mysex.length;
    		for(int i=0;i<count;i++)
    		{
    			HashMap<String, Object> map=new HashMap<String, Object>();
    			map.put("sex", mysex[i]);
    			map.put("sexId", mysex[i]);
    			listSex.add(map);
    		}
    		madapterSex=new SimpleAdapter(this,listSex, R.layout.list_items, 
    				new String[]{"sex","sexId"}, new int[]{R.id.itemTitle,R.id.txtCityId});
    		mlvSex.setAdapter(madapterSex);
		} catch (Exception e) {
		}
    }
    
    /**
     * Sends the order on the calling thread to the InsertOrders SOAP operation with the form
     * values and fixed defaults such as unpaid, new status, source Android and ids of 0. The reply
     * is read as a status character plus separator: a leading "0" means success, and the text from
     * index 2 is shown either way, e.g. "0|ok" shows "ok". On success it may start payment, then
     * switches the parent group to SuccessActivity; exceptions end the call with no message.
     */
    private void InsertOrders()
    {
    	String str="";
    	// Sex is reread from the button, so a value filled by the focus lookup, which sets only
    	// the button text, is sent too.
    	strSex=mbutSex.getText().toString();
    	try {
    		
    		SoapObject request = new SoapObject(SystemParamers.NameSpace,
    				"InsertOrders");
    		request.addProperty("strOrderId","0");
    		request.addProperty("strOrderNo","");
    		request.addProperty("strSource", "Android");
    		request.addProperty("strWaiter", "0");
    		request.addProperty("strLstsaver","0");
    		request.addProperty("strPay", "未付款");
    		request.addProperty("strUserId", strUserId);
    		request.addProperty("strServiceId", strServiceId);
    		request.addProperty("strNum", editNumber.getText().toString());//预定数量
    		request.addProperty("strConsume", strConsume);//消费时间
    		request.addProperty("strPersons", strPersons);
    		request.addProperty("strDemands", editDemands.getText().toString());
    		request.addProperty("strStatus", "新单");
    		request.addProperty("strGreetingOther", "");
    		request.addProperty("strOtherMobile", "");
    		request.addProperty("strPaid", "0");
    		request.addProperty("strValued", "");
    		request.addProperty("strReply", "");
    		request.addProperty("strComments", "");
    		request.addProperty("strName", editTemaiName.getText().toString());
    		request.addProperty("strMobile", editTemaiMobiel.getText().toString());
    		request.addProperty("strSex", strSex);
    		request.addProperty("strOtherSex", "");
    		request.addProperty("strWarn", "0");
    		request.addProperty("strMaintain", "");
    		request.addProperty("strCode", "");//验证码
    		request.addProperty("strTel", "");
    		request.addProperty("strServiceTimeId", "0");
    		// Branch id set by SetShopName or the shop picker; it stays null if neither assigned
    		// it.
    		request.addProperty("strShopId", strShopId);
    		request.addProperty("strUserAddress", "");//地址
    		request.addProperty("strPwd", "");
    		request.addProperty("strUrgent", "0");
    		request.addProperty("strOutTime", "");
    		request.addProperty("strType", "Insert");
    		
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    				
    		envelope.bodyOut = request;
    		envelope.dotNet = true;
    			// 设置envelope的输出对象
    		envelope.setOutputSoapObject(request);
    			// 传输envelope对象
    			
    		HttpTransportSE httpts = new HttpTransportSE(
    				SystemParamers.url);
    		httpts.debug=true;
    		httpts.call(SystemParamers.NameSpace + "InsertOrders", envelope);
    			// 获取返回的数据
    			
    		if(envelope.getResponse()!=null)
    		{
        		// 获取返回的结果
        		str = envelope.getResponse().toString();
        		// A reply must have at least one character for this check; the text after the
        		// first two characters is what the user sees.
        		if(str.substring(0,1).equals("0"))
        		{
        			Toast.makeText(TOrderSetActivity.this, str.substring(2,str.length()), Toast.LENGTH_LONG).show();
        			if(mview.equals("0"))//返回首页
        			{
        				// The helper gets the parent group matching mview as its context.
        				mspHelper = new MobileSecurePayHelper(
            					(MenuGroup)getParent());
        			}
        			else if(mview.equals("1"))//返回我的站点
        			{
        				mspHelper = new MobileSecurePayHelper(
            					(DistrictGroup)getParent());
        			}
        			else if(mview.equals("2"))//返回特卖
        			{
        				mspHelper = new MobileSecurePayHelper(
        						(TemaiGroup)getParent());
        			}
        			else if(mview.equals("3"))//返回我的淘单
        			{
        				mspHelper = new MobileSecurePayHelper(
        						(MyOrderGroup)getParent());
        			}
        			else if(mview.equals("4"))//返回个人中心
        			{
        				mspHelper = new MobileSecurePayHelper(
        						(AboutGroup)getParent());
        			}
        			// Payment starts only when detectMobile_sp reports the component present; the
        			// success screen below opens in both cases.
        			Boolean bol=mspHelper.detectMobile_sp();
            		if(bol)//已经有支付宝
            		{
            			SetAlipay();
            		}
            		
            		// Price passed on is the displayed earnest-money text, including the ￥ sign.
            		Intent intent=new Intent(TOrderSetActivity.this,SuccessActivity.class);
            		Bundle bundle=new Bundle();
            		bundle.putString("Count", mCount);
            		bundle.putString("View", mview);
            		bundle.putString("Mobile", editTemaiMobiel.getText().toString());
            		bundle.putString("Price", txtEarnestMoney.getText().toString());
            		bundle.putString("Name", editTemaiName.getText().toString());
            		bundle.putString("UserId", strUserId);
            		intent.putExtras(bundle);
            		if(mview.equals("0"))//返回首页
        			{
            			((MenuGroup)getParent()).switchActivity("tab_temaidetail", intent, R.drawable.push_left_in,
        						R.drawable.push_left_out);
        			}
        			else if(mview.equals("1"))//返回我的站点
        			{
        				((DistrictGroup)getParent()).switchActivity("tab_temaidetail", intent, R.drawable.push_left_in,
        						R.drawable.push_left_out);
        			}
        			else if(mview.equals("2"))//返回特卖
        			{
        				((TemaiGroup)getParent()).switchActivity("tab_temaidetail", intent, R.drawable.push_left_in,
        						R.drawable.push_left_out);
        			}
        			else if(mview.equals("3"))//返回我的淘单
        			{
        				((MyOrderGroup)getParent()).switchActivity("tab_temaidetail", intent, R.drawable.push_left_in,
        						R.drawable.push_left_out);
        			}
        			else if(mview.equals("4"))//返回个人中心
        			{
        				((AboutGroup)getParent()).switchActivity("tab_temaidetail", intent, R.drawable.push_left_in,
        						R.drawable.push_left_out);
        			}
        		}
        		else
        		{
        			Toast.makeText(TOrderSetActivity.this, str.substring(2,str.length()), Toast.LENGTH_LONG).show();
        		}
    		}
		} catch (Exception e) {
			e.getMessage();
		}
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is forwarded to the parent group matching mview, which decides what to show; view
    	// "0" is cast to BaseGroup rather than MenuGroup. Other keys, and back with an unmatched
    	// mview, fall through to default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(mview.equals("0"))
    		{
    			return ((BaseGroup)getParent()).onKeyDown(keyCode, event);    
    		}
    		else if(mview.equals("1"))
    		{
    			return ((DistrictGroup)getParent()).onKeyDown(keyCode, event);    
    		}
    		else if(mview.equals("2"))
    		{
    			return ((TemaiGroup)getParent()).onKeyDown(keyCode, event);    
    		}
    		else if(mview.equals("3"))
    		{
    			return ((MyOrderGroup)getParent()).onKeyDown(keyCode, event);    
    		}
    		else if(mview.equals("4"))
    		{
    			return ((AboutGroup)getParent()).onKeyDown(keyCode, event);    
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
	 * 用来做支付宝的
	 */
	private void SetAlipay() {
		// Checks again with this activity as context, independently of the check InsertOrders made
		// with the parent group.
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(TOrderSetActivity.this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if(isMobile_spExist) {
		
			// Without configured partner and seller data only a notice dialog is shown and no
			// payment starts.
			if (!Alipay.checkInfo()) {
				BaseHelper.showDialog(TOrderSetActivity.this, "提示",
						"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
						R.drawable.infoicon);
			} else {
				// Order details come from the user's last order, looked up by the entered mobile
				// and user id.
				String orderResult=Alipay.GetLastOrdersInfo(editTemaiMobiel.getText().toString(), strUserId);
				// The amount is the earnest-money text without the sign, e.g. "￥51.0" gives
				// "51.0".
				String price=txtEarnestMoney.getText().toString().replace("￥", "");
				String orderInfo = "";
		        try {
	        		orderInfo = Alipay.getOrderInfo(orderResult,price);
			        String signType = Alipay.getSignType();
			        String strsign = Alipay.sign(signType, orderInfo);
		        	Log.v("sign:",strsign);
		        	// URLEncoder.encode without a charset uses the platform default encoding; the
		        	// encoded signature is then quoted and appended with the sign type.
		        	strsign=URLEncoder.encode(strsign);
		        	
		        	//组装好参数
	    			String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&" + Alipay.getSignType();
		        	Log.v("orderInfo:",info);
					MobileSecurePayer msp = new MobileSecurePayer();
					// pay reports whether the request was started; only then is a progress dialog
					// shown, owned by the parent group, after any earlier one is closed so
					// mProgress holds at most one.
					boolean bRet = msp.pay(info, mHandler,
							1, TOrderSetActivity.this);
					if (bRet) {
						// 显示等待对话框
						closeProgress();
						if(mview.equals("0"))
		    			{
							mProgress = BaseHelper.showProgress(
									(MenuGroup)getParent(), null, "正在支付", false,
									true);
		    			}
		    			else if(mview.equals("1"))
		    			{
		    				mProgress = BaseHelper.showProgress(
									(DistrictGroup)getParent(), null, "正在支付", false,
									true);
		    			}
		    			else if(mview.equals("2"))
		    			{
		    				mProgress = BaseHelper.showProgress(
									(TemaiGroup)getParent(), null, "正在支付", false,
									true);
		    			}
		    			else if(mview.equals("3"))
		    			{
		    				mProgress = BaseHelper.showProgress(
									(MyOrderGroup)getParent(), null, "正在支付", false,
									true);
		    			}
		    			else if(mview.equals("4"))
		    			{
		    				mProgress = BaseHelper.showProgress(
									(AboutGroup)getParent(), null, "正在支付", false,
									true);
		    			}
						
					}
					
		        } catch (Exception ex) {
		        	ex.getMessage();
		        	// Any signing or payment setup error shows a short remote-call-failed toast.
		        	Toast.makeText(TOrderSetActivity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
		        }
			}
		}

	}
	
	/**
	 * Called before a new progress dialog is shown and when the result reaches mHandler; dismissal
	 * errors are only logged.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancel listener that treats cancelling a dialog as pressing back on the given activity,
	 * passing a null KeyEvent.
	 */
	public static class AlixOnCancelListener implements
	DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
