/* Stand-in for the web service's shop calls: shop list, recommended shops, a shop's services, user by mobile. */
package com.prilalor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopCalls {
	/** Every key a caller of a shop row reads (ShopListActivity, ShopYaoActivity, SearchActivity, adapters). */
	static final String[] SHOP_KEYS = { "SHOPID", "SHOPNAME", "CATEGORY", "DISTRICT", "AREA", "CLASS", "AVERAGE", "HPL", "ORDERS",
			"SHOPDISCOUNT", "OPENSPAN", "ADDRESS", "SQUARE", "USES", "KEYWORDS", "TRAFFIC", "LONGITUDE", "LATITUDE", "LOGO", "FAR", "COUNT" };

	private ShopCalls() {
	}

	/** A reply copy of a shop: its logo address and its distance from the caller. */
	static Map<String, String> row(Map<String, String> shop, double[] at) {
		Map<String, String> row = new LinkedHashMap<>(shop);
		row.put("LOGO", Store.img("shop" + shop.get("SHOPID")));
		Store.far(row, at);
		return row;
	}

	/** strClass is a main class (中国菜, 外国菜, 休闲娱乐) holding the shop's class, or the class itself. */
	static boolean inClass(String cls, String filter) {
		if (Store.is(cls, filter)) {
			return true;
		}
		Map<String, String> c = Store.find(Store.classes, "CLASSNAME", cls);
		Map<String, String> parent = c == null ? null : Store.find(Store.classes, "CLASSID", c.get("PARENTID"));
		return parent != null && parent.get("CLASSNAME").equals(filter);
	}

	public static String GetShopList(Map<String, String> p) {
		double[] at = Store.at(p.get("strLongitude"), p.get("strLatitude"));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : Store.shops) {
			if (Store.has(s.get("SHOPNAME"), p.get("strName")) && Store.is(s.get("CATEGORY"), p.get("strCategory"))
					&& Store.is(s.get("DISTRICT"), p.get("strDistrict")) && Store.is(s.get("AREA"), p.get("strArea"))
					&& inClass(s.get("CLASS"), p.get("strClass")) && Store.is(s.get("CLASS"), p.get("strClassSmall"))
					&& Store.inBand(s.get("AVERAGE"), p.get("strAverage")) && Store.has(s.get("TRAFFIC"), p.get("strTrain"))) {
				rows.add(row(s, at));
			}
		}
		Store.sort(rows, p.get("strOrderBy"), p.get("strOrderByType"));
		return Store.page(rows, p, SHOP_KEYS);
	}

	public static String GetShopListTuiJian(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : Store.shops) {
			if (s.get("TJ").equals("1")) {
				rows.add(row(s, null));
			}
		}
		return rows.isEmpty() ? null : Store.json(rows, SHOP_KEYS);
	}

	/** The bookable services of a shop (strShopid) or one service (strServiceId). */
	public static String GetShopService(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : Store.services) {
			if (Store.is(s.get("SHOPID"), p.get("strShopid")) && Store.is(s.get("SERVICEID"), p.get("strServiceId"))) {
				rows.add(s);
			}
		}
		return rows.isEmpty() ? null : Store.json(rows, "SERVICEID", "SHOPID", "SERVICENAME", "BEGINS", "GUESTS", "CAPTION", "CATEGORY");
	}

	public static String GetUserInfoMobile(Map<String, String> p) {
		Map<String, String> u = Store.find(Store.users, "MOBILE", p.get("strMobile"));
		return u == null ? null : Store.json(List.of(u), "USERID", "NAME", "SEX", "MOBILE");
	}
}
