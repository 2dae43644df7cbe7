/*
 * Shows a web page in this screen, picking its address from the intent extras, then broadcasts an
 * incremented count to the tab chosen by the "View" extra. The same "View" value also picks which
 * parent group receives the back key. Both steps read "View" and "Count" directly, so a caller
 * must supply "View" and an integer-string "Count".
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prilalor.util.BaseGroup;

public class TemaiActivity extends Activity{

	private String mview;
	private String mCount;
	private String strServiceId;
	private String shopId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //无TITLE 
		setContentView(R.layout.temai);
		
		// Later checks overwrite the address, so "Url" wins over "shopId", which wins over
		// "ServiceId". For example, with both ServiceId and shopId set, the shop page is loaded.
		String url="";
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null && bundle.size()>0){
			if(null!=bundle.getString("ServiceId")){
				strServiceId=bundle.getString("ServiceId");
				url="http://www.store.example/Special/Temai.aspx?id="+strServiceId;
			}

			if(null!=bundle.getString("View")){
				mview=bundle.getString("View");
			}
			if(null!=bundle.getString("Count")){
				mCount=bundle.getString("Count");
			}
			//获取shopId
			if(null!=bundle.getString("shopId")){
				shopId=bundle.getString("shopId");
				url="http://www.store.example/Shop.aspx?shopid="+shopId;
			}

			if(null!=bundle.getString("Url")){
				url=bundle.getString("Url");
			}
			
			// Wide viewport with overview mode fits the page to the screen width, and zoom
			// controls let the user enlarge it. The WebView is only set up when extras exist.
			WebView wv=(WebView)this.findViewById(R.id.webView01);
			wv.getSettings().setBuiltInZoomControls(true);
			WebSettings webSettings=wv.getSettings();
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			loadurl(wv,url);
		}
		
		// A Count of "3" becomes "4". It is sent under an action and extra key that share the same
		// name.
		mCount = String.valueOf(Integer.parseInt(mCount) + 1);
		// View values "0" to "4" map to hostBack, districtBack, temaiBack, myOrderBack and
		// customerBack. Any other value sends no broadcast.
		if (mview.equals("0")) {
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
	 * 在新线程中让 WebView 加载指定地址
	 */
	public void loadurl(final WebView view,final String url){
		new Thread(){

			@Override
			public void run() {
				view.loadUrl(url);
			}

		}.start();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to the parent, cast to the group type matching View. An unmatched View
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mview.equals("0")) {
				return ((BaseGroup)getParent()).onKeyDown(keyCode, event);				
			}else if(mview.equals("1")){
				return ((DistrictGroup)getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("2")){
				return ((TemaiGroup)getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("3")){
				return ((MyOrderGroup)getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("4")){
				return ((AboutGroup)getParent()).onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
