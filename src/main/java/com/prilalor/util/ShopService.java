/*
 * Wraps the shop server's remote operations as static methods. Each returns the reply as text,
 * except the user lookup, which builds a Users object from it. Most methods go through ksoap2:
 * they name an operation, attach arguments, send a SOAP 1.1 envelope to SystemParamers.url and
 * read back the response object. GetShopTuiJian and GetSpecialTuiJian instead POST over plain HTTP
 * to a path under the same url and read a gzip body through Gzip. The class keeps no state and
 * every call builds its own transport or client, so the methods can be called in any order. Most
 * failures are caught inside the methods, and the caller then gets back either an empty string,
 * the exception message or null, depending on the method.
 */
package com.prilalor.util;

import com.prilalor.comm.Gzip;
import com.prilalor.entity.Users;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ShopService {

	/**
	 * Sends strShopid and strServiceId to the GetShopService operation and returns the reply's
	 * text. A null response leaves "", and an exception is returned as its message in place of
	 * data.
	 */
	public static String GetShopService(String strShopid, String strServiceId){		
		String result = "";
		try {
			// The namespace and operation name here must match the service's declaration, and the
			// same operation name is repeated in the SOAPAction at the call below.
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					"GetShopService");  // 调用WebService方法
			request.addProperty("strShopid", strShopid);  // 指定WebSevice方法的参数
			request.addProperty("strServiceId", strServiceId);  // 指定WebSevice方法的参数

			// The same SOAP 1.1 envelope setup is repeated in every SOAP method below and must
			// match the service binding.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			// With debug on, the transport keeps the raw request and response text after the call,
			// so both can be inspected when a reply looks wrong.
			ht.debug = true;
			// The SOAPAction is the namespace and operation name joined with no separator, so
			// NameSpace must already end with whatever separator the service expects: a NameSpace
			// of "ns/" gives "ns/GetShopService".
			ht.call(SystemParamers.NameSpace + "GetShopService", envelope);
			// getResponse throws a SoapFault when the server answers with a fault, which lands in
			// the catch below. When it returns null, the result stays "".
			if (envelope.getResponse() != null) {		
				// 获取服务器响应返回的对象
				Object response = envelope.getResponse();  
				// 调用服务获取一个数据  
				result = response.toString();
			}			
		} catch (Exception e) {
			// Throwable.getMessage can itself be null, so a caller may receive reply text, an
			// error message or null.
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * Looks up a user by mobile number through GetUserInfoMobile and maps the first record of the
	 * JSON array reply onto a Users object.
	 */
	public static Users GetUserInfoMobile(String mobile){
		Users rtnUsers = null;
		try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					"GetUserInfoMobile");  // 调用WebService方法
			request.addProperty("strMobile", mobile);  // 指定WebSevice方法的参数

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + "GetUserInfoMobile", envelope);
			// A Users object is created as soon as any reply arrives, so an empty reply yields a
			// Users with no fields set rather than null. Only a null response or an exception
			// gives null.
			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的对象
				rtnUsers = new Users();
				Object response = envelope.getResponse();
				// 调用服务获取一个数据  
				String s= response.toString();	
				// Both "" and the literal anyType{} count as no data. Any other text must parse as
				// a JSON array, or the catch turns the result into null.
				if(!s.equals("")&&!s.equals("anyType{}")){
					JSONArray jsonArray = new JSONArray(s);
					// Only index 0 is read, so any further records are ignored. An empty array
					// makes getJSONObject(0) throw, which gives null.
					JSONObject jsonObj = jsonArray.getJSONObject(0);	
					// getString throws on a missing key, so the reply must carry NAME, USERID, SEX
					// and MOBILE for a user to come back. If MOBILE alone is missing, the fields
					// already set are discarded because the catch replaces the object with null.
					String UserName = jsonObj.getString("NAME");
					String UserId = jsonObj.getString("USERID");
					String Sex = jsonObj.getString("SEX");
					rtnUsers.setUserId(UserId);
					rtnUsers.setUserName(UserName);
					rtnUsers.setSex(Sex);
					rtnUsers.setMobile(jsonObj.getString("MOBILE"));
				}
			}			
		} catch (Exception e) {
			// a failed call or a reply that does not parse gives null, never a half-filled user
			rtnUsers = null;
		}
		return rtnUsers;
	}	
	
	/**
	 * Sends strVersion to GetAndroidVersion and returns the reply text. Unlike the methods that
	 * return the exception message, any failure here is dropped silently and the caller gets "".
	 */
	public static String GetAndroidVersion(String strVersion){
		String result = "";
		try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					"GetAndroidVersion");  // 调用WebService方法
			request.addProperty("strVersion",strVersion);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + "GetAndroidVersion", envelope);
			if (envelope.getResponse() != null) {	
				// 获取服务器响应返回的对象
				Object response = envelope.getResponse();                        
				// 调用服务获取一个数据  
				result = response.toString();			
			}			
		} catch (Exception e) {
			
		}		
		return result;
	}
	
	
	
	/**
	 * Requests a page of the special list from GetSpecialList, passing filters, location, sort and
	 * a record window, and returns the raw reply text. On any failure it returns "".
	 */
	public static String GetSpecialList(String strServiceId,
			String strName,
			String strShopid,
			String strCity,
			String strDistrict,
			String strArea,
			String strClass,
			String strClassSmall,
			String strAverage,
			String strTrain,
			String strLongitude,
			String strLatitude,
			String sortColumn,
			String sortDirection,
			int iStartRecordIndex,
			int iEndRecordIndex) {		
		String result = "";              
        try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					"GetSpecialList");  // 调用WebService方法
			// ksoap2 serializes properties in the order they are added, so this sequence is the
			// element order of the request body.
			request.addProperty("strServiceId", strServiceId);  // 指定WebSevice方法的参数
			request.addProperty("strName", strName);
			request.addProperty("strShopid", strShopid);
			request.addProperty("strCity", "深圳市");
			request.addProperty("strDistrict", strDistrict);
			request.addProperty("strArea", strArea);
			request.addProperty("strClass", strClass);
			request.addProperty("strClassSmall", strClassSmall);
			request.addProperty("strAverage", strAverage);
			request.addProperty("strTrain", strTrain);
			request.addProperty("strLongitude", strLongitude);
			request.addProperty("strLatitude", strLatitude);      
			request.addProperty("sortColumn", sortColumn);   
			request.addProperty("sortDirection", sortDirection);      
			// The record window is sent as two ints with no checks here, so their bounds and
			// relative order are left to the server.
			request.addProperty("iStartRecordIndex", iStartRecordIndex);   
			request.addProperty("iEndRecordIndex", iEndRecordIndex);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + "GetSpecialList", envelope);
			if (envelope.getResponse() != null) {     
				// 获取服务器响应返回的对象
				Object response = envelope.getResponse();                        
				// 调用服务获取一个数据  
				result = response.toString();	        
			}
		} catch (Exception e) {
		}               
        return result;
	}
	
	/**
	 * Follows the same shape as GetSpecialList for the shop list. strCategory takes the place of
	 * the service and shop ids, and strOrderBy and strOrderByType handle sorting. A failure
	 * returns the exception message instead of "".
	 */
	public static String GetShopList(
			String strName,
			String strCategory,
			String strCity,
			String strDistrict,
			String strArea,
			String strClass,
			String strClassSmall,
			String strAverage,
			String strTrain,
			String strLongitude,
			String strLatitude,
			String strOrderBy,
			String strOrderByType,
			int iStartRecordIndex,
			int iEndRecordIndex) {		
		String result = "";              
        try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					"GetShopList");  // 调用WebService方法
			
			request.addProperty("strName", strName);
			request.addProperty("strCategory", strCategory);
			request.addProperty("strCity", "深圳市");
			request.addProperty("strDistrict", strDistrict);
			request.addProperty("strArea", strArea);
			request.addProperty("strClass", strClass);
			request.addProperty("strClassSmall", strClassSmall);
			request.addProperty("strAverage", strAverage);
			request.addProperty("strTrain", strTrain);
			request.addProperty("strLongitude", strLongitude);
			request.addProperty("strLatitude", strLatitude);      
			request.addProperty("strOrderBy", strOrderBy);   
			request.addProperty("strOrderByType", strOrderByType);      
			request.addProperty("iStartRecordIndex", iStartRecordIndex);   
			request.addProperty("iEndRecordIndex", iEndRecordIndex); 
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + "GetShopList", envelope);
			if (envelope.getResponse() != null) {     
				// 获取服务器响应返回的对象
				
				Object response = envelope.getResponse();   
				// 调用服务获取一个数据  
				result = response.toString();	        
			}
		} catch (Exception e) {
			result = e.getMessage();
		}
        
        return result;
	}
	
	
	
	/*******************************************推荐核心代码段********************************************/
	public static String GetShopListTuiJian() {		
		// GetShopListTuiJian takes no arguments, so the request carries only the operation name.
		// The reply text or the exception message is returned.
		String result = "";              
        try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					"GetShopListTuiJian");  // 调用WebService方法
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + "GetShopListTuiJian", envelope);
			if (envelope.getResponse() != null) {     
				// 获取服务器响应返回的对象
				
				Object response = envelope.getResponse();   
				// 调用服务获取一个数据  
				result = response.toString();	        
			}
		} catch (Exception e) {
			result = e.getMessage();
		}             
        return result;
	}
	
	
	/**
	 * Calls the same operation name as GetShopListTuiJian, but through a plain HTTP POST rather
	 * than SOAP, and asks for a gzip-encoded body.
	 */
	public static String GetShopTuiJian() {		
		String result = "";
		
		try
		{
			// The operation name is appended after a slash, so a url that already ends in a slash
			// would give a double slash: a url of "u" becomes "u/GetShopListTuiJian".
			HttpPost request=new HttpPost(SystemParamers.url+"/GetShopListTuiJian");
			// This header asks the server to compress the body, which is why the reply is read
			// through Gzip rather than as plain text.
			request.addHeader("Accept-Encoding", "gzip"); 			
			// A new DefaultHttpClient is built for each call, so no connection or cookie state
			// carries from one call to the next.
			HttpResponse httpResponse=new DefaultHttpClient().execute(request);	
			// Only a 200 body is handed to the gzip reader; any error status leaves the result "".
			if((httpResponse.getStatusLine().getStatusCode())==200){						
				result=Gzip.getJsonStringFromGZIP(httpResponse);		
			}		
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught first; listing
			// IOException first would make this clause unreachable and fail to compile. Both
			// clauses only print the trace and leave the result "".
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Mirrors GetShopTuiJian for the GetSpecialListTuiJian path, with the same gzip header and
	 * status-200 check.
	 */
	public static String GetSpecialTuiJian() {		
		String result = "";
		
		try
		{
			HttpPost request=new HttpPost(SystemParamers.url+"/GetSpecialListTuiJian");
			request.addHeader("Accept-Encoding", "gzip"); 			
			HttpResponse httpResponse=new DefaultHttpClient().execute(request);	
			if((httpResponse.getStatusLine().getStatusCode())==200){						
				result=Gzip.getJsonStringFromGZIP(httpResponse);		
			}		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * SOAP counterpart of GetSpecialTuiJian. It takes no arguments and returns the reply text or
	 * the exception message.
	 */
	public static String GetSpecialListTuiJian() {		
		String result = "";              
        try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace,
					"GetSpecialListTuiJian");  // 调用WebService方法
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + "GetSpecialListTuiJian", envelope);
			if (envelope.getResponse() != null) {     
				// 获取服务器响应返回的对象
				
				Object response = envelope.getResponse();   
				
				// 调用服务获取一个数据  
				result = response.toString();	        
			}
		} catch (Exception e) {
			result = e.getMessage();
		}             
        return result;
	}
	
	/*******************************************推荐代码段********************************************/
	
	public static String GetServerMessage(){
		  // Calls GetServerMessage with no arguments. A failure prints a stack trace and leaves
		  // "".
		  String result = "";
			try {
				SoapObject request = new SoapObject(SystemParamers.NameSpace,
						"GetServerMessage");   

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
				ht.debug = true;
				ht.call(SystemParamers.NameSpace + "GetServerMessage", envelope);
				if (envelope.getResponse() != null) {		

					Object response = envelope.getResponse();	

					result = response.toString();			
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}
	
	
	/**
	 * Fetches comments filtered by name, class and last time within a record window. It returns
	 * the reply text, or "" after any failure.
	 */
	public static String GetCommentsList(String strName,String strClass,String strLastTime,int iStartRecordIndex,int iEndRecordIndex ){
		  String result = "";
			try {
				SoapObject request = new SoapObject(SystemParamers.NameSpace,
						"GetCommentsList");   
				
				request.addProperty("strName", strName);
				request.addProperty("strClass", strClass);
				// strLastTime is passed through as a string with no parsing here, so its format is
				// whatever the server accepts.
				request.addProperty("strLastTime", strLastTime);
				request.addProperty("iStartRecordIndex",iStartRecordIndex);
				request.addProperty("iEndRecordIndex",iEndRecordIndex);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
				ht.debug = true;
				ht.call(SystemParamers.NameSpace + "GetCommentsList", envelope);
				if (envelope.getResponse() != null) {		

					Object response = envelope.getResponse();	

					result = response.toString();			
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}
	
	/**
	 * Sends a category and a last time to GetLastCount and returns the reply as text, so any count
	 * arrives as a string the caller must parse. Failures give "".
	 */
	public static String GetLastCount(String strCategory,String strLastTime ){
		  String result = "";
			try {
				SoapObject request = new SoapObject(SystemParamers.NameSpace,
						"GetLastCount");   
				
				request.addProperty("strCategory", strCategory);
				request.addProperty("strLastTime", strLastTime);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
				ht.debug = true;
				ht.call(SystemParamers.NameSpace + "GetLastCount", envelope);
				if (envelope.getResponse() != null) {		

					Object response = envelope.getResponse();	

					result = response.toString();			
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}
	
	
	/**
	 * Sends a longitude and a latitude, both as strings, to GetSpecialListXSTM and returns the
	 * reply text or the exception message.
	 */
	public static String GetSpecialListXSTM( String strLongitude,String strLatitude) {
		 String result = "";              
	        try {
				SoapObject request = new SoapObject(SystemParamers.NameSpace,
						"GetSpecialListXSTM");  // 调用WebService方法
				request.addProperty("strLongitude", strLongitude);
				request.addProperty("strLatitude", strLatitude);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
				ht.debug = true;
				ht.call(SystemParamers.NameSpace + "GetSpecialListXSTM", envelope);
				if (envelope.getResponse() != null) {     
					// 获取服务器响应返回的对象
					
					Object response = envelope.getResponse();   
					
					// 调用服务获取一个数据  
					result = response.toString();	        
				}
			} catch (Exception e) {
				result = e.getMessage();
			}             
	        return result;
	}
	
	

	/**
	 * Sends an id, a type and a name to UpdateForward. The server's reply and the message of a
	 * failed call both come back as a plain string of the same type.
	 */
	public static String UpdateForward( String strId,String strType,String strName) {
		 String result = "";              
	        try {
				SoapObject request = new SoapObject(SystemParamers.NameSpace,
						"UpdateForward");  // 调用WebService方法
				request.addProperty("strId", strId);
				request.addProperty("strType", strType);
				request.addProperty("strName",strName);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;// 由于是.Net开发的WebService，因此这里要设置为true
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
				ht.debug = true;
				ht.call(SystemParamers.NameSpace + "UpdateForward", envelope);
				if (envelope.getResponse() != null) {     
					// 获取服务器响应返回的对象
					
					Object response = envelope.getResponse();   
					
					// 调用服务获取一个数据  
					result = response.toString();	        
				}
			} catch (Exception e) {
				result = e.getMessage();
			}             
	        return result;
	}
	

}
