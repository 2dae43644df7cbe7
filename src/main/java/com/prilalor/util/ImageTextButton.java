/*
 * Draws a button with a bitmap icon centred at the top and its text pushed down below it. The icon
 * comes from an XML attribute when the button is built, and either setIcon overload can replace it
 * later.
 */
package com.prilalor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class ImageTextButton extends Button {
	
	private final String namespace="http://www.javaeye.com/custom";
	private Bitmap bitmap;
	private int resourceId=0;
	public ImageTextButton(Context context,AttributeSet attrs){
		super(context, attrs);
		setClickable(true);
		// The icon comes from the "icon" attribute in the custom namespace, or bottom_bar when
		// that attribute is absent. attrs must be non-null.
		resourceId=attrs.getAttributeResourceValue(namespace, "icon", android.R.drawable.bottom_bar);
		bitmap=BitmapFactory.decodeResource(getResources(), resourceId);
	}
	
	protected void onDraw(Canvas canvas){
		// Centres the icon horizontally: a width of 100 and a bitmap width of 40 give x = 30.
		int x = (getMeasuredWidth() - bitmap.getWidth()) >> 1;
		int y = 5;
		canvas.drawBitmap(bitmap, x, y, null);
		// Moves the text down by half the height minus the text size: a height of 80 and a text
		// size of 20 give 20 px.
		canvas.translate(0, (getMeasuredHeight() >> 1) - (int)getTextSize());
		super.onDraw(canvas);
		}
	public void setIcon(final Bitmap bitmap){
		this.bitmap = bitmap;
		invalidate();
		}
	public void setIcon(int resourceId){
		bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
		} 
}
