/* Stand-in for the web service's other calls: the newest app version, the server's message, the customer-service requests. */
package com.prilalor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MiscCalls {
	/** The server's message to the app; "" (no message) gives an empty result. */
	public static String MESSAGE = "";
	/** The customer-service requests (InsertFlows) as sent. */
	public static final List<Map<String, String>> FLOWS = new ArrayList<>();

	private MiscCalls() {
	}

	/** The newest version of the app the service offers. */
	public static String GetAndroidVersion(Map<String, String> p) {
		return "1.0";
	}

	public static String GetServerMessage(Map<String, String> p) {
		return MESSAGE;
	}

	/** Keeps a customer-service request: "0,message" (the screen shows the message). */
	public static String InsertFlows(Map<String, String> p) {
		FLOWS.add(p);
		return "0,您的需求已提交，客服会尽快回拨" + p.get("strMobile");
	}
}
