/*
 * Lets a signed-in user submit a service request or call a hotline from inside a tab group. On
 * create it reads the View and Count extras, increments Count and broadcasts it under the action
 * that matches View, then fills the mobile field from the stored login row. A submit click checks
 * the form and runs the SOAP call on a worker thread. The reply comes back through MessageHandler
 * on the creating thread's looper, which shows the server's message and navigates. The View value,
 * "4" by default, also picks which parent group handles Back.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilalor.db.LoginSQLite;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CustomerActivity extends Activity {

	private Button mbutBespoke;
	private Button mbutPhone;
	private EditText meditMobile;
	private EditText meditDemand;
	/**
	 * Tab code for the hosting group. Values "0" to "4" choose the broadcast action, the Back
	 * handler and the navigation after a submit; any other value matches none of them.
	 */
	private String mview = "4";
	/**
	 * Counter passed between screens as a decimal string. GetParameters raises it by one before
	 * broadcasting, so a value that is not an integer makes parseInt throw.
	 */
	private String mCount = "0";
	/**
	 * Created fresh for each submission in GetThread; the worker thread posts its reply to it.
	 */
	private Handler handler;

	/**
	 * Shared by the click handler and the worker thread: set from the form just before GetThread,
	 * then read by InsertFlows to build the request.
	 */
	private String mobile;
	private String content;

	// 调用的方法名称
	private static String MethodName = "InsertFlows";
	private LoginSQLite loginSQLite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer);

		meditMobile = (EditText) findViewById(R.id.editFlowsMobile);
		meditDemand = (EditText) findViewById(R.id.editDemand);
		mbutBespoke = (Button) findViewById(R.id.butBespoke);
		mbutPhone = (Button) findViewById(R.id.butPhone);

		// GetParameters writes into meditMobile, so the views must be found before it runs.
		this.GetParameters();
		this.BindListener();
	}

	// 获取传递过来的参数
	private void GetParameters() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.size() > 0) {
			if (bundle.getString("View") != null) {
				mview = bundle.getString("View");
			}
			if (bundle.getString("Count") != null) {
				mCount = bundle.getString("Count");
			}
		}

		// Example: Count "2" arrives and "3" is broadcast; with no extras the default "0" becomes
		// "1".
		mCount = (Integer.parseInt(mCount) + 1) + "";
		Intent intent = null;
		// Each View value has its own action name, and the extra key equals that action; for
		// example View "1" sends action and key "districtBack" with the new count.
		if (mview.equals("0")) {
			intent = new Intent("hostBack");
			intent.putExtra("hostBack", mCount);
			sendBroadcast(intent); // 发送广播
		} else if (mview.equals("1")) {
			intent = new Intent("districtBack");
			intent.putExtra("districtBack", mCount);
			sendBroadcast(intent); // 发送广播
		} else if (mview.equals("2")) {
			intent = new Intent("temaiBack");
			intent.putExtra("temaiBack", mCount);
			sendBroadcast(intent); // 发送广播
		} else if (mview.equals("3")) {
			intent = new Intent("myOrderBack");
			intent.putExtra("myOrderBack", mCount);
			sendBroadcast(intent); // 发送广播
		} else if (mview.equals("4")) {
			intent = new Intent("customerBack");
			intent.putExtra("customerBack", mCount);
			sendBroadcast(intent); // 发送广播
		}

		// 显示手机号码
		loginSQLite = new LoginSQLite(this);
		loginSQLite.open();
		// Only the row the cursor is positioned on is read. Its Mobile column prefills the field
		// so the user can submit without typing.
		Cursor cursor = loginSQLite.getUsersAll();
		if (cursor != null && cursor.getCount() > 0) {
			mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
			meditMobile.setText(mobile);
		}

		cursor.close();
		loginSQLite.close();

	}

	private void BindListener() {
		// 定制服务
		mbutBespoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = meditMobile.getText().toString();
				content = meditDemand.getText().toString();
				// The number must be exactly 11 characters. A non-empty demand is checked only
				// after that test passes.
				if (mobile != null && mobile.length() != 11) {
					Toast.makeText(getApplicationContext(), "您输入的手机号码有误！", Toast.LENGTH_SHORT).show();
				} else if (content.equals("")) {
					Toast.makeText(getApplicationContext(), "您的需求不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					GetThread();
				}
			}
		});

		// 拨打电话
		mbutPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the parent group, whichever tab hosts this activity.
				AlertDialog.Builder build = new AlertDialog.Builder(getParent());
				build.setTitle("温馨提示").setMessage("确定拨打400 555 0100！").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call directly once the user confirms in
								// the dialog.
								Intent phone = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + "4005550100"));
								startActivity(phone);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
			}
		});
	}

	// 创建Handler对象，处理来自别的工作线程的请求
	private void GetThread() {
		// This is the looper of the calling thread, the UI thread for a click, so handleMessage
		// runs where it may touch views.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);

		new Thread() { // 新建工作线程
			public void run() {
				// The network request runs off the UI thread. Its string result, empty on failure,
				// is what the handler receives.
				String Data = InsertFlows();
				Message message = Message.obtain(); // 生成Message对象
				message.obj = Data; // 为Message对象赋值
				handler.sendMessage(message); // 发送Message对象,触发Handler的handleMessage执行
			}
		}.start(); // 别忘了启动线程
	}

	private String InsertFlows() {
		String strResult = "";
		try {
			// 创建SoapObject对象
			SoapObject rpc = new SoapObject(SystemParamers.NameSpace, MethodName);
			rpc.addProperty("strActid", "0");
			rpc.addProperty("strCommiter", "客户");
			rpc.addProperty("strCommitId", "0");
			rpc.addProperty("strWaiter", "0");
			rpc.addProperty("strStatus", "新事务");
			rpc.addProperty("strTarget",
					"尽快回拨" + mobile + " " + content);
			rpc.addProperty("strFollows", "");
			rpc.addProperty("strFlag", "紧急");
			rpc.addProperty("strComplete", "");
			rpc.addProperty("strMobile", mobile);
			rpc.addProperty("strReason", "");
			rpc.addProperty("strResults", "");
			rpc.addProperty("strOrderId", "0");
			rpc.addProperty("strType", "Insert");
			// 创建SoapSerializationEnvelope 对象,
			// 同时指定soap版本号
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			// The SOAP action is the namespace plus the method name. Any exception here or while
			// reading the response leaves strResult as the empty string.
			ht.call(SystemParamers.NameSpace + MethodName, envelope);

			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的对象
				Object result = envelope.getResponse();
				strResult = result.toString();
			}

		} catch (Exception ex) {
		}
		return strResult;
	}

	// 重写按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is forwarded to the group class that matches mview, since each tab hosts its own
		// screens. Other keys, or an unmatched mview, fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mview.equals("0")) {
				return (((BaseGroup) getParent()).onKeyDown(keyCode, event));
			} else if (mview.equals("1")) {
				return (((DistrictGroup) getParent()).onKeyDown(keyCode, event));
			} else if (mview.equals("2")) {
				return (((TemaiGroup) getParent()).onKeyDown(keyCode, event));
			}  else if (mview.equals("3")) {
				return (((MyOrderGroup) getParent()).onKeyDown(keyCode, event));
			}  else if (mview.equals("4")) {
				return (((AboutGroup) getParent()).onKeyDown(keyCode, event));
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	// 使用Message传递信息
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		// 重写Handler的消息处理函数,处理Message对象
		@Override
		public void handleMessage(Message msg) {
			String Data = (String) msg.obj;
			// Expects a comma-separated reply and shows the second field. An empty result from a
			// failed call gives one element: the failure is told and the demand kept.
			String[] returnResult = Data.split(",");
			if (returnResult.length < 2) {
				Toast.makeText(getApplicationContext(), "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				return;
			}

			// The demand field is cleared as soon as a reply arrives, before the user confirms.
			meditDemand.setText("");
			AlertDialog.Builder build = new AlertDialog.Builder(getParent());
			build.setTitle("温馨提示").setMessage(returnResult[1].toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Back to the more page in its tab; another tab goes back.
									if (mview.equals("4")) {
										Intent intent = new Intent(
												CustomerActivity.this, MoreActivity.class);
										((AboutGroup) getParent())
												.switchActivity("tab_shopdetail",
														intent, R.drawable.push_left_in,
														R.drawable.push_left_out);
									} else {
										// The simulated Back goes through onKeyDown, so the parent
										// group that matches mview receives it.
										onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
									}
									dialog.cancel();
								}
							}).show();
		}
	}
}
