/*
 * Holds one record keyed by ID that carries a shop id, a service id and the service name, along
 * with prices, sale dates, counts, location and timestamps, all as private strings. Values pass
 * through the getters and setters unchanged, with no parsing, defaults or checks, so unset fields
 * read as null. Fields such as SHOPNAME, ADDRESS, DISTRICT, AREA, LONGITUDE, LATITUDE and FAR
 * share their names with fields in Shop, and nothing here keeps the two classes in step.
 */
package com.prilalor.entity;

/**
 * No constructor is declared, so every field starts as null.
 */
public class Temai {
	private String ID;
	private String SHOPID;
	private String SERVICEID;
	private String SERVICENAME;
	private String ADDRESS;
	private String CATEGORY;
	private String COUNT;

	/**
	 * COUNT and SALECOUNT are separate text fields, and neither setter updates the other.
	 */
	private String SALECOUNT;
	/**
	 * DATEBEGIN and DATEEND are plain strings, so no order between them is enforced, and comparing
	 * them means the caller must parse them first.
	 */
	private String DATEBEGIN;
	private String DATEEND;
	private String FOCUS;
	private String FOCUSSHORT; 
	private String KEYWORDS;
	private String LATITUDE;
	private String LONGITUDE;
	/**
	 * UNITPRICE, TUANPRICE, ORIPRICE and EARNESTMONEY are independent strings, and no relation
	 * between them is computed or checked.
	 */
	private String UNITPRICE;
	private String TUANPRICE;
	private String ORIPRICE; 
	private String EARNESTMONEY;
	private String PIC;
	/**
	 * Compare this as text, for example "0".equals(getORDERS()), because it is a String that may
	 * be null.
	 */
	private String ORDERS; // 0 预约下单 1结单
	private String SHOPNAME;
	private String DISTRICT;
	private String AREA;
	private String FAR;
	/**
	 * CREATETIME and UPDATETIME are set only by callers, and neither setter touches the other.
	 */
	private String CREATETIME;
	private String UPDATETIME;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}

	public String getDATEBEGIN() {
		return DATEBEGIN;
	}

	public void setDATEBEGIN(String dATEBEGIN) {
		DATEBEGIN = dATEBEGIN;
	}

	public String getDATEEND() {
		return DATEEND;
	}

	public void setDATEEND(String dATEEND) {
		DATEEND = dATEEND;
	}

	public String getSERVICEID() {
		return SERVICEID;
	}

	public void setSERVICEID(String sERVICEID) {
		SERVICEID = sERVICEID;
	}

	public String getCATEGORY() {
		return CATEGORY;
	}

	public void setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
	}

	public String getSERVICENAME() {
		return SERVICENAME;
	}

	public void setSERVICENAME(String sERVICENAME) {
		SERVICENAME = sERVICENAME;
	}

	public String getKEYWORDS() {
		return KEYWORDS;
	}

	public void setKEYWORDS(String kEYWORDS) {
		KEYWORDS = kEYWORDS;
	}

	public String getSHOPID() {
		return SHOPID;
	}

	public void setSHOPID(String sHOPID) {
		SHOPID = sHOPID;
	}

	public String getUNITPRICE() {
		return UNITPRICE;
	}

	public void setUNITPRICE(String uNITPRICE) {
		UNITPRICE = uNITPRICE;
	}

	public String getTUANPRICE() {
		return TUANPRICE;
	}

	public void setTUANPRICE(String tUANPRICE) {
		TUANPRICE = tUANPRICE;
	}

	public String getORIPRICE() {
		return ORIPRICE;
	}

	public void setORIPRICE(String oRIPRICE) {
		ORIPRICE = oRIPRICE;
	}

	public String getEARNESTMONEY() {
		return EARNESTMONEY;
	}

	public void setEARNESTMONEY(String eARNESTMONEY) {
		EARNESTMONEY = eARNESTMONEY;
	}

	public String getPIC() {
		return PIC;
	}

	public void setPIC(String pIC) {
		PIC = pIC;
	}

	public String getFOCUS() {
		return FOCUS;
	}

	public void setFOCUS(String fOCUS) {
		FOCUS = fOCUS;
	}

	public String getCREATETIME() {
		return CREATETIME;
	}

	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME;
	}

	public String getUPDATETIME() {
		return UPDATETIME;
	}

	public void setUPDATETIME(String uPDATETIME) {
		UPDATETIME = uPDATETIME;
	}

	public String getORDERS() {
		return ORDERS;
	}

	public void setORDERS(String oRDERS) {
		ORDERS = oRDERS;
	}

	public String getSHOPNAME() {
		return SHOPNAME;
	}

	public void setSHOPNAME(String sHOPNAME) {
		SHOPNAME = sHOPNAME;
	}

	public String getDISTRICT() {
		return DISTRICT;
	}

	public void setDISTRICT(String dISTRICT) {
		DISTRICT = dISTRICT;
	}

	public String getAREA() {
		return AREA;
	}

	public void setAREA(String aREA) {
		AREA = aREA;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}

	public String getLONGITUDE() {
		return LONGITUDE;
	}

	public void setLONGITUDE(String lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}

	public String getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(String lATITUDE) {
		LATITUDE = lATITUDE;
	}

	public String getFAR() {
		return FAR;
	}

	public void setFAR(String fAR) {
		FAR = fAR;
	}

	public String getFOCUSSHORT() {
		return FOCUSSHORT;
	}

	public void setFOCUSSHORT(String fOCUSSHORT) {
		FOCUSSHORT = fOCUSSHORT;
	}

	/**
	 * Like every accessor here, this returns the stored reference directly, and the matching
	 * setter replaces it, so setting null clears the value.
	 */
	public String getSALECOUNT() {
		return SALECOUNT;
	}

	public void setSALECOUNT(String sALECOUNT) {
		SALECOUNT = sALECOUNT;
	}
}
