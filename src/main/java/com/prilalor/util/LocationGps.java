package com.prilalor.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Wraps the platform LocationManager and posts accepted fixes to the given handler as what = 1
 * with the Location in obj.
 */
public class LocationGps {
	/**
	 * Fixes more than 5000 ms apart are judged by time alone, before accuracy is considered.
	 */
	private static final int CHECK_INTERVAL = 1000 * 5;// 判断新旧定位结果的时间阈值（5s）
	private LocationManager lm;
	private Context context;
	private Handler handler;
	private Location currentLocation;
	/**
	 * These fields are never updated here, so the getters always return 0.0; positions reach
	 * callers only through the handler.
	 */
	private double mLatitude=0.0,mLongitude=0.0;

	public LocationGps(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
		initGps();
	}

	public void removeListener(){
		lm.removeUpdates(gpsListener);
	}
	private void initGps() {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// Seeds from the last network fix so the handler may get a position before GPS reports
		// one; null sends nothing.
		currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		updateView(currentLocation);

		// 绑定定位事件，监听位置是否改变
		// 第一个参数为控制器类型第二个参数为监听位置变化的时间间隔（单位：毫秒）第三个参数为位置变化的间隔（单位：米）第四个参数为位置监听器
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
				gpsListener);
		
	}
	private void updateView(Location location) {

		if (location != null) {
			// 当位置信息不为空时,发送给handler
			Message msg=new Message();
			msg.what=1;
			msg.obj=location;
			handler.sendMessage(msg);
		}
	}
	public double getLatitude(){
		return mLatitude;
		
	}
	public double getLongitude(){
		return mLongitude;
	}
	private LocationListener gpsListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发

			if (isBetterLocation(location, currentLocation)) {
				currentLocation = location;
				updateView(location);
				Toast.makeText(context, "位置信息变化时触发", Toast.LENGTH_LONG).show();
			}
		}

		public void onProviderDisabled(String provider) {
			// Passing null sends no message, so disabling a provider is silent to the handler.
			updateView(null);
		}

		public void onProviderEnabled(String provider) {
			// 当provider被用户启用时触发此函数，比如GPS被打开
			Location location = lm.getLastKnownLocation(provider);
			updateView(location);

			
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			// 当provider的转态在可用、暂时不可用和无服务三个状态直接改变时触发此函数
		}
	};

	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;// 表示新的定位结果明显更新
		boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;//表示新的定位结果比较旧
		boolean isNewer = timeDelta > 0;//表示新的定位结果比较新

		// 如果超出上次定位5秒
		if (isSignificantlyNewer) {
			return true;// 表示新的定位结果有效
			// If the new location is more than five seconds older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;// 为true表示比原先差
		boolean isMoreAccurate = accuracyDelta < 0;// 为true表示比原先精确
		// A fix more than 200 m less accurate is accepted only when it is newer and from the same
		// provider, and the branch above has not already taken it.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;// 为true表示比原先差很多

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {// 表示更精确
			return true;
		} else if (isNewer && !isLessAccurate) {// 表示更新
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {// 表示更新，但是精度不怎么差，和原先是一个提供者
			return true;
		}
		return false;

	}

	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
