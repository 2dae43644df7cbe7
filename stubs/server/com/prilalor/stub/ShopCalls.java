/* Stand-in for the web service's shop calls: shop list, areas and classes, recommended shops, a shop's services, user by mobile, a shop's short reviews, review and picture upload. */
package com.prilalor.stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopCalls {
	/** Every key a caller of a shop row reads (ShopListActivity, ShopYaoActivity, SearchActivity, adapters). */
	static final String[] SHOP_KEYS = { "SHOPID", "SHOPNAME", "AREA", "CLASS", "AVERAGE", "HPL", "SHOPDISCOUNT", "OPENSPAN", "ADDRESS",
			"SQUARE", "USES", "KEYWORDS", "TRAFFIC", "LONGITUDE", "LATITUDE", "LOGO", "FAR", "COUNT" };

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

	/** The areas of a district (parentid): the district itself first (callers show row 0 as "全部"), then its areas. */
	public static String GetAreaList(Map<String, String> p) {
		return children(Store.areas, "CITYID", "CITYNAME", p.get("parentid"), "cityname");
	}

	/** The sub-classes of a main class (parentid), after the main class itself. */
	public static String GetClassList(Map<String, String> p) {
		return children(Store.classes, "CLASSID", "CLASSNAME", p.get("parentid"), "classname");
	}

	static String children(List<Map<String, String>> table, String idKey, String nameKey, String parent, String replyKey) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : table) {
			if (r.get(idKey).equals(parent)) {
				rows.add(0, Map.of(replyKey, r.get(nameKey)));
			} else if (r.get("PARENTID").equals(parent)) {
				rows.add(Map.of(replyKey, r.get(nameKey)));
			}
		}
		return rows.isEmpty() ? null : Store.json(rows, replyKey);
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

	/**
	 * strShopid, strValued ("" for all), paging: the shop's rated orders (UpdateOrders keeps VALUED, COMMENTS,
	 * COMPLETE on them), newest first; VALUED becomes the address of its rating image; SHOPREPLY stays empty.
	 */
	public static String GetDuanPingList(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (int i = Store.orders.size() - 1; i >= 0; i--) {
			Map<String, String> o = Store.orders.get(i);
			String valued = o.get("VALUED");
			if (valued != null && !valued.isEmpty() && o.get("SHOPID").equals(p.get("strShopid")) && Store.is(valued, p.get("strValued"))) {
				Map<String, String> r = new LinkedHashMap<>();
				r.put("VALUED", Store.img(valued.equals("好评") ? "nice" : valued.equals("中评") ? "soso" : "bad"));
				r.put("GREETING", o.get("NAME"));
				r.put("COMPLETE", o.get("COMPLETE"));
				r.put("COMMENTS", o.get("COMMENTS"));
				r.put("REPLY", o.get("REPLY"));
				rows.add(r);
			}
		}
		return Store.page(rows, p, "VALUED", "GREETING", "COMPLETE", "COMMENTS", "SHOPREPLY", "REPLY", "COUNT");
	}

	/** strType, strPicture (Base64 of the picture): keeps the picture and answers its address on the stand-in. */
	public static String InsertPicture(Map<String, String> p) {
		String name = "upload" + (Store.pictures.size() + 1);
		Store.pictures.put(name, Base64.getMimeDecoder().decode(p.get("strPicture")));
		return Store.img(name);
	}

	/** strId, strShopId, strUserId, strTopic, strContent (with the picture's img fragment, if any), strType: keeps a shop review. */
	public static String InsertComments(Map<String, String> p) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("SHOPID", p.get("strShopId"));
		r.put("USERID", p.get("strUserId"));
		r.put("TOPIC", p.get("strTopic"));
		r.put("CONTENT", p.get("strContent"));
		Store.reviews.add(r);
		return "0,发布成功";
	}
}
