/*
 * Lists the shops stored in the local ShopSQLite database inside one of five tab groups chosen by
 * the "View" extra. onCreate opens the database and broadcasts the incremented Count to the group.
 * It then reads every row from getShopAll into maps for ShopItemAdapter and closes the cursor and
 * database. A row click opens ShopDetailActivity in the same group, and the Back key is handed to
 * that group.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalor.db.ShopSQLite;
import com.prilalor.task.ShopItemAdapter;
import com.prilalor.util.BaseGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionActivity extends Activity {
	private ListView mlv;
	private TextView txtMsg;
	private ShopItemAdapter mitemAdapter;
	private ArrayList<HashMap<String, Object>> list;
	private ShopSQLite shopSQLite;
	private String mview;//接收传递进来的页面参数
	/**
	 * The Count extra plus one, forwarded to ShopDetailActivity.
	 */
	private String mCount;
	/**
	 * BindObject must open the database before BindList reads it, and GetParameters must set mview
	 * before any click or Back key uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除当前窗口的标题

		setContentView(R.layout.collection);
		
		BindObject();//构造对象
		GetParameters();//获取相关的参数
		BindList();//绑定数据
		BindListener();//绑定事件
	}
	/**
	 * 构造对象
	 */
	private void BindObject(){
		mlv=(ListView) findViewById(R.id.lvCollectionList);
		txtMsg=(TextView) findViewById(R.id.txtCollectionMsg);
		
		// Left open only until BindList closes it at the end of onCreate.
		shopSQLite=new ShopSQLite(this);
		shopSQLite.open();
		
	}
	/**
	 * 绑定获取传递过来的参数
	 */
	private void GetParameters(){
	   // Missing extras leave mview and mCount null; Count must be an integer string, e.g. "0"
	   // becomes "1", which is broadcast under the action and extra key matching mview.
	   Bundle bundle=this.getIntent().getExtras();
	   if(bundle!=null && bundle.size()>0){
		  if(bundle.getString("View")!=null){
			  mview=bundle.getString("View");
		  }
		  if(bundle.getString("Count")!=null){
			  mCount=bundle.getString("Count");
		  }
	   }
	   mCount=(Integer.parseInt(mCount)+1)+"";
	   
	   //当前跳转到主页面
	   if(mview.equals("0")){
		   Intent hostIntent=new Intent("hostBack");
		   hostIntent.putExtra("hostBack", mCount);
		   sendBroadcast(hostIntent);
	   }
	   //当前跳转到本地化页面
	   else if(mview.equals("1")){
		   Intent districtIntent=new Intent("districtBack");
		   districtIntent.putExtra("districtBack", mCount);
		   sendBroadcast(districtIntent);
	   }
	   //当前跳转到查美食页面
	   else if(mview.equals("2")){
		   Intent temaiIntent=new Intent("temaiBack");
		   temaiIntent.putExtra("temaiBack", mCount);
		   sendBroadcast(temaiIntent);
	   }
	   //当前页面是我的订单页面
	   else if(mview.equals("3")){
		   Intent myOrderIntent=new Intent("myOrderBack");
		   myOrderIntent.putExtra("myOrderBack", mCount);
		   sendBroadcast(myOrderIntent);
	   }
	   //当前页面式 客服页面
	   else if(mview.equals("4")){
		   Intent customerIntent=new Intent("customerBack");
		   customerIntent.putExtra("customerBack", mCount);
		   sendBroadcast(customerIntent);
	   }
	}
	/**
	 * 绑定数据
	 */
	private void BindList(){
		// getShopAll hands the cursor over on its first row, so reading starts there without a
		// move here.
		Cursor cs=shopSQLite.getShopAll();
		
		try{
			list=new ArrayList<HashMap<String,Object>>();
			// One map per row; the loop runs getCount times and moves to the next row after each.
			int Count=cs.getCount();
			if(cs!=null&&Count>0){
				for (int i = 0; i < Count; i++) {
					HashMap<String, Object> hash=new HashMap<String, Object>();

				    // SHOPID holds the shop columns as a one-element JSON-style array with
				    // single-quoted values, built by joining the stored strings as they are.
				    hash.put("SHOPID", "[{SHOPID:'"+cs.getString(cs.getColumnIndex("SHOPID"))+"',SHOPDISCOUNT:'"+cs.getString(cs.getColumnIndex("SHOPDISCOUNT"))+
				    		"',CLASS:'"+cs.getString(cs.getColumnIndex("CLASS"))+"',OPENSPAN:'"+cs.getString(cs.getColumnIndex("OPENSPAN"))+
				    		"',ADDRESS:'"+cs.getString(cs.getColumnIndex("ADDRESS"))+"',SHOPNAME:'"+cs.getString(cs.getColumnIndex("SHOPNAME"))+
				    		"',HPL:'"+cs.getString(cs.getColumnIndex("HPL"))+"',AVERAGE:'"+cs.getString(cs.getColumnIndex("AVERAGE"))+
				    		"',LOGO:'"+cs.getString(cs.getColumnIndex("LOGO"))+"',USES:'"+cs.getString(cs.getColumnIndex("USES"))+
				    		"',KEYWORDS:'"+cs.getString(cs.getColumnIndex("KEYWORDS"))+"',TRAFFIC:'"+cs.getString(cs.getColumnIndex("TRAFFIC"))+
				    		"',SQUARE:'"+cs.getString(cs.getColumnIndex("SQUARE"))+"',AREA:'"+cs.getString(cs.getColumnIndex("AREA"))+
				    		"',CLASS:'"+cs.getString(cs.getColumnIndex("CLASS"))+"',LONGITUDE:'"+cs.getString(cs.getColumnIndex("LONGITUDE"))+
				    		"',LATITUDE:'"+cs.getString(cs.getColumnIndex("LATITUDE"))+"'}]");
					hash.put("SHOPNAME", cs.getString(cs.getColumnIndex("SHOPNAME")));
					hash.put("HPL", cs.getString(cs.getColumnIndex("HPL")));
					hash.put("AVERAGE", cs.getString(cs.getColumnIndex("AVERAGE")));
					hash.put("AREA", cs.getString(cs.getColumnIndex("AREA")));
					hash.put("CLASS", cs.getString(cs.getColumnIndex("CLASS")));
					// FAR gets no value from the database; it is set to an empty string for each
					// row.
					hash.put("FAR", "");
					hash.put("LOGO", cs.getString(cs.getColumnIndex("LOGO")));
					hash.put("KEYWORDS", cs.getString(cs.getColumnIndex("KEYWORDS")));
						
					list.add(hash);
					cs.moveToNext();
				}
				
				txtMsg.setVisibility(View.GONE);
				mlv.setVisibility(View.VISIBLE);
			}
			else{
				// With no saved shops the message replaces the list, though an empty adapter is
				// still attached below.
				txtMsg.setVisibility(View.VISIBLE);
				mlv.setVisibility(View.GONE);
			}
			// mitemAdapter is null on first creation, so the first branch runs; the else path
			// reuses an existing adapter.
			if(mitemAdapter==null){
				mitemAdapter=new ShopItemAdapter(this,list);
				 mlv.setAdapter(mitemAdapter); 
			}else{
				mitemAdapter.SetSource(list);
				mitemAdapter.notifyDataSetChanged();
			}
		}
		catch(Exception ex){}
		// Runs after the catch, so the cursor and database close even when reading a row throws;
		// the exception is dropped, and if it came from the loop no adapter is attached.
		cs.close();
		shopSQLite.close();
	}
	/**
	 * 绑定事件
	 */
	private void BindListener(){
	 mlv.setOnItemClickListener(new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
				// The shop value is read from the clicked row's txtShopId text and sent as the
				// Date extra, together with View and Count.
				TextView txtShopid=(TextView) v.findViewById(R.id.txtShopId);
				String ShopId=txtShopid.getText().toString();
				Intent intent=new Intent(CollectionActivity.this,ShopDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("Date", ShopId);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				// ShopDetailActivity replaces this screen inside the parent group under the
				// tab_myorders id, with the push-left animations.
				if(mview.equals("0")){
					((MenuGroup)CollectionActivity.this.getParent())
					.switchActivity("tab_myorders", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("1")){
					((DistrictGroup)CollectionActivity.this.getParent())
					.switchActivity("tab_myorders", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("2")){
					((TemaiGroup)CollectionActivity.this.getParent())
					.switchActivity("tab_myorders", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("3")){
					((MyOrderGroup)CollectionActivity.this.getParent())
					.switchActivity("tab_myorders", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("4")){
					((AboutGroup)CollectionActivity.this.getParent())
					.switchActivity("tab_myorders", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
		}
		 
		
	 });
	}
	/**
	 * 实现返回键的触发
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the parent group picked by mview, with "0" cast to BaseGroup; other keys,
		// or an unmatched mview, use default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mview.equals("0")){
				return ((BaseGroup)this.getParent()).onKeyDown(keyCode, event);
			}
			else if(mview.equals("1")){
				return ((DistrictGroup)this.getParent()).onKeyDown(keyCode, event);
			}
			else if(mview.equals("2")){
				return ((TemaiGroup)this.getParent()).onKeyDown(keyCode, event);
			}
			else if(mview.equals("3")){
				return ((MyOrderGroup)this.getParent()).onKeyDown(keyCode, event);
			}
			else if(mview.equals("4")){
				return ((AboutGroup)this.getParent()).onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
