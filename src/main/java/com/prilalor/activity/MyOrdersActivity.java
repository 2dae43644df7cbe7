/*
 * Shows the current user's orders in a paged list fetched from the GetOrdersList SOAP service,
 * inside one of several parent tab groups chosen by the "View" extra. onCreate reads the extras
 * and broadcasts the raised return count. GetThread then fetches rows 1 to 25 on a worker thread
 * and posts the reply to MessageHandler, which sets the empty-state view and calls BindOrderList.
 * When scrolling stops with the footer row visible, loadMoreData runs two seconds later and
 * appends the next 25 rows to the shared list. The two month buttons change strMonthType and fetch
 * again from the first page.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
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

import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyOrdersActivity extends Activity implements OnScrollListener  {
	private Button mbut3Month;
	private Button mbutMonth;
	private TextView txtnoInfo;
	private ListView mlv;
	private View moreView;
	private ProgressBar pg;
	private SimpleAdapter mSimpleAdapter;
	/**
	 * Backing rows for mSimpleAdapter. BindOrderList replaces this list on each full fetch and
	 * loadMoreData appends to it, so the adapter always wraps the current list.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Index of the last visible row, counting the footer; onScroll sets it and
	 * onScrollStateChanged compares it with the adapter count to tell that the footer is showing.
	 */
	private int lastVisibleIndex;
	/**
	 * Total order count from each row's COUNT field. The last row of the first page sets it, and
	 * it keeps its old value when that page is empty.
	 */
	private int MaxDataNum;
	private String data;
	private String mCount;
	private Handler handler;
	/**
	 * True while the footer is not attached, so a rebind adds it only once and adds it back after
	 * onScroll removed it.
	 */
	private Boolean noFooter = true;
	/**
	 * Parent group selector "0" to "4" from the extras; it picks the group cast used for the
	 * dialog, navigation and back handling, and any other value matches no branch.
	 */
	private String mview;
    private ProgressDialog progressDialog;
    private static String MethodName = "GetOrdersList";
	private String strMonthType;
	private String strUserId;
	private String sortColumn;
	private String sortDirection;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myorders);
        // Views are looked up first so BindListener can attach to them; GetParameters must run
        // before GetThread because the dialog choice reads mview.
        StructureObject();
        GetParameters();
        // The footer and its spinner must exist before the first reply reaches BindOrderList,
        // which attaches the footer.
        moreView = getLayoutInflater().inflate(R.layout.shop_bottom, null);  
        pg = (ProgressBar) moreView.findViewById(R.id.pg); 
        // GetThread replaces this with a MessageHandler at once; the later postDelayed calls use
        // that replacement.
        handler = new Handler();
        GetThread();
        BindListener();
    }
    /**
     * Called from onCreate and from both month buttons; each call shows a new dialog, fetches from
     * row 1 again and rebinds the whole list when the reply arrives.
     */
    private void GetThread(){
    	GetProgressDialog();
		Looper looper = Looper.myLooper();
		// The fetched result is delivered to MessageHandler on the UI thread's looper.
		handler = new MessageHandler(looper); //子线程加载数据
		new Thread() {  //启动线程  	                
            @Override  
            public void run() {  
            	// Blocking network call made on the worker thread; it always asks for the first
            	// page, rows 1 to 25.
            	String Data = GetOrderList(1, 25);
            	Message message = Message.obtain();
            	message.obj = Data;
            	handler.sendMessage(message);  //Handler发出消息，更新UI 
            }
        }.start();  
    }
    private void GetProgressDialog(){
    	// The dialog is shown on the parent group's window, and only the values "0" to "4" show
    	// one.
    	if(mview.equals("0")){
			progressDialog = ProgressDialog.show((MenuGroup)getParent(), "", "加载数据...",true,false);
    	}else if(mview.equals("1")){
			progressDialog = ProgressDialog.show((DistrictGroup)getParent(), "", "加载数据...",true,false);
    	}else if(mview.equals("2")){
			progressDialog = ProgressDialog.show((TemaiGroup)getParent(), "", "加载数据...",true,false);
    	}else if(mview.equals("3")){
			progressDialog = ProgressDialog.show((MyOrderGroup)getParent(), "", "加载数据...",true,false);
		}else if(mview.equals("4")){
			progressDialog = ProgressDialog.show((AboutGroup)getParent(), "", "加载数据...",true,false);
		}
		
        //连接网络，取得网络连接对象
        ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Only warns; the fetch still starts and its failure reaches the handler as "".
        if (info == null || !info.isAvailable())//信息为空或不有效
        	  Toast.makeText(this, "网络未连接，请检查您的网络！", Toast.LENGTH_LONG).show();
    }
    private void StructureObject(){
    	mlv=(ListView)findViewById(R.id.lvMyOrderList);
    	mbut3Month=(Button)findViewById(R.id.butOrder3Month);
    	mbutMonth=(Button)findViewById(R.id.butOrderMonth);
    	txtnoInfo=(TextView)findViewById(R.id.txtNoInfo);
    }
    /**
     * The extras must carry a numeric "Count" and a "View" value; without them parseInt or
     * mview.equals throws.
     */
    private void GetParameters(){
        // 获取Intent传输的值
   	    Bundle bundle = getIntent().getExtras();
   	    if(bundle!=null && bundle.size()>0)
   	    {
   	    	strUserId=bundle.getString("USERID");
   	    	if(bundle.getString("View")!=null)
   	    		mview=bundle.getString("View");	
   	    	if(bundle.getString("Count")!=null)
   	    		mCount=bundle.getString("Count");   //Count表示返回次序
   	    }
   	    // Defaults: order id ascending, and month type "now", the same value the butOrderMonth
   	    // button sets.
   	    sortColumn="ORDERID";
   	    sortDirection="asc";
   	    strMonthType="now";
   	    // The incoming count is raised by one and broadcast to the parent's back receiver, so "2"
   	    // becomes "3"; each group's action name and extra key are the same string.
   	    mCount=String.valueOf(Integer.parseInt(mCount)+1);
		if(mview.equals("0")){
			Intent intent = new Intent("hostBack");  
			intent.putExtra("hostBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("1")){
			Intent intent = new Intent("districtBack");  
			intent.putExtra("districtBack", mCount);
			sendBroadcast(intent);
    	}else if(mview.equals("2")){
			Intent intent = new Intent("temaiBack");  
			intent.putExtra("temaiBack", mCount);
			sendBroadcast(intent);
    	}else if(mview.equals("3")){
			Intent intent = new Intent("myOrderBack");  
			intent.putExtra("myOrderBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("4")){
			Intent intent = new Intent("customerBack");  
			intent.putExtra("customerBack", mCount);
			sendBroadcast(intent);
		}
    }
    /**
     * Returns the raw response text; on any failure it returns "", which the handler shows as
     * "no data".
     */
    private String GetOrderList(int iStartRecordIndex,int iEndRecordIndex){
		String result="";
  		try{
  			// Record indexes are used as 1-based and inclusive: the first page asks for 1..25, and
  			// the next asks for count+1..count+25.
  			SoapObject request=new SoapObject(SystemParamers.NameSpace,MethodName);
  			request.addProperty("strUserId",strUserId);
  			request.addProperty("strMonthType",strMonthType);
  			request.addProperty("sortColumn",sortColumn);
  			request.addProperty("sortDirection",sortDirection);
  			request.addProperty("iStartRecordIndex",iStartRecordIndex);
  			request.addProperty("iEndRecordIndex",iEndRecordIndex);
  			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
  			envelope.bodyOut=request;
  			// dotNet makes ksoap2 encode the request the way .NET web services expect; the SOAP
  			// action is the namespace followed by the method name.
  			envelope.dotNet=true;
  			envelope.setOutputSoapObject(request);
  			HttpTransportSE ht=new HttpTransportSE(SystemParamers.url);
  			ht.debug=true; 
  			ht.call(SystemParamers.NameSpace+MethodName,envelope);
  			// The reply's toString is returned unchanged, and BindOrderList and loadMoreData parse
  			// it as a JSON array text.
  			if(envelope.getResponse()!=null){
  				Object so=envelope.getResponse();
  				result=so.toString();}
  		}
  		catch(Exception e){
  			e.printStackTrace();
  		}
		return result;
  	}
    // 将JSONArray UI加载到ListView中
    private void BindOrderList(String data){
    	try {
    		// A fresh list is made on each full fetch, so switching month type drops the rows that
    		// loadMoreData appended.
    		list = new ArrayList<HashMap<String, Object>>();  
			// "" or "anyType{}" fails to parse; the list then stays empty, but the adapter is still
			// bound below.
			JSONArray orderList=new JSONArray(data);
    		int len=orderList.length();
    		JSONObject item;
			HashMap<String, Object> map;
			String createtime;
			for(int i=0;i<len;i++){
				item=orderList.getJSONObject(i);
	    		map=new HashMap<String, Object>();
	    		createtime=item.getString("CONSUME");
				// An empty consume time is shown as "无" on the first page only; loadMoreData keeps
				// the raw value.
				if(createtime==null || createtime.equals(""))
					createtime="无";
	    		map.put("CREATETIME", createtime);
	    		map.put("SHOPNAME", item.getString("SHOPNAME"));
	    		// Service name and person count share one cell: SERVICENAME "X" with PERSONS "2"
	    		// gives "X (2人) ".
	    		map.put("SERVICENAME", item.getString("SERVICENAME")+" ("+item.getString("PERSONS")+"人) ");
	    		map.put("STATUS", item.getString("STATUS"));
	    		map.put("ORDERID", item.getString("ORDERID"));
	    		list.add(map);
	    		MaxDataNum=Integer.parseInt(item.getString("COUNT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//将list传入SimpleADapter，并设置到listview  
		mSimpleAdapter = new SimpleAdapter(this, list, R.layout.order_item,
		new String[]{"CREATETIME","SHOPNAME","SERVICENAME","STATUS","ORDERID"}, 
		new int[]{R.id.txtOrderTime,R.id.txtOrderShop,R.id.txtOrderSchedule,R.id.txtOrderStuts,R.id.txtOrderId});
		if(noFooter){  
            //为ListView添加底部view  
        	noFooter = false;  
            mlv.addFooterView(moreView);  
        }  
		// The footer is added before setAdapter, so it comes after the rows and its position
		// equals the adapter count, which onScrollStateChanged relies on.
		mlv.setAdapter(mSimpleAdapter);  
        mlv.setOnScrollListener(this);  
    }
    //加载更多数据 
    private void loadMoreData() {  
    	try {
    		// Asks for the rows after those already shown, so with 25 rows loaded it requests 26
    		// to 50. The SOAP call runs synchronously on the handler's looper thread, and an empty
    		// or unparsable reply leaves the list unchanged.
    		int firstNum=mSimpleAdapter.getCount()+1 ;
    		int lastNum=mSimpleAdapter.getCount()+25;
    		data=GetOrderList(firstNum,lastNum);
    		JSONArray orderList=new JSONArray(data);
    		int len=orderList.length();
    		JSONObject item;
			HashMap<String, Object> map;
			// Rows go into the same list the adapter wraps, and the caller's notifyDataSetChanged
			// then shows them.
			for(int i=0;i<len;i++){
				item=orderList.getJSONObject(i);
	    		map=new HashMap<String, Object>();
	    		map.put("CREATETIME", item.getString("CONSUME"));
	    		map.put("SHOPNAME", item.getString("SHOPNAME"));
	    		map.put("SERVICENAME", item.getString("SERVICENAME")+" ("+item.getString("PERSONS")+"人) ");
	    		map.put("STATUS", item.getString("STATUS"));
	    		map.put("ORDERID", item.getString("ORDERID"));
	    		list.add(map);
			}
		} catch (Exception e) {
			e.getMessage();
		}
    }
    //监听listview滚动，如果到最后一条item则加载更多数据 
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
        // Example: with firstVisibleItem 15 and visibleItemCount 11 this gives 25, which is the
        // footer's index when 25 rows are loaded.
        this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;  
        // The total includes the footer, so MaxDataNum + 1 means every row is loaded. For example,
        // with 40 orders the footer goes once the total reaches 41.
        if (totalItemCount == (MaxDataNum+1)) {   
            // When MaxDataNum is 0 and the page is empty, the footer alone makes the total 1, so
            // it is removed at once.
            mlv.removeFooterView(moreView);  
            noFooter = true;  
        }  
    }  
    //监听listview滚动状态，如果再次滚动到底部则加载更多，此时延迟加载（2秒） 
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
        // Fires only when scrolling stops with the footer row visible, since the footer sits at
        // the index equal to the adapter's row count.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE  
                && lastVisibleIndex == mSimpleAdapter.getCount()) {  
            pg.setVisibility(View.VISIBLE);  
            // The runnable runs on MessageHandler's looper as a callback and does not pass through
            // handleMessage; the two-second delay keeps the spinner visible.
            handler.postDelayed(new Runnable() {  
                public void run() {  
                    loadMoreData();  
                    pg.setVisibility(View.GONE); 
                    mSimpleAdapter.notifyDataSetChanged();
                }  
            }, 2000);  
        }  
    } 
    private void BindListener(){
    	mlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The order id is read from the clicked row's txtOrderId view, so it matches what
				// the adapter bound for that row.
				TextView txtOrderId=(TextView)v.findViewById(R.id.txtOrderId);
				String ORDERID=txtOrderId.getText().toString();
			    Intent intent = new Intent(MyOrdersActivity.this,OrdersDetailActivity.class);
			    //下面是Intent传输ORDERID的值到OrdersDetailActivity类中显示
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    // View and Count are passed on so the detail screen can pick the same parent group
			    // and continue the return count.
			    Bundle bundle = new Bundle();
			    bundle.putString("ORDERID", ORDERID);
			    bundle.putString("View", mview);
			    bundle.putString("Count", mCount);
			    intent.putExtras(bundle);
			    // The detail screen replaces this one inside the parent group under the id
			    // "tab_myorders".
			    if(mview.equals("0")){
			    	((MenuGroup)getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
			    }else if(mview.equals("1")){
			    	((DistrictGroup)getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
			    }else if(mview.equals("2")){
			    	((TemaiGroup)getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
			    }else if(mview.equals("3")){
			    	((MyOrderGroup)getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
	    	    }else if(mview.equals("4")){
	    	    	((AboutGroup)getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
	    	    }
			}
		});
    	mbut3Month.setOnClickListener(new OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	// Both buttons change only the month type and fetch again; the sort settings stay
    	    	// and paging restarts at row 1.
    	    	strMonthType="defo";
    	    	GetThread();
    	    }
    	   });
    	mbutMonth.setOnClickListener(new OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	strMonthType="now";
    	    	GetThread();
    	    }
    	   });
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is handed to the parent group picked by mview; other keys, or an mview outside "0"
    	// to "4", go to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		if(mview.equals("0")){
    			return ((BaseGroup) getParent()).onKeyDown(keyCode, event);
    		}else if(mview.equals("1")){
    			return ((DistrictGroup) getParent()).onKeyDown(keyCode, event);
    	    }else if(mview.equals("2")){
    	    	return ((TemaiGroup) getParent()).onKeyDown(keyCode, event);
    	    }else if(mview.equals("3")){
    	    	return ((MyOrderGroup) getParent()).onKeyDown(keyCode, event);
    	    }else if(mview.equals("4")){
    	    	return ((AboutGroup) getParent()).onKeyDown(keyCode, event);
    	    }
    	}
		return super.onKeyDown(keyCode, event);
	}
/**
 * Non-static inner handler so it can reach the activity's views; it receives only the first-page
 * reply that GetThread posts.
 */
class MessageHandler extends Handler {   
	public MessageHandler(Looper looper) {
		super(looper);
	}
	
    public void handleMessage(Message msg) {  
    	String data=(String) msg.obj;
    	// BindOrderList runs in both branches, so the adapter and footer are set up even when the
    	// empty-state text is shown.
    	if(data.equals("") || data.equals("anyType{}")){
    		txtnoInfo.setVisibility(View.VISIBLE);
    		mlv.setVisibility(View.GONE);
    	}else{
    		txtnoInfo.setVisibility(View.GONE);
    		mlv.setVisibility(View.VISIBLE);
    	}
        BindOrderList(data);  
        // The dialog is dismissed only after binding, so it covers the whole fetch.
        progressDialog.dismiss();
    }  
} 
}
