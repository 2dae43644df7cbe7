// Stand-in for the Baidu map SDK's MapView (a map renderer, not served by any registry): a plain view
// that marks the points it is given, each as a dot with its name, spread over the view by their
// latitude and longitude. No tiles, no network.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<double[]> points = new ArrayList<double[]>();
	private final List<String> names = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFDDEEDD);
		paint.setTextSize(14);
	}

	/** Marks a point named name. */
	public void addMark(double latitude, double longitude, String name) {
		points.add(new double[] { latitude, longitude });
		names.add(name);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (double[] p : points) {
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLng = Math.min(minLng, p[1]);
			maxLng = Math.max(maxLng, p[1]);
		}
		int w = getWidth() - 80, h = getHeight() - 40;
		for (int i = 0; i < points.size(); i++) {
			double[] p = points.get(i);
			float x = 20 + (float) (maxLng > minLng ? (p[1] - minLng) / (maxLng - minLng) * w : w / 2);
			float y = 20 + (float) (maxLat > minLat ? (maxLat - p[0]) / (maxLat - minLat) * h : h / 2);
			paint.setColor(Color.RED);
			canvas.drawCircle(x, y, 6, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(names.get(i), x + 8, y + 5, paint);
		}
	}
}
