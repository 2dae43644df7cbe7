/*
 * Sends a mobile number to the GetUserPass SOAP method and reacts to the reply. onCreate reads the
 * "View" and "Count" extras, broadcasts the return count to the matching parent group, toggles the
 * soft keyboard after a second and wires the confirm button. A non-empty number starts GetThread,
 * whose worker thread calls GetResetPwd and hands the reply to MessageHandler. The reply is read
 * as a status character, a separator and a message: status "0" switches to LoginActivity inside
 * the parent group, any other status clears the field, and the message is toasted in both cases.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ResetPwdActivity extends Activity {
	private EditText meditMobile;
	private Button mbutConfirm;
	private Handler handler;
    private String mCount;
    private String mview;
    private static String MethodName = "GetUserPass";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpwd);
        // 获取Intent传输的值
   	    Bundle bundle = getIntent().getExtras();
   	    // The extras must supply a "View" value and, for views other than "3", a numeric "Count";
   	    // otherwise equals or parseInt throws.
   	    if(bundle!=null && bundle.size()>0)
   	    {
   	    	if(bundle.getString("View")!=null)
   	    		mview=bundle.getString("View");	   	    	
   	        if(bundle.getString("Count")!=null)
   	        	mCount=bundle.getString("Count");
   	    }
   	    if(mview.equals("0")){
			mCount=String.valueOf(Integer.parseInt(mCount)+1);
			Intent intent = new Intent("hostBack");  
			intent.putExtra("hostBack", mCount);
			sendBroadcast(intent);
   	    }else if(mview.equals("1")){
   	    	mCount=String.valueOf(Integer.parseInt(mCount)+1);
			Intent intent = new Intent("districtBack");  
			intent.putExtra("districtBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("2")){
			mCount=String.valueOf(Integer.parseInt(mCount)+1);
			Intent intent = new Intent("temaiBack");  
			intent.putExtra("temaiBack", mCount);
			sendBroadcast(intent);
		}else if(mview.equals("3")){
			// The order group always gets "1" and mCount is left unchanged, while the other groups
			// get Count plus one, so "2" becomes "3".
			Intent intent = new Intent("myOrderBack");  
			intent.putExtra("myOrderBack", "1");
			sendBroadcast(intent);
   	    }else if(mview.equals("4")){
			mCount=String.valueOf(Integer.parseInt(mCount)+1);
			Intent intent = new Intent("customerBack");  
			intent.putExtra("customerBack", mCount);
			sendBroadcast(intent);
   	    }
   	    mbutConfirm=(Button)findViewById(R.id.butConfirm);
		meditMobile=(EditText)findViewById(R.id.editMobile);
		//等页面完全显示后，自动显示弹出键盘
	    final Timer timer = new Timer();
	    // The task runs on the Timer's own thread, toggles the keyboard once and cancels the timer
	    // so that thread ends.
	    timer.schedule(new TimerTask()
		    { 
			   public void run()
			   {
			    InputMethodManager inputManager = 
			    (InputMethodManager)meditMobile.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			    timer.cancel();
			   }
		    },
		    1000); //当页面完全显示后显示键盘
	   	mbutConfirm.setOnClickListener(new OnClickListener() { 
   	        @Override
   	        public void onClick(View v) {
   	           String  mobile=meditMobile.getText().toString();
   	           // Only emptiness is checked; any other text, spaces included, is sent unchanged.
   	           if(!mobile.equals("")){
   	        	   GetThread(mobile);
   	           }else{
   	        	Toast.makeText(getApplicationContext(), "手机号不能为空！", Toast.LENGTH_SHORT).show();
   	           }
   	        }
	    });
    }
    /**
     * Each tap makes a new handler on the caller's looper and its own worker thread, so repeated
     * taps send repeated requests.
     */
    private void GetThread(final String mobile){
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper); //子线程加载数据
		new Thread() {  //启动线程  	                
            @Override  
            public void run() {  
            	String Data = GetResetPwd(mobile);
            	Message message = Message.obtain();
            	message.obj = Data;
            	handler.sendMessage(message);  //Handler发出消息，更新UI 
            }
        }.start();  
    }
	/**
	 * Returns the server reply, or on failure a failure reply holding the exception.
	 */
	private String GetResetPwd(String strMobile){
			String result="";
	  		try{
	  			SoapObject request=new SoapObject(SystemParamers.NameSpace,MethodName);
	  			request.addProperty("strMobile",strMobile);
	  			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	  			envelope.bodyOut=request;
	  			envelope.dotNet=true;
	  			envelope.setOutputSoapObject(request);
	  			HttpTransportSE ht=new HttpTransportSE(SystemParamers.url);
	  			ht.debug=true; 
	  			ht.call(SystemParamers.NameSpace+MethodName,envelope);
	  			if(envelope.getResponse()!=null){
	  				Object so=envelope.getResponse();
	  				result=so.toString();}
	  		}
	  		catch(Exception e){
	  			// Failure replies start with "1,", so MessageHandler handles them like any
	  			// non-zero status: it clears the field and toasts the exception text after the
	  			// comma.
	  			result="1,"+e;
	  		}
			return result;
	  	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes to the parent group picked by mview; other keys and unmatched views use the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK )
    	{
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
	 * Inner handler on the tapping thread's looper, so the reply is handled there with access to
	 * the activity's views.
	 */
	class MessageHandler extends Handler {   
		public MessageHandler(Looper looper) {
			super(looper);
		}
	    /**
	     * Example: for the reply "0,ok" the status is "0", so LoginActivity is shown and the toast
	     * says "ok". For "1," plus an exception, the field is cleared and the exception text is
	     * toasted. An empty reply throws at the first substring, so nothing happens.
	     */
	    public void handleMessage(Message msg) {  
	    	String result=(String)msg.obj;
	    	try {
	    		if(result.substring(0, 1).equals("0")){
		    		Intent intent = new Intent(ResetPwdActivity.this,LoginActivity.class);
		    		// Only the view selector is forwarded; the login screen gets no Count.
		    		intent.putExtra("View", mview);
			    	// Groups "0" to "2" switch under the id "tab_updatepwd", and groups "3" and
			    	// "4" switch under "tab_temaiorderset".
			    	if(mview.equals("0")){
				    	((MenuGroup)getParent()).switchActivity("tab_updatepwd", intent,R.drawable.push_left_in, R.drawable.push_left_out);
				    }else if(mview.equals("1")){
				    	((DistrictGroup)getParent()).switchActivity("tab_updatepwd", intent,R.drawable.push_left_in, R.drawable.push_left_out);
				    }else if(mview.equals("2")){
				    	((TemaiGroup)getParent()).switchActivity("tab_updatepwd", intent,R.drawable.push_left_in, R.drawable.push_left_out);
				    }else if(mview.equals("3")){
				    	((MyOrderGroup)getParent()).switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in, R.drawable.push_left_out);
			    	}else if(mview.equals("4")){
			    		((AboutGroup)getParent()).switchActivity("tab_temaiorderset", intent,R.drawable.push_left_in, R.drawable.push_left_out);
				    }
		    	}else{
		    		meditMobile.setText("");
		    	}
			    // A reply shorter than 2 characters throws, and the empty catch skips the toast.
			    Toast.makeText(getApplicationContext(), result.substring(2, result.length()), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
	    }  
	}
}
