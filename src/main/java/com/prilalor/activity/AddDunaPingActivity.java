/*
 * Lets a customer rate an order as good, medium or bad, add a comment, and send the updated order
 * to a SOAP service. onCreate finds the views, reads the launching extras, then binds the
 * listeners. The extras carry a view code, a counter, and a JSON array whose first object holds
 * the order fields. Submitting runs the SOAP call on a worker thread and passes the reply string
 * to a handler on the clicking thread's looper. The view code "0" to "4" picks the broadcast
 * action, the parent group that shows the next screen, and where the back key goes.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AddDunaPingActivity extends Activity {

	private Button butDpSubmit;
	private EditText editDpContext;
	private RadioButton radNice, radSoso, radBad;
	private RadioGroup radGroup;

	/**
	 * Set only by the radio-group listener to the chosen rating text; it is sent as the strValued
	 * property.
	 */
	private String strValued;

	private Handler handler;

	private String strUserId;
	/**
	 * SOAP method name; the SOAP action is the service namespace followed by this name.
	 */
	private static String MethodName = "UpdateOrders";
	// 传递接收参数
	private String strOrderId;
	private String strLstsaver;
	private String strPay;
	private String strStatus;
	private String strMessage;
	private String strPaid;
	private String strReply;
	private String strMessageShop;
	private String strPersons;
	private String strNum;
	private String strOtherMessage;
	private String strMessageType;
	private String strMessageShopType;
	private String strMessageOtherType;
	private String strLiuWeiInfo;
	private String strPaid1;
	private String strCostprice;
	private String strMobile;

	/**
	 * View code "0" to "4" that decides which parent group hosts this screen; mCount is the
	 * counter string passed on to the next screen.
	 */
	private String mview;
	private String mCount;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.duanping);
		StructureObject();
		GetParameters();
		BindListener();
	}

	private void StructureObject() {
		butDpSubmit = (Button) findViewById(R.id.butDpSubmit);
		editDpContext = (EditText) findViewById(R.id.editDpContext);
		radNice = (RadioButton) findViewById(R.id.radNice);
		radSoso = (RadioButton) findViewById(R.id.radSoso);
		radBad = (RadioButton) findViewById(R.id.radBad);
		radGroup = (RadioGroup) findViewById(R.id.radioGroup);
	}

	private void GetParameters() {
		Bundle b = this.getIntent().getExtras();
		if (b != null && b.size() > 0) {

			if (b.getString("View") != null)
				mview = b.getString("View");

			if (b.getString("Count") != null)
				mCount = b.getString("Count");

			if (b.getString("strLstsaver") != null)
				strLstsaver = b.getString("strLstsaver");

			String ServiceInfo = b.getString("ServiceInfo");

			JSONArray jsonArray;

			// Any parse error or missing key is caught and ignored, so every field read after the
			// failing key keeps its previous value, null on first load.
			try {
				jsonArray = new JSONArray(ServiceInfo);
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				strOrderId = jsonObject.getString("ORDERID");
				strPay = jsonObject.getString("PAY");
				strStatus = jsonObject.getString("STATUS");

				// The status is flipped: an order already marked "完成" is sent as "仅评价", and any
				// other status is sent as "完成".
				if (strStatus.equals("完成")) {
					strStatus = "仅评价";
				} else {
					strStatus = "完成";
				}
				
				strMessage = jsonObject.getString("MESSAGE");
				strPaid = jsonObject.getString("PAID");
				strReply = jsonObject.getString("REPLY");
				strMessageShop = jsonObject.getString("MESSAGESHOP");
				strPersons = jsonObject.getString("PERSONS");
				strNum = jsonObject.getString("NUM");
				strLiuWeiInfo = jsonObject.getString("LIUWEIINFO");
				strPaid1 = jsonObject.getString("PAID1");
				strCostprice = jsonObject.getString("COSTPRICE");
				strUserId = jsonObject.getString("USERID");

			} catch (Exception e) {

			}
		}

		// Count is increased by one before it is used, so "3" becomes "4"; a Count that is missing
		// or not a number makes Integer.parseInt throw NumberFormatException.
		int num = Integer.parseInt(mCount) + 1;
		mCount = String.valueOf(num);

		// The broadcast action and its extra key share the same name for each view code; a code
		// outside "0" to "4" sends no broadcast.
		if (mview.equals("0")) {
			Intent intent = new Intent("hostBack");
	        intent.putExtra("hostBack", mCount);
	        sendBroadcast(intent);
		}
		else if (mview.equals("1")) {
			Intent intent = new Intent("districtBack");
	        intent.putExtra("districtBack", mCount);
	        sendBroadcast(intent);
		}
		else if (mview.equals("2")) {
			Intent intent = new Intent("temaiBack");
	        intent.putExtra("temaiBack", mCount);
	        sendBroadcast(intent);
		}
		else if (mview.equals("3")) {
			Intent intent = new Intent("myOrderBack");
	        intent.putExtra("myOrderBack", mCount);
	        sendBroadcast(intent);
		}
		else if (mview.equals("4")) {
			Intent intent = new Intent("customerBack");
	        intent.putExtra("customerBack", mCount);
	        sendBroadcast(intent);
		}


	}

	/**
	 * Packs the order fields, the chosen rating, the typed comment and the fixed source "客户" into
	 * one SOAP request. It returns the service reply as text, "" when there is no response, or
	 * "1," plus the exception text.
	 */
	private String UpdateOrders() {
		String info = "";
		try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			request.addProperty("strOrderId", strOrderId);
			request.addProperty("strLstsaver", strLstsaver);
			request.addProperty("strPay", strPay);
			request.addProperty("strStatus", strStatus);
			request.addProperty("strMessage", strMessage);
			request.addProperty("strPaid", strPaid);
			request.addProperty("strValued", strValued);
			request.addProperty("strReply", strReply);
			request.addProperty("strComments", editDpContext.getText()
					.toString());
			request.addProperty("strMessageShop", strMessageShop);
			request.addProperty("strSource", "客户");
			request.addProperty("strPersons", strPersons);
			request.addProperty("strNum", strNum);
			request.addProperty("strOtherMessage", strOtherMessage);
			request.addProperty("strMessageType", strMessageType);
			request.addProperty("strMessageShopType", strMessageShopType);
			request.addProperty("strMessageOtherType", strMessageOtherType);
			request.addProperty("strLiuWeiInfo", strLiuWeiInfo);
			request.addProperty("strPaid1", strPaid1);
			request.addProperty("strCostprice", strCostprice);
			request.addProperty("strUserId", strUserId);
			request.addProperty("strMobile", strMobile);

							

			// soap构造对象
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			// 存储请求信息
			envelope.bodyOut = request;
			// Makes ksoap2 encode the request in the style that .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// 传递对象构造
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			// 调用服务
			ht.call(SystemParamers.NameSpace + MethodName, envelope);
			// The response object is turned into a string, which the handler then reads as a code
			// followed by a message.
			if (envelope.getResponse() != null) {
				Object response = envelope.getResponse();
				info = response.toString();
			}
		} catch (Exception ex) {
			// On failure the exception becomes a failure reply, which the handler shows as an error.
			info = "1," + ex;
		}
		return info;
	}

	// 设置监听
	private void BindListener() {
		// Maps the checked radio button to its rating text and shows that text in a toast.
		radGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radNice.getId()) {
					strValued = "好评";
				}
				else if (checkedId == radSoso.getId()) {
					strValued = "中评";
				}
				
				else if (checkedId == radBad.getId()) {
					strValued = "差评";
				}
				Toast.makeText(AddDunaPingActivity.this, strValued, Toast.LENGTH_LONG).show();
			}
		});

		butDpSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GetThread();
			}
		});
	}

	// 多线程处理数据
	private void GetThread() {
		// Called from onClick, so this is the UI looper and handleMessage runs on the UI thread;
		// each click creates a new handler and a new worker thread.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);

		new Thread() {
			@Override
			public void run() {
				// The network call runs off the UI thread; its reply string travels to the handler
				// as msg.obj.
				String info = UpdateOrders();
				Message msg = Message.obtain();
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}.start();
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;

			// The service reply is expected to start with a one-character code and a separator,
			// then the message text from index 2. A leading "0" means success; an empty reply is a
			// failure with no text.
			if (str.startsWith("0")) {
				
				// Shows the reply text from index 2, for example "0,ok" shows "ok"; Math.min keeps
				// substring in range for replies shorter than two characters.
				Toast.makeText(AddDunaPingActivity.this,
						str.substring(Math.min(2, str.length())), Toast.LENGTH_LONG).show();

				// After success it opens the orders screen with CLEAR_TOP, passing the user id,
				// the view code and the incremented count.
				Intent intent = new Intent(AddDunaPingActivity.this, MyOrdersActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();

				bundle.putString("USERID", strUserId);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				
				// The parent group cast depends on the view code; that group swaps in the orders
				// screen under the id "pre_bind" with the slide-left animations.
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity(
							"pre_bind", intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity(
							"pre_bind", intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				}  
				else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity(
							"pre_bind", intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} 
				else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity(
							"pre_bind", intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} 
				else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity(
							"pre_bind", intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} 
			} else {
				// The failure path covers service codes other than "0" and the "1," text built
				// from a caught exception; both show only the text after the second character.
				Toast.makeText(AddDunaPingActivity.this,
						str.substring(Math.min(2, str.length())), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The back key is passed to the parent group chosen by the view code; code "0" is cast to
	 * BaseGroup here, while the success path casts it to MenuGroup.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mview.equals("0")) {
				return ((BaseGroup) getParent()).onKeyDown(keyCode, event);	
			}
			else if (mview.equals("1")) {
				return ((DistrictGroup) getParent()).onKeyDown(keyCode, event);	
			}
			else if (mview.equals("2")) {
				return ((TemaiGroup) getParent()).onKeyDown(keyCode, event);	
			}
			else if (mview.equals("3")) {
				return ((MyOrderGroup) getParent()).onKeyDown(keyCode, event);	
			}
			else if (mview.equals("4")) {
				return ((AboutGroup) getParent()).onKeyDown(keyCode, event);	
			}
		}

		// Other keys, or a back key with an unknown view code, get the default Activity handling.
		return super.onKeyDown(keyCode, event);

	}
}
