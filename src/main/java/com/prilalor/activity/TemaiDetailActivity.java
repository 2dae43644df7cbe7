/*
 * Shows one special-offer item whose data arrives as a JSON array string under the "ID" extra, and
 * lists shops for it fetched from a SOAP service. GetParam fills the picture, focus and price
 * views from the array's first element, starts GetThread, then broadcasts an incremented Count
 * back to the tab that opened this page. GetThread calls GetBrandShopList on a worker thread and
 * posts the reply through MessageHandler to BindListView on the looper it was started from. The
 * "View" extra, "0" to "4", picks which parent group activity hosts each navigation, the share
 * dialog and the back key. Buy, detail and list-item clicks forward View and Count to the next
 * page.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TemaiDetailActivity extends Activity implements IWXAPIEventHandler {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Created in onCreate; registerApp is called again on each share click before sendReq.
	 */
	private IWXAPI api;

	private Button mbutBuy, mbutShare, mbutDetail;
	private ImageView mimgPic;
	private TextView mFOCUS, mPrice;
	private ArrayList<HashMap<String, Object>> list;// 列表数据源
	private SimpleAdapter mSimpleAdapter;
	private ListView mlv;
	/**
	 * shopDetailId, mview and mCount come from extras; mview selects the parent group for every
	 * navigation, and mCount is incremented once in GetParam before being passed on.
	 */
	private String shopDetailId, mview, mCount, data;
	/**
	 * Filled from the first element of the "ID" array, except the two coordinates, and read later
	 * by the shop query, the share text and the buy click.
	 */
	private String ShopId, strCategory, strFOCUS, strServiceId, strServiceName,
			strPrice, strLongitude, strLatitude, strShopName, strPIC;
	/**
	 * Holds the share dialog from the latest share click, so each button in that dialog cancels
	 * the dialog it belongs to.
	 */
	private AlertDialog dialog;
	/**
	 * SOAP operation name, also appended to the namespace to form the SOAPAction in
	 * GetBrandShopList.
	 */
	private static final String MethodName = "GetBrandShopList";
	/**
	 * Assigned in GetThread; the worker thread posts its result through it.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temaidetail);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// All views are looked up before GetParam and BindListener, since both write to or attach
		// listeners on these fields.
		mbutBuy = (Button) findViewById(R.id.butTemaiBuy);
		mbutShare = (Button) findViewById(R.id.butTemaiShare);
		mbutDetail = (Button) findViewById(R.id.butSeeDetails);
		mimgPic = (ImageView) findViewById(R.id.imgTDPic);
		mFOCUS = (TextView) findViewById(R.id.txtTDFOCUS);
		mPrice = (TextView) findViewById(R.id.txtTDUnitprice);
		mlv = (ListView) findViewById(R.id.lvShopService);
		GetParam();
		BindListener();
	}

	// 获取参数
	private void GetParam() {

		// Coordinates stay "0" and are sent as-is to the shop query.
		strLongitude = "0";
		strLatitude = "0";
		// 获取打开自己的意图
		Bundle bundle = this.getIntent().getExtras();
		// 判断是否有数据传过来
		if (bundle != null && bundle.size() > 0) {

			// Only element 0 of this array is read below.
			data = bundle.getString("ID");

			try {
				JSONArray arr = new JSONArray(data);
				JSONObject tempObj = arr.getJSONObject(0);
				{
					// 绑定图片
					Bitmap bp = SystemClass.getBitmap(tempObj.getString("PIC"));
					int w = bp.getWidth(); // 获取图片的宽
					int h = bp.getHeight(); // 获取图片的高
					float scaleW = 1; // x轴的缩放比例
					float scaleH = 1; // y轴的缩放比例
					// Width is scaled by 1.4 and height kept, so a 200x100 picture becomes 280x100
					// before the view limits it to 300x180.
					scaleW *= 1.4d;
					Matrix mt = new Matrix(); // 创建一个矩阵
					mt.postScale(scaleW, scaleH);
					bp = Bitmap.createBitmap(bp, 0, 0, w, h, mt, true);
					mimgPic.setImageBitmap(bp);
					// setMaxWidth and setMaxHeight only take effect when adjustViewBounds is true.
					mimgPic.setAdjustViewBounds(true);
					mimgPic.setMaxWidth(300);
					mimgPic.setMaxHeight(180);
					mFOCUS.setText(tempObj.getString("FOCUS"));
					mPrice.setText(tempObj.getString("UNITPRICE"));
					strPIC = tempObj.getString("PIC");
					ShopId = tempObj.getString("SHOPID");
					strPrice = tempObj.getString("UNITPRICE");
					strServiceId = tempObj.getString("SERVICEID");
					strServiceName = tempObj.getString("SERVICENAME");
					strCategory = tempObj.getString("CATEGORY");
					strFOCUS = tempObj.getString("FOCUS");
					if (tempObj.getString("SHOPNAME") != null) {
						strShopName = tempObj.getString("SHOPNAME");
					}				
					// Started only after ShopId is assigned, because the worker thread reads
					// ShopId.
					GetThread();
				}

			} catch (Exception e) {
				// Any JSON or bitmap failure above skips the rest of that block, GetThread
				// included, so no shop list is loaded; the extras below are still read.
				e.printStackTrace();
			}

			if (bundle.getString("shopDetailId") != null) {
				shopDetailId = bundle.getString("shopDetailId");
			}

			// 接收上一窗口的值
			if (bundle.getString("View") != null) {
				mview = bundle.getString("View");
			}
			if (bundle.getString("Count") != null) {
				mCount = bundle.getString("Count");
			}
		}
		
		// Count is raised by one, for example "2" becomes "3", and this value is what every later
		// page receives.
		mCount = (Integer.parseInt(mCount) + 1) + "";
		// Each origin gets its own broadcast action, with the extra key equal to the action name;
		// a View outside "0" to "4" sends nothing.
		if (mview.equals("0")) {
			Intent intent = new Intent("hostBack");
			intent.putExtra("hostBack", mCount);
			this.sendBroadcast(intent);
		} else if (mview.equals("1")) {
			Intent intent = new Intent("districtBack");
			intent.putExtra("districtBack", mCount);
			this.sendBroadcast(intent);
		} else if (mview.equals("2")) {
			Intent intent = new Intent("temaiBack");
			intent.putExtra("temaiBack", mCount);
			this.sendBroadcast(intent);
		} else if (mview.equals("3")) {
			Intent intent = new Intent("myOrderBack");
			intent.putExtra("myOrderBack", mCount);
			this.sendBroadcast(intent);
		} else if (mview.equals("4")) {
			Intent intent = new Intent("customerBack");
			intent.putExtra("customerBack", mCount);
			this.sendBroadcast(intent);
		}

	}

	private void GetThread() {
		// Runs on the thread that called GetParam, so the handler delivers BindListView to that
		// thread's looper, where the views were created.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the looper thread; only the resulting string crosses
				// back.
				String Data = GetBrandShopList(ShopId);
				Message m = Message.obtain();
				m.obj = Data;
				handler.sendMessage(m);
			}
		}.start();
	}

	// 商家获取
	private String GetBrandShopList(String strShopid) {
		// Stays empty when the service returns no response, which BindListView parses as no rows.
		String strReturn = "";
		try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			// Property names must match the service's parameter names exactly.
			request.addProperty("strShopid", strShopid);
			request.addProperty("strLongitude", strLongitude);
			request.addProperty("strLatitude", strLatitude);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = request;
			// Sets ksoap2's .NET compatibility mode for the request encoding.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			// The SOAPAction is the namespace followed directly by the method name.
			ht.call(SystemParamers.NameSpace + MethodName, envelope);
			if (envelope.getResponse() != null) {
				strReturn = envelope.getResponse().toString();
			}
		} catch (Exception e) {
			// On failure the exception message is returned in place of JSON. BindListView then
			// fails to parse it and leaves the list empty.
			strReturn = e.getMessage();
		}
		return strReturn;
	}

	private void BindListView(String data) {
		try {
			// A fresh list on each call, so a new reply replaces the previous rows rather than
			// adding to them.
			list = new ArrayList<HashMap<String, Object>>();
			JSONArray arr = new JSONArray(data);
			int s = arr.length();
			for (int i = 0; i < s; i++) {
				JSONObject tempObj = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("serviceName", tempObj.getString("SHOPNAME"));

				String strADDRESS;
				// Addresses over 20 characters are cut to the first 20 plus "...", so a
				// 25-character address shows 23 characters.
				if (tempObj.getString("ADDRESS").length() > 20) {
					strADDRESS = tempObj.getString("ADDRESS").substring(0, 20)
							+ "...";
				} else {
					strADDRESS = tempObj.getString("ADDRESS");
				}

				map.put("Address", strADDRESS);
				// Packs the shop's fields into a one-element JSON array string with single-quoted
				// values; it is bound to the row's txtId view and read back by the item click.
				map.put("SHOPID", "[{SHOPID:'" + tempObj.getString("SHOPID")
						+ "',SHOPDISCOUNT:'"
						+ tempObj.getString("SHOPDISCOUNT") + "',CLASS:'"
						+ tempObj.getString("CLASS") + "',OPENSPAN:'"
						+ tempObj.getString("OPENSPAN") + "',ADDRESS:'"
						+ tempObj.getString("ADDRESS") + "',SHOPNAME:'"
						+ tempObj.getString("SHOPNAME") + "',HPL:'"
						+ tempObj.getString("HPL") + "',AVERAGE:'"
						+ tempObj.getString("AVERAGE") + "',LOGO:'"
						+ tempObj.getString("LOGO") + "',USES:'"
						+ tempObj.getString("USES") + "',KEYWORDS:'"
						+ tempObj.getString("KEYWORDS") + "',TRAFFIC:'"
						+ tempObj.getString("TRAFFIC") + "',SQUARE:'"
						+ tempObj.getString("SQUARE") + "',AREA:'"
						+ tempObj.getString("AREA") + "',CLASS:'"
						+ tempObj.getString("CLASS") + "',LONGITUDE:'"
						+ tempObj.getString("LONGITUDE") + "',LATITUDE:'"
						+ tempObj.getString("LATITUDE") + "'}]");
				list.add(map);
			}
			// Keys map to view ids by position: serviceName to txtTitle, Address to txtContent,
			// SHOPID to txtId.
			mSimpleAdapter = new SimpleAdapter(this, list, R.layout.item,
					new String[] { "serviceName", "Address", "SHOPID" },
					new int[] { R.id.txtTitle, R.id.txtContent, R.id.txtId });
			// 添加并且显示
			mlv.setAdapter(mSimpleAdapter);
			// Called after setAdapter so the list already holds the new rows.
			ListUtility.setListViewHeightBasedOnChildren(mlv);
		} catch (Exception e) {
		}
	}

	/**
	 * Receives the String posted by GetThread and hands it to BindListView.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			BindListView((String) msg.obj);
		}
	}

	// 绑定事件
	public void BindListener() {
		// 按钮详情点击
		mbutDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens TemaiActivity for this service inside the parent group under the
				// "tab_shopdetail" tag.
				Intent intent = new Intent(TemaiDetailActivity.this,
						TemaiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ServiceId", strServiceId);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				// getParent() is cast to the group class for the origin; if the parent is another
				// class the cast throws ClassCastException.
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity("tab_shopdetail",
							intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity(
							"tab_shopdetail", intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity("tab_shopdetail",
							intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity(
							"tab_shopdetail", intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity("tab_shopdetail",
							intent, R.drawable.push_left_in,
							R.drawable.push_left_out);
				}

			}
		});

		// 按钮分享点击
		mbutShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater
						.from(TemaiDetailActivity.this);
				// The share layout and its dialog are built anew on each click.
				View view = li.inflate(R.layout.view_share, null);
				Button butVsins = (Button) view.findViewById(R.id.butVsins);
				Button butVsinsCircle = (Button) view
						.findViewById(R.id.butVsinsCircle);
				Button butSina = (Button) view.findViewById(R.id.butSina);
				Button butCancel = (Button) view.findViewById(R.id.butCancel);
				Button butSms = (Button) view.findViewById(R.id.butSms);

				if (mview.equals("0")) {
					// The dialog is built on the parent group activity for the origin, which hosts
					// this page.
					dialog = new AlertDialog.Builder(
							(MenuGroup) TemaiDetailActivity.this.getParent())
							.setTitle("").setView(view).show();
				} else if (mview.equals("1")) {
					dialog = new AlertDialog.Builder(
							(DistrictGroup) TemaiDetailActivity.this
									.getParent()).setTitle("").setView(view)
							.show();
				} else if (mview.equals("2")) {
					dialog = new AlertDialog.Builder(
							(TemaiGroup) TemaiDetailActivity.this.getParent())
							.setTitle("").setView(view).show();
				} else if (mview.equals("3")) {
					dialog = new AlertDialog.Builder(
							(MyOrderGroup) TemaiDetailActivity.this.getParent())
							.setTitle("").setView(view).show();
				} else if (mview.equals("4")) {
					dialog = new AlertDialog.Builder(
							(AboutGroup) TemaiDetailActivity.this.getParent())
							.setTitle("").setView(view).show();
				}
				// Shared text made of shop name, focus, a link carrying the service id and a
				// suffix; used by the Sina and SMS buttons.
				final String Info = strShopName
						+ " "
						+ strFOCUS
						+ " http://www.shop.example/Mobile/temai.aspx?id="
						+ strServiceId + " (分享自 @示例商城)";
				// 朋友
				butVsins.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 将该app注册到微信
						api.registerApp(APP_ID);
						// 初始化一个WXWebpageObject对象
						WXWebpageObject webpage = new WXWebpageObject();
						// The link carries only strServiceId, so the shared page is chosen by
						// service id.
						webpage.webpageUrl = "http://www.shop.example/Mobile/temai.aspx?id="
								+ strServiceId;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = strShopName;
						msg.description = strFOCUS;
						// 缩略图取自商品图片
						msg.thumbData = SystemClass.getHtmlByteArray(strPIC);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Transaction is "text" followed by the current milliseconds, so 12345 ms
						// gives "text12345".
						req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						// WXSceneSession sends to a single chat; the next button differs only in
						// using WXSceneTimeline.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);// 发送到微信
						dialog.cancel();
					}
				});

				// 朋友圈
				butVsinsCircle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 将该app注册到微信
						api.registerApp(APP_ID);
						// 初始化一个WXWebpageObject对象
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://www.shop.example/Mobile/temai.aspx?id="
								+ strServiceId;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = strShopName;
						msg.description = strFOCUS;
						// 缩略图取自商品图片
						msg.thumbData = SystemClass.getHtmlByteArray(strPIC);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						// WXSceneTimeline posts to the user's timeline instead of a chat.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
						dialog.cancel();
					}
				});

				// 新浪微博
				butSina.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Started as a normal activity, not switched inside the parent group like
						// the other pages.
						Intent intent = new Intent(TemaiDetailActivity.this,
								ShareSinaActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("TemaiInfo", Info);
						intent.putExtras(bundle);
						startActivity(intent);
						dialog.cancel();
					}
				});

				// 短信
				butSms.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// "smsto:" with no number opens the SMS composer with Info prefilled
						// through the "sms_body" extra, started with request code 1.
						Uri smsToUri = Uri.parse("smsto:");
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra("sms_body", Info);
						startActivityForResult(mIntent, 1);
						dialog.cancel();
					}
				});

				// 关闭
				butCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});

		// 购买按钮点击跳转
		mbutBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the item's ids, price, name and category to TOrderSetActivity under the
				// "tab_temaiorderset" tag.
				Intent intent = new Intent(TemaiDetailActivity.this,
						TOrderSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ShopId", ShopId);
				bundle.putString("Price", strPrice);
				bundle.putString("ServiceId", strServiceId);
				bundle.putString("ServiceName", strServiceName);
				bundle.putString("Category", strCategory);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				// shopDetailId is forwarded only when it arrived in this page's extras.
				if (shopDetailId != null) {
					bundle.putString("shopDetailId", shopDetailId);
				}
				intent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity(
							"tab_temaiorderset", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity(
							"tab_temaiorderset", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity(
							"tab_temaiorderset", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity(
							"tab_temaiorderset", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity(
							"tab_temaiorderset", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}
			}
		});

		// 列表项点击
		mlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Reads the row's hidden txtId text, which holds the JSON built in BindListView.
				TextView txtShopId = (TextView) v.findViewById(R.id.txtId);
				// The JSON text from txtId is sent under the "Date" key to ShopDetailActivity.
				String Data = txtShopId.getText().toString();
				Intent intent = new Intent(TemaiDetailActivity.this,
						ShopDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Date", Data);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				if (mview.equals("0")) {
					((MenuGroup) getParent()).switchActivity(
							"tab_temaidetail", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("1")) {
					((DistrictGroup) getParent()).switchActivity(
							"tab_temaidetail", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("2")) {
					((TemaiGroup) getParent()).switchActivity(
							"tab_temaidetail", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("3")) {
					((MyOrderGroup) getParent()).switchActivity(
							"tab_temaidetail", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				} else if (mview.equals("4")) {
					((AboutGroup) getParent()).switchActivity(
							"tab_temaidetail", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				}
			}
		});

	}

	// 返回键触发
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is delegated to the parent group for the origin; other keys, or a View outside "0"
		// to "4", fall through to the default handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退回到当前页面所在父页面
			if (mview.equals("0")) {
				// Origin "0" is cast to BaseGroup here, while the navigation above casts it to
				// MenuGroup; the parent must be a BaseGroup for back to work.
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

	@Override
	public void onReq(BaseReq req) {
		// Every request type falls to default, so incoming requests have no effect.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every error code falls to default, so the result of a share is not acted on.
		switch (resp.errCode) {
		default:
			break;
		}
	}

	/**
	 * A null type gives just the millisecond count; otherwise the type is prefixed, as in
	 * "text12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
