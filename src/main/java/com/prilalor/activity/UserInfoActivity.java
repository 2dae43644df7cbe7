/*
 * Shows the logged-in user's profile screen inside one of several tab groups: name, mobile, stored
 * merchant count, completed orders and completion rate. onCreate binds views and opens the login
 * and shop databases. GetParameters reads the intent extras and the local tables. GetThread
 * fetches order statistics from a SOAP service on a worker thread and passes the result string to
 * MessageHandler on the main looper. The "View" extra, held in mview, names the hosting tab, and
 * every navigation, dialog and back-key dispatch casts getParent() to the group class matching it.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalor.comm.InfoHelper;
import com.prilalor.db.AccessInfoHelper;
import com.prilalor.db.LoginSQLite;
import com.prilalor.db.ShopSQLite;
import com.prilalor.entity.AccessInfo;
import com.prilalor.sian.MyWeiboManager;
import com.prilalor.sian.Utility;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Child activity hosted by a group activity; it must be started with a "View" code of "0" to "4"
 * (or none, defaulting to "3") so the getParent() casts match the actual parent.
 */
public class UserInfoActivity extends Activity {

	private TextView mUserName, mMobile, mOrderCount, mEfficiency, mUserNumber;
	private Button mLogOut, butRefresh;

	private RelativeLayout LinearModify, linearSina, mlyOrders, mcollection,RelativeHistory;
	private LoginSQLite loginSQLite;
	private ShopSQLite shopSQLite;
	/**
	 * State shared by all listeners: mview is the tab code, UserId feeds the SOAP request, and
	 * mCount is the cart count forwarded to child screens.
	 */
	private String UserName, Mobile, UserId, mview, mCount;
	/**
	 * Used both as the SOAP operation name and, prefixed with the namespace, as the SOAPAction in
	 * GetData.
	 */
	private static String MethodName = "GetUserInfo";
	/**
	 * Created in GetThread before the worker starts, so the worker never sees it null.
	 */
	private Handler handler;
	private CheckBox chkSina;
	/**
	 * A static reference to the latest instance, set in GetParameters so other screens can reach
	 * it.
	 */
	public static UserInfoActivity webInstance = null;
	private Context mContext;
	/**
	 * Weibo binding state read through InfoHelper; null means not bound. Refreshed on create and
	 * again on each tap of the Sina row.
	 */
	private AccessInfo accessInfo = null;

	/**
	 * Order matters: StructureObject opens the databases and finds the views that GetParameters
	 * uses. GetParameters must also run before GetThread so UserId is set when the request is
	 * built.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		StructureObject();
		GetParameters();
		GetThread();
		BindListener();
	}

	/**
	 * Both databases are opened here and stay open only until GetParameters closes them.
	 */
	private void StructureObject() {
		mUserName = (TextView) findViewById(R.id.txtUserName);
		mMobile = (TextView) findViewById(R.id.txtUserMobile);
		mOrderCount = (TextView) findViewById(R.id.txtOrderCount);
		mEfficiency = (TextView) findViewById(R.id.txtEffeciency);
		mUserNumber = (TextView) findViewById(R.id.txtUserNumber);

		mLogOut = (Button) findViewById(R.id.butLogout);
		butRefresh = (Button) findViewById(R.id.butRefresh);
		mlyOrders = (RelativeLayout) findViewById(R.id.lymyOrders);
		mcollection = (RelativeLayout) findViewById(R.id.linearCollection);
		LinearModify = (RelativeLayout) findViewById(R.id.LinearModify);
		linearSina = (RelativeLayout) findViewById(R.id.linearSina);
		RelativeHistory=(RelativeLayout) findViewById(R.id.RelativeHistory);

		chkSina = (CheckBox) findViewById(R.id.chkSina);

		loginSQLite = new LoginSQLite(this);
		shopSQLite = new ShopSQLite(this);
		loginSQLite.open();
		shopSQLite.open();
	}

	/**
	 * Sets mview to "3" first, then overrides it and the identity fields from the extras when any
	 * extras exist. Any Count extra is then replaced by "0" before broadcasting.
	 */
	private void GetParameters() {
		mview = "3";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.size() > 0) {
			UserName = bundle.getString("USERNAME");
			Mobile = bundle.getString("USERMOBILE");
			UserId = bundle.getString("USERID");
			if (bundle.getString("View") != null) {
				mview = bundle.getString("View");
			}
			
			if(bundle.getString("Count") != null){
				mCount = bundle.getString("Count");
			}
		}
		//购物车数量归零并广播
		mCount="0";
		// Each tab code sends a broadcast whose action and extra key share the tab's name; tab "3"
		// sends a literal "0". A code outside "0" to "4" sends nothing.
		if (mview.equals("0")) {
			Intent i = new Intent("hostBack");
			i.putExtra("hostBack", mCount);
			sendBroadcast(i);
		} else if (mview.equals("1")) {
			Intent i = new Intent("districtBack");
			i.putExtra("districtBack", mCount);
			sendBroadcast(i);
		} else if (mview.equals("2")) {
			Intent i = new Intent("temaiBack");
			i.putExtra("temaiBack", mCount);
			sendBroadcast(i);
		} else if (mview.equals("3")) {
			Intent i = new Intent("myOrderBack");
			i.putExtra("myOrderBack", "0");
			sendBroadcast(i);
		} else if (mview.equals("4")) {
			Intent i = new Intent("customerBack");
			i.putExtra("customerBack", mCount);
			sendBroadcast(i);
		}

		// A row in the login table takes precedence over the extras, so a refresh that passes only
		// "View" still finds the user.
		Cursor cursorUser = loginSQLite.getUsersAll();
		if (cursorUser != null && cursorUser.getCount() > 0) {
			UserId = cursorUser.getString(cursorUser.getColumnIndex("UserId"));
			UserName = cursorUser.getString(cursorUser
					.getColumnIndex("UserName"));
			Mobile = cursorUser.getString(cursorUser.getColumnIndex("Mobile"));
		}
		cursorUser.close();
		mUserName.setText(UserName);
		mMobile.setText(Mobile);

		// For example, five shop rows give "5 个商户". Any exception here is swallowed and leaves the
		// label as laid out.
		try {
			Cursor sCursor = shopSQLite.getShopAll();
			if (sCursor != null) {
				int shopCount = sCursor.getCount();
				mUserNumber.setText(shopCount + " 个商户");
			}
			sCursor.close();
		} catch (Exception ex) {

		}
		// Both databases are closed here; the logout dialog reopens loginSQLite before deleting
		// the user.
		loginSQLite.close();
		shopSQLite.close();

		webInstance = this;
		mContext = this.getApplicationContext();
		// The checkbox shows only whether access info exists; it is not wired to a listener here.
		accessInfo = InfoHelper.getAccessInfo(mContext);
		if (accessInfo == null) {
			chkSina.setChecked(false);
		} else {
			chkSina.setChecked(true);
		}

	}

	/**
	 * Looper.myLooper() is read on the UI thread because onCreate calls this method. As a result,
	 * handleMessage runs there and may touch views, while the blocking network call runs on the
	 * new thread.
	 */
	private void GetThread() {
		final Looper mainLooper = Looper.myLooper();
		handler = new MessageHandler(mainLooper);
		new Thread() {
			public void run() {
				String Data = GetData();
				Message msg = Message.obtain();
				// The payload is the response text on success or an exception message on failure;
				// MessageHandler parses both the same way.
				msg.obj = Data;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds a SOAP 1.1 request carrying strUserId and sends it over HTTP to SystemParamers.url.
	 * It returns the response's string form, which is expected to be a JSON array. It returns ""
	 * when there is no response and the exception message when the call throws.
	 */
	private String GetData() {
		String jsonData = "";
		try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			request.addProperty("strUserId", UserId);
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			sse.bodyOut = request;
			// In ksoap2, dotNet true shapes the request for .NET-style web services.
			sse.dotNet = true;
			sse.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + MethodName, sse);
			if (sse.getResponse() != null) {
				Object result = sse.getResponse();
				jsonData = result.toString();
			}
		} catch (Exception ex) {
			jsonData = ex.getMessage();
		}
		return jsonData;
	}

	/**
	 * Each listener builds an intent, then calls switchActivity on the parent cast by mview with
	 * the same slide animations. The first argument is the key string the group uses for the child
	 * ("pre_bind", "tab_myorders" or "tab_login").
	 */
	private void BindListener() {
		// Orders row: passes USERID along with View and Count, and sets FLAG_ACTIVITY_CLEAR_TOP.
		mlyOrders.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nIntent = new Intent(UserInfoActivity.this,
						MyOrdersActivity.class);
				nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("USERID", UserId);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				nIntent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				}
			}
		});
		
		// Collection row: passes only View and Count, with no user id and no flags.
		mcollection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nIntent = new Intent(UserInfoActivity.this, CollectionActivity.class);
		
				Bundle bundle = new Bundle();
				bundle.putString("View", mview);// 点击的标签
				bundle.putString("Count", mCount);// 传递购物车数量
				nIntent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				}
			}
		});


		// Password row: also passes Mobile, under the "Mobile" key rather than "USERMOBILE".
		LinearModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nIntent = new Intent(UserInfoActivity.this,
						UpdatePwdActivity.class);
				nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("USERID", UserId);
				bundle.putString("Mobile", Mobile);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				nIntent.putExtras(bundle);

				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity("tab_myorders",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity(
							"tab_myorders", nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity("tab_myorders",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity(
							"tab_myorders", nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity("tab_myorders",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				}
			}
		});
		
		// Refresh recreates this activity with only "View". GetParameters then rereads the user
		// from the login table and GetThread fetches the statistics again.
		butRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nIntent = new Intent(UserInfoActivity.this,
						UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("View", mview);
				nIntent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity("tab_login",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity("tab_login",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity("tab_login",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity("tab_login",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity("tab_login",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				}
			}
		});

		// The dialog builder takes the parent group as its context, chosen by mview in the same
		// way as navigation.
		mLogOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = null;
				if (mview.equals("0")) {
					builder = new AlertDialog.Builder((MenuGroup) getParent());
				} else if (mview.equals("1")) {
					builder = new AlertDialog.Builder(
							(DistrictGroup) getParent());
				}
				if (mview.equals("2")) {
					builder = new AlertDialog.Builder((TemaiGroup) getParent());
				}

				if (mview.equals("3")) {
					builder = new AlertDialog.Builder(
							(MyOrderGroup) getParent());
				}
				if (mview.equals("4")) {
					builder = new AlertDialog.Builder((AboutGroup) getParent());
				}
				// On confirm, the stored user is deleted and the screen switches to LoginActivity
				// under "tab_login"; cancel only dismisses the dialog.
				builder.setTitle("温馨提示")
						.setMessage("确定要退出登录吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Reopened here because GetParameters closed it after
										// loading; it is closed again after navigating.
										loginSQLite.open();
										loginSQLite.DelUser();
										shopSQLite.close();
										Intent nIntent = new Intent(
												UserInfoActivity.this,
												LoginActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("View", mview);
										nIntent.putExtras(bundle);
										if (mview.equals("0")) {
											((MenuGroup) getParent())
													.switchActivity(
															"tab_login",
															nIntent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										} else if (mview.equals("1")) {
											((DistrictGroup) getParent())
													.switchActivity(
															"tab_login",
															nIntent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										} else if (mview.equals("2")) {
											((TemaiGroup) getParent())
													.switchActivity(
															"tab_login",
															nIntent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										} else if (mview.equals("3")) {
											((MyOrderGroup) getParent())
													.switchActivity(
															"tab_login",
															nIntent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										} else if (mview.equals("4")) {
											((AboutGroup) getParent())
													.switchActivity(
															"tab_login",
															nIntent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										}
										loginSQLite.close();

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).show();
			}
		});

		// Access info is read again on each tap, so a binding made through WebViewActivity takes
		// effect without recreating this screen. The unbound case starts WebViewActivity directly
		// rather than through the parent group.
		linearSina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accessInfo = InfoHelper.getAccessInfo(mContext);
				if (accessInfo == null) {
					Intent nIntent = new Intent(UserInfoActivity.this,
							WebViewActivity.class);
					startActivity(nIntent);
				} else {
					AlertDialog.Builder builder = null;
					if (mview.equals("0")) {
						builder = new AlertDialog.Builder(
								(MenuGroup) getParent());
					} else if (mview.equals("1")) {
						builder = new AlertDialog.Builder(
								(DistrictGroup) getParent());
					} else if (mview.equals("2")) {
						builder = new AlertDialog.Builder(
								(TemaiGroup) getParent());
					} else if (mview.equals("3")) {
						builder = new AlertDialog.Builder(
								(MyOrderGroup) getParent());
					} else if (mview.equals("4")) {
						builder = new AlertDialog.Builder(
								(AboutGroup) getParent());
					}
					builder.setTitle("温馨提示")
							.setMessage("您当前已绑定新浪微博,是否解除绑定？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Unbinding deletes the stored access rows, then
											// clears the token on the shared Weibo manager and the
											// authorization in Utility.
											AccessInfoHelper accessDBHelper = new AccessInfoHelper(
													mContext);
											accessDBHelper.open();
											accessDBHelper.delete();
											accessDBHelper.close();

											MyWeiboManager mWeiboManager = MyWeiboManager
													.getInstance(
															"YOUR_WEIBO_APP_KEY",
															"YOUR_WEIBO_APP_SECRET",
															"http://www.sina.com");
											mWeiboManager.setAccessToken(null);
											Utility.setAuthorization(null);
											// Reloads this screen so onCreate sees no access info
											// and unchecks the box. "View" is put straight on the
											// intent, which getExtras still returns.
											Intent nIntent = new Intent(
													UserInfoActivity.this,
													UserInfoActivity.class);
											nIntent.putExtra("View", mview);
											if (mview.equals("0")) {
												((MenuGroup) getParent())
														.switchActivity(
																"tab_myorders",
																nIntent,
																R.drawable.push_left_in,
																R.drawable.push_left_out);
											} else if (mview.equals("1")) {
												((DistrictGroup) getParent())
														.switchActivity(
																"tab_myorders",
																nIntent,
																R.drawable.push_left_in,
																R.drawable.push_left_out);
											} else if (mview.equals("2")) {
												((TemaiGroup) getParent())
														.switchActivity(
																"tab_myorders",
																nIntent,
																R.drawable.push_left_in,
																R.drawable.push_left_out);
											} else if (mview.equals("3")) {
												((MyOrderGroup) getParent())
														.switchActivity(
																"tab_myorders",
																nIntent,
																R.drawable.push_left_in,
																R.drawable.push_left_out);
											} else if (mview.equals("4")) {
												((AboutGroup) getParent())
														.switchActivity(
																"tab_myorders",
																nIntent,
																R.drawable.push_left_in,
																R.drawable.push_left_out);
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).show();
				}
			}
		});
		
		// History row: passes View and Count and swaps in under "pre_bind" like the orders row.
		RelativeHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nIntent = new Intent(UserInfoActivity.this,
						HistoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				nIntent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity("pre_bind",
							nIntent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				}
			}
		});
	}

	/**
	 * The back key is forwarded to the hosting group so it can pop its own child stack; tab "0"
	 * casts to BaseGroup rather than MenuGroup. Other keys and unknown tab codes fall through to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mview.equals("0")) {
				return ((BaseGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("1")) {
				return ((DistrictGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("2")) {
				return ((TemaiGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("3")) {
				return ((MyOrderGroup) getParent()).onKeyDown(keyCode, event);
			} else if (mview.equals("4")) {
				return ((AboutGroup) getParent()).onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bound to the main looper in GetThread, so it may update views directly.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// Expects a JSON array whose first object has ORDERS and COMPLETED as integer strings;
			// any parse failure is swallowed and the labels stay unchanged.
			try {
				JSONArray ja = new JSONArray(result);
				JSONObject jo = ja.getJSONObject(0);
				String Orders = jo.getString("ORDERS");
				String Completed = jo.getString("COMPLETED");

				// The pattern always prints two decimals and at least one integer digit, e.g. 0.5
				// gives "0.50".
				DecimalFormat df = new DecimalFormat("######0.00");
				int iComplete = Integer.parseInt(Completed);
				int iOrders = Integer.parseInt(Orders);
				double dRate = 0.0;
				// A zero order count keeps the rate at 0.0 and avoids dividing by zero.
				if (iOrders != 0) {
					// The cast makes this a floating-point division. For example, COMPLETED "6"
					// and ORDERS "8" give 6/8*100 = 75.0, so the labels read "6笔" and "完成率75.00%".
					dRate = (double) iComplete / iOrders * 100;
				}
				String efficiency = df.format(dRate);

				mOrderCount.setText(Completed + "笔");
				mEfficiency.setText("完成率" + efficiency + "%");

			} catch (Exception e) {

			}

		}

	}
}
