/*
 * When the device is shaken, the screen runs a split-panel animation and a vibration, then after
 * two seconds fetches a page of shops from a SOAP web service and shows them in a list. The Shake
 * callback calls GetThread, which refreshes the position in GetLocationManager. A worker thread
 * then calls GetShopList, and MessageHandler passes the returned text to BindShopList on the main
 * thread. The "View" extra chooses which parent tab group receives the back-count broadcast, item
 * clicks and back keys. Shake detection is off while a result loads and between onPause and
 * onResume, and isPaused keeps the two from clashing.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilalor.task.ShopItemAdapter;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.GPSHelper;
import com.prilalor.util.ShakeListener;
import com.prilalor.util.SoundManager;
import com.prilalor.util.SystemParamers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ShopYaoActivity extends Activity {
	/**
	 * Source tab code taken from the "View" extra; only "0" to "4" select a parent group and
	 * broadcast action, and any other value selects none.
	 */
	private String mview = "0";
	/**
	 * GetParam runs only from onCreate, while this is still "0", so the count it broadcasts is
	 * "1".
	 */
	private String mCount = "0";
	private static String MethodName = "GetShopList";
	private String strLongitude = "0";// 经度
	private String strLatitude = "0";// 纬度
	/**
	 * Neither order field changes after GetParam, so every request sorts by "FAR" ascending.
	 */
	private String strOrderBy = "FAR";// 排序
	private String strOrderByType = "asc";//asc升序\desc
	/**
	 * Rebuilt on each parse and handed to the adapter only after every row has been read.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ListView mlv;
	private ShopItemAdapter mitemAdapter;
	ShakeListener mShakeListener;
	private RelativeLayout mImgUp, mImgDn;
	private SoundManager mSoundManager;
	Vibrator mVibrator;
	private Handler handler;
	private Animation myAnimation_Translate;
	/**
	 * Latest coordinates read in GetLocationManager; when both are 0, no position is known yet.
	 */
	private double lat = 0.000000;// 获取经纬度
	private double lng = 0.000000;// 获取经纬度
	private LocationClient mLocationClient = null;
	/**
	 * Written by onPause and onResume and read by the delayed shake runnable, so the sensor is not
	 * restarted while the screen is in the background.
	 */
	private Boolean isPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopyao);
		// 震动服务
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) this.findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) this.findViewById(R.id.shakeImgDown);
		mlv = (ListView) this.findViewById(R.id.lvShopYao);
		// 获取传入参数
		GetParam();
		// 摇一摇动画
		myAnimation_Translate = AnimationUtils.loadAnimation(this,
				R.anim.my_translate_action);
		myAnimation_Translate.setFillAfter(true);
		// 音效
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		// Sound id 1 is the one the delayed shake step plays.
		mSoundManager.addSound(1, R.raw.shake);
		// 摇一摇
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new Shake());
		// 绑定事件
		BindListener();
	}

	// 获取传入参数
	private void GetParam() {
		// Defaults are reset first, so any extra that is missing falls back to "0" coordinates and
		// distance-ascending order.
		mview = "0";
		strLongitude = "0";// 经度
		strLatitude = "0";// 纬度
		strOrderBy = "FAR";// 排序
		strOrderByType = "asc";// 参数升序排列
		// 获取传递参数
		Bundle myBundle = this.getIntent().getExtras();
		if (myBundle != null && myBundle.size() > 0) {
			// 接受传递过来的参数
			if (myBundle.getString("View") != null) {
				mview = myBundle.getString("View");
			}
			// 经纬度
			if (myBundle.getString("strlat") != null
					&& myBundle.getString("strlog") != null) {
				// Coordinates are taken only when both "strlat" and "strlog" are present; if
				// either is missing, both stay "0".
				strLongitude = myBundle.getString("strlog");
				strLatitude = myBundle.getString("strlat");
			}
		}
		// mCount starts at "0", so this gives "1".
		mCount = "" + (Integer.parseInt(mCount) + 1);
		// Each source tab uses the same string for the broadcast action and its extra key; a View
		// outside "0" to "4" sends nothing.
		if (mview.equals("0")) {
			Intent mintent = new Intent("hostBack");
			mintent.putExtra("hostBack", mCount);
			sendBroadcast(mintent);
		} else if (mview.equals("1")) {
			Intent mintent = new Intent("districtBack");
			mintent.putExtra("districtBack", mCount);
			sendBroadcast(mintent);
		} else if (mview.equals("2")) {
			Intent mintent = new Intent("temaiBack");
			mintent.putExtra("temaiBack", mCount);
			sendBroadcast(mintent);
		} else if (mview.equals("3")) {
			Intent mintent = new Intent("myOrderBack");
			mintent.putExtra("myOrderBack", mCount);
			sendBroadcast(mintent);
		} else if (mview.equals("4")) {
			Intent mintent = new Intent("customerBack");
			mintent.putExtra("customerBack", mCount);
			sendBroadcast(mintent);
		}
	}

	/**
	 * 启动线程
	 */
	private void GetThread() {
		handler = new Handler();
		// 获取手机定位信息
		GetLocationManager();
		// The shared client is started only if it is not already running, since this runs on every
		// shake.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// 创建Handler对象
		Looper l = Looper.myLooper();
		// The handler is bound to the caller's looper; GetThread is called from a runnable posted
		// on the main thread, so BindShopList touches views on the UI thread.
		handler = new MessageHandler(l);
		Thread thread = new Thread() {
			public void run() {
				// 生成0-49随机数
				int n = (int) (Math.random() * 50);
				// The network call runs off the main thread; the reply text, or an exception
				// message, travels back in m.obj.
				String Data = GetShopList(n, n);
				// 新建Message对象
				Message m = Message.obtain();
				m.obj = Data;
				// 给Handler发送消息
				handler.sendMessage(m);
			}
		};
		// 启动异步线程
		thread.start();
	}

	/**
	 * Carries the worker thread's string to BindShopList on the looper given to the constructor.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper l) {
			super(l);
		}

		// 在Handler中获取消息，重写handleMessage()方法
		public void handleMessage(Message msg) {
			BindShopList((String) msg.obj);
		}
	}

	/**
	 * The sensor stops on the first shake, so further shakes are ignored until the delayed step
	 * restarts it.
	 */
	private class Shake implements ShakeListener.OnShakeListener {

		@Override
		public void onShake() {
			// 摇一摇动画
			startAnim();
			// 关闭感应器
			mShakeListener.stop();
			// 震动
			startVibrate();
			// The 2000 ms delay matches startAnim, whose second half starts at 1000 ms and lasts
			// 1000 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mlv.setVisibility(View.VISIBLE);
					// 启动线程
					GetThread();
					mSoundManager.playSound(1);
					// Cancels any part of the vibration pattern that is still running.
					mVibrator.cancel();
					// 继续感应, unless the screen was left meanwhile; onResume starts it then
					if (!isPaused)
						mShakeListener.start();
				}
			}, 2000);
		}

	}

	/**
	 * 摇一摇动画
	 */
	public void startAnim() {
		// 上
		AnimationSet mAnimationSetup = new AnimationSet(true);
		// The upper panel moves up half its own height in the first second, and a second translate
		// offset by 1000 ms moves it back down by half; the two translations add, so it ends where
		// it began.
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		mAnimationSetup.addAnimation(mytranslateanimup0);
		mAnimationSetup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(mAnimationSetup);
		// 下
		AnimationSet mAnimationSetdn = new AnimationSet(true);
		// The lower panel mirrors the upper one: down by half, then back up.
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		mAnimationSetdn.addAnimation(mytranslateanimdn0);
		mAnimationSetdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(mAnimationSetdn);
	}

	/**
	 * The first value of a vibrate pattern is a delay, so this waits 500 ms, vibrates 200, waits
	 * 500 and vibrates 200; repeat index -1 plays it once.
	 */
	public void startVibrate() {
		// 定义震动
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * 定位
	 */
	private void GetLocationManager() {
		// The client and the last coordinates are held on the application object, which must be a
		// GPSHelper or the cast throws ClassCastException.
		mLocationClient = ((GPSHelper) ShopYaoActivity.this
				.getApplication()).mLocationClient;
		lat = ((GPSHelper) ShopYaoActivity.this.getApplication()).mLatitude;
		lng = ((GPSHelper) ShopYaoActivity.this.getApplication()).mLongitude;
		((GPSHelper) ShopYaoActivity.this.getApplication()).mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		// 通过LocationClientOption设置LocationClient相关参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 设置打开gps
		option.disableCache(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 设置产品名称
		option.setProdName("prilalor");
		option.setScanSpan(60000);// 设置发起定位请求的间隔时间为60000ms
		// The options are applied to the shared client each time this runs.
		mLocationClient.setLocOption(option);
		// Exceptions from the location manager, such as a SecurityException when location
		// permission is missing, are swallowed and leave the coordinates unchanged.
		try {
			// Only when both application coordinates are exactly zero is the network provider's
			// last fix used, and only if one exists.
			if (lat == 0.000000 && lng == 0.000000) {
				// 创建位置对象
				LocationManager lm = (LocationManager) ShopYaoActivity.this
						.getSystemService(Context.LOCATION_SERVICE);
				Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					lat = location.getLatitude();
					lng = location.getLongitude();
				}
			}
		} catch (Exception e) {
		}
		// Coordinates overwrite any passed in through the intent once a position is read, since
		// this runs on every shake; until then the ones passed in stay.
		if (lat != 0 || lng != 0) {
			strLatitude = lat + "";
			strLongitude = lng + "";
		}
	}

	/**
	 * 获取商铺列表
	 * 
	 * @param iStartRecordIndex
	 * @param iEndRecordIndex
	 * @return
	 */
	private String GetShopList(int iStartRecordIndex, int iEndRecordIndex) {
		// Returns "" when the service gives no response; on any exception it returns the
		// exception's message, which BindShopList cannot parse, so the list shown stays the same.
		String strResult = "";
		try {
			// The name, category, class and area filters are sent empty and the city is fixed; the
			// position and order come from the fields set by GetParam and GetLocationManager.
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			request.addProperty("strName", "");
			request.addProperty("strCategory", "");
			request.addProperty("strCity", "深圳市");
			request.addProperty("strDistrict", "");
			request.addProperty("strArea", "");
			request.addProperty("strClass", "");
			request.addProperty("strClassSmall", "");
			request.addProperty("strAverage", "");
			request.addProperty("strTrain", "");
			request.addProperty("strLongitude", strLongitude);
			request.addProperty("strLatitude", strLatitude);
			request.addProperty("strOrderBy", strOrderBy);
			request.addProperty("strOrderByType", strOrderByType);
			request.addProperty("iStartRecordIndex", iStartRecordIndex);
			request.addProperty("iEndRecordIndex", iEndRecordIndex);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// With dotNet set, ksoap2 serializes the request in the form .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			// The SOAPAction is the namespace joined with the method name.
			ht.call(SystemParamers.NameSpace + MethodName, envelope);
			if (envelope.getResponse() != null) {
				strResult = envelope.getResponse().toString();
			}
		} catch (Exception ex) {
			strResult = ex.getMessage();
		}
		return strResult;
	}

	/**
	 * 获取發數據
	 * 
	 * @param data
	 */
	private void BindShopList(String data) {
		try {
			// The adapter keeps its old source until the end, so a parse that fails partway leaves
			// the previous rows on screen.
			list = new ArrayList<HashMap<String, Object>>();
			JSONArray jsonArr = new JSONArray(data);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The record's fields are packed into a one-element array string with
				// single-quoted values and stored under the "SHOPID" key instead of the bare id;
				// if any key is missing, getString throws and the whole parse ends.
				String strSub = "[{SHOPID:'" + json.getString("SHOPID")
						+ "',SHOPDISCOUNT:'" + json.getString("SHOPDISCOUNT")
						+ "',CLASS:'" + json.getString("CLASS")
						+ "',OPENSPAN:'" + json.getString("OPENSPAN")
						+ "',ADDRESS:'" + json.getString("ADDRESS")
						+ "',SHOPNAME:'" + json.getString("SHOPNAME")
						+ "',HPL:'" + json.getString("HPL") + "',AVERAGE:'"
						+ json.getString("AVERAGE") + "',LOGO:'"
						+ json.getString("LOGO") + "',USES:'"
						+ json.getString("USES") + "',KEYWORDS:'"
						+ json.getString("KEYWORDS") + "',TRAFFIC:'"
						+ json.getString("TRAFFIC") + "',SQUARE:'"
						+ json.getString("SQUARE") + "',AREA:'"
						+ json.getString("AREA") + "',CLASS:'"
						+ json.getString("CLASS") + "',LONGITUDE:'"
						+ json.getString("LONGITUDE") + "',LATITUDE:'"
						+ json.getString("LATITUDE") + "'}]";
				map.put("SHOPID", strSub);
				map.put("SHOPNAME", json.getString("SHOPNAME"));
				map.put("HPL", json.getString("HPL"));
				map.put("AVERAGE", json.getString("AVERAGE"));
				map.put("AREA", json.getString("AREA"));
				map.put("CLASS", json.getString("CLASS"));
				map.put("FAR", json.getString("FAR"));
				map.put("LOGO", json.getString("LOGO"));
				map.put("KEYWORDS", json.getString("KEYWORDS"));
				list.add(map);
			}
			// The adapter is created on the first result and reused after that; later results swap
			// its source and refresh the list.
			if (mitemAdapter == null) {
				mitemAdapter = new ShopItemAdapter(ShopYaoActivity.this, list);
				mlv.setAdapter(mitemAdapter);
			} else {
				mitemAdapter.SetSource(list);
				mitemAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 绑定事件
	 */
	private void BindListener() {
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tapped row's txtShopId text goes to the shop detail screen as "Date", along
				// with the current View and a Count of "1".
				TextView txtShopId = (TextView) v.findViewById(R.id.txtShopId);
				String shopidInfo = txtShopId.getText().toString();
				Intent it = new Intent(ShopYaoActivity.this,
						ShopDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("Date", shopidInfo);
				mBundle.putString("View", mview);
				mBundle.putString("Count", "1");
				it.putExtras(mBundle);
				// getParent() must be the group type that matches mview, or the cast throws; an
				// unknown View opens nothing.
				if (mview.equals("0")) {
					MenuGroup group = (MenuGroup) getParent();
					group.switchActivity("tab_shoplist", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					DistrictGroup group = (DistrictGroup) getParent();
					group.switchActivity("tab_shoplist", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					TemaiGroup group = (TemaiGroup) getParent();
					group.switchActivity("tab_shoplist", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					MyOrderGroup group = (MyOrderGroup) getParent();
					group.switchActivity("tab_shoplist", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					AboutGroup group = (AboutGroup) getParent();
					group.switchActivity("tab_shoplist", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}
			}
		});
	}

	/**
	 * 返回上一页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the parent group of the source tab ("0" uses BaseGroup); other keys,
		// and a View outside "0" to "4", go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mview.equals("0")) {
				BaseGroup group = (BaseGroup) getParent();
				return group.onKeyDown(keyCode, event);
			} else if (mview.equals("1")) {
				DistrictGroup group = (DistrictGroup) getParent();
				return group.onKeyDown(keyCode, event);
			} else if (mview.equals("2")) {
				TemaiGroup group = (TemaiGroup) getParent();
				return group.onKeyDown(keyCode, event);
			} else if (mview.equals("3")) {
				MyOrderGroup group = (MyOrderGroup) getParent();
				return group.onKeyDown(keyCode, event);
			} else if (mview.equals("4")) {
				AboutGroup group = (AboutGroup) getParent();
				return group.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The flag is set before the listener stops, so a shake step already pending sees it and
		// does not restart the sensor.
		isPaused = true;
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Listening resumes whenever the screen returns to the foreground; onPause stops it.
		isPaused = false;
		if (mShakeListener != null) {
			// onCreate only creates the listener, and start is called here.
			mShakeListener.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sensor again in case the screen is destroyed without passing through onPause.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

}
