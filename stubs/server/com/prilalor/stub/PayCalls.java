/*
 * Stand-in for the web service's pay-area call: GetLastOrdersInfo, the latest order of a mobile and user id
 * (read by SuccessActivity and, through Alipay.getOrderInfo, by TOrderSetActivity), from Store.orders.
 */
package com.prilalor.stub;

import java.util.List;
import java.util.Map;

public final class PayCalls {
	private PayCalls() {
	}

	/** strMobile, strUserId as InsertOrders stored them; [{ORDERID,SHOPNAME,SERVICENAME,CONSUME,PERSONS}], or empty. */
	public static String GetLastOrdersInfo(Map<String, String> p) {
		for (int i = Store.orders.size() - 1; i >= 0; i--) {
			Map<String, String> o = Store.orders.get(i);
			if (o.get("MOBILE").equals(p.get("strMobile")) && o.get("USERID").equals(p.get("strUserId"))) {
				return Store.json(List.of(o), "ORDERID", "SHOPNAME", "SERVICENAME", "CONSUME", "PERSONS");
			}
		}
		return null;
	}
}
