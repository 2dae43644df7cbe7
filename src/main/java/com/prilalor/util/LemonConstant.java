/*
 * Holds string constants in two nested holder classes: tab identifier keys and relative storage
 * paths. Every value, including the concatenated PATH_TEMP, is a compile-time constant, so callers
 * can use them as switch labels.
 */
package com.prilalor.util;

public class LemonConstant {
	/**
	 * Each key is a distinct string, so tabs can be told apart with equals. A duplicate value
	 * would make two tabs indistinguishable.
	 */
	public static class TabIds {
		public static final String TAB_HOME = "tab_home";
		public static final String TAB_LOGIN = "tab_login";
		public static final String TAB_RESET = "tab_reset";
		public static final String TAB_USERINFO = "tab_userinfo";
		public static final String TAB_MYORDERS = "tab_myorders";
		/**
		 * Unlike the other keys, this value has no tab_ prefix.
		 */
		public static final String TAB_CARD_PREBIND = "pre_bind";
		public static final String TAB_TEMAI = "tab_temai";
		public static final String TAB_SHOP = "tab_shop";
		public static final String TAB_DUANPING = "tab_duanping";
		public static final String TAB_CUSTOMER = "tab_customer";
		public static final String TAB_HISTORY = "tab_history";
		public static final String TAB_COLLECTION = "tab_collection";
		public static final String TAB_TEMAILIST = "tab_temailist";
		public static final String TAB_TEMAIDETAIL = "tab_temaidetail";
		public static final String TAB_TEMAIORDERSET = "tab_temaiorderset";
		public static final String TAB_SHOPDETAIL = "tab_shopdetail";
		public static final String TAB_SHOPORDERSET = "tab_shoporderset";
		public static final String TAB_SHOPLIST = "tab_shoplist";
		public static final String TAB_SHOPPOSITION = "tab_shopposition";
		public static final String TAB_ORDERDETAIL = "tab_orderdetail";
		public static final String TAB_EVALUATELIST = "tab_evaluatelist";
		public static final String TAB_UPDATEPWD = "tab_updatepwd";

	}

	public static class Consts {
		/**
		 * Relative path; PATH_TEMP becomes "prilalor/temp/". The directory made in GPSHelper uses
		 * "Prilalor" with a capital L, which is a different folder on case-sensitive storage.
		 */
		public final static String PATH_BASE = "prilalor/";
		public final static String PATH_TEMP = PATH_BASE + "temp/";
	}
}
