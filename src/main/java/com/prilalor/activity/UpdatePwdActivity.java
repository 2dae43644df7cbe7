/*
 * Changes the user's password inside a tabbed activity group. On start it reads the user id,
 * mobile number, originating tab ("View") and a counter from the intent extras. It increments the
 * counter and broadcasts it to the chosen tab. A click checks that both password fields match,
 * then runs the SOAP call on a worker thread and posts the result string to a handler on the UI
 * thread. On a reply starting with "0", the handler switches the parent group to UserInfoActivity.
 * Any other reply is only shown as a toast, and so is the text of a success reply.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends Activity{
	/**
	 * SOAP operation name; it is also joined to the namespace to form the SOAP action.
	 */
	private static String MethodName = "UpdateUserPass";
	
	private Handler handler;
	
	private EditText mpwd1;
	private EditText mpwd2;
	
	private Button mbutModify;
	
	private String strUserId;
	private String strMobile;
	private String strPass;
	
	/**
	 * Tab key "0" to "4"; it picks the broadcast action, the parent group cast and back-key
	 * routing.
	 */
	private String mview;
	private String mCount;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepwd);
		
		mpwd1   = (EditText)findViewById(R.id.editPassword1);
		mpwd2   = (EditText)findViewById(R.id.editPassword2);
		
		mbutModify = (Button)findViewById(R.id.butModify);
		
		GetParameters();
		BindListener();
	}
	
	/**
	 * mview defaults to "3" when no "View" extra is given. The "Count" extra must be a numeric
	 * string, because it is parsed and incremented. For example, "2" becomes "3" before it is
	 * broadcast and later passed on to UserInfoActivity.
	 */
	private void GetParameters(){
		mview = "3";
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null && bundle.size()>0){
			this.strUserId = bundle.getString("USERID");
			this.strMobile = bundle.getString("Mobile");
			if(bundle.getString("View")!=null){
				mview = bundle.getString("View");
			}
			if(bundle.getString("Count")!=null){
				mCount = bundle.getString("Count");
			}
		}
		mCount = (Integer.parseInt(mCount)+1)+"";
		// Each tab gets its own action name, which is also the extra key, so only the matching
		// tab's receiver sees the new count.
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
	/**
	 * 修改密码
	 */
	private String UpdatePwd(){
		// Returns the service's reply text, "" when the response is null, or "1," plus the
		// exception text on failure. The handler then treats the failure string as a non-success
		// reply.
		String result = "";
		try{
			SoapObject request = new SoapObject(SystemParamers.NameSpace, MethodName);
			request.addProperty("strUserId", strUserId);
			request.addProperty("strMobile", strMobile);
			request.addProperty("strPass",strPass);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace+MethodName,envelope);
			if(envelope.getResponse() != null){
				Object response = envelope.getResponse();
				result = response.toString();
			}
			
		}catch(Exception e){
			result = "1," + e;
		}
		return result;
	}
	/**
	 * 绑定事件
	 */
	private void BindListener(){
	
		
		mbutModify.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// strPass is stored in a field so the worker thread's UpdatePwd can send it.
				strPass = mpwd1.getText().toString();
				String pass2 = mpwd2.getText().toString();
				if(strPass.equals(pass2)){
					GetThread();
				}else{
					Toast.makeText(UpdatePwdActivity.this, "两次密码不一致，请重新输入！", Toast.LENGTH_LONG).show();
				}
			
			}
		});
	}
	/**
	 * 获取线程
	 */
	private void GetThread(){
		// onClick runs on the UI thread, so myLooper is the main looper and handleMessage can
		// touch views. A new handler is created for each click.
		Looper mainLooper = Looper.myLooper();
		handler = new MessageHandler(mainLooper);
		new Thread(){
			public void run(){
				String Data = UpdatePwd();
				Message msg = Message.obtain();
				msg.obj = Data;
				handler.sendMessage(msg);
			}
		}.start();
	}

	class MessageHandler extends Handler{
		public MessageHandler(Looper mainLooper){
			super(mainLooper);
		}
		public void handleMessage(android.os.Message msg){
			String strdata = (String) msg.obj;
			try{
				// A reply starting with "0" means success. The text after the first two characters
				// is shown, so "0,OK" shows "OK". Math.min keeps a short reply like "0" from
				// throwing; it shows "".
				if(strdata.startsWith("0")){
					Intent intent=new Intent(UpdatePwdActivity.this,UserInfoActivity.class);
			    	Bundle bundle = new Bundle();
			    	bundle.putString("View", mview);
			    	bundle.putString("Count", mCount);
			    	intent.putExtras(bundle);
			    	// The parent class cast must match the tab that hosts this activity, or the
			    	// cast throws. That exception is caught below and only printed.
			    	if(mview.equals("0")){
			    		((MenuGroup)getParent()).switchActivity("pre_bind",
								intent,R.drawable.push_left_in,R.drawable.push_left_out);
			    	}else if(mview.equals("1")){
			    		((DistrictGroup)getParent()).switchActivity("pre_bind",
								intent,R.drawable.push_left_in,R.drawable.push_left_out);
			    	}else if(mview.equals("2")){
			    		((TemaiGroup)getParent()).switchActivity("pre_bind",
								intent,R.drawable.push_left_in,R.drawable.push_left_out);
			    	}else if(mview.equals("3")){
			    		((MyOrderGroup)getParent()).switchActivity("pre_bind",
								intent,R.drawable.push_left_in,R.drawable.push_left_out);
			    	}else if(mview.equals("4")){
			    		((AboutGroup)getParent()).switchActivity("pre_bind",
								intent,R.drawable.push_left_in,R.drawable.push_left_out);
			    	}
					
			    	Toast.makeText(UpdatePwdActivity.this, strdata.substring(Math.min(2, strdata.length())), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(UpdatePwdActivity.this, strdata.substring(Math.min(2, strdata.length())), Toast.LENGTH_LONG).show();
				}		
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back is forwarded to the parent group for tab "0" to "4". Any other mview falls through
    	// to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mview.equals("0")){
				return((BaseGroup)getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("1")){
				return((DistrictGroup)getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("2")){
				return((TemaiGroup)getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("3")){
				return((MyOrderGroup)getParent()).onKeyDown(keyCode, event);
			}else if(mview.equals("4")){
				return((AboutGroup)getParent()).onKeyDown(keyCode, event);
			}
			
		}

		return super.onKeyDown(keyCode, event);
    	
    }	
}
