/*
 * Login screen embedded in one of several tab groups, chosen by the View extra. On creation it
 * broadcasts a back signal to that group and pops the soft keyboard after a second. The login
 * button runs a SOAP UserLogin call on a worker thread and posts the reply to a handler on the UI
 * thread. The handler parses the JSON reply, saves the user locally and moves on to either a shop
 * detail or a user info screen. The ProgressDialog shown before the call is dismissed in that
 * handler.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilalor.db.LoginSQLite;
import com.prilalor.entity.Users;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends Activity {
	private EditText mUserName,mPwd;
	private Button mbutLog,mResetPwd;	
	private LoginSQLite loginSQLite;
	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * SOAP operation name; the SOAPAction header is built as NameSpace followed by this name.
	 */
	private static String MethodName="UserLogin";
	/**
	 * Tab group code: "0" MenuGroup, "1" DistrictGroup, "2" TemaiGroup, "3" MyOrderGroup, "4"
	 * AboutGroup. It defaults to "3" when the intent has no View extra.
	 */
	private String mview;	
	/**
	 * shopidInfo comes from the Date extra; when it is non-empty, a successful login returns to
	 * ShopDetailActivity with it.
	 */
	private String mCount,shopidInfo;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.login);
        Bundle bundle=this.getIntent().getExtras();  
		mview="3";
		if(bundle!=null&&bundle.size()>0){
			if(bundle.getString("View")!=null){
				mview=bundle.getString("View");
			}
			if(bundle.getString("Count")!=null){
				mCount=bundle.getString("Count");
			}
			if(bundle.getString("Date")!=null){
				shopidInfo=bundle.getString("Date");
			}
		}
		// Whatever Count arrived is replaced here, so mCount is "0" in the broadcasts and in every
		// bundle built later.
		mCount="0";
		// Each view code sends a broadcast whose action and extra key share one name. For example,
		// view "1" sends districtBack with value "0".
		if(mview.equals("0")){
			Intent intent=new Intent("hostBack"); 
			intent.putExtra("hostBack",mCount);
			sendBroadcast(intent);
		}else if(mview.equals("1")){
			Intent intent=new Intent("districtBack"); 
			intent.putExtra("districtBack",mCount);
			sendBroadcast(intent);
		}else if(mview.equals("2")){
			Intent intent=new Intent("temaiBack"); 
			intent.putExtra("temaiBack",mCount);
			sendBroadcast(intent);
		}else if(mview.equals("3")){
			Intent intent=new Intent("myOrderBack"); 
			intent.putExtra("myOrderBack","0");
			sendBroadcast(intent);
		}else if(mview.equals("4")){
			Intent intent=new Intent("customerBack"); 
			intent.putExtra("customerBack",mCount);
			sendBroadcast(intent);
		}
		
		mUserName=(EditText)findViewById(R.id.editUserName);
		mPwd=(EditText)findViewById(R.id.editPwd);
		mbutLog=(Button)findViewById(R.id.butLog);
		mResetPwd=(Button)findViewById(R.id.butResetPwd);
		loginSQLite=new LoginSQLite(LoginActivity.this);
		
		// After one second the soft keyboard is toggled from the timer's own thread. The task
		// cancels its timer, so it runs only once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mUserName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
			    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			    timer.cancel();
			}
		}, 1000);
		
		mbutLog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String UserName=mUserName.getText().toString();
					String Pwd=mPwd.getText().toString();
					// An empty phone or password only shows a toast, and no request is started.
					if(UserName.equals("")||Pwd.equals("")){						
						Toast.makeText(LoginActivity.this, "手机号和密码不能为空！", Toast.LENGTH_SHORT).show();
					}else{
						GetThread(UserName, Pwd);
					}						
				}
		});
		mResetPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				intent.putExtras(bundle);
				if(mview.equals("0")){
				((MenuGroup)getParent()).switchActivity("tab_login",intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}else if(mview.equals("1")){
					((DistrictGroup)getParent()).switchActivity("tab_login",intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}else if(mview.equals("2")){
					((TemaiGroup)getParent()).switchActivity("tab_login",intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}else if(mview.equals("3")){
					((MyOrderGroup)getParent()).switchActivity("tab_login",intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}else if(mview.equals("4")){
					((AboutGroup)getParent()).switchActivity("tab_login",intent,R.drawable.push_left_in,R.drawable.push_left_out);
				}
			}
		});
 }
	/**
	 * The handler is built on the calling thread's looper. That is the UI thread when called from
	 * the button listener, so handleMessage runs there while Login blocks on the worker thread.
	 */
	private void GetThread(final String mobile,final String pwd){
		GetProgressDialog();
		Looper looper=Looper.myLooper();
		handler=new MessageHandler(looper);		
		Thread thread = new Thread(){
			public void run(){
				String Data=Login(mobile,pwd);				
				Message msg=Message.obtain();
				msg.obj=Data;
				// The reply string, or "" when Login failed, travels to the handler as msg.obj.
				handler.sendMessage(msg);					
			}
		};
		thread.start();		
	}
    /**
     * The dialog uses the parent group matching mview as its context. It is indeterminate and not
     * cancelable, so it stays up until handleMessage dismisses it.
     */
    private void GetProgressDialog(){
   	if(mview.equals("0")){
   		progressDialog=ProgressDialog.show((MenuGroup) getParent(), "", "正在登录,请稍候...", true, false);
		}else if(mview.equals("1")){
			progressDialog=ProgressDialog.show((DistrictGroup)getParent(), "", "正在登录,请稍候...", true, false);
		}else if(mview.equals("2")){
			progressDialog=ProgressDialog.show((TemaiGroup)getParent(), "", "正在登录,请稍候...", true, false);
		}else if(mview.equals("3")){
			progressDialog=ProgressDialog.show((MyOrderGroup)getParent(), "", "正在登录,请稍候...", true, false);
		}else if(mview.equals("4")){
			progressDialog=ProgressDialog.show((AboutGroup)getParent(), "", "正在登录,请稍候...", true, false);
		}
    }
	/**
	 * Synchronous SOAP 1.1 call with .NET-style encoding that sends strMobile and strPwd. It
	 * returns the response's string form, or "" when the response is null or any exception is
	 * thrown.
	 */
	private String Login(String strMobile,String strPwd){
		String result="";
		try{
			SoapObject rpc = new SoapObject(SystemParamers.NameSpace, MethodName);   
			rpc.addProperty("strMobile", strMobile); 
			rpc.addProperty("strPwd", strPwd);	
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);   
			envelope.bodyOut = rpc; 
			envelope.dotNet = true;		
           envelope.setOutputSoapObject(rpc);   
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);   
			ht.debug=true; 
			ht.call(SystemParamers.NameSpace+MethodName, envelope);  
			if(envelope.getResponse()!=null){
				Object response=envelope.getResponse();
				result=response.toString();
			}			
		}catch(Exception e){
			// runs on the worker thread, so the toast must be shown on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(LoginActivity.this, "【失败】登录我的柠檬！", Toast.LENGTH_LONG).show();
				}
			});}
		return result;
	}
	/**
	 * Opens the local store, adds one Users row built from the login reply, then closes it. It is
	 * called only after the reply carries a user id other than "0" or "".
	 */
	private void InsertUsers(String UserName,String UserMobile,String UserId,String Sex)
	{			
		///添加用户到数据库
		loginSQLite.open();
		Users item=new Users();
		item.setUserId(UserId);
		item.setUserName(UserName);
		item.setMobile(UserMobile);
		item.setSex(Sex);
		loginSQLite.addUsers(item);
        loginSQLite.close();
	}
	/**
	 * Hides the keyboard via the focused view's window token, then chooses the next screen and
	 * switches to it in the parent group picked by mview under the tab_login id.
	 */
	private void UserInfo(String UserName,String UserMobile,String UserId){			
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),			           
		InputMethodManager.HIDE_NOT_ALWAYS);
		Intent intent;
		Bundle bundle=new Bundle();
		// A non-empty Date extra sends the user back to ShopDetailActivity with that value.
		// Otherwise UserInfoActivity receives the name, mobile and id.
		if (null != shopidInfo&&!shopidInfo.equals("")){
			intent = new Intent(LoginActivity.this, ShopDetailActivity.class);
			bundle.putString("Date", shopidInfo);
			bundle.putString("View", mview);
			bundle.putString("Count", mCount);	
		}
		else{
			intent = new Intent(LoginActivity.this, UserInfoActivity.class);
			bundle.putString("USERNAME", UserName);
			bundle.putString("USERMOBILE", UserMobile);
			bundle.putString("USERID", UserId);
			bundle.putString("View", mview);	
		}
		
		intent.putExtras(bundle);
		if (mview.equals("0")) { 
			((MenuGroup) getParent()).switchActivity("tab_login", intent,
			R.drawable.push_left_in, R.drawable.push_left_out);
		} else if (mview.equals("1")) {
			((DistrictGroup) getParent()).switchActivity("tab_login",
			intent, R.drawable.push_left_in, R.drawable.push_left_out);
		}else if (mview.equals("2")){
			((TemaiGroup)getParent()).switchActivity("tab_login",intent, R.drawable.push_left_in, R.drawable.push_left_out);
		}
		else if (mview.equals("3")){
			((MyOrderGroup)getParent()).switchActivity("tab_login",intent, R.drawable.push_left_in, R.drawable.push_left_out);
		}
		
	}
	/**
	 * The back key is forwarded to the parent group chosen by mview, and its result is returned.
	 * Other keys, and a view code outside "0"–"4", fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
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
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs on the looper passed in by GetThread and turns the login reply into either an error
	 * toast or navigation.
	 */
	class MessageHandler extends Handler{		
		public MessageHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message msg){
			String strResult =(String)msg.obj;			
			try{
				// The reply is expected to be a JSON array whose first object holds USERNAME,
				// USERID, USERSEX and USERMOBILE. An empty or malformed reply throws, is caught,
				// and skips both branches.
				JSONArray array=new JSONArray(strResult);
				JSONObject sub=array.getJSONObject(0);
				String UserName=sub.getString("USERNAME");
				String UserId = sub.getString("USERID");
				String Sex=sub.getString("USERSEX");
				String UserMobile=sub.getString("USERMOBILE");				
				// A USERID of "0" or "" means the credentials were rejected: both fields are
				// cleared and a toast is shown, with nothing stored.
				if(UserId.equals("0")||UserId.equals("")){
					mUserName.setText("");
					mPwd.setText("");
					Toast.makeText(LoginActivity.this, "用户名或密码错误！", Toast.LENGTH_LONG).show();
				}
				else{
					InsertUsers(UserName, UserMobile, UserId, Sex);
					UserInfo(UserName, UserMobile, UserId);
				}
				}catch(Exception ex){}
			// Placed after the try, so the dialog closes on success, on rejection and on a parse
			// failure alike.
			progressDialog.dismiss();
		}
	}
	
}
