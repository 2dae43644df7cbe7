// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (a device service): each
// start() hands the listeners, on the main thread, the device's last known fix from Android's
// LocationManager (gps provider, else network), once; no fix, no callback. A registered notifier whose
// point lies within its radius of that fix gets onNotify(fix, distance).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final List<BDNotifyListener> notifiers = new ArrayList<BDNotifyListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void registerNotify(BDNotifyListener notifier) {
		notifiers.add(notifier);
	}

	/**
	 * The options are ignored in this stub, unlike the Baidu client, which applies them (GPS,
	 * coordinate type, scan span).
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started) {
					deliver();
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private void deliver() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
		for (BDNotifyListener notifier : new ArrayList<BDNotifyListener>(notifiers)) {
			float[] distance = new float[1];
			Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
					notifier.latitude, notifier.longitude, distance);
			if (distance[0] <= notifier.radius) {
				notifier.onNotify(location, distance[0]);
			}
		}
	}
}
