/*
 * Stand-in for the web service's account and order calls: sign-in and passwords over Store.users, the user's
 * order figures, the order list and detail over Store.orders (rows as InsertOrders keeps them), and UpdateOrders
 * for a cancel or a short review (VALUED, COMMENTS, COMPLETE kept on the order).
 */
package com.prilalor.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountCalls {
	/** Every key OrdersDetailActivity and AddDunaPingActivity read of an order. */
	static final String[] ORDER_KEYS = { "ORDERID", "SHOPID", "SHOPNAME", "SERVICEID", "SERVICENAME", "CONSUME", "PERSONS", "NUM",
			"STATUS", "DEMANDS", "MESSAGE", "RECORD", "PAY", "PAID", "PAID1", "REPLY", "MESSAGESHOP", "COSTPRICE", "USERID", "LIUWEIINFO" };

	private AccountCalls() {
	}

	/** strMobile, strPwd: [{USERID,USERNAME,USERSEX,USERMOBILE}]; USERID "0" when mobile or password is wrong. */
	public static String UserLogin(Map<String, String> p) {
		Map<String, String> u = Store.find(Store.users, "MOBILE", p.get("strMobile"));
		Map<String, String> r = new LinkedHashMap<>();
		boolean ok = u != null && p.get("strPwd").equals(u.get("PASSWORD"));
		r.put("USERID", ok ? u.get("USERID") : "0");
		r.put("USERNAME", ok ? u.get("NAME") : "");
		r.put("USERSEX", ok ? u.get("SEX") : "");
		r.put("USERMOBILE", ok ? u.get("MOBILE") : "");
		return Store.json(List.of(r), "USERID", "USERNAME", "USERSEX", "USERMOBILE");
	}

	/** strMobile: the password goes out by SMS to a registered mobile. */
	public static String GetUserPass(Map<String, String> p) {
		return Store.find(Store.users, "MOBILE", p.get("strMobile")) == null ? "1,该手机号尚未注册" : "0,密码已通过短信发送到您的手机，请查收";
	}

	/** strUserId, strMobile, strPass: sets the password of that user. */
	public static String UpdateUserPass(Map<String, String> p) {
		Map<String, String> u = Store.find(Store.users, "USERID", p.get("strUserId"));
		if (u == null || !u.get("MOBILE").equals(p.get("strMobile"))) {
			return "1,用户不存在";
		}
		if (p.get("strPass") == null || p.get("strPass").isEmpty()) {
			return "1,密码不能为空";
		}
		u.put("PASSWORD", p.get("strPass"));
		return "0,密码修改成功";
	}

	/** strUserId: [{ORDERS,COMPLETED}], all the user's orders and those with STATUS 完成. */
	public static String GetUserInfo(Map<String, String> p) {
		int orders = 0, completed = 0;
		for (Map<String, String> o : Store.orders) {
			if (o.get("USERID").equals(p.get("strUserId"))) {
				orders++;
				completed += "完成".equals(o.get("STATUS")) ? 1 : 0;
			}
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("ORDERS", String.valueOf(orders));
		r.put("COMPLETED", String.valueOf(completed));
		return Store.json(List.of(r), "ORDERS", "COMPLETED");
	}

	/**
	 * strUserId, strMonthType ("now": made this month, "defo": in the last three months), sortColumn, sortDirection,
	 * paging. An order without CREATETIME counts as made today.
	 */
	public static String GetOrdersList(Map<String, String> p) {
		LocalDate today = LocalDate.now();
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> o : Store.orders) {
			String made = o.get("CREATETIME");
			LocalDate day = made == null || made.isEmpty() ? today : LocalDate.parse(made.substring(0, 10));
			boolean in = "now".equals(p.get("strMonthType")) ? day.getYear() == today.getYear() && day.getMonth() == today.getMonth()
					: !day.isBefore(today.minusMonths(3));
			if (o.get("USERID").equals(p.get("strUserId")) && in) {
				rows.add(o);
			}
		}
		Store.sort(rows, p.get("sortColumn"), p.get("sortDirection"));
		return Store.page(rows, p, "ORDERID", "CONSUME", "SHOPNAME", "SERVICENAME", "PERSONS", "STATUS", "COUNT");
	}

	/** strOrderId: the order with ORDER_KEYS, or empty. */
	public static String GetOrdersInfo(Map<String, String> p) {
		Map<String, String> o = Store.find(Store.orders, "ORDERID", p.get("strOrderId"));
		return o == null ? null : Store.json(List.of(o), ORDER_KEYS);
	}

	/** strOrderId, strStatus: "取消"/"退订" cancel an open order; "完成"/"仅评价" keep a rated review (strValued, strComments). */
	public static String UpdateOrders(Map<String, String> p) {
		Map<String, String> o = Store.find(Store.orders, "ORDERID", p.get("strOrderId"));
		String status = p.get("strStatus");
		if (o == null) {
			return "1,订单不存在";
		}
		if ("取消".equals(status) || "退订".equals(status)) {
			if (List.of("退订", "取消", "完成", "过期").contains(o.get("STATUS"))) {
				return "1,该订单已不能取消";
			}
			o.put("STATUS", status);
			return "0,订单已" + status;
		}
		if ("完成".equals(status) || "仅评价".equals(status)) {
			if (p.get("strValued") == null || p.get("strValued").isEmpty()) {
				return "1,请选择好评、中评或差评";
			}
			o.put("STATUS", "完成");
			o.put("VALUED", p.get("strValued"));
			o.put("COMMENTS", p.get("strComments") == null ? "" : p.get("strComments"));
			o.put("COMPLETE", Store.time(0));
			return "0,点评成功，谢谢您的评价";
		}
		return "1,无效的订单状态";
	}

	/**
	 * An order from a shop's or an offer's order form: rejected for a mobile that is not 11 digits or an unknown
	 * service, else kept in Store.orders under the keys the order calls read (keys it leaves out answer ""), with
	 * MOBILE, USERID and PAY as sent ("0" for a shop's service, "未付款" for a special offer).
	 */
	public static String InsertOrders(Map<String, String> p) {
		if (p.get("strMobile") == null || !p.get("strMobile").matches("1[0-9]{10}")) {
			return "1,手机号码有误";
		}
		boolean shop = "0".equals(p.get("strPay"));
		Map<String, String> s = Store.find(shop ? Store.services : Store.specials, "SERVICEID", p.get("strServiceId"));
		if (s == null) {
			return "1,该服务已下线";
		}
		Map<String, String> o = new LinkedHashMap<>();
		o.put("ORDERID", String.valueOf(1001 + Store.orders.size()));
		o.put("CREATETIME", Store.time(0));
		Map<String, String> at = Store.find(Store.shops, "SHOPID", p.get("strShopId")); // an offer's chosen shop taking part
		at = at != null ? at : Store.find(Store.shops, "SHOPID", s.get("SHOPID"));
		o.put("SHOPID", at.get("SHOPID"));
		o.put("SHOPNAME", at.get("SHOPNAME"));
		o.put("SERVICEID", s.get("SERVICEID"));
		o.put("SERVICENAME", s.get("SERVICENAME"));
		o.put("COSTPRICE", shop ? "0" : s.get("UNITPRICE"));
		String[][] sent = { { "CONSUME", "strConsume" }, { "PERSONS", "strPersons" }, { "NUM", "strNum" }, { "STATUS", "strStatus" },
				{ "DEMANDS", "strDemands" }, { "PAY", "strPay" }, { "PAID", "strPaid" }, { "REPLY", "strReply" }, { "USERID", "strUserId" },
				{ "MOBILE", "strMobile" }, { "NAME", "strName" }, { "SEX", "strSex" }, { "VALUED", "strValued" }, { "COMMENTS", "strComments" } };
		for (String[] k : sent) {
			o.put(k[0], p.get(k[1]) == null ? "" : p.get(k[1]));
		}
		Store.orders.add(o);
		return shop ? "0,预订成功" : "0,下单成功";
	}
}
