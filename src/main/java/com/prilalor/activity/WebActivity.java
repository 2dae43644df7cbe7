/*
 * Shows a web page passed in through intent extras and lets the user share it by WeChat chat,
 * WeChat timeline, ShareSinaActivity or SMS. onCreate creates the WeChat API and finds the views.
 * GetParameters then copies the extras into fields, loads the page, and broadcasts an incremented
 * view count. BindListener wires the share button to a dialog whose buttons read those same
 * fields. The "View" code in mview picks the broadcast action, the parent group that hosts the
 * dialog, and the handler for the back key.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.prilalor.entity.SystemClass;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.ShopService;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WebActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Used both to create and register the WeChat API here and by AppRegister.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private Button butWebShare;
	private String mId;
	private String mTitle;
	private String mContent;
	private String mImgUrl;
	private WebView webView;
	/**
	 * View code "0" to "4" from the "View" extra; each value selects one broadcast action, one
	 * parent group cast for the dialog, and one back-key target.
	 */
	private String mview;
	/**
	 * Count string from the "Count" extra, incremented once when the activity is created.
	 */
	private String mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		butWebShare = (Button) this.findViewById(R.id.butWebShare);
		webView = (WebView) this.findViewById(R.id.Myweb);
		// GetParameters must come after the views are found because it configures and loads
		// webView; BindListener's handlers read the fields it fills.
		GetParameters();
		BindListener();
	}

	private void GetParameters() {
		Bundle bundle = this.getIntent().getExtras();
		// The WebView is configured and loaded only when there are extras; each field is set only
		// if its key holds a non-null string.
		if (bundle != null && bundle.size() > 0) {
			if (bundle.getString("View") != null) {
				mview = bundle.getString("View").toString();
			}
			if (bundle.getString("Count") != null) {
				mCount = bundle.getString("Count").toString();
			}
			if (bundle.getString("ID") != null) {
				mId = bundle.getString("ID").toString();
			}
			if (bundle.getString("Title") != null) {
				mTitle = bundle.getString("Title").toString();
			}
			if (bundle.getString("Content") != null) {
				mContent = bundle.getString("Content").toString();
			}
			if (bundle.getString("imgUrl") != null) {
				mImgUrl = bundle.getString("imgUrl").toString();
			}
			if (bundle.getString("Url") != null) {
				murl = bundle.getString("Url").toString();
			}

			// Zoom controls, wide viewport and overview mode fit the page to the screen, and
			// JavaScript is enabled for it.
			webView.getSettings().setBuiltInZoomControls(true);
			WebSettings setting = webView.getSettings();
			setting.setUseWideViewPort(true);
			setting.setLoadWithOverviewMode(true);
			setting.setJavaScriptEnabled(true);
			loadurl(webView, murl);
		}
		// For example, a "Count" of "4" becomes "5", which is then sent under an extra key equal
		// to the action name.
		int pCount = Integer.parseInt(mCount) + 1;
		mCount = String.valueOf(pCount);
		// Any View code outside "0" to "4" sends no broadcast.
		if (mview.equals("0")) {
			Intent intent = new Intent("hostBack");
			intent.putExtra("hostBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("1")) {
			Intent intent = new Intent("districtBack");
			intent.putExtra("districtBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("2")) {
			Intent intent = new Intent("temaiBack");
			intent.putExtra("temaiBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("3")) {
			Intent intent = new Intent("myOrderBack");
			intent.putExtra("myOrderBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("4")) {
			Intent intent = new Intent("customerBack");
			intent.putExtra("customerBack", mCount);
			sendBroadcast(intent);
		}

	}

	private void BindListener() {
		butWebShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(WebActivity.this);
				// The dialog layout is inflated anew on each click, so fresh buttons get fresh
				// listeners.
				final View DialogView = factory.inflate(R.layout.view_share,
						null);
				Button butVsins = (Button) DialogView
						.findViewById(R.id.butVsins);
				Button butVsinsCircle = (Button) DialogView
						.findViewById(R.id.butVsinsCircle);
				Button butSina = (Button) DialogView.findViewById(R.id.butSina);
				Button butCancel = (Button) DialogView
						.findViewById(R.id.butCancel);
				Button butSms = (Button) DialogView.findViewById(R.id.butSms);

				// The dialog is built on the parent activity, cast to the group type matching the
				// View code; for other codes the dialog field keeps its previous value.
				if (mview.equals("0")) {
					dialog = new AlertDialog.Builder((MenuGroup) getParent())
							.setTitle("").setView(DialogView).show();
				} else if (mview.equals("1")) {
					dialog = new AlertDialog.Builder((DistrictGroup) getParent())
							.setTitle("").setView(DialogView).show();
				} else if (mview.equals("2")) {
					dialog = new AlertDialog.Builder((TemaiGroup) getParent())
							.setTitle("").setView(DialogView).show();
				} else if (mview.equals("3")) {
					dialog = new AlertDialog.Builder((MyOrderGroup) getParent())
							.setTitle("").setView(DialogView).show();
				} else if (mview.equals("4")) {
					dialog = new AlertDialog.Builder((AboutGroup) getParent())
							.setTitle("").setView(DialogView).show();
				}

				// Title, content, URL and a fixed tag, joined by spaces; this text is used by the
				// Sina and SMS choices.
				final String Info = mTitle + " " + mContent + " " + murl + " "
						+ "(分享自 @示例商城)";
				butVsins.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The app is registered with WeChat again before every send.
						api.registerApp(APP_ID);
						// 初始化一个WXWebpageObject对象。

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = murl;
						// 用WXWebpageObject对象初始化一个WXMediaMessage对象
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = mTitle;
						msg.description = mContent;
						// The thumbnail is the byte array that SystemClass.getHtmlByteArray
						// returns for mImgUrl.
						byte[] bitmap = SystemClass
								.getHtmlByteArray(mImgUrl);
						msg.thumbData = bitmap;

						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// buildTransaction gives "text" followed by the current milliseconds, e.g.
						// "text12345".
						req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						// WXSceneSession sends to a chat; the timeline button differs only in
						// using WXSceneTimeline.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						// The share is recorded before the request is handed to WeChat.
						AddPageView();
						// 调用api接口发送数据到微信
						api.sendReq(req);
						dialog.cancel();
					}
				});
				butVsinsCircle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						api.registerApp(APP_ID);
						// 初始化一个WXWebpageObject对象。

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = murl;
						// 用WXWebpageObject对象初始化一个WXMediaMessage对象
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = mTitle;
						msg.description = mContent;
						byte[] bitmap = SystemClass
								.getHtmlByteArray(mImgUrl);
						msg.thumbData = bitmap;

						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						AddPageView();
						// 调用api接口发送数据到微信
						api.sendReq(req);
						dialog.cancel();
					}
				});
				butSina.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WebActivity.this,
								ShareSinaActivity.class);
						Bundle bl = new Bundle();
						// ShareSinaActivity receives the combined text as "TemaiInfo", along with
						// the ID and title.
						bl.putString("TemaiInfo", Info);
						bl.putString("ID", mId);
						bl.putString("Title", mTitle);
						intent.putExtras(bl);
						startActivity(intent);
						dialog.cancel();
					}
				});
				butSms.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// An "smsto:" URI with no number leaves the recipient to the user, and the
						// combined text is put in as the body.
						Uri smsToUri = Uri.parse("smsto:"); // 联系人地址
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra("sms_body", Info); // 短信内容
						startActivityForResult(mIntent, 1);
						dialog.cancel();
						// Here the share is recorded after the dialog is closed.
						AddPageView();
					}
				});
				butCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});

	}

	/**
	 * Starts a new thread that calls loadUrl with the given URL and returns at once.
	 */
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				view.loadUrl(url);
			}
		}.start();
	}

	/**
	 * Set when the share button is clicked and cancelled by every button in the dialog.
	 */
	private AlertDialog dialog;
	/**
	 * URL from the "Url" extra; it is loaded in the WebView and shared as webpageUrl and inside
	 * the combined text.
	 */
	private String murl;

	/**
	 * WeChat SDK callbacks are left empty, so neither requests nor responses are acted on here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

	}

	/**
	 * A null type yields only the millisecond count as a string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the parent group for the View code; code "0" casts to BaseGroup, not
		// MenuGroup. Other keys and codes go to the default handling.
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

	// 以下记录用户查看次数和分享次数
	private void AddPageView() {
		try {
			// The share is reported through ShopService.UpdateForward with the item id, a fixed
			// label and the title, called on the thread that handled the click.
			String PageViewFlag = ShopService.UpdateForward(mId, "柠檬圈", mTitle);
			// Any exception from the call or from reading the first character of the result is
			// caught and dropped, so the share flow continues either way.
			if (PageViewFlag.subSequence(0, 1).equals("0")) {

			}
		} catch (Exception e) {
		}
	}

}
