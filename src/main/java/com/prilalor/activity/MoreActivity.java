/*
 * Serves as the root page of tab 4. On creation it broadcasts "customerBack" with depth "0", and
 * its two rows push the circle or the customer-service page into AboutGroup. The back key is
 * handed to that group as well.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * The more page, root of the About tab ("4"): rows to the circle and to the customer service.
 */
public class MoreActivity extends Activity {
	private RelativeLayout relativeCircle, relativeService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		// 根页：层数为0
		Intent intent = new Intent("customerBack");
		intent.putExtra("customerBack", "0");
		sendBroadcast(intent);

		relativeCircle = (RelativeLayout) findViewById(R.id.relativeCircle);
		relativeService = (RelativeLayout) findViewById(R.id.relativeService);
		relativeCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetSwitch("tab_circle", CircleActivity.class);
			}
		});
		relativeService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetSwitch("tab_customer", CustomerActivity.class);
			}
		});
	}

	/**
	 * View "4" is this tab's index in MainActivity, and Count "0" is this root page's depth; the
	 * pushed page reads both from its extras. The id names the child within AboutGroup, which
	 * slides it in from the left.
	 */
	private void GetSwitch(String id, Class<?> cls) {
		Intent intent = new Intent(MoreActivity.this, cls);
		Bundle bundle = new Bundle();
		bundle.putString("View", "4");
		bundle.putString("Count", "0");
		intent.putExtras(bundle);
		((AboutGroup) getParent()).switchActivity(id, intent, R.drawable.push_left_in, R.drawable.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The cast requires this page to be hosted by AboutGroup, as GetSwitch also assumes.
			return ((AboutGroup) getParent()).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
