/*
 * Shows a shop's service list, fetched from a SOAP web service on a background thread, next to a
 * list of Temai items parsed from a JSON intent extra. onCreate finds the views, then reads the
 * extras. That step binds the Temai list at once, increments the visit count and broadcasts it to
 * the tab chosen by "View". Next it starts the fetch, whose result is handed to MessageHandler on
 * the creating thread, and finally attaches the click listeners. The "View" value from "0" to "4"
 * also picks the parent group used for navigation and for the back key. Each list row stores a
 * JSON-like string in its id text view, and the click handlers read it back to pass it on.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilalor.util.BaseGroup;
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

public class ShopPositionActivity extends Activity {
    
    private String ShopId;
    /**
     * Values "0" to "4" select the broadcast action, the parent group to switch within and the
     * back-key target; any other value skips all three.
     */
    private String mview;
    /**
     * Arrives as a decimal string, is incremented once in GetParameters (for example "2" becomes
     * "3"), and is then forwarded to the next screen.
     */
    private String mCount;
    
    /**
     * Starts as "" so the emptiness checks work when no "Temai" extra was sent; "anyType{}" is
     * treated as empty as well.
     */
    private String TemaiData = "";
    
    /**
     * Used both as the SOAP method name and, after the namespace, as the SOAP action.
     */
    private static String MethodName = "GetShopService";
    
    private TableRow tabshop1;
    private TableRow tabshop2;
    private TableRow tabtemai1;
    private TableRow tabtemai2;
    private TableRow tabPosition;
    
    private ListView mlvShop;
    private ListView mlvTemai;
    
    private SimpleAdapter mSaShop;
    private SimpleAdapter mSaTemai;
    
    private ArrayList<HashMap<String, Object>> listShop;
    private ArrayList<HashMap<String, Object>> listTemai;
    
    /**
     * Created in GetThread on the looper of the thread that calls it, so handleMessage runs where
     * the views may be touched.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shopposition);
        ConstructObject();
        // GetParameters must run before GetThread because the background request reads ShopId.
        GetParameters();
        GetThread();
        BindListener();
    }
    
    private void ConstructObject() {
        mlvShop = (ListView) findViewById(R.id.lvPositionShop);
        mlvTemai = (ListView) findViewById(R.id.lvPositionTemai);
        tabshop1 = (TableRow) findViewById(R.id.tabPositionShop1);
        tabshop2 = (TableRow) findViewById(R.id.tabPositionShop2);
        tabtemai1 = (TableRow) findViewById(R.id.tabPositionTemai3);
        tabtemai2 = (TableRow) findViewById(R.id.tabPositionTemai4);
        tabPosition = (TableRow) findViewById(R.id.tabPosition);
    }
    
    private void GetParameters() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.size() > 0) {
            if (bundle.getString("Temai") != null) {
                //接收temai相关信息
                TemaiData = bundle.getString("Temai");
            }
            if (bundle.getString("ShopId") != null ) {
                //接收本店ID
                ShopId = bundle.getString("ShopId");
            }
            if (bundle.getString("View") != null) {
               mview = bundle.getString("View"); 
            }
            if (bundle.getString("Count") != null) {
                mCount = bundle.getString("Count");
             }
        }
        // With no Temai data both Temai rows are hidden; otherwise that list is bound right away
        // from the extra.
        if (TemaiData.equals("") || TemaiData.equals("anyType{}")) {
            tabtemai1.setVisibility(View.GONE);
            tabtemai2.setVisibility(View.GONE);
        }
        else {
            BindTemai();
        }
        mCount = String.valueOf(Integer.parseInt(mCount) + 1);
        // The broadcast action and its extra key share one name, so "1" sends "districtBack"
        // carrying the new count.
        if (mview.equals("0")) {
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
    
    private void GetThread() {
        //创建一个handler 包含了一个主线程类
                        Looper looper = Looper.myLooper();
                        // The handler is set before the thread starts, so the background thread
                        // never sees it as null.
                        handler = new MessageHandler(looper);
                        new Thread() {
                            public void run() {
                                // GetShopService catches its own exceptions and returns "" on
                                // failure, so a message is always sent and handleMessage always
                                // runs.
                                String Data = GetShopService();
                                Message message = Message.obtain();
                                
                                message.obj = Data;
                                
                                handler.sendMessage(message);
                                
                            };
                        }.start();
    }
    /**
     * 调用webservice获取本店服务
     * @return 返回结果，出错时为空
     */
    private String GetShopService() {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(SystemParamers.NameSpace, MethodName);
            
            // An empty service id is sent alongside the shop id.
            soapObject.addProperty("strShopid", ShopId);
            soapObject.addProperty("strServiceId", "");
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = soapObject;
            // The dotNet flag makes ksoap2 encode the request the way .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);
            HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);//创建HttpTransportSE对象，请求目标webservice的URL
            ht.debug = true;
            
            ht.call(SystemParamers.NameSpace + MethodName, envelope);//第一个参数是命名空间+调用的方法名 
            //获得返回的结果
            if (envelope.getResponse() != null) {
                // The response is turned into a string, which handleMessage compares with both ""
                // and "anyType{}".
                Object resultSoapObject = envelope.getResponse();
                result = resultSoapObject.toString();
            }
            
            

        }catch(Exception e) {
            // "" is returned, which handleMessage treats as no services.
            result = "";
        }
        return result;
    }
    
    private void BindShopService(String data) {
        try{
        // The list is rebuilt from scratch, so each call replaces earlier rows rather than adding
        // to them.
        listShop = new ArrayList<HashMap<String,Object>>();
        JSONArray jsonData = new JSONArray(data);
        int intCount = jsonData.length();
        for(int i = 0; i < intCount; i++) {
            JSONObject jsonInfo = jsonData.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            
            // The row carries a one-element JSON-like array with single-quoted values, which the
            // click listener reads back from the row view and forwards as "SERVICE".
            map.put("SERVICE", "[{SERVICEID:'" + jsonInfo.getString("SERVICEID") + "',SERVICENAME:'" + jsonInfo.getString("SERVICENAME") + "',BEGINS:'" + jsonInfo.getString("BEGINS") + "',GUESTS:'" + jsonInfo.getString("GUESTS") + "',CAPTION:'" + jsonInfo.getString("CAPTION") + "',CATEGORY:'" + jsonInfo.getString("CATEGORY") + "'}]");
            
            String shopSerName = jsonInfo.getString("SERVICENAME");
            // Names longer than 20 characters keep their first 20 plus "...", so a 25-character
            // name shows as 23 characters.
            if (shopSerName.length() > 20) {
                shopSerName = shopSerName.substring(0, 20) + "...";
            }
            map.put("SERVICENAME", shopSerName);
            
            listShop.add(map);
        }
        
        mSaShop = new SimpleAdapter(this,
                    listShop,
                    R.layout.shopdetail_item,
                    new String[] {"SERVICE", "SERVICENAME"},
                    new int[] {R.id.txtShopdetailId, R.id.txtShopdetailTitle});
        
        // After the adapter is set, ListUtility sizes the list view from its rows, so this order
        // must be kept.
        mlvShop.setAdapter(mSaShop);
        
        //定义ListView的高度
        ListUtility.setListViewHeightBasedOnChildren(mlvShop);
        }
        catch(Exception e) {
            // A missing key or bad JSON stops the whole binding; the error is only logged and the
            // shop rows stay visible.
            e.printStackTrace();
        }
    }
    
    private void BindTemai() {
        try {
            listTemai = new ArrayList<HashMap<String,Object>>();
            JSONArray jsonData = new JSONArray(TemaiData);
            int intCount = jsonData.length();
            
            for(int i = 0; i < intCount; i++) {
                JSONObject jsonInfo = jsonData.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                
                // The same pattern is used for Temai rows, whose click listener forwards this
                // string as "ID" to TemaiDetailActivity.
                map.put("ID", "[{SERVICEID:'" + jsonInfo.getString("SERVICEID") + "',PIC:'" + jsonInfo.getString("PIC") + "',FOCUS:'" + jsonInfo.getString("FOCUS") + "',SHOPID:'" + jsonInfo.getString("SHOPID") + "',UNITPRICE:'" + jsonInfo.getString("UNITPRICE") + "',SERVICENAME:'" + jsonInfo.getString("SERVICENAME") + "',CATEGORY:'" + jsonInfo.getString("CATEGORY") + "',LONGITUDE:'" + jsonInfo.getString("LONGITUDE") + "',LATITUDE:'" + jsonInfo.getString("LATITUDE") + "',FOCUSSHORT:'" + jsonInfo.getString("FOCUSSHORT") + "',SHOPNAME:'" + jsonInfo.getString("SHOPNAME") +"'}]");
                
                String temaiSer = jsonInfo.getString("FOCUSSHORT");
                // The Temai cutoff is 19 characters rather than the 20 used for service names.
                if (temaiSer.length() > 19) {
                    temaiSer = temaiSer.substring(0, 19) + "...";
                }
                map.put("FOCUSSHORT", temaiSer);
                
                listTemai.add(map);
            }
            
            mSaTemai = new SimpleAdapter(this,
                            listTemai,
                            R.layout.shopdetail_item,
                            new String[] {"ID", "FOCUSSHORT"},
                            new int[] {R.id.txtShopdetailId, R.id.txtShopdetailTitle});
            mlvTemai.setAdapter(mSaTemai);
            
            ListUtility.setListViewHeightBasedOnChildren(mlvTemai);
        }
        catch(Exception e) {
            // As with the shop list, a failure here is only logged and the Temai rows remain
            // visible.
            e.printStackTrace();
        }
    }
    
    private void BindListener() {
        mlvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                // The service data comes from the tapped row's view, not from listShop by
                // position.
                TextView txtService = (TextView) v.findViewById(R.id.txtShopdetailId);
                String SERVICE = txtService.getText().toString();
                
                Intent intent = new Intent(ShopPositionActivity.this,ShopOrderSetActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP is set before the intent is handed to the parent group's
                // switchActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putString("SERVICE", SERVICE);
                bundle.putString("SHOPID", ShopId);
                bundle.putString("View", mview);
                bundle.putString("Count", mCount);
                intent.putExtras(bundle);
                // The parent is cast to the group that matches mview, so this activity must be
                // hosted inside that group.
                if (mview.equals("0")) {
                    ((MenuGroup)getParent()).switchActivity("tab_shoporderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("1")) {
                    ((DistrictGroup)getParent()).switchActivity("tab_shoporderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("2")) {
                    ((TemaiGroup) getParent()).switchActivity("tab_shoporderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("3")) {
                    ((MyOrderGroup)getParent()).switchActivity("tab_shoporderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("4")) {
                    ((AboutGroup)getParent()).switchActivity("tab_shoporderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
            }
        });
        
        mlvTemai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View v,
                    int position,
                    long id) {
                
                // The row's id text view holds the Temai JSON-like string built in BindTemai.
                TextView txtId = (TextView) v.findViewById(R.id.txtShopdetailId);
                String ID = txtId.getText().toString();
                Intent intent = new Intent(ShopPositionActivity.this, TemaiDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                Bundle bundle = new Bundle();
                bundle.putString("ID", ID);
                bundle.putString("View", mview);
                bundle.putString("Count", mCount);
                bundle.putString("shopDetailId", ShopId);
                intent.putExtras(bundle);
                // As with the shop list, the mview value decides which parent group class the
                // parent is cast to.
                if (mview.equals("0")) {
                    ((MenuGroup)getParent()).switchActivity("tab_temaidetail",intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("1")) {
                    ((DistrictGroup)getParent()).switchActivity("tab_temaidetail",intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("2")) {
                    ((TemaiGroup)getParent()).switchActivity("tab_temaidetail",intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("3")) {
                    ((MyOrderGroup)getParent()).switchActivity("tab_temaidetail",intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
                else if (mview.equals("4")) {
                    ((AboutGroup)getParent()).switchActivity("tab_shoporderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);
                }
            }
            
        });
    }
    
    class MessageHandler extends Handler {  
        public MessageHandler(Looper looper) { 
             super(looper); 
        } 
        @Override public void handleMessage(Message msg) { //得到消息，更改UI 
            // Surrounding whitespace is ignored, so a blank response counts as empty and hides
            // both shop rows.
            String ShopData = (String) msg.obj;
            //判断是否有内容
            if (ShopData.trim().equals("") || ShopData.trim().equals("anyType{}")) {
                tabshop1.setVisibility(View.GONE);
                tabshop2.setVisibility(View.GONE);
            } 
            else {
                BindShopService(ShopData);
            }
            // The empty-state row is shown only when both the shop services and the Temai data are
            // empty.
            if ((ShopData.trim().equals("") || ShopData.trim().equals("anyType{}")) && (TemaiData.equals("") || TemaiData.equals("anyType{}"))) {
                tabPosition.setVisibility(View.VISIBLE);
            }
        } 
        
        
    } 
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handed to the parent group chosen by mview ("0" is cast to BaseGroup);
        // any other mview value, or any other key, falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mview.equals("0")) {
                return ((BaseGroup)getParent()).onKeyDown(keyCode, event);
            }
            else if (mview.equals("1")) {
                return ((DistrictGroup)getParent()).onKeyDown(keyCode, event);
            }
            else if (mview.equals("2")) {
                return ((TemaiGroup)getParent()).onKeyDown(keyCode, event);
            }
            else if (mview.equals("3")) {
                return ((MyOrderGroup)getParent()).onKeyDown(keyCode, event);
            }
            else if (mview.equals("4")) {
                return ((AboutGroup)getParent()).onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
