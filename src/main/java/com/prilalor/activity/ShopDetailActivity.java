/*
 * Shows one shop's detail page built from a JSON array passed in the launching intent's "Date"
 * extra, hides every optional row whose field is blank, and records the shop in a local
 * browsing-history table. onCreate binds views and opens the favourites database, parses the
 * extras, and starts a background SOAP fetch of the shop's special offers. The fetch result comes
 * back through MessageHandler on the UI thread, which fills the offer list. The buttons navigate
 * inside a parent activity group chosen by the "View" extra ("0" to "4"), toggle a favourite row
 * in SQLite, or share the shop. Several static fields carry this state across instances of the
 * page.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.db.LoginSQLite;
import com.prilalor.db.ShopHistorySQLite;
import com.prilalor.db.ShopSQLite;
import com.prilalor.entity.Shop;
import com.prilalor.entity.SystemClass;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.ListUtility;
import com.prilalor.util.SystemParamers;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements the WeChat SDK event handler interface, but both of its callbacks leave requests and
 * responses unhandled.
 */
public class ShopDetailActivity extends Activity implements IWXAPIEventHandler {
	private TextView mtxtAverage, mtxtClass, mtxtOpenspan, mtxtAddress,
			mtxtSQUARE, mShopName, mSmall, mUSES, mKEYWORDS, mTRAFFIC,
			mShopEnjoy;
	private Button mbutMap, mbutCollect, mbutEvaluation, mbutEvaluate,
			mbutReserve, mbutShare, butShopView;
	private ImageView mimgLogo;
	private ListView mlv;
	private LinearLayout tabClass, tabOpenspan, taAddress, tabSQUARE, tabDUSES,
			tabKEYWORDS, tabTRAFFIC, linearEnjoy1, linearEnjoy2, linearTemai1,
			linearTemai2;
	/**
	 * These five fields are static, so every instance of this activity shares them and they
	 * outlive it; opening a second detail page overwrites the values the first one reads.
	 */
	private static String shopData;
	private static String shopId;
	/**
	 * Defaults to "" so the equals checks below never see null; with "" none of the "0" to "4"
	 * branches run.
	 */
	private static String mview = "";
	/**
	 * Decimal counter string received as "Count", incremented once per GetParameters call and
	 * passed back to the group and on to the next page.
	 */
	private static String mCount;
	private static String temaiData = ""; // WebServics的返回结果
	/**
	 * Rows built by BindTemai, each with keys "ID" and "FOCUSSHORT".
	 */
	private ArrayList<HashMap<String, Object>> list;// 设置泛型
	private SimpleAdapter mSimpleAdapter;
	private ShopSQLite shopSQLite;
	/**
	 * Shared by GetParameters and the collect listener, and each of them closes it and nulls it
	 * after a single lookup.
	 */
	private Cursor cursor;
	private ShopHistorySQLite shopHistory;
	/**
	 * Raw shop JSON fields kept to build Shop rows for history and favourites and to compose the
	 * share text; LONGITUDE and LATITUDE stay null if parsing stops before them.
	 */
	private String S_SHOPNAME, S_HPL, S_AVERAGE, S_AREA, S_CLASS, S_LOGO,
			S_SHOPDISCOUNT, S_OPENSPAN, S_ADDRESS, S_SQUARE, S_USES,
			S_KEYWORDS, S_TRAFFIC, LONGITUDE, LATITUDE;
	/**
	 * Share dialog created on each share click; every button inside it cancels it.
	 */
	private AlertDialog dialog;
	private IWXAPI api;
	/**
	 * Used both to create the API object and to register the app again before each WeChat send.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信上申请到的key
	private LoginSQLite loginSQLite;
	/**
	 * SOAP operation name; GetSpecialData also appends it to the namespace to form the SOAPAction.
	 */
	private static final String MethodName = "GetSpecialList";
	/**
	 * Created in GetThread on the calling thread's looper, so the worker thread's message is
	 * handled on that thread.
	 */
	private Handler handler = null;
 
	/**
	 * The call order in onCreate matters: ConstructObject fills the view fields and opens
	 * shopSQLite before GetParameters writes into them. GetParameters sets shopId and the S_
	 * fields, which GetThread and AddHistory then read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopdetail);
		// Created before any listener is bound, so the share buttons can always use it.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		ConstructObject();
		GetParameters();
		// Only starts the network fetch; AddHistory and BindListener run at once without waiting
		// for it.
		GetThread();
		AddHistory();
		BindListener();

	}

	// 创建线程为了在listview中显示特卖的数据
	private void GetThread() {
		// Both offer sections stay hidden until MessageHandler learns that the service returned
		// data.
		linearTemai1.setVisibility(View.GONE);
		linearTemai2.setVisibility(View.GONE);
		// Clears the static offer data so that the Reserve button cannot forward a previous shop's
		// offers before this fetch completes.
		temaiData = "";
		// Looper.myLooper returns the looper of the thread calling GetThread, which is the UI
		// thread when called from onCreate.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread because the SOAP call blocks on the network.
				String Data = GetSpecialData(shopId);
				// "anyType{}" is how ksoap2 renders an empty response. Both it and "" count as no
				// offers, and the shared temaiData is cleared.
				if (Data.equals("") || Data.equals("anyType{}")) {
					temaiData = "";
				}
				// Message.obtain takes a message from the pool. The raw string is posted even when
				// it is empty, so MessageHandler alone decides what is visible.
				Message m = Message.obtain();
				m.obj = Data;
				handler.sendMessage(m);// 线程通信发送返回的结果
			}
		}.start();
	}

	/**
	 * Looks up every view the page uses. It opens only shopSQLite here; loginSQLite is opened
	 * later, inside the evaluation click.
	 */
	private void ConstructObject() {
		mimgLogo = (ImageView) findViewById(R.id.imgSDLogo);
		mShopName = (TextView) findViewById(R.id.txtSDName);
		mSmall = (TextView) findViewById(R.id.txtSDSmall);
		mShopEnjoy = (TextView) findViewById(R.id.txtShopEnjoy);

		mtxtClass = (TextView) findViewById(R.id.txtSDClass);
		mtxtOpenspan = (TextView) findViewById(R.id.txtSDOpenspan);
		mtxtAddress = (TextView) findViewById(R.id.txtSDAddress);

		mtxtAverage = (TextView) findViewById(R.id.txtSDAverage);

		mtxtSQUARE = (TextView) findViewById(R.id.txtSDSQUARE);
		mUSES = (TextView) findViewById(R.id.txtSDUSES);
		mKEYWORDS = (TextView) findViewById(R.id.txtSDKEYWORDS);
		mTRAFFIC = (TextView) findViewById(R.id.txtSDTRAFFIC);

		mbutCollect = (Button) findViewById(R.id.butSCollect);
		mbutEvaluation = (Button) findViewById(R.id.butSEvaluation);
		mbutReserve = (Button) findViewById(R.id.butSReserve);
		mbutEvaluate = (Button) findViewById(R.id.butEvaluate);
		mbutMap = (Button) findViewById(R.id.butSDMap);
		mbutShare = (Button) findViewById(R.id.butShare);
		butShopView = (Button) findViewById(R.id.butShopView);
		mlv = (ListView) findViewById(R.id.lvShopTemai);

		linearEnjoy1 = (LinearLayout) findViewById(R.id.linearEnjoy1);
		linearEnjoy2 = (LinearLayout) findViewById(R.id.linearEnjoy2);

		linearTemai1 = (LinearLayout) findViewById(R.id.linearTemai1);
		linearTemai2 = (LinearLayout) findViewById(R.id.linearTemai2);

		tabClass = (LinearLayout) findViewById(R.id.tabClass);
		tabOpenspan = (LinearLayout) findViewById(R.id.tabOpenspan);
		taAddress = (LinearLayout) findViewById(R.id.taAddress);

		tabSQUARE = (LinearLayout) findViewById(R.id.tabSQUARE);
		tabDUSES = (LinearLayout) findViewById(R.id.tabDUSES);
		tabKEYWORDS = (LinearLayout) findViewById(R.id.tabKEYWORDS);
		tabTRAFFIC = (LinearLayout) findViewById(R.id.tabTRAFFIC);

		shopSQLite = new ShopSQLite(this);
		loginSQLite = new LoginSQLite(this);
		// Left open for the favourite lookup in GetParameters, which closes it; the collect
		// listener reopens it on each click.
		shopSQLite.open();

	}

	/**
	 * Fills the page from the "Date" extra and then reports the updated counter to the tab group
	 * named by "View".
	 */
	private void GetParameters() { 
		Bundle extras = this.getIntent().getExtras();
		// Without extras, shopId, mview and mCount keep whatever static values an earlier instance
		// left behind.
		if (extras != null && extras.size() > 0) {
			shopData = extras.getString("Date");

			try {
				// Only the first object of the array is shown; any other elements are ignored.
				JSONArray jsonArray = new JSONArray(shopData);
				JSONObject jObject = jsonArray.getJSONObject(0);

				Bitmap logo = SystemClass.getBitmap(jObject.getString("LOGO"));
				mimgLogo.setImageBitmap(logo);
				mShopName.setText(jObject.getString("SHOPNAME"));
				mSmall.setText(jObject.getString("HPL"));
				mtxtAverage.setText(jObject.getString("AVERAGE"));
				String disCount = jObject.getString("SHOPDISCOUNT");
				// A missing key makes org.json getString throw, which jumps to the catch and
				// leaves every later row and field unset.
				if (jObject.getString("LONGITUDE") != null)
					LONGITUDE = jObject.getString("LONGITUDE");
				if (jObject.getString("LATITUDE") != null)
					LATITUDE = jObject.getString("LATITUDE");
				// A blank discount hides both discount rows together, and only a non-blank value
				// is written to mShopEnjoy.
				if (disCount.trim().equals("")) {
					linearEnjoy1.setVisibility(View.GONE);
					linearEnjoy2.setVisibility(View.GONE);
				} else {
					mShopEnjoy.setText(jObject.getString("SHOPDISCOUNT"));
				}
				// Each optional row follows the same rule: a value that is empty after trim hides
				// its whole LinearLayout, and any other value is shown as written. For example,
				// CLASS "  " trims to "" and tabClass becomes GONE.
				if (jObject.getString("CLASS").trim().equals("")) {
					tabClass.setVisibility(View.GONE);
				} else
					mtxtClass.setText(jObject.getString("CLASS"));

				if (jObject.getString("OPENSPAN").trim().equals("")) {
					tabOpenspan.setVisibility(View.GONE);
				} else
					mtxtOpenspan.setText(jObject.getString("OPENSPAN"));

				if(jObject.getString("ADDRESS").trim().equals("")){
					taAddress.setVisibility(View.GONE);
				}else
					mtxtAddress.setText(jObject.getString("ADDRESS"));

				if(jObject.getString("SQUARE").trim().equals("")){
					tabSQUARE.setVisibility(View.GONE);
				}else
					mtxtSQUARE.setText(jObject.getString("SQUARE"));

				if(jObject.getString("USES").trim().equals("")){
					tabDUSES.setVisibility(View.GONE);
				}else
					mUSES.setText(jObject.getString("USES"));

				if(jObject.getString("KEYWORDS").trim().equals("")){
					tabKEYWORDS.setVisibility(View.GONE);
				}else
					mKEYWORDS.setText(jObject.getString("KEYWORDS"));

				if(jObject.getString("TRAFFIC").trim().equals("")){
					tabTRAFFIC.setVisibility(View.GONE);
				}else
					mTRAFFIC.setText(jObject.getString("TRAFFIC"));

				// Copied into fields so that history, favourites, sharing and navigation can use
				// them after parsing ends.
				shopId = jObject.getString("SHOPID");
				S_SHOPNAME = jObject.getString("SHOPNAME");
				S_HPL = jObject.getString("HPL");
				S_AVERAGE = jObject.getString("AVERAGE");
				S_AREA = jObject.getString("AREA");
				S_CLASS = jObject.getString("CLASS");
				S_LOGO = jObject.getString("LOGO");
				S_SHOPDISCOUNT = jObject.getString("SHOPDISCOUNT");
				S_OPENSPAN = jObject.getString("OPENSPAN");
				S_ADDRESS = jObject.getString("ADDRESS");
				S_USES = jObject.getString("USES");
				S_KEYWORDS = jObject.getString("KEYWORDS");
				S_TRAFFIC = jObject.getString("TRAFFIC");
				S_SQUARE = jObject.getString("SQUARE");

				// Any row for this shopId means the shop is already a favourite, and the button
				// shows the collected label instead of the default one.
				cursor = shopSQLite.getShopById(shopId);
				if (cursor.getCount() != 0) {
					mbutCollect.setText("已收藏");
				}
				cursor.close();
				cursor = null;
				// Closed once the check is done; the collect listener opens it again when it needs
				// it.
				shopSQLite.close();
				

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Each extra overwrites its static field only when present, so absent keys keep
			// earlier values.
			if (extras.getString("View") != null) {
				mview = extras.getString("View");
			}
			if (extras.getString("Count") != null) {
				mCount = extras.getString("Count");
			}
		}
		// The count goes up by one before it is reported, e.g. "2" becomes "3".
		mCount = (Integer.parseInt(mCount) + 1) + "";
		// mview picks the broadcast action, and the extra key is the same string, e.g. "1" sends
		// action "districtBack" with extra "districtBack". Any other value sends no broadcast.
		if (mview.equals("0")) {
			Intent intentBroadCast = new Intent("hostBack");
			intentBroadCast.putExtra("hostBack", mCount);
			sendBroadcast(intentBroadCast);
		} else if (mview.equals("1")) {
			Intent intentBroadCast = new Intent("districtBack");
			intentBroadCast.putExtra("districtBack", mCount);
			sendBroadcast(intentBroadCast);
		} else if (mview.equals("2")) {
			Intent intentBroadCast = new Intent("temaiBack");
			intentBroadCast.putExtra("temaiBack", mCount);
			sendBroadcast(intentBroadCast);
		} else if (mview.equals("3")) {
			Intent intentBroadCast = new Intent("myOrderBack");
			intentBroadCast.putExtra("myOrderBack", mCount);
			sendBroadcast(intentBroadCast);
		} else if (mview.equals("4")) {
			Intent intentBroadCast = new Intent("customerBack");
			intentBroadCast.putExtra("customerBack", mCount);
			sendBroadcast(intentBroadCast); 
		}

	}

	/**
	 * Adds the shop to the history table only when no row with this shopId exists, so repeated
	 * visits keep a single entry. The cursor and the database are both closed before returning.
	 */
	private void AddHistory() {
		shopHistory = new ShopHistorySQLite(this);
		shopHistory.open();
		Cursor historyCursor = shopHistory.getShopById(shopId);
		if (historyCursor.getCount() == 0) {
			Shop shop = new Shop();
			shop.setSHOPID(shopId);
			shop.setSHOPNAME(S_SHOPNAME);
			shop.setAREA(S_AREA);
			shop.setAVERAGE(S_AVERAGE);
			shop.setCLASS(S_CLASS);
			shop.setHPL(S_HPL);
			shop.setLOGO(S_LOGO);
			shop.setSHOPDISCOUNT(S_SHOPDISCOUNT);
			shop.setOPENSPAN(S_OPENSPAN);
			shop.setADDRESS(S_ADDRESS);
			shop.setUSES(S_USES);
			shop.setKEYWORDS(S_KEYWORDS);
			shop.setTRAFFIC(S_TRAFFIC);
			shop.setSQUARE(S_SQUARE);
			shop.setLONGITUDE(LONGITUDE);
			shop.setLATITUDE(LATITUDE);
			shopHistory.addShop(shop);
		}
		historyCursor.close();
		shopHistory.close();
	}

	private void BindListener() {
		// 点击子项
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView txtId = (TextView) view
						.findViewById(R.id.txtShopdetailId);
				String ID = txtId.getText().toString();
				Intent intent = new Intent(ShopDetailActivity.this,
					TemaiDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ID", ID);
				bundle.putString("shopDetailId", shopId);
				bundle.putString("Count", mCount);
				bundle.putString("View", mview);
				intent.putExtras(bundle);

				// Each branch casts getParent() to a different group class, so the cast has to
				// match the real parent activity or a ClassCastException is thrown. A View value
				// outside "0" to "4" makes the click do nothing.
				if (mview.equals("0")) {
					((MenuGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_temaidetail", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_temaidetail", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_temaidetail", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_temaidetail", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_shopposition", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				}
			}
		});
		// Opens the evaluation list for this shop inside the same tab group, passing on View and
		// Count.
		mbutEvaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this,
						EvaluateListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopId", shopId);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_duanping", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_duanping", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_duanping", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_duanping", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_shopposition", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				}
			}
		});
		// Forwards temaiData, which is "" until BindTemai has run for this shop, along with the
		// name currently shown on screen.
		mbutReserve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this,
						ShopPositionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Temai", temaiData);
				bundle.putString("ShopId", shopId);
				bundle.putString("SHOPNAME", mShopName.getText().toString());
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_shopposition", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_shopposition", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_shopposition", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_shopposition", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_shopposition", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				}
			}
		});
		// Toggles the favourite. An existing row is deleted; otherwise a Shop built from the
		// parsed fields is inserted. The database is opened and closed on every click because
		// GetParameters closed it.
		mbutCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				shopSQLite.open();
				cursor = shopSQLite.getShopById(shopId);
				if (cursor.getCount() != 0) {
					shopSQLite.DelShop(shopId);
					mbutCollect.setText("收藏");
					Toast.makeText(ShopDetailActivity.this, "取消收藏！",
							Toast.LENGTH_LONG).show();
				} else {
					Shop shop = new Shop();
					shop.setSHOPID(shopId);
					shop.setSHOPNAME(S_SHOPNAME);
					shop.setAREA(S_AREA);
					shop.setAVERAGE(S_AVERAGE);
					shop.setCLASS(S_CLASS);
					shop.setHPL(S_HPL);
					shop.setLOGO(S_LOGO);
					shop.setSHOPDISCOUNT(S_SHOPDISCOUNT);
					shop.setOPENSPAN(S_OPENSPAN);
					shop.setADDRESS(S_ADDRESS);
					shop.setUSES(S_USES);
					shop.setKEYWORDS(S_KEYWORDS);
					shop.setTRAFFIC(S_TRAFFIC);
					shop.setSQUARE(S_SQUARE);
					shop.setLONGITUDE(LONGITUDE);
					shop.setLATITUDE(LATITUDE);
					shopSQLite.addShop(shop);
					mbutCollect.setText("已收藏");
					Toast.makeText(ShopDetailActivity.this, "收藏成功！",
							Toast.LENGTH_LONG).show();
				}
				cursor.close();
				cursor = null;
				shopSQLite.close();
			}
		});
		// Any row in the login table counts as signed in, and AddevaluationActivity then starts
		// through startActivity rather than through the group. Otherwise LoginActivity opens in
		// the group, receiving the raw shop JSON under "Date", the key GetParameters reads.
		mbutEvaluation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				loginSQLite.open();
				Cursor cur = loginSQLite.getUsersAll();
				if (cur != null && cur.getCount() > 0) {
					Intent intent = new Intent(ShopDetailActivity.this,
							AddevaluationActivity.class);
					bundle.putString("shopId", shopId);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ShopDetailActivity.this,
							LoginActivity.class);
					bundle.putString("Date", shopData);
					bundle.putString("View", mview);
					bundle.putString("Count", mCount);
					intent.putExtras(bundle);
					if (mview.equals("0")) {
						((MenuGroup) ShopDetailActivity.this.getParent())
								.switchActivity("tab_evaluatelist", intent,
										R.drawable.push_left_in,
										R.drawable.push_left_out);
					} else if (mview.equals("1")) {
						((DistrictGroup) ShopDetailActivity.this.getParent())
								.switchActivity("tab_evaluatelist", intent,
										R.drawable.push_left_in,
										R.drawable.push_left_out);
					} else if (mview.equals("2")) {
						((TemaiGroup) ShopDetailActivity.this.getParent())
								.switchActivity("tab_evaluatelist", intent,
										R.drawable.push_left_in,
										R.drawable.push_left_out);
					} else if (mview.equals("3")) {
						((MyOrderGroup) ShopDetailActivity.this.getParent())
								.switchActivity("tab_evaluatelist", intent,
										R.drawable.push_left_in,
										R.drawable.push_left_out);
					} else if (mview.equals("4")) {
						((AboutGroup) ShopDetailActivity.this.getParent())
								.switchActivity("tab_evaluatelist", intent,
										R.drawable.push_left_in,
										R.drawable.push_left_out);
					}
				}
				cur.close();
				loginSQLite.close();
			}
		});

		// The coordinates go out as serializable strings taken from the JSON, or null when they
		// were never parsed.
		mbutMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this,
						MapViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ShopName", mShopName.getText()
						.toString());
				bundle.putSerializable("LONGITUDE", LONGITUDE);
				bundle.putSerializable("LATITUDE", LATITUDE);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				}
			}
		});
		// Builds the share dialog on the parent group activity as its context, and keeps it in the
		// dialog field so each inner button can cancel it.
		mbutShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(ShopDetailActivity.this);
				View appView = mLayoutInflater.inflate(R.layout.view_share,
						null);
				Button butVsins = (Button) appView.findViewById(R.id.butVsins);
				Button butVsinsCircle = (Button) appView
						.findViewById(R.id.butVsinsCircle);
				Button butSina = (Button) appView.findViewById(R.id.butSina);
				Button butCancel = (Button) appView
						.findViewById(R.id.butCancel);
				Button butSms = (Button) appView.findViewById(R.id.butSms);
				if (mview.equals("0")) {
					dialog = new AlertDialog.Builder(
							(MenuGroup) ShopDetailActivity.this.getParent())
							.setTitle("").setView(appView).show();
				} else if (mview.equals("1")) {
					dialog = new AlertDialog.Builder(
							(DistrictGroup) ShopDetailActivity.this.getParent())
							.setTitle("").setView(appView).show();
				} else if (mview.equals("2")) {
					dialog = new AlertDialog.Builder(
							(TemaiGroup) ShopDetailActivity.this.getParent())
							.setTitle("").setView(appView).show();
				} else if (mview.equals("3")) {
					dialog = new AlertDialog.Builder(
							(MyOrderGroup) ShopDetailActivity.this.getParent())
							.setTitle("").setView(appView).show();
				} else if (mview.equals("4")) {
					dialog = new AlertDialog.Builder(
							(AboutGroup) ShopDetailActivity.this.getParent())
							.setTitle("").setView(appView).show();
				}
				// Share text made of name, address and the shop page link carrying shopId; the
				// Sina and SMS buttons send it, while the WeChat buttons build their own message.
				final String Info = S_SHOPNAME + " " + S_ADDRESS
						+ " http://www.shop-portal.example/Mobile/shop.aspx?shopid="
						+ shopId + " (分享自 @示例商城)"; 
				butVsins.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The app is registered again before each send, with the same key used to
						// create the API object.
						api.registerApp(APP_ID);
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://www.shop-portal.example/Mobile/shop.aspx?shopid="
								+ shopId;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = S_SHOPNAME;
						msg.description = S_ADDRESS;
						// Thumbnail bytes come from the stored LOGO value.
						msg.thumbData = SystemClass.getHtmlByteArray(S_LOGO);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Transaction id is "text" followed by the current time in milliseconds,
						// so two sends made in different milliseconds get different ids.
						req.transaction = buildTransaction("text");
						req.message = msg;
						// WXSceneSession sends the link to a WeChat chat; the next button uses
						// WXSceneTimeline to post it to Moments instead.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						dialog.cancel();
					}
				});
				butVsinsCircle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						api.registerApp(APP_ID);
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://www.shop-portal.example/Mobile/shop.aspx?shopid="
								+ shopId;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = S_SHOPNAME;
						msg.description = S_ADDRESS;
						msg.thumbData = SystemClass.getHtmlByteArray(S_LOGO);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("text");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
						dialog.cancel();
					}
				});
				butSina.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopDetailActivity.this,
								ShareSinaActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ShopInfo", Info);
						intent.putExtras(bundle);
						startActivity(intent);
						dialog.cancel();
					}
				});
				butSms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An "smsto:" URI with no number lets the user choose the recipient, and
						// the body travels in the "sms_body" extra.
						Uri smsToUri = Uri.parse("smsto:");
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra("sms_body", Info);
						startActivityForResult(mIntent, 1);
						dialog.cancel();
					}
				});
				butCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
		// Opens TemaiActivity for this shop inside the current tab group, passing shopId, View and
		// Count.
		butShopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this,
						TemaiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopId", shopId);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) ShopDetailActivity.this.getParent())
							.switchActivity("tab_evaluatelist", intent,
									R.drawable.push_left_in,
									R.drawable.push_left_out);
				}
			}
		});
	}

	/**
	 * Receives the raw service string from the worker thread on the looper passed in.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		} 
		/**
		 * "" and "anyType{}" both keep the offer sections hidden. Any other result shows them and
		 * hands the string to BindTemai.
		 */
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result.equals("") || result.equals("anyType{}")) {
				linearTemai1.setVisibility(View.GONE);
				linearTemai2.setVisibility(View.GONE);
			} else {
				linearTemai1.setVisibility(View.VISIBLE);
				linearTemai2.setVisibility(View.VISIBLE);
				BindTemai(result);
			}
		}
	}

	/**
	 * Calls the GetSpecialList SOAP method for one shop with a fixed city. All other filters are
	 * blank, sorting is by shopid, and records 1 to 20 are requested. On any exception it returns
	 * "", which the caller treats as no offers.
	 */
	private String GetSpecialData(String shopid) {
		// Stays "" when the call throws or the envelope has no response.
		String rString = "";
		try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			request.addProperty("strServiceId", "");
			request.addProperty("strName", "");
			request.addProperty("strShopid", shopid);
			request.addProperty("strCity", "深圳市");
			request.addProperty("strDistrict", "");
			request.addProperty("strArea", "");
			request.addProperty("strClass", "");
			request.addProperty("strClassSmall", "");
			request.addProperty("strAverage", "");
			request.addProperty("strTrain", "");
			// Coordinates are sent as "0", and the shop id and city are the only real filters.
			request.addProperty("strLongitude", "0");
			request.addProperty("strLatitude", "0");
			request.addProperty("sortColumn", "shopid");
			request.addProperty("sortDirection", "");
			// Paging range asks for records 1 through 20, so at most 20 offers are listed.
			request.addProperty("iStartRecordIndex", 1);
			request.addProperty("iEndRecordIndex", 20);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// dotNet makes ksoap2 encode the request in the style expected by .NET web services.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			// The SOAPAction header is the namespace with the method name appended.
			ht.call(SystemParamers.NameSpace + MethodName, envelope);

			if (envelope.getResponse() != null) {
				Object result = envelope.getResponse();
				// toString of the response object yields the string the service returned.
				rString = result.toString();
			}

		} catch (Exception ex) {
			rString = "";
		}
		return rString;
	}

	/**
	 * Stores the raw string in temaiData first, so the Reserve button forwards it even if parsing
	 * fails below. Each array element becomes one list row.
	 */
	private void BindTemai(String data) {
		temaiData = data;
		try {
			list = new ArrayList<HashMap<String, Object>>();
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Repacks the offer's fields into a one-element JSON literal with single-quoted
				// values; it becomes the row's "ID" and reaches the offer detail page on click.
				String temaiJson = "[{SERVICEID:'"
						+ jObject.getString("SERVICEID") + "',PIC:'"
						+ jObject.getString("PIC") + "',FOCUS:'"
						+ jObject.getString("FOCUS") + "',SHOPID:'"
						+ jObject.getString("SHOPID") + "',UNITPRICE:'"
						+ jObject.getString("UNITPRICE") + "',SERVICENAME:'"
						+ jObject.getString("SERVICENAME") + "',CATEGORY:'"
						+ jObject.getString("CATEGORY") + "',LONGITUDE:'"
						+ jObject.getString("LONGITUDE") + "',LATITUDE:'"
						+ jObject.getString("LATITUDE") + "',FOCUSSHORT:'"
						+ jObject.getString("FOCUSSHORT") + "',SHOPNAME:'"
						+ jObject.getString("SHOPNAME") + "'}]";
				map.put("ID", temaiJson);
				String FOCUSSHORT = jObject.getString("FOCUSSHORT");
				// Summaries longer than 19 characters are cut to their first 19 plus "...". For
				// example, 25 characters become 22, while exactly 19 stay unchanged.
				if (FOCUSSHORT.length() > 19) {
					FOCUSSHORT = jObject.getString("FOCUSSHORT").substring(0,
							19)
							+ "...";
				}
				map.put("FOCUSSHORT", FOCUSSHORT);
				list.add(map);
			}
			// Binds "ID" to txtShopdetailId and "FOCUSSHORT" to txtShopdetailTitle in each row of
			// the shopdetail_item layout.
			mSimpleAdapter = new SimpleAdapter(this, list,
					R.layout.shopdetail_item, new String[] { "ID",
							"FOCUSSHORT" }, new int[] { R.id.txtShopdetailId,
							R.id.txtShopdetailTitle });
			mlv.setAdapter(mSimpleAdapter);
			ListUtility.setListViewHeightBasedOnChildren(mlv);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Back presses go to the parent group matching mview, and for "0" the parent is cast to
	 * BaseGroup. An exception from the cast or the call is swallowed, and control falls through to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (mview.equals("0")) {
					return ((BaseGroup) getParent()).onKeyDown(keyCode, event);
				} else if (mview.equals("1")) {
					return ((DistrictGroup) getParent()).onKeyDown(keyCode,
							event);
				} else if (mview.equals("2")) {
					return ((TemaiGroup) getParent())
							.onKeyDown(keyCode, event);
				} else if (mview.equals("3")) {
					return ((MyOrderGroup) getParent()).onKeyDown(keyCode,
							event);
				} else if (mview.equals("4")) {
					return ((AboutGroup) getParent()).onKeyDown(keyCode, event);
				}
			} catch (Exception ex) {

			}
		}
		// Non-Back keys, and View values outside "0" to "4", get the default Activity behaviour.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The empty switch leaves incoming WeChat requests unhandled.
	 */
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) { 
		}
	}

	/**
	 * The empty switch ignores the error code of a WeChat response.
	 */
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) { 
		}
	}

	/**
	 * Builds a WeChat transaction id by appending the current milliseconds to type, or using the
	 * milliseconds alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
