/* Stand-in for the web service's other calls: the newest app version and the server's message. */
package com.prilalor.stub;

import java.util.Map;

public final class MiscCalls {
	/** The newest version of the app the service offers. */
	public static String VERSION = "1.0";
	/** The server's message to the app; "" (no message) gives an empty result. */
	public static String MESSAGE = "";

	private MiscCalls() {
	}

	public static String GetAndroidVersion(Map<String, String> p) {
		return VERSION;
	}

	public static String GetServerMessage(Map<String, String> p) {
		return MESSAGE;
	}
}
