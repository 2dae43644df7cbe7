// Stand-in for the Baidu location SDK's com.baidu.location.BDNotifyListener: a point and radius; the
// LocationClient calls onNotify when a fix lies within the radius of the point.
package com.baidu.location;

public class BDNotifyListener {

	double latitude;
	double longitude;
	float radius;
	String coorType;

	public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.coorType = coorType;
	}

	public void onNotify(BDLocation location, float distance) {
	}
}
