// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the options the app sets.
// The stand-in LocationClient reads the device's last known fix whatever they say, so they are only taken.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void disableCache(boolean disable) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
