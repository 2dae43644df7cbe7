/*
 * Shows a paged list of comment posts fetched through ShopService inside one of five tab groups,
 * chosen by the "View" extra ("0" to "4"), which also picks the group used for dialogs, navigation
 * and the Back key. onCreate reads the extras and broadcasts an incremented Count to the group. It
 * then fetches the first five posts on a worker thread, and the result returns to the UI thread
 * through a Handler to be bound by BindCommentsList. Further pages load when the user scrolls back
 * to the header row at the top, and their rows go in front of the existing ones. The handler,
 * list, MaxDataNum and loading fields are shared between these steps.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.task.CircleAdapter;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.ShopService;
import com.prilalor.util.SystemParamers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends Activity implements OnScrollListener{
	private ListView mlv;
	private TextView txtCircleMessage;
	private ProgressDialog progressDialog;
	/**
	 * Rows in display order; each map holds eight string values keyed by the JSON field names of a
	 * post.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Replaced before each fetch, first by MessageHandler and then by MessageLoadMoreHandler;
	 * worker threads read this field only when sending, so a result goes to whichever handler was
	 * assigned last.
	 */
	private Handler handler;
	/**
	 * Selects the parent group: "0" MenuGroup (BaseGroup for Back), "1" DistrictGroup, "2"
	 * TemaiGroup, "3" MyOrderGroup, "4" AboutGroup; any other value matches no branch.
	 */
	private String mview;
	/**
	 * The Count extra plus one, kept as a string and passed on to the next screen, which adds one
	 * again.
	 */
	private String mCount;
	private CircleAdapter adapter;
	/**
	 * Header view added at list position 0; its ProgressBar pg shows while a further page loads,
	 * and removing the header ends paging.
	 */
	private View moreView;
	private ProgressBar  pg;
	/**
	 * First visible position from the last onScroll call; 0 means the header is at the top.
	 */
	private int lastVisibleIndex=0;
	/**
	 * Total number of posts as reported in the COUNT field of each post; stays 0 until a non-empty
	 * first page binds.
	 */
	private int MaxDataNum;
	/**
	 * True from the start of a further-page fetch until its result is handled, so idle scroll
	 * events cannot start a second fetch.
	 */
	private boolean loading;
	/**
	 * Order matters: views must exist before binding, and GetParameters must set mview before
	 * GetThread picks the parent group for the progress dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle);

		ConstructObject();
		GetParameters();
		GetThread();
		BindListener();
		
	}
	/**
	 * 构造对象
	 */
	private void ConstructObject(){
		mlv=(ListView)findViewById(R.id.lvCircle);
		txtCircleMessage=(TextView) findViewById(R.id.txtCircleMessage);
		moreView=getLayoutInflater().inflate(R.layout.shop_bottom, null);
		pg=(ProgressBar) moreView.findViewById(R.id.pg);
		// Placeholder only; GetThread replaces it before any worker sends to it.
		handler=new Handler();
	}
	/**
	 * 获取相关的参数
	 */
	private void GetParameters(){
	  // mview and mCount keep their earlier values, null on first creation, when the extras lack
	  // them.
	  Bundle bundle=this.getIntent().getExtras();
	  if(bundle!=null && bundle.size()>0){
		  if(bundle.getString("View")!=null){
			  mview=bundle.getString("View");
		  }
		  if(bundle.getString("Count")!=null){
			  mCount=bundle.getString("Count"); 
		  }
	  }
	  // Count must hold an integer string; e.g. "2" becomes "3", which is broadcast under the
	  // action and extra name matching mview so the group receives the new value.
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
	 * 获取加载数据的进度条
	 */
	private void GetProgressDialog(){
		// The dialog is shown on the parent group activity, indeterminate and not cancelable, so
		// it stays until MessageHandler dismisses it.
		if(mview.equals("0")){
			progressDialog=ProgressDialog.show((MenuGroup)this.getParent(),"", "加载数据...", true,false);
		}
		else if(mview.equals("1")){
			progressDialog=ProgressDialog.show((DistrictGroup)this.getParent(),"", "加载数据...", true,false);
		}
		else if(mview.equals("2")){
			progressDialog=ProgressDialog.show((TemaiGroup)this.getParent(),"", "加载数据...", true,false);
		}
		else if(mview.equals("3")){
			progressDialog=ProgressDialog.show((MyOrderGroup)this.getParent(),"", "加载数据...", true,false);
		}
		else if(mview.equals("4")){
			progressDialog=ProgressDialog.show((AboutGroup)this.getParent(),"", "加载数据...", true,false);
		}
	}
	/**
	 * 创建线程
	 */
	private void GetThread(){
		GetProgressDialog();
		// Called from onCreate, so this is the main looper and handleMessage runs on the UI
		// thread, where views may be touched.
		Looper looper=Looper.myLooper();
		handler=new MessageHandler(looper);
		new Thread(){

			public void run(){
				// The first page asks for rows 1 to 5 with a time argument from SystemParamers;
				// further pages pass an empty time instead.
				String strLastTime=SystemParamers.GetDateTime(2, "next");
				String strData=ShopService.GetCommentsList("", "柠檬圈", strLastTime, 1, 5);
				Message msg=Message.obtain();
				msg.obj=strData;
				handler.sendMessage(msg);
			}
			
		}.start();
	}
	/**
	 * Receives the first page's raw response, binds it, then closes the loading dialog.
	 */
	class MessageHandler extends Handler{
		public MessageHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message msg){
			BindCommentsList((String)msg.obj);
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 绑定数据
	 * @param strData
	 */
	private void BindCommentsList(String strData){
		try {

			list=new ArrayList<HashMap<String,Object>>();
			// An empty response or the literal "anyType{}" shows the empty message instead of the
			// list, and MaxDataNum then stays 0.
			if(strData.equals("")||strData.equals("anyType{}")){
				txtCircleMessage.setVisibility(View.VISIBLE);
				mlv.setVisibility(View.GONE);
			}
			else{
				JSONArray posts=new JSONArray(strData);
				int len=posts.length();
				for(int i=0;i<len;i++){
					HashMap<String, Object> hash=new HashMap<String, Object>();
					JSONObject post=posts.getJSONObject(i);
					hash.put("ID",post.getString("ID"));
					hash.put("TOPIC",post.getString("TOPIC"));
					hash.put("POSTED",post.getString("POSTED"));
					hash.put("MINCONTENT",post.getString("MINCONTENT"));
					hash.put("TOPICTURE",post.getString("TOPICTURE"));
					hash.put("RESPONSENUM",post.getString("RESPONSENUM"));
					hash.put("FORWARD",post.getString("FORWARD"));
					hash.put("READS",post.getString("READS"));
					list.add(hash);
					
					// Every post carries COUNT, so the value from the last post is the one kept.
					MaxDataNum=Integer.parseInt(post.getString("COUNT"));
				}
				
				txtCircleMessage.setVisibility(View.GONE);
				mlv.setVisibility(View.VISIBLE);
			}
			// Passing isSelectable false keeps the header from firing item clicks.
			mlv.addHeaderView(moreView, null, false);
			// Only the first bind creates and attaches the adapter; later binds swap its source.
			if(adapter==null){
			 adapter=new CircleAdapter(this,list);
			 mlv.setAdapter(adapter);
			}else{
				adapter.SetSource(list);
				adapter.notifyDataSetChanged();
			}
			
			mlv.setOnScrollListener(this);
			// Moves the list off the header, so onScrollStateChanged only loads more after the
			// user scrolls back to the top.
			mlv.setSelection(6);
		} catch (JSONException e) {

			// On malformed JSON no header, adapter or scroll listener is set here, so no further
			// pages can load.
			e.printStackTrace();
		}
		
	}
	/**
	 * 绑定事件
	 */
	private void BindListener(){
		mlv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Values come from text views in the clicked row rather than from list, so the row
				// layout must carry txtID, txtCircleTitle, txtCircleContent and txtImgUrl.
				TextView tv_id=(TextView) v.findViewById(R.id.txtID);
				TextView tv_title=(TextView) v.findViewById(R.id.txtCircleTitle);
				TextView tv_content=(TextView) v.findViewById(R.id.txtCircleContent);
				TextView tv_imgUrl=(TextView) v.findViewById(R.id.txtImgUrl);
				
				// The post ID is appended to the comments page address that WebActivity opens.
				String url="http://www.shopguide.example/mobile/comments.aspx?id="+tv_id.getText().toString();
				
				Intent intent=new Intent(CircleActivity.this,WebActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("Url", url);//柠檬圈页面地址
				bundle.putString("ID", tv_id.getText().toString());
		        bundle.putString("Title",tv_title.getText().toString());
				bundle.putString("Content",tv_content.getText().toString());
				bundle.putString("imgUrl",tv_imgUrl.getText().toString());
				
				// View and Count travel on so the next screen repeats the same group choice and
				// count step.
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				// The new screen replaces this one inside the parent group under the tab_shoplist
				// id, with the push-left animations.
				if(mview.equals("0")){
					((MenuGroup)CircleActivity.this.getParent())
					.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("1")){
					((DistrictGroup)CircleActivity.this.getParent())
					.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("2")){
					((TemaiGroup)CircleActivity.this.getParent())
					.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("3")){
					((MyOrderGroup)CircleActivity.this.getParent())
					.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
				else if(mview.equals("4")){
					((AboutGroup)CircleActivity.this.getParent())
					.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
			}
			
		});
	}
	
	/**
	 *加载更多数据的方法
	 */
   private void loadMoreData(String strData){
	   // Parses the new page into mylist, then appends the current rows after it, so new posts sit
	   // directly under the header; e.g. 5 shown plus 5 fetched gives 10 rows, with the new ones
	   // at positions 1 to 5. A parse error is swallowed before list changes.
	   ArrayList<HashMap<String, Object>> mylist=new ArrayList<HashMap<String,Object>>();    
	   try{
		   JSONArray posts=new JSONArray(strData);
		   int len=posts.length();
		   for(int i=0;i<len;i++){
				HashMap<String, Object> hash=new HashMap<String, Object>();
				JSONObject post=posts.getJSONObject(i);
				hash.put("ID",post.getString("ID"));
				hash.put("TOPIC",post.getString("TOPIC"));
				hash.put("POSTED",post.getString("POSTED"));
				hash.put("MINCONTENT",post.getString("MINCONTENT"));
				hash.put("TOPICTURE",post.getString("TOPICTURE"));
				hash.put("RESPONSENUM",post.getString("RESPONSENUM"));
				hash.put("FORWARD",post.getString("FORWARD"));
				hash.put("READS",post.getString("READS"));
				
				mylist.add(hash);
		   }
		   //将历史记录添加进去
 		  for(int i=0;i<list.size();i++){
 			   HashMap<String, Object> hash=list.get(i);
 			   mylist.add(hash);
 		   }
 		  list=null;
 		  list=mylist;
		  //绑定这个条目中的数据
		  adapter=new CircleAdapter(CircleActivity.this,list); 
		  // A fresh adapter is attached each time; the header stays because it belongs to the
		  // ListView, not the adapter.
		  mlv.setAdapter(adapter);
		  // When the list holds MaxDataNum rows or more, paging stops by removing the header.
		  if(adapter!=null&&MaxDataNum>list.size()){
			   // With five new rows at positions 1 to 5 this lands on the last of them, away from
			   // the header, so another scroll to the top is needed for the next page.
			   mlv.setSelection(5); 
		  }
		  else{
			//如果数据加载完了，就删除加载更多的View
			  mlv.removeHeaderView(moreView);
		  }
	   }
	   catch(Exception ex){}
   }
   
   /**
    * 加载更多数据的方法
    */
   private void GetLoadMoreDataThread(){
	    // Runs on the UI thread from onScrollStateChanged, so the new handler also delivers there.
	    Looper looper=Looper.myLooper();
	    handler=new MessageLoadMoreHandler(looper);
	    new Thread(){
			public void run(){
				// Requests the next five rows after those shown; e.g. with 5 rows m is 6 and n is
				// 10. list is read here on the worker thread.
				int m=list.size()+1;
				int n=m+4;
				String strData=ShopService.GetCommentsList("", "柠檬圈", "", m, n);
				Message msg=Message.obtain();
				msg.obj=strData;
				handler.sendMessage(msg);
			}
	    }.start();
   }
   class MessageLoadMoreHandler extends Handler{
	   public MessageLoadMoreHandler(Looper looper){
		   super(looper);
	   }
	   /**
	    * loading is cleared only after binding, which lets the next idle scroll at the top fetch
	    * again.
	    */
	   public void handleMessage(Message msg){
		   loadMoreData((String)msg.obj);
		   pg.setVisibility(View.GONE);
		   loading=false;
	   }
   }
	/**
	 * 实现返回键的触发
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the parent group chosen by mview, with "0" going through BaseGroup;
		// other keys, or an unmatched mview, fall to the default handling.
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
	/***
	 * 触动滚动条监听事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Saved for onScrollStateChanged, which receives no position of its own.
		lastVisibleIndex=firstVisibleItem;
		// totalItemCount includes the header, so MaxDataNum + 1 means every row is present.
		if(totalItemCount==(MaxDataNum+1)){
			mlv.removeHeaderView(moreView);
			Toast.makeText(CircleActivity.this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
		}
	}
	/***
	 * 滚动条 的状态改变监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling stops with the header (position 0) as the first
		// visible item, no load is under way and the server holds more rows.
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==0&&!loading&&list.size()<MaxDataNum){
			// E.g. with 5 rows shown and MaxDataNum 12, this fetches rows 6 to 10.
			loading=true;
			pg.setVisibility(View.VISIBLE);
			GetLoadMoreDataThread();
		}
	}

}
