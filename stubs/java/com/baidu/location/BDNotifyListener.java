// Stand-in for the Baidu location SDK's com.baidu.location.BDNotifyListener: a point and radius; the
// LocationClient calls onNotify when a fix lies within the radius of the point (the coordinate type is only taken).
package com.baidu.location;

public class BDNotifyListener {

	double latitude;
	double longitude;
	float radius;

	public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public void onNotify(BDLocation location, float distance) {
	}
}
