/* Stand-in for the web service's other calls: the newest app version, the server's message, the customer-service requests. */
package com.prilalor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MiscCalls {
	/** The newest version of the app the service offers. */
	public static String VERSION = "1.0";
	/** The server's message to the app; "" (no message) gives an empty result. */
	public static String MESSAGE = "";
	/** The customer-service requests (InsertFlows) as sent, each with its FLOWID. */
	public static final List<Map<String, String>> FLOWS = new ArrayList<>();

	private MiscCalls() {
	}

	public static String GetAndroidVersion(Map<String, String> p) {
		return VERSION;
	}

	public static String GetServerMessage(Map<String, String> p) {
		return MESSAGE;
	}

	/** Keeps a customer-service request: "0,message" (the screen shows the message). */
	public static String InsertFlows(Map<String, String> p) {
		Map<String, String> flow = new LinkedHashMap<>(p);
		flow.put("FLOWID", String.valueOf(FLOWS.size() + 1));
		FLOWS.add(flow);
		return "0,您的需求已提交，客服会尽快回拨" + p.get("strMobile");
	}
}
