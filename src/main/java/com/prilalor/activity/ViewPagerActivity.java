/*
 * Shows a two-page swipe screen inside a tab group: a home grid of category buttons and a
 * flash-sale page for a single deal. onCreate reads the "View" extra, which picks the parent group
 * class, inflates both pages, binds their views and listeners, and builds one indicator dot per
 * page. Selecting the sale page starts a background fetch whose JSON result is posted to
 * MessageTemaiHandler on the UI looper; that handler fills the sale fields, image and countdown,
 * then closes the progress dialog. Every navigation casts getParent() by mview and calls
 * switchActivity, so the parent must match the tag.
 */
package com.prilalor.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prilalor.comm.CustomDigitalClock;
import com.prilalor.entity.SystemClass;
import com.prilalor.util.ShopService;
import com.prilalor.util.SystemParamers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPagerActivity extends ActivityGroup{  
	
    /**
     * Pre-inflated pages, home at index 0 and sale at index 1; the adapter adds and removes these
     * same instances.
     */
    private ArrayList<View> pageViews;
	/**
	 * Container for the indicator dots, found inside viewPics.
	 */
	private ViewGroup viewPoints;
	
	/**
	 * Root layout passed to setContentView; it holds both the pager and the dot group.
	 */
	private ViewGroup viewPics;
	
	private ImageView imageView;
	/**
	 * One dot per page, indexed like pageViews, so onPageSelected can highlight the dot at the
	 * selected position.
	 */
	private ImageView[] imageViews;
	
	//两个分页：首页和特卖
	private View view1,view2;
	private ViewPager viewPager;
	
	/**
	 * Tag of the hosting tab, "0" through "4", used to choose the parent group class; it stays "0"
	 * when the intent has no "View" extra.
	 */
	private String mview = "0";
	/**
	 * Count sent in the back broadcast and passed on to the order and detail screens; the code
	 * here never changes it from "0".
	 */
	private String mCount = "0";
	
	private double lat = 0;
	private double lng = 0;
	
	/**
	 * Sale window bounds and reference time in milliseconds, set by getDownTime; while all three
	 * are 0 the buy button's click check fails.
	 */
	private long EndTime = 0;
	private long BeginTime = 0;
	private long CurrentTime = 0;
	
	//首页List
	private GridView mgridHome;
	
	private Button imgHomeSearch;
	
	//Go
	private TextView txtGOFOCUS;
	private TextView txtGOUNITPRICE;
	private TextView txtGOORIPRICE;
	private TextView txtGOSALECOUNT;
	private CustomDigitalClock remainTime;
	private ImageView imgGoPIC;
	private Button butPanicBuying;
	
	/**
	 * Replaced with a MessageTemaiHandler each time the sale page is selected, so the worker
	 * thread posts to the newest one.
	 */
	private Handler handler;
	
	private ProgressDialog progressDialog;	
	
	/**
	 * Fields of the first sale record, set by BindSpecialListXSTM and read later by the click
	 * listeners.
	 */
	private String FOCUS;
	private String PIC;
	private String UNITPRICE;
	private String ORIPRICE;
	private String SALECOUNT;
	private String DATEBEGIN;
	private String DATEEND;
	private String SHOPID;
	private String SERVICEID;
	private String SERVICENAME;
	private String CATEGORY;	
	
	/**
	 * Sale packed as a JSON-like string for the detail page; it stays null until a sale has been
	 * bound.
	 */
	private String ServiceInfo;
	
	/**
	 * Sale panel, hidden while loading and shown once the image and countdown are set.
	 */
	private RelativeLayout linearGO;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Android requires this before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Runs first so mview is set before any listener or dialog needs it.
        GetParameters();
        
        handler = new Handler();        
        
        //将要分页显示的View装入数组中  
        LayoutInflater mLi = getLayoutInflater();  
        
        pageViews = new ArrayList<View>();
		// Both pages are inflated once with no parent; the pager attaches them later.
		view1 = mLi.inflate(R.layout.home, null);
		view2 = mLi.inflate(R.layout.recommendtemai, null);
        pageViews.add(view1);
        pageViews.add(view2);
        
        int pageCount = pageViews.size();   
        
        // GetView must come before GetBindLinear, because the listeners are set on the views it
        // finds.
        GetView();
        GetBindLinear();
        //将点点加入到ViewGroup中  
        imageViews = new ImageView[pageCount];				

		// The pager and dot group live in this separate layout, so the dots are built before it
		// becomes the content view.
		viewPics = (ViewGroup) mLi.inflate(R.layout.view_pics,null);
		
		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
		
		viewPager = (ViewPager) viewPics
				.findViewById(R.id.guidePages);
		// With two pages this makes two 20x20 dots with 20 px side padding; only dot 0 starts
		// focused, matching the pager's first page.
		for (int i = 0; i < pageCount; i++) {			
			
			imageView = new ImageView(ViewPagerActivity.this);
			
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));  
            imageView.setPadding(20, 0, 20, 0);  
            imageViews[i] = imageView;  
            if (i == 0) {  
            imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);  
	          } else {  
	          imageViews[i].setBackgroundResource(R.drawable.page_indicator);  
	          }			
			
			viewPoints.addView(imageViews[i],i); 
		}
		
		setContentView(viewPics);
		
		// The change listener drives both the dot highlight and the sale-page loading.
		viewPager.setAdapter(new GuidePageAdapter());  
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());  
    }  
    //指引页面数据适配器
    class GuidePageAdapter extends PagerAdapter{          
        /**
         * Always 2, the size of pageViews.
         */
        public int getCount() {  
            return pageViews.size();  
        }  
        /**
         * Re-adds the stored view rather than inflating a new one, so page state and listeners
         * survive being swiped out and back.
         */
        public Object instantiateItem(View container, int position) {  
            ((ViewPager)container).addView(pageViews.get(position));  
            return pageViews.get(position);  
        }  
        /**
         * Only detaches the view; it stays in pageViews for the next instantiateItem.
         */
        public void destroyItem(View container, int position, Object object) {  
  
            ((ViewPager)container).removeView(pageViews.get(position));
        }  
     
        @Override  
        public boolean isViewFromObject(View view, Object object) {  

            // The key returned by instantiateItem is the page view itself, so identity comparison
            // is enough.
            return view==(object);  
        }  
         
        @Override
        public int getItemPosition(Object object) {
        	return super.getItemPosition(object);
        }
     
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
        }          
     
        @Override  
        public Parcelable saveState() {  
            
            // No pager state is saved, so restoreState has nothing to read.
            return null;  
        }         
        public void startUpdate(View container) {  
        }        
        public void finishUpdate(View container) {  
             
        }  
    }  
	//指引页面更改事件监听器
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
 
		public void onPageScrollStateChanged(int state) {
		}
 
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
 
		public void onPageSelected(int position) {
			
			// After the loop only the selected dot is focused; for example selecting position 1
			// sets dot 1 focused and dot 0 plain.
			for(int i = 0; i < imageViews.length; i++) {  
		        imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);  
		        
				if (position != i) {  
		            imageViews[i].setBackgroundResource(R.drawable.page_indicator);  
		        }  
            }
		
			// Every visit to the sale page starts a fresh fetch, with the panel hidden until the
			// result is bound.
			if(position == 1) {
				linearGO.setVisibility(View.GONE);
				
				//弹出进度条
				GetProgressDialog();
				//绑定数据
				Looper looper = Looper.myLooper();
				// Page callbacks run on the UI thread, so this looper is the main one and
				// handleMessage can update views.
				handler = new MessageTemaiHandler(looper);
				new Thread()
				{
					public void run()
					{
						// The network call runs off the UI thread, and the raw string travels to
						// the handler in message.obj.
						String serviceData = ShopService.GetSpecialListXSTM("0", "0");
						Message message = Message.obtain();
						message.obj = serviceData;
						handler.sendMessage(message);						
					}
				}.start();	
				
				// The clock's end and five-minute callbacks are left empty, so the countdown
				// reaching zero does not change the button.
				remainTime.setClockListener(new CustomDigitalClock.ClockListener() {
					public void timeEnd() {
					}
					public void remainFiveMinutes() {
					}
				});								

			}else {
				//首页
				if(position == 0) {
					// Looks the same inflated views up again and installs a new grid adapter; the
					// listeners set earlier stay on these same view objects.
					GetView();
				}
			}

		}
    }    
    
    /**
     * Takes "View" from the extras only when the bundle is non-empty and the value is non-null;
     * otherwise mview stays "0".
     */
    private void GetParameters() {
		Bundle myBundle = this.getIntent().getExtras();  
		if(myBundle != null && myBundle.size() > 0 &&myBundle.getString("View")!=null) {		
			mview = myBundle.getString("View");
		}
		
		// Each tag "0" to "4" sends its own broadcast action, with an extra of the same name
		// holding mCount; any other tag sends nothing.
		if(mview.equals("0")) {
			//发送广播
			Intent intent = new Intent("hostBack");
			intent.putExtra("hostBack", mCount);	
			
			sendBroadcast(intent);
		}else {
			if(mview.equals("1")) {
				//发送广播
				Intent intent = new Intent("districtBack");
				intent.putExtra("districtBack", mCount);	
				
				sendBroadcast(intent);				
			}else {
				if(mview.equals("2")) {
					//发送广播
				Intent intent = new Intent("temaiBack");
				intent.putExtra("temaiBack", mCount);	
				
				sendBroadcast(intent);									
				}else {
					if(mview.equals("3")) {
						//发送广播
						Intent intent = new Intent("myOrderBack");
						intent.putExtra("myOrderBack", mCount);	
						
						sendBroadcast(intent);					
					}else {
						if(mview.equals("4")) {
							//发送广播
							Intent intent = new Intent("customerBack");
							intent.putExtra("customerBack", mCount);	
							
							sendBroadcast(intent);									
						}
					}			
				}					
			}		
		}		
    }   

	/**
	 * Sale-page views come from view2 and home views from view1, so both pages must be inflated
	 * before this runs.
	 */
	private void GetView() {
	
		txtGOFOCUS = (TextView)view2.findViewById(R.id.txtGOFOCUS);
		txtGOUNITPRICE = (TextView)view2.findViewById(R.id.txtGOUNITPRICE);
		txtGOORIPRICE = (TextView)view2.findViewById(R.id.txtGOORIPRICE);
		txtGOSALECOUNT = (TextView)view2.findViewById(R.id.txtGOSALECOUNT);
		remainTime = (CustomDigitalClock)view2.findViewById(R.timeSale.remainTime);					
		imgGoPIC = (ImageView)view2.findViewById(R.id.imgGoPIC);			
		butPanicBuying = (Button)view2.findViewById(R.id.butPanicBuying);		
		linearGO = (RelativeLayout)view2.findViewById(R.id.linearGO);	
		//首页
		imgHomeSearch = (Button)view1.findViewById(R.id.imgHomeSearch);			
		mgridHome = (GridView)view1.findViewById(R.id.gridHome);
        
        // Six tiles in two columns give three rows; each list index matches the position that
        // onItemClick maps to a destination.
        int[] imageIds= new int[]{ 
        		R.drawable.button_home_ms,R.drawable.button_home_ktv,R.drawable.button_home_mingsu,
        		R.drawable.button_home_xx,R.drawable.button_home_fj,R.drawable.button_sumbit_sb
        	 }; 
        
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        for(int i=0;i<imageIds.length;i++){  
 
        	Map<String, Object> item = new HashMap<String, Object>();   
        	// The key "imageItem" must match the from array below so SimpleAdapter puts each
        	// drawable into R.id.image_item.
        	item.put("imageItem",imageIds[i]);	       
        	list.add(item);  
        }            

        SimpleAdapter adapter = new SimpleAdapter(this, list,R.layout.grid_item, 
        		new String[]{"imageItem"},   
        		new int[]{R.id.image_item});  
	
        mgridHome.setNumColumns(2);			
        mgridHome.setGravity(Gravity.CENTER); 
        
        mgridHome.setAdapter(adapter);
	}
	
	private void GetBindLinear() {
		// Positions 0 to 3 open ShopListActivity with a category, 4 opens it with an empty
		// category, and 5 opens ShopYaoActivity with no category or sort order.
		mgridHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View view, int pos,
					long id) {
				 String Category = "";
		    	 String strlat;
		    	 String strlog;
		    	 String OrderBy = "";
		    	 // The coordinates are passed as empty strings; the lat and lng fields are not
		    	 // used here.
		    	 strlat = "";
		    	 strlog = "";
		    	 
		    	 Intent intent = null;
		    	 
		    	 Bundle bundle = new Bundle();
		    	 
		    	 if(pos == 0) {
		    		 Category = "餐饮";
		    		 intent = new Intent(ViewPagerActivity.this, ShopListActivity.class);	
		    	 }			    		 
		    	 else if(pos == 1)	{
		    		 Category = "KTV"; 
		    		 intent = new Intent(ViewPagerActivity.this, ShopListActivity.class);	
		    	 }					    		 
		    	 else if(pos == 2) {
		    		 Category = "民宿";
		    		 intent = new Intent(ViewPagerActivity.this, ShopListActivity.class);	
		    	 }					    		 
		    	 else if(pos == 3) {
		    		 Category = "休闲";
		    		 intent = new Intent(ViewPagerActivity.this, ShopListActivity.class);			    		 
		    	 }else if(pos == 4) {
		    		 Category = "";
		    		 intent = new Intent(ViewPagerActivity.this, ShopListActivity.class);		
		    	 }
		    	 else if(pos == 5) {
		    		 Category = "";
		    		 intent = new Intent(ViewPagerActivity.this, ShopYaoActivity.class);			    		 
		    	 }				    		 
		    	 
		    	 // OrderBy is always "FAR" at this point, so the non-empty check below always
		    	 // passes for positions 0 to 4.
		    	 OrderBy = "FAR";	
		    	 
		    	 bundle.putString("strlat", strlat); 
		    	 bundle.putString("strlog", strlog); 		    	 
		    	 
				 if(pos!=5) {
			    	 bundle.putString("Category", Category); 		 
			    	
			    	 if(!OrderBy.equals("")) {
			    		 bundle.putString("OrderBy", OrderBy); 	
			    	 }					 
				 }
				 
				 // The target gets this tab's mview so it can route its own navigation through the
				 // same parent group.
				 bundle.putString("Count", "0");	
				 //所在标签页的标示
				 bundle.putString("View", mview);	
				 
				 intent.putExtras(bundle);				 		 
				 
				 // The parent is cast to the group class chosen by mview and told to replace this
				 // child with the "tab_shoplist" screen; an unknown tag leaves the click without
				 // effect.
				 if(mview.equals("0")) {
					    //获取父容器  
				        MenuGroup parentActivity = (MenuGroup) getParent();  
				        //在原来的基础之上加载另一个Activity  
				        parentActivity.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				    	
				 }else {
					 if(mview.equals("1")) {
						    //获取父容器  
					        DistrictGroup parentActivity = (DistrictGroup) getParent();  
					        //在原来的基础之上加载另一个Activity  
					        parentActivity.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 
					 }else  {
						 if(mview.equals("2")) {
							    //获取父容器  
						        TemaiGroup parentActivity = (TemaiGroup) getParent();  
						        //在原来的基础之上加载另一个Activity  
						        parentActivity.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				    	
						 }else  {
							 if(mview.equals("3")) {
								    //获取父容器  
							        MyOrderGroup parentActivity = (MyOrderGroup) getParent();  
							        //在原来的基础之上加载另一个Activity  
							        parentActivity.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				    	
							 }	else {
								 if(mview.equals("4")) {
									    //获取父容器  
								        AboutGroup parentActivity = (AboutGroup) getParent();  
								        //在原来的基础之上加载另一个Activity  
								        parentActivity.switchActivity("tab_shoplist", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				    	
								 }									 
							 }
							 					 
						 }						 
					 }					 
				 }				
			}
		});
		//搜索
		imgHomeSearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the search screen with SearchName "SHOP", using the same parent dispatch
				// as the grid but under the "tab_home" id.
				Intent intent = new Intent(ViewPagerActivity.this, SearchActivity.class);
					
				Bundle bundle=new Bundle();  
				bundle.putString("View", mview);
			
				bundle.putString("Count", "0");
				bundle.putString("SearchName", "SHOP");
				
				intent.putExtras(bundle);					
				
				if(mview.equals("0")) {
					//获取父容器  
				    MenuGroup parentActivity = (MenuGroup) getParent();  
				    //在原来的基础之上加载另一个Activity  
				    parentActivity.switchActivity("tab_home", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 			
						        				
				}else {
					if(mview.equals("1")) {
						//获取父容器  
					    DistrictGroup parentActivity = (DistrictGroup) getParent();  
					    //在原来的基础之上加载另一个Activity  
					    parentActivity.switchActivity("tab_home", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 					    	
									        				
					}
					else {
						if(mview.equals("2")) {
							//获取父容器  
						    TemaiGroup parentActivity = (TemaiGroup) getParent();  
						    //在原来的基础之上加载另一个Activity  
						    parentActivity.switchActivity("tab_home", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 					    	
										        				
						}
						else {
							if(mview.equals("3")) {								
								//获取父容器  
							    MyOrderGroup parentActivity = (MyOrderGroup) getParent();  
							    //在原来的基础之上加载另一个Activity  
							    parentActivity.switchActivity("tab_home", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 			 					
								
							}else {
								if(mview.equals("4")) {								
									//获取父容器  
								    AboutGroup parentActivity = (AboutGroup) getParent();  
								    //在原来的基础之上加载另一个Activity  
								    parentActivity.switchActivity("tab_home", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 			 					
									

								}								
							}							
						}						
					}					
				}						
			}
		});
		
		//立即抢购
		butPanicBuying.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Checked again at click time because the values come from the last getDownTime;
				// with no sale bound yet all three are 0 and nothing happens.
				if(BeginTime< CurrentTime && EndTime > CurrentTime) {							
					
					Intent intent = new Intent(ViewPagerActivity.this, TOrderSetActivity.class);
		    		 //Bundle对象存储需要传递的数据
					
		    		Bundle bundle=new Bundle();  
		    		
		    		// Every value comes from the last bound sale record, so the order screen gets
		    		// the deal shown on the page.
		    		bundle.putString("ShopId", SHOPID);
		    		bundle.putString("Price", UNITPRICE);
		    		
		    		bundle.putString("ServiceId", SERVICEID);
		    		bundle.putString("ServiceName", SERVICENAME);
		    		bundle.putString("Category", CATEGORY);
		    		
		    		bundle.putString("View", mview);
		    		bundle.putString("Count", mCount);
		    		
		    		intent.putExtras(bundle); 
		    		
		    		if(mview.equals("0")) {
		    			//获取父容器  
		    			MenuGroup parentActivity = (MenuGroup) getParent();  
		    			//在原来的基础之上加载另一个Activity  
		    			parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				

		    		}else {
		    			if(mview.equals("1")) {
		    				//获取父容器  
		    				DistrictGroup parentActivity = (DistrictGroup) getParent();  
		    				//在原来的基础之上加载另一个Activity  
		    				parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				
		    			}else {
		    				if(mview.equals("2")) {
		    					//获取父容器  
		    					TemaiGroup parentActivity = (TemaiGroup) getParent();  
		    					//在原来的基础之上加载另一个Activity  
		    					parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				

		    				}else {
		    					if(mview.equals("3")) {
		    						//获取父容器  
		    						MyOrderGroup parentActivity = (MyOrderGroup) getParent();  
		    						//在原来的基础之上加载另一个Activity  
		    						parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 								    						

		    					}else {
		    						if(mview.equals("4")) {
		    							//获取父容器  
		    							AboutGroup parentActivity = (AboutGroup) getParent();  
		    							//在原来的基础之上加载另一个Activity  
		    							parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 					

		    						}						
		    					}							
		    				}							
		    			}							
		    		}								    				    								    		
				}								
			}
		});	
		
		//抢购详情
		imgGoPIC.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// ServiceInfo is null if no sale was bound, or if binding failed before it was
				// built.
				Intent intent = new Intent(ViewPagerActivity.this, TemaiDetailActivity.class);	
	            //Bundle对象存储需要传递的数据				    		
			    Bundle bundle = new Bundle(); 	
			    bundle.putString("ID", ServiceInfo);	
			    
			    bundle.putString("Count", mCount);		    		 
			    bundle.putString("View", mview);	    		 
			    intent.putExtras(bundle); 							
				
			    if(mview.equals("0")) {
	    			//获取父容器  
	    			MenuGroup parentActivity = (MenuGroup) getParent();  
	    			//在原来的基础之上加载另一个Activity  
	    			parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 			    
			    }else {
			    	if(mview.equals("1")) {
		    			//获取父容器  
		    			DistrictGroup parentActivity = (DistrictGroup) getParent();  
		    			//在原来的基础之上加载另一个Activity  
		    			parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 			    
			    	}else {
			    		if(mview.equals("2")) {
			    			//获取父容器  
			    			TemaiGroup parentActivity = (TemaiGroup) getParent();  
			    			//在原来的基础之上加载另一个Activity  
			    			parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 			    
			    		}else {
			    			if(mview.equals("3")) {
				    			//获取父容器  
				    			MyOrderGroup parentActivity = (MyOrderGroup) getParent();  
				    			//在原来的基础之上加载另一个Activity  
				    			parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				    				
			    			}else {
			    				if(mview.equals("4")) {
					    			//获取父容器  
					    			AboutGroup parentActivity = (AboutGroup) getParent();  
					    			//在原来的基础之上加载另一个Activity  
					    			parentActivity.switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in,R.drawable.push_left_out);				    	 				    						    					    				
			    				}				    								    				
			    			}			    							    				
			    		}			    						    	
			    	}			    								    				    						    		
			    }							
			}
		});			
	}	    
	
	  //绑定限时特卖数据（取第一条）
	    private void BindSpecialListXSTM(String result) {
	    	// Any failure here, such as an empty array, a missing key or an image that cannot
	    	// load, is caught silently, so the panel can stay hidden.
	    	try
	    	{       		

	    		JSONArray array = new JSONArray(result);		    	
		    	
	    		// Only the first record of the array is shown.
	    		JSONObject _obj = array.getJSONObject(0);								    		

	    		//追加数据
		    	FOCUS = _obj.getString("FOCUS");
		    	PIC = _obj.getString("PIC");		    	
		    	UNITPRICE = _obj.getString("UNITPRICE");
		    	ORIPRICE = _obj.getString("ORIPRICE");
		    	SALECOUNT = _obj.getString("SALECOUNT");
		    	DATEBEGIN = _obj.getString("DATEBEGIN");			    	
		    	DATEEND = _obj.getString("DATEEND");		
		    	SHOPID = _obj.getString("SHOPID");		    	
		    	SERVICEID = _obj.getString("SERVICEID");		
		    	SERVICENAME = _obj.getString("SERVICENAME");	
		    	CATEGORY = _obj.getString("CATEGORY");
		    	
		    	txtGOFOCUS.setText(FOCUS);
		    	txtGOUNITPRICE.setText("￥" + UNITPRICE);
		    	txtGOORIPRICE.setText("原价:￥" + ORIPRICE);
		    	txtGOSALECOUNT.setText(SALECOUNT);
		    	
		    	Bitmap bmp;
				// Loads the "big" variant by replacing "small" in the image path.
				bmp = SystemClass.getBitmap(PIC.replace("small", "big"));  
				
				int bmpW = bmp.getWidth();  
				int bmpH = bmp.getHeight();  
				
				float scaleW = 1f;  
		        float scaleH = 1f;  
		        
		        // Stretches the width by 1.4 and keeps the height; for example a 200x100 bitmap
		        // becomes 280x100.
		        scaleW *= 1.4;  
		         
		        Matrix mt = new Matrix();  
		        mt.postScale(scaleW, scaleH);  
		         
		        bmp =Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH,  
		        		  mt, true); 					
				
				imgGoPIC.setImageBitmap(bmp);
				
				// Must run after DATEBEGIN and DATEEND are set, because it parses them.
				getDownTime();
				
				// The panel is shown before ServiceInfo is built, so a missing LONGITUDE,
				// LATITUDE, FOCUSSHORT or SHOPNAME leaves it visible with ServiceInfo keeping its
				// earlier value.
				linearGO.setVisibility(View.VISIBLE);	
				
				// Packs the sale into a one-element array string in the format the detail page
				// expects. Each value is quoted as a JSON string, so a quote inside it stays text.
				ServiceInfo = "[{SERVICEID:"+JSONObject.quote(SERVICEID)+",PIC:"+JSONObject.quote(PIC)+",FOCUS:"+JSONObject.quote(FOCUS)+",SHOPID:"+JSONObject.quote(SHOPID)+",UNITPRICE:"+JSONObject.quote(UNITPRICE) + 
				",SERVICENAME:"+JSONObject.quote(SERVICENAME)+",CATEGORY:"+JSONObject.quote(CATEGORY)+",LONGITUDE:"+JSONObject.quote(_obj.getString("LONGITUDE"))+",LATITUDE:"+JSONObject.quote(_obj.getString("LATITUDE"))+
				",FOCUSSHORT:"+JSONObject.quote(_obj.getString("FOCUSSHORT"))+",SHOPNAME:"+JSONObject.quote(_obj.getString("SHOPNAME"))+"}]";		    					    	 
	    	}
	    	catch(Exception e) {			    		
	    	}			    	
	    }	
	    
	  //弹出进度条
	    private void GetProgressDialog() {
	        // The dialog uses the parent group cast by mview as its context; it is indeterminate
	        // and cannot be cancelled, so only handleMessage closes it.
	        if(mview.equals("0")) {
	        	progressDialog = ProgressDialog.show(((MenuGroup)this.getParent()), "", "加载数据...", true,false);   
	        }
	        else {
	        	if(mview.equals("1")) {
		        	progressDialog = ProgressDialog.show(((DistrictGroup)this.getParent()), "", "加载数据...", true,false);   
	        	}
	        	else {
	        		if(mview.equals("2")) {
			        	progressDialog = ProgressDialog.show(((TemaiGroup)this.getParent()), "", "加载数据...", true,false);   
	        		}
	        		else {
	        			if(mview.equals("3")) {
				        	progressDialog = ProgressDialog.show(((MyOrderGroup)this.getParent()), "", "加载数据...", true,false);   
	        			}else {
	        				if(mview.equals("4")) {
					        	progressDialog = ProgressDialog.show(((AboutGroup)this.getParent()), "", "加载数据...", true,false);   			        		
	        				}
	        			}
	        		}
	        	}
	        }     	
	    }	      
	    
		/**
		 * Sets the countdown target and the buy button state from the sale window, measured
		 * against the time string from SystemParamers.GetDateTime(0, "").
		 */
		private void getDownTime() {

			// Device clock, used only to work out the offset between device time and the reference
			// time.
			long curTime = System.currentTimeMillis();
			//获取倒计时
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				

			try {
				
				EndTime = format.parse(DATEEND).getTime();
				BeginTime = format.parse(DATEBEGIN).getTime();
				
				// The reference time is parsed with the same pattern as the sale dates, so all
				// three compare in one frame.
				CurrentTime = format.parse(SystemParamers.GetDateTime(0,"")).getTime();
				
				// Adds the offset (device time minus reference time) to each bound; for example a
				// device 5 s ahead turns an end of 12:00:00 into 12:00:05 on the device clock.
				long BeginDifference = BeginTime + curTime - CurrentTime;
				long EndDifference = EndTime + curTime - CurrentTime;
				//设定结束时间  
				if(BeginTime < CurrentTime && EndTime > CurrentTime) {					
					remainTime.setEndTime(EndDifference);	
					
					butPanicBuying.setBackgroundResource(R.drawable.btn_pinx_color);
					butPanicBuying.setText("立即抢购");
					butPanicBuying.setEnabled(true);								
				}else {							
					if(BeginTime >= CurrentTime) {
						remainTime.setEndTime(BeginDifference);	

						butPanicBuying.setBackgroundResource(R.drawable.btn_color);
						butPanicBuying.setText("即将开始");
						butPanicBuying.setEnabled(false);
						
					}else {
						if(EndTime <= CurrentTime) {
							remainTime.setEndTime(EndDifference);
							
							butPanicBuying.setBackgroundResource(R.drawable.btn_gray_color);
							butPanicBuying.setText("抢购结束");
							butPanicBuying.setEnabled(false);
						}						
					}														
				}	

			} catch (ParseException e) {
				e.printStackTrace();
			}						
		} 
	    
	    //处理信息的Handler
		class MessageTemaiHandler extends Handler
		{
			/**
			 * Bound to the looper given at creation; onPageSelected passes the UI looper.
			 */
			public MessageTemaiHandler(Looper l)
			{
				super(l);
			}
			@Override  
			public void handleMessage(Message msg)
			{
				String result = (String)msg.obj;
				
				// Binding happens before the dismiss, so the dialog stays up while the image is
				// loaded and scaled.
				BindSpecialListXSTM(result);
				
				progressDialog.dismiss();
			}
		}	    
}
