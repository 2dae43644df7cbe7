/* Stand-in for the web service's special-offer calls: special offers, recommended offers, the flash sale (XSTM), the shops taking part. */
package com.prilalor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SpecialCalls {
	/** Every key a caller of a special-offer row reads (TemaiList, ShopDetail, Search, OrdersDetail, ViewPager). */
	static final String[] SPECIAL_KEYS = { "ID", "SERVICEID", "SHOPID", "SERVICENAME", "CATEGORY", "FOCUS", "FOCUSSHORT", "UNITPRICE",
			"ORIPRICE", "SALECOUNT", "SWITCHREG", "DATEBEGIN", "DATEEND", "PIC", "SHOPNAME", "AREA", "LONGITUDE", "LATITUDE", "FAR", "COUNT" };

	/**
	 * Minutes the flash sale's window is moved by. The sale runs from now-60 to now+120 minutes (as of each
	 * reply); a test sets e.g. +120 for a sale that has not started, -180 for one that has ended.
	 */
	public static int flashShift = 0;

	private SpecialCalls() {
	}

	/** A reply copy of an offer with its shop's name, place and position (district, traffic: filters only), picture, dates, distance. */
	static Map<String, String> row(Map<String, String> special, double[] at) {
		Map<String, String> row = new LinkedHashMap<>(special);
		Map<String, String> shop = Store.find(Store.shops, "SHOPID", special.get("SHOPID"));
		for (String k : new String[] { "SHOPNAME", "DISTRICT", "AREA", "TRAFFIC", "LONGITUDE", "LATITUDE" }) {
			row.put(k, shop.get(k));
		}
		row.put("PIC", Store.img("temai" + special.get("ID") + "_small"));
		boolean flash = special.get("XS").equals("1");
		row.put("DATEBEGIN", Store.time(flash ? flashShift - 60 : -30 * 24 * 60));
		row.put("DATEEND", Store.time(flash ? flashShift + 120 : 30 * 24 * 60));
		Store.far(row, at);
		return row;
	}

	public static String GetSpecialList(Map<String, String> p) {
		double[] at = Store.at(p.get("strLongitude"), p.get("strLatitude"));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : Store.specials) {
			Map<String, String> r = row(s, at);
			String name = p.get("strName");
			if (Store.is(r.get("SERVICEID"), p.get("strServiceId")) && Store.is(r.get("SHOPID"), p.get("strShopid"))
					&& (Store.has(r.get("SERVICENAME"), name) || Store.has(r.get("FOCUS"), name) || Store.has(r.get("SHOPNAME"), name))
					&& Store.is(r.get("DISTRICT"), p.get("strDistrict")) && Store.is(r.get("AREA"), p.get("strArea"))
					&& Store.is(r.get("CLASS"), p.get("strClass")) && Store.inBand(r.get("UNITPRICE"), p.get("strAverage"))
					&& Store.has(r.get("TRAFFIC"), p.get("strTrain"))) {
				rows.add(r);
			}
		}
		Store.sort(rows, p.get("sortColumn"), p.get("sortDirection"));
		return Store.page(rows, p, SPECIAL_KEYS);
	}

	public static String GetSpecialListTuiJian(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : Store.specials) {
			if (s.get("TJ").equals("1")) {
				rows.add(row(s, null));
			}
		}
		return rows.isEmpty() ? null : Store.json(rows, SPECIAL_KEYS);
	}

	/** The flash sales (限时特卖); the home page shows the first. */
	public static String GetSpecialListXSTM(Map<String, String> p) {
		double[] at = Store.at(p.get("strLongitude"), p.get("strLatitude"));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> s : Store.specials) {
			if (s.get("XS").equals("1")) {
				rows.add(row(s, at));
			}
		}
		return rows.isEmpty() ? null : Store.json(rows, SPECIAL_KEYS);
	}

	/** The shops taking part in an offer of strShopid: that shop first, then the other shops of its class. */
	public static String GetBrandShopList(Map<String, String> p) {
		double[] at = Store.at(p.get("strLongitude"), p.get("strLatitude"));
		Map<String, String> brand = Store.find(Store.shops, "SHOPID", p.get("strShopid"));
		if (brand == null) {
			return null;
		}
		List<Map<String, String>> rows = new ArrayList<>();
		rows.add(ShopCalls.row(brand, at));
		for (Map<String, String> s : Store.shops) {
			if (s != brand && s.get("CLASS").equals(brand.get("CLASS"))) {
				rows.add(ShopCalls.row(s, at));
			}
		}
		return Store.json(rows, ShopCalls.SHOP_KEYS);
	}
}
