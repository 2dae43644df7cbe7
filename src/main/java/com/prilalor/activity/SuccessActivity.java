/*
 * Confirmation screen shown after an order is placed. It reads the caller's extras, broadcasts a
 * reset back-count to the source tab, fetches the last order for the given mobile number and user
 * id, and fills the labels from that order. One button opens the home pager; the other opens the
 * user info or login screen depending on whether the user id is "0". Both open inside the parent
 * tab group chosen by the "View" extra, which also handles the back key. onCreate's order matters:
 * the views must be looked up before BindData writes to them, and GetParameters must set mview and
 * the order keys before the broadcast and the fetch.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalor.pay.Alipay;
import com.prilalor.util.BaseGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuccessActivity extends Activity {
	private Button butHome, butMyOrders;
	private TextView txtShopName, txtServiceName, txtPrice, txtTime,
			txtPreonse, txtMobile, txtUserName;
	private LinearLayout linearPrice, linearTime;
	private String mview;// 判断从哪个页面跳到这个页面,0首页,1分类,2团购,3我的订单,4我的
	/**
	 * Sent as "Count" to the next screens; GetParameters always leaves it "0", whatever was passed
	 * in.
	 */
	private String mCount = "0";
	/**
	 * Each is set only from its matching extra and otherwise stays null.
	 */
	private String strMobile, strPrice, strName, strUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ordersuccess);
		// 绑定元素
		ConstructObject();
		// 获取传入参数
		GetParameters();
		// 绑定数据
		BindData();
		// 绑定事件
		BindListener();
	}

	/**
	 * 绑定元素
	 */
	private void ConstructObject() {
		butHome = (Button) this.findViewById(R.id.butHome);
		butMyOrders = (Button) this.findViewById(R.id.butMyOrders);
		txtShopName = (TextView) this.findViewById(R.id.txtShopName);
		txtServiceName = (TextView) this.findViewById(R.id.txtServiceName);
		txtPrice = (TextView) this.findViewById(R.id.txtPrice);
		txtTime = (TextView) this.findViewById(R.id.txtTime);
		txtPreonse = (TextView) this.findViewById(R.id.txtPreonse);
		txtMobile = (TextView) this.findViewById(R.id.txtMobile);
		txtUserName = (TextView) this.findViewById(R.id.txtUserName);
		linearPrice = (LinearLayout) this.findViewById(R.id.linearPrice);
		linearTime = (LinearLayout) this.findViewById(R.id.linearTime);
	}

	// 获取传入参数
	private void GetParameters() {
		// 获取传递参数
		Bundle myBundle = this.getIntent().getExtras();
		if (myBundle != null && myBundle.size() > 0) {
			// 来源页面
			if (myBundle.getString("View") != null) {
				mview = myBundle.getString("View");
			}
			if (myBundle.getString("Count") != null) {
				mCount = myBundle.getString("Count");
			}
			if (myBundle.getString("Mobile") != null) {
				strMobile = myBundle.getString("Mobile");
			}
			if (myBundle.getString("Price") != null) {
				strPrice = myBundle.getString("Price");
			}
			if (myBundle.getString("Name") != null) {
				strName = myBundle.getString("Name");
			}
			if (myBundle.getString("UserId") != null) {
				strUserId = myBundle.getString("UserId");
			}
		}
		// The passed "Count" is overwritten here, so the broadcast and both buttons always send
		// "0".
		mCount = "0";
		// A "View" extra is required, because mview has no default and equals is called on it.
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
	 * 绑定数据
	 */
	private void BindData() {
		// Details come from the first element of the returned JSON array; an empty array, a
		// malformed reply or a missing key throws JSONException, which skips the remaining labels
		// and leaves them as the layout set them.
		String json = Alipay.GetLastOrdersInfo(strMobile, strUserId);
		try {
			JSONArray jsonArr = new JSONArray(json);
			JSONObject item = jsonArr.getJSONObject(0);
			String strShopName = item.getString("SHOPNAME");
			if (strShopName != null && !strShopName.equals("")) {
				txtShopName.setText(strShopName);
			}
			String strServiceName = item.getString("SERVICENAME");
			if (strServiceName != null && !strServiceName.equals("")) {
				txtServiceName.setText(strServiceName);
			}
			// The time row is hidden when CONSUME is empty, but the price row is hidden only when
			// no "Price" extra was passed, so an empty price string still shows.
			String strConsume = item.getString("CONSUME");
			if (strConsume != null && !strConsume.equals("")) {
				txtTime.setText(strConsume);
			} else {
				linearTime.setVisibility(View.GONE);
			}
			String strPersons = item.getString("PERSONS");
			if (strPersons != null && !strPersons.equals("")) {
				txtPreonse.setText(strPersons);
			}
			// The mobile number and user name come from the extras, not from the order reply.
			txtMobile.setText(strMobile);
			if (strPrice != null) {
				txtPrice.setText(strPrice);
			} else {
				linearPrice.setVisibility(View.GONE);
			}
			txtUserName.setText(strName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定事件
	 */
	private void BindListener() {
		// 首页
		butHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home always opens ViewPagerActivity, under the same "tab_temaidetail" id that
				// the orders button uses.
				Intent it = new Intent(SuccessActivity.this,
						ViewPagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Count", mCount);
				bundle.putString("View", mview);
				it.putExtras(bundle);
				if (mview.equals("0")) {
					MenuGroup group = (MenuGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					DistrictGroup group = (DistrictGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					TemaiGroup group = (TemaiGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					MyOrderGroup group = (MyOrderGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					AboutGroup group = (AboutGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}
			}
		});
		// 我的订单
		butMyOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = null;
				// A user id of "0" leads to login and any other value to user info; a "UserId"
				// extra is required, because equals is called on strUserId.
				if (!strUserId.equals("0")) {
					it = new Intent(SuccessActivity.this, UserInfoActivity.class);
				} else {
					it = new Intent(SuccessActivity.this, LoginActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("Count", mCount);
				bundle.putString("View", mview);
				it.putExtras(bundle);
				// The parent must be the group type that matches mview, or the cast throws; a View
				// outside "0" to "4" opens nothing.
				if (mview.equals("0")) {
					MenuGroup group = (MenuGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					DistrictGroup group = (DistrictGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					TemaiGroup group = (TemaiGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					MyOrderGroup group = (MyOrderGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					AboutGroup group = (AboutGroup) getParent();
					group.switchActivity("tab_temaidetail", it,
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
		// and other View values, get the default handling.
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

}
