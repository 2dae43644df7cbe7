package com.prilalor.util;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;

/**
 * Application subclass that starts a location client and a proximity notifier; the last fix is
 * kept in public fields that start at 0.0 until a fix arrives.
 */
public class GPSHelper extends Application {
	public  double mLatitude = 0.0,mLongitude = 0.0;
	public LocationClient mLocationClient = null;
	public MyLocationListener myListener = new MyLocationListener();
	private Context con;
	public Vibrator mVibrator;
	@Override
	public void onCreate() {
		con = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener( myListener ); // 注册监听函数
		// The notifier must be built and given its point before registerNotify hands it to the
		// client.
		mNotifier=new NotifyListener();
		mNotifier.SetNotifyLocation(42.03249652949337,113.3129895882556,60000,"gps");//4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标系类型(gcj02,gps,bd09,bd09ll)
		mLocationClient.registerNotify(mNotifier);
		//注册位置提醒监听
		super.onCreate();
		File f = new File("" + Environment.getExternalStorageDirectory()
				+ "/Prilalor/");
		if (!f.exists()) {
			f.mkdir();
		}
	}
	/**
	 * Stops the client it replaces, then creates a fresh client from con and starts it; the new
	 * client is not started, so the stop branch only matters on repeated calls to the same
	 * client.
	 */
	public void openGps() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(con);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("prilalor");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			public void onReceivePoi(BDLocation location) {

			}

			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
				}
			}
		});
		// 开启或停止定位
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		} else {
			mLocationClient.start();
		}
	}
	public double getLatitude(){
		return mLatitude;
	}
	public double getLongitude(){
		return mLongitude;
	}
	public NotifyListener mNotifier=null;
	public class NotifyListener extends BDNotifyListener{
		public void onNotify(BDLocation mlocation, float distance){
			// Vibrates for 60000 ms, a full minute; mVibrator is never assigned in this class,
			// so it must be set before a notification fires.
			mVibrator.vibrate(60000) ;
			//震动提醒
		}
	}
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Every fix is shifted by fixed offsets before storing, so stored values are not
				// the raw SDK coordinates.
				mLongitude=location.getLongitude()-0.011517;
				mLatitude=location.getLatitude()-0.003528;

				// Stops the client after the first non-null fix, so each start yields a single
				// update.
				if (mLocationClient != null) {
					if (mLocationClient.isStarted()) {
						mLocationClient.stop();
					}

				}

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				mLongitude=poiLocation.getLongitude()-0.011517;
				mLatitude=poiLocation.getLatitude()-0.003528;
				if (mLocationClient != null) {
					if (mLocationClient.isStarted()) {
						mLocationClient.stop();
					}

				}
			}
		}
	}

}
