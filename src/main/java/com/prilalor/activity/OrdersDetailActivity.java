/*
 * Shows one order's detail screen inside a tab group and lets the customer review, cancel, reorder
 * or pay. onCreate binds the views and reads the order id, view index and counter from the intent
 * extras, plus the saved user id. It then fetches the order over SOAP on the calling thread, fills
 * the screen from the first JSON element, and looks up the linked service or special to decide
 * which buttons stay visible. The fields that BindData sets, above all mPay, status, strServiceId
 * and strNUM, are shared state that the click handlers, the cancel request and the payment flow
 * read later. The string mview ("0" to "4") picks which parent group hosts each screen switch,
 * dialog and back press.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.db.LoginSQLite;
import com.prilalor.pay.Alipay;
import com.prilalor.pay.BaseHelper;
import com.prilalor.pay.MobileSecurePayHelper;
import com.prilalor.pay.MobileSecurePayer;
import com.prilalor.pay.ResultChecker;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.ShopService;
import com.prilalor.util.SystemParamers;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 我的订单明细
 * 
 */
public class OrdersDetailActivity extends Activity {
	/**
	 * Order and service values copied from the order and special JSON by BindData and
	 * GetServiceInfo. They are resent in the UpdateOrders request or passed on to the review,
	 * reorder and payment steps.
	 */
	private String strMessage, strPaid, strReply, strMessageShop, strPersons,
			strCostprice, strUserId, strLstsaver, ShopId, strCategory,
			strStatus, strServiceId, strServiceName, strShopName,
			strUSERID, strPrice,mSWITCHREG,strService;
	/**
	 * Whether these buttons are visible depends on the order status, the SWITCHREG flag and
	 * whether the service is still offered.
	 */
	private Button mbutDuanping, mbutUnsubscribe, mbutAlso;
	private TextView txtSHOPNAME, txtCREATETIME, txtSERVICENAME, txtSTATUS,
			txtDEMANDS, txtMESSAGE, txtRECORD, txtPay;
	/**
	 * Payment progress dialog; closeProgress dismisses and clears it, so it is null whenever none
	 * is held.
	 */
	private ProgressDialog mProgress = null;
	private TableRow tab4,tabPay,tabTime;
	private LinearLayout linear1;
	private TextView mtxtInfo;
	/**
	 * Trimmed STATUS of the order, compared with fixed status strings to set the buttons and to
	 * decide whether the pay row starts a payment.
	 */
	private String status;
	/**
	 * Replaced on each pay-row click with a helper bound to the hosting parent group.
	 */
	private MobileSecurePayHelper mspHelper;
	private static String MethodName = "GetOrdersInfo";
	/**
	 * mPay starts as an empty string so the equals checks in BindData and GetServiceInfo still
	 * work when the order JSON could not be parsed. mview selects the parent group, and mCount is
	 * a counter passed forward through every screen.
	 */
	private String OrderId, data,mPay="",mview,mCount,strNUM;
	/**
	 * Handler for the cancel result, created in GetUpdateOrdersThread before the worker thread
	 * starts.
	 */
	private Handler handler;
    private LoginSQLite loginSQLite;
    
	static String TAG="OrdersDetailActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderdetail);
		// The steps run in a fixed order: views must exist before data is bound, GetParameters
		// supplies OrderId for the order query, and BindData sets mPay and strServiceId, which
		// GetServiceInfo needs to choose its lookup.
		StructureObject();
		GetParameters();
		// GetOrderInfo makes the SOAP call on the calling thread and blocks until the server
		// replies or the call fails.
		data = GetOrderInfo();
		BindData(data);
		GetServiceInfo();
		BindListener();
	}

	/**
	 * Looks up each view from the orderdetail layout; this must run after setContentView so the
	 * ids resolve.
	 */
	private void StructureObject() {
		mbutDuanping = (Button) findViewById(R.id.butDuanping);
		mbutUnsubscribe = (Button) findViewById(R.id.butUnsubscribe);
		mbutAlso = (Button) findViewById(R.id.butAlso);
		txtSHOPNAME = (TextView) findViewById(R.id.txtSHOPNAME);
		txtCREATETIME = (TextView) findViewById(R.id.txtCREATETIME);
		txtSERVICENAME = (TextView) findViewById(R.id.txtSERVICENAME);
		txtSTATUS = (TextView) findViewById(R.id.txtSTATUS);
		txtDEMANDS = (TextView) findViewById(R.id.txtDEMANDS);
		txtMESSAGE = (TextView) findViewById(R.id.txtMESSAGE);
		txtRECORD = (TextView) findViewById(R.id.txtRECORD);
		txtPay = (TextView) findViewById(R.id.txtPay);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		mtxtInfo = (TextView) findViewById(R.id.textInfo);
		tab4=(TableRow) findViewById(R.id.tab4);
		tabPay=(TableRow) findViewById(R.id.tabPay);
		tabTime=(TableRow) findViewById(R.id.tabTime);
	}

	/**
	 * Reads the intent extras, loads the saved user id from the local login database and tells the
	 * originating list that its counter went up by one.
	 */
	private void GetParameters() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.size() > 0) {
			OrderId = bundle.getString("ORDERID");
			// View and Count are only assigned when present, so an absent extra leaves its field
			// null.
			if(bundle.getString("View")!=null){
				mview = bundle.getString("View");
			}
			if(bundle.getString("Count")!=null){
				mCount = bundle.getString("Count");
			}
		}
		// 本地登录
		loginSQLite = new LoginSQLite(this);
		loginSQLite.open();
		Cursor cursor = loginSQLite.getUsersAll();
		if (cursor != null && cursor.getCount() > 0) {
			// Only the row the cursor currently points at is read. Its value becomes strLstsaver,
			// which is sent in UpdateOrders and passed to the review screen.
			strLstsaver = cursor.getString(cursor.getColumnIndex("UserId"));
		}
		cursor.close();
		loginSQLite.close();
		
		// The counter is incremented before it is broadcast and passed forward; for example a
		// Count of "3" becomes "4".
		mCount= (Integer.parseInt(mCount) +1)+"";
		// Each view index has its own broadcast action, and the extra key equals the action name;
		// any other value sends nothing.
		if(mview.equals("0")){
			Intent intent = new Intent("hostBack");
			intent.putExtra("hostBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("1")){
			Intent intent = new Intent("districtBack");
			intent.putExtra("districtBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("2")){
			Intent intent = new Intent("temaiBack");
			intent.putExtra("temaiBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("3")){
			Intent intent = new Intent("myOrderBack");
			intent.putExtra("myOrderBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("4")){
			Intent intent = new Intent("customerBack");
			intent.putExtra("customerBack", mCount);
			sendBroadcast(intent);
		}
	}

	// 获取订单信息
	private String GetOrderInfo() {
		String result = "";
		try {
			// Builds a .NET-style SOAP 1.1 request holding only the order id and posts it to
			// SystemParamers.url, using namespace plus method name as the SOAP action.
			SoapObject soapObject = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			soapObject.addProperty("strOrderId", OrderId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;

			ht.call(SystemParamers.NameSpace + MethodName, envelope);

			// A null response leaves the empty string. A failure returns the exception message in
			// place of JSON, so BindData's parse fails and its catch leaves the layout defaults.
			if (envelope.getResponse() != null) {
				Object response = envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception ex) {
			result = ex.getMessage();
		}
		return result;
	}

	// 主营经营项目
	private String GetSpecialData() {
		String result = "";
		try {
			// Asks GetSpecialList for a single record (start and end index both 1) matching
			// strServiceId, with the other filters empty or zero and sorted by ID descending. The
			// returned JSON array is read by GetServiceInfo.
			String methodName = "GetSpecialList";
			SoapObject soapObject = new SoapObject(SystemParamers.NameSpace,
					methodName);
			soapObject.addProperty("strServiceId", strServiceId);
			soapObject.addProperty("strName", "");
			soapObject.addProperty("strShopid", "");
			soapObject.addProperty("strCity", "深圳市");
			soapObject.addProperty("strDistrict", "");
			soapObject.addProperty("strArea", "");
			soapObject.addProperty("strClass", "");
			soapObject.addProperty("strClassSmall", "");
			soapObject.addProperty("strAverage", "");
			soapObject.addProperty("strTrain", "");
			soapObject.addProperty("strLongitude", 0);
			soapObject.addProperty("strLatitude", 0);
			soapObject.addProperty("sortColumn", "ID");
			soapObject.addProperty("sortDirection", "desc");
			soapObject.addProperty("iStartRecordIndex", 1);
			soapObject.addProperty("iEndRecordIndex", 1);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;

			ht.call(SystemParamers.NameSpace + methodName, envelope);

			if (envelope.getResponse() != null) {
				Object response = envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception ex) {
			// As in GetOrderInfo, a failure yields the exception message, which GetServiceInfo
			// then treats as unparsable.
			result = ex.getMessage();
		}
		return result;
	}

	// 获取服务信息
	private void GetServiceInfo() {
		// mPay "0" takes the shop-service lookup and any other value the special lookup. Either
		// way, an empty or "anyType{}" reply shows an offline toast and hides the reorder button.
		if (mPay.equals("0")) {
			// The raw service string is kept in strService so the reorder click can pass it to
			// ShopOrderSetActivity.
			String result = strService = ShopService.GetShopService("", strServiceId);
			if (result.equals("") || result.equals("anyType{}")) {
				Toast.makeText(this, "此产品已下线！", Toast.LENGTH_LONG).show();
				mbutAlso.setVisibility(View.GONE);  
			}
		} else {
			String resultJson = GetSpecialData();
			if (resultJson.equals("") || resultJson.equals("anyType{}")) {
				Toast.makeText(this, "此产品已下线！", Toast.LENGTH_LONG).show();
				mbutAlso.setVisibility(View.GONE);  
			}else{
				try {
					// Only the first element is read. It supplies the unit price used in payment,
					// the shop id and category passed to TOrderSetActivity, and the SWITCHREG
					// flag.
					JSONArray mJSONArray = new JSONArray(resultJson);
					JSONObject json2 = mJSONArray.getJSONObject(0);
					strPrice=json2.getString("UNITPRICE");
					ShopId=json2.getString("SHOPID");
					strCategory=json2.getString("CATEGORY");
					mSWITCHREG =json2.getString("SWITCHREG");
					// Cancelling stays offered only when SWITCHREG is exactly "是" after trimming.
					// A parse failure here is swallowed and leaves the button as BindData set it.
					if(!mSWITCHREG.trim().equals("是")){
						mbutUnsubscribe.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Fills the screen from the first element of the order JSON array and copies the fields that
	 * UpdateOrders later resends.
	 */
	private void BindData(String dataJson) {
		data=dataJson;
		try {
			// A missing key or malformed array throws, and the empty catch leaves every field and
			// view after that point unchanged.
			JSONArray mJSONArray = new JSONArray(dataJson);
			JSONObject json2 = mJSONArray.getJSONObject(0);
			txtSHOPNAME.setText(json2.getString("SHOPNAME"));
			// An empty CONSUME, DEMANDS or MESSAGE hides the matching row instead of showing a
			// blank value.
			if (json2.getString("CONSUME").equals("")) {
				tabTime.setVisibility(View.GONE);
			} else {
				txtCREATETIME.setText(json2.getString("CONSUME"));
			}
			// The service name is shown with the person count; for example SERVICENAME "Dinner"
			// with PERSONS "4" displays as "Dinner(4人)".
			txtSERVICENAME.setText(json2.getString("SERVICENAME")+"("+json2.getString("PERSONS")+"人)");
			txtSTATUS.setText(json2.getString("STATUS"));
			if (json2.getString("DEMANDS").equals("")) {
				tab4.setVisibility(View.GONE);
			} else {
				txtDEMANDS.setText(json2.getString("DEMANDS"));
			}
			if (json2.getString("MESSAGE").equals("")) {
				linear1.setVisibility(View.GONE);
				txtMESSAGE.setVisibility(View.GONE);
				mtxtInfo.setVisibility(View.GONE);
			} else {
				txtMESSAGE.setText(json2.getString("MESSAGE"));
			}
			// NUM is the quantity that SetAlipay multiplies by the unit price.
			strNUM=json2.getString("NUM");
			txtRECORD.setText(json2.getString("RECORD"));
			mPay = json2.getString("PAY");
			// 客户信息
			strMessage = json2.getString("MESSAGE");
			strPaid = json2.getString("PAID");
			strReply = json2.getString("REPLY");
			strMessageShop = json2.getString("MESSAGESHOP");
			strPersons = json2.getString("PERSONS");
			strCostprice = json2.getString("COSTPRICE");
			strUserId = json2.getString("USERID");
			// For pay "0" the shop id comes from the order; otherwise GetServiceInfo takes it from
			// the special record.
			if(mPay.equals("0")){
				ShopId=json2.getString("SHOPID");
			}
			strServiceId = json2.getString("SERVICEID");
			strServiceName = json2.getString("SERVICENAME");
			strShopName = json2.getString("SHOPNAME");
			strUSERID = json2.getString("USERID");

			status = json2.getString("STATUS").trim();
			// A confirmed status shows the review button, and each of the four statuses below
			// hides both the review and cancel buttons.
			if (status.equals("确认")) {
				mbutDuanping.setVisibility(View.VISIBLE);
			}
			if (status.equals("退订")||status.equals("取消")||status.equals("完成")||status.equals("过期")) {
				mbutDuanping.setVisibility(View.GONE);
				mbutUnsubscribe.setVisibility(View.GONE);
			}
		} catch (Exception ex) {

		}
		// This runs outside the try, so the pay row is set even after a parse failure. "0" hides
		// it, an unpaid new order shows a prompt to tap and pay, and anything else shows mPay as
		// is. With mPay still "", the && stops before the null status is read.
		if (mPay.equals("0")) {
			tabPay.setVisibility(View.GONE);
		} else{
			if(mPay.equals("未付款")&&status.equals("新单")){
				txtPay.setText("未付款(点击去付款)");
			}else{
				txtPay.setText(mPay);
			}
		}
	}

	/**
	 * The click handlers read the shared fields at click time, so they see the values left by
	 * BindData and GetServiceInfo.
	 */
	private void BindListener() {
		mbutDuanping.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OrdersDetailActivity.this,
						AddDunaPingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				// The review screen gets the raw order JSON plus the user id, view index and
				// counter.
				bundle.putString("ServiceInfo", data);
				bundle.putString("strLstsaver", strLstsaver);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				
				// The new screen is switched in through the parent group chosen by mview, under
				// the tab_myorders id with left slide animations. An mview outside "0" to "4"
				// makes the click switch nothing.
				if(mview.equals("0")){
					((MenuGroup) getParent()).switchActivity("tab_myorders", intent,
						R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("1")){
					((DistrictGroup) getParent()).switchActivity("tab_myorders", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("2")){
					((TemaiGroup) getParent()).switchActivity("tab_myorders", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("3")){
					((MyOrderGroup) getParent()).switchActivity("tab_myorders", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("4")){
					((AboutGroup) getParent()).switchActivity("tab_myorders", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}
			}
		});
		
		mbutUnsubscribe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirmation dialog is built on the parent group selected by mview.
				AlertDialog.Builder builder = null ;

				if(mview.equals("0")){
					builder = new AlertDialog.Builder((MenuGroup) getParent());
				}else if(mview.equals("1")){
					builder = new AlertDialog.Builder((DistrictGroup) getParent());
				}else if(mview.equals("2")){
					builder = new AlertDialog.Builder((TemaiGroup) getParent());
				}else if(mview.equals("3")){
					builder = new AlertDialog.Builder((MyOrderGroup) getParent());
				}else if(mview.equals("4")){
					builder = new AlertDialog.Builder((AboutGroup) getParent());
				}
				builder.setTitle("温馨提示").setMessage("确定取消订单！")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// mPay "0" marks the order "取消" and any other value
												// "退订". UpdateOrders then sends that status on a
												// worker thread.
												if (mPay.equals("0")) {
													strStatus = "取消";
												} else {
													strStatus = "退订";
												}
												GetUpdateOrdersThread();
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// User cancelled the dialog
												dialog.cancel();
											}
										}).show();
			}
		});

		mbutAlso.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reorder goes to ShopOrderSetActivity with the saved service string when mPay is
				// "0". Otherwise it goes to TOrderSetActivity with the fields read from the
				// special record.
				if (mPay.equals("0")) {
					Intent intent = new Intent(OrdersDetailActivity.this,
							ShopOrderSetActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("SERVICE", strService);
					bundle.putString("SHOPID", ShopId);
					bundle.putString("View", mview);
					bundle.putString("Count", mCount);
					intent.putExtras(bundle);
					if(mview.equals("0")){
						((MenuGroup) getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("1")){
						((DistrictGroup) getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("2")){
						((TemaiGroup) getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("3")){
						((MyOrderGroup) getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("4")){
						((AboutGroup) getParent()).switchActivity("tab_myorders", intent,R.drawable.push_left_in, R.drawable.push_left_out);
					}
					
				} else {
					Intent intent = new Intent(OrdersDetailActivity.this,
							TOrderSetActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ShopId", ShopId);
					bundle.putString("Price", strPrice);
					bundle.putString("ServiceId", strServiceId);
					bundle.putString("ServiceName", strServiceName);
					bundle.putString("Category", strCategory);
					bundle.putString("View", mview);
					bundle.putString("Count", mCount);
					intent.putExtras(bundle);
					
					if(mview.equals("0")){
						((MenuGroup) getParent()).switchActivity("tab_myorders", intent,
								R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("1")){
						((DistrictGroup) getParent()).switchActivity("tab_myorders", intent,
								R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("2")){
						((TemaiGroup) getParent()).switchActivity("tab_myorders", intent,
								R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("3")){
						((MyOrderGroup) getParent()).switchActivity("tab_myorders", intent,
								R.drawable.push_left_in, R.drawable.push_left_out);
					}else if(mview.equals("4")){
						((AboutGroup) getParent()).switchActivity("tab_myorders", intent,
								R.drawable.push_left_in, R.drawable.push_left_out);
					}
				}
			}
		});
		// The pay row only starts payment for an unpaid new order. Even then, SetAlipay runs only
		// when the helper for the parent group reports the payment component present.
		tabPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPay.equals("未付款")&&status.equals("新单")) {
					if(mview.equals("0")){
						mspHelper = new MobileSecurePayHelper((MenuGroup) getParent());
					}else if(mview.equals("1")){
						mspHelper = new MobileSecurePayHelper((DistrictGroup) getParent());
					}else if(mview.equals("2")){
						mspHelper = new MobileSecurePayHelper((TemaiGroup) getParent());
					}else if(mview.equals("3")){
						mspHelper = new MobileSecurePayHelper((MyOrderGroup) getParent());
					}else if(mview.equals("4")){
						mspHelper = new MobileSecurePayHelper((AboutGroup) getParent());
					}
					
					Boolean bol = mspHelper.detectMobile_sp();
					if (bol) {
						SetAlipay();
					}
				}
			}
		});
	}

	/**
	 * Signs and submits a payment request through the Alipay helper, then shows a progress dialog
	 * on the parent group until mHandler receives the result.
	 */
	private void SetAlipay() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();

		if (isMobile_spExist) {
			// When checkInfo returns false, the partner or seller configuration is absent, so a
			// dialog is shown and nothing is sent.
			if (!Alipay.checkInfo()) {
				BaseHelper.showDialog(this, "提示",
						"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
						R.drawable.infoicon);
			} else {
				try {
					// The total is unit price times quantity, formatted to two decimals with a US
					// locale so the decimal mark is a dot; UNITPRICE "12.5" and NUM "3" give
					// "37.50". A non-numeric value throws and shows the remote-call-failed toast.
					Double sprice = Double.parseDouble(strPrice)*Integer.parseInt(strNUM);
					String price = String.format(Locale.US, "%.2f", sprice);
					// 调用pay方法获取签名后的支付请求信息
					String orderInfo = Alipay.OrderDetailInfo(OrderId,
							strShopName, strServiceName, price);
					String signType = Alipay.getSignType();
					// The order string is signed and the signature URL-encoded. The quoted
					// signature and the sign type are then appended to form the request handed to
					// MobileSecurePayer.
					String strsign = Alipay.sign(signType, orderInfo);
					Log.v("sign:",strsign);
					strsign = URLEncoder.encode(strsign);
					String info = orderInfo + "&sign=" + "\"" + strsign + "\""
							+ "&" + Alipay.getSignType();
					Log.v("orderInfo:",info);
					MobileSecurePayer msp = new MobileSecurePayer();
					// The 1 is the message code that mHandler's case 1 handles when the payment
					// result arrives.
					boolean bRet = msp.pay(info, mHandler, 1, this);
					if (bRet) {
						// Any earlier progress dialog is closed first, so mProgress holds at most
						// one.
						closeProgress();
						if(mview.equals("0")){
							mProgress = BaseHelper.showProgress(
									(MenuGroup) getParent(), null, "正在支付", false, true);
						}else if(mview.equals("1")){
							mProgress = BaseHelper.showProgress(
									(DistrictGroup) getParent(), null, "正在支付", false, true);
						}else if(mview.equals("2")){
							mProgress = BaseHelper.showProgress(
									(TemaiGroup) getParent(), null, "正在支付", false, true);
						}else if(mview.equals("3")){
							mProgress = BaseHelper.showProgress(
									(MyOrderGroup) getParent(), null, "正在支付", false, true);
						}else if(mview.equals("4")){
							mProgress = BaseHelper.showProgress(
									(AboutGroup) getParent(), null, "正在支付", false, true);
						}
					}
				} catch (Exception ex) {
					ex.getMessage();
					Toast.makeText(this, R.string.remote_call_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Receives the payment result string for code 1, closes the progress dialog, checks the
	 * signature and then reports success or failure from the trade status.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case 1: {					
					closeProgress();

					BaseHelper.log(TAG, strRet);

					try {
						// 获取交易状态码，具体状态代码请参看文档
						String tradeStatus = "resultStatus={";
						// The status is the text between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo=..." the start is 0 plus 14, so the substring
						// is "9000". A result lacking these markers throws, and its raw text is
						// shown instead.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// checkSign returning 1 is treated as a failed signature check, and the
						// trade status is then never judged.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(
									OrdersDetailActivity.this,
									"提示",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else {// 验签成功。验签成功后再判断交易状态码
							if (tradeStatus.equals("9000"))// 判断交易状态码，只有9000表示交易成功
							{
								BaseHelper.showDialog(OrdersDetailActivity.this,
										"提示",
										"支付成功。交易状态码：" + tradeStatus,
										R.drawable.infoicon);
							
							} else 
							{
								BaseHelper.showDialog(OrdersDetailActivity.this,
										"提示",
										"支付失败。交易状态码:" + tradeStatus,
										R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(OrdersDetailActivity.this, "提示",
								strRet, R.drawable.infoicon);
					}
				}
				break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Dismisses and clears the payment progress dialog; it does nothing when none is held.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the order to UpdateOrders with strStatus, the values read by BindData, a fixed source
	 * and empty placeholders. It runs on the worker thread started by GetUpdateOrdersThread.
	 */
	private String UpdateOrders() {
		String result = "";
		try {
			String methodName = "UpdateOrders";
			SoapObject soapObject = new SoapObject(SystemParamers.NameSpace,
					methodName);
			soapObject.addProperty("strOrderId", OrderId);
			soapObject.addProperty("strLstsaver", strLstsaver);
			soapObject.addProperty("strPay", mPay);
			soapObject.addProperty("strStatus", strStatus);
			soapObject.addProperty("strMessage", strMessage);
			soapObject.addProperty("strPaid", strPaid);
			soapObject.addProperty("strValued", "");
			soapObject.addProperty("strReply", strReply);
			soapObject.addProperty("strComments", "");
			soapObject.addProperty("strMessageShop", strMessageShop);
			soapObject.addProperty("strSource", "客户");
			soapObject.addProperty("strPersons", strPersons);
			soapObject.addProperty("strNum", strNUM);
			soapObject.addProperty("strOtherMessage", "");
			soapObject.addProperty("strMessageType", "");
			soapObject.addProperty("strMessageShopType", "");
			soapObject.addProperty("strMessageOtherType", "");
			soapObject.addProperty("strLiuWeiInfo", "");
			soapObject.addProperty("strPaid1", "");
			soapObject.addProperty("strCostprice", strCostprice);
			soapObject.addProperty("strUserId", strUserId);
			soapObject.addProperty("strMobile", "");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;

			ht.call(SystemParamers.NameSpace + methodName, envelope);

			if (envelope.getResponse() != null) {
				Object response = envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception ex) {
			// A failure becomes "1," plus the exception text, so the handler treats it as a
			// non-success reply and shows the text after the first two characters.
			result = "1," + ex;
		}
		return result;
	}
    /**
     * UpdateOrders线程
     */
    private void GetUpdateOrdersThread()
    {
		
		//更新UI
		Looper looper = Looper.myLooper();
		// The handler is bound to the calling thread's looper. That is the UI thread when the call
		// comes from the dialog click, so handleMessage may switch screens and show toasts.
		handler = new MessageUpdateOrdersHandler(looper);
		
		new Thread(){
			@Override
			public void run(){
				// The network call runs off the calling thread, and its string result travels in
				// message.obj.
				String Data = UpdateOrders(); 
				
				Message message = Message.obtain();
				message.obj = Data;
				handler.sendMessage(message);
			}
		}.start();
    }
    
    /**
     * Handles the UpdateOrders reply. A leading "0" means success and returns to MyOrdersActivity
     * with the user id, view index and counter; anything else only shows a toast.
     */
    class MessageUpdateOrdersHandler extends Handler {

		public MessageUpdateOrdersHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			String result=(String) msg.obj;
			if (result.startsWith("0")) {
				
				Intent intent = new Intent(OrdersDetailActivity.this, MyOrdersActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("USERID", strUSERID);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				
				if(mview.equals("0")){
					((MenuGroup) getParent()).switchActivity("pre_bind", intent,
						R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("1")){
					((DistrictGroup) getParent()).switchActivity("pre_bind", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("2")){
					((TemaiGroup) getParent()).switchActivity("pre_bind", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("3")){
					((MyOrderGroup) getParent()).switchActivity("pre_bind", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}else if(mview.equals("4")){
					((AboutGroup) getParent()).switchActivity("pre_bind", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}
				
				// The message starts after the two-character code prefix, and Math.min keeps
				// substring in range: "0,OK" shows "OK" and a bare "0" shows an empty toast.
				Toast.makeText(OrdersDetailActivity.this, result.substring(Math.min(2, result.length())), Toast.LENGTH_LONG).show();					
			}else{
				Toast.makeText(OrdersDetailActivity.this, result.substring(Math.min(2, result.length())), Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){ 
		// Back presses go to the parent group for the current view index, which decides how back
		// is handled. Other keys and unknown indexes use the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mview.equals("0")){
				return ((BaseGroup) getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("1")){
				return ((DistrictGroup) getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("2")){
				return ((TemaiGroup) getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("3")){
				return ((MyOrderGroup) getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("4")){
				return ((AboutGroup) getParent()).onKeyDown(keyCode, event);
			} 
		}
		return super.onKeyDown(keyCode, event); 
	} 

	/**
	 * back键监听
	 */
	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * Turns a dialog cancel into a back-key press on the given activity, so cancelling behaves
		 * like pressing back.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
