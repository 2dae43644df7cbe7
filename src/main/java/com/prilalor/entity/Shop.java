/*
 * Holds one shop's data, such as name, address, coordinates, category, district and area, as
 * private strings that are reached only through getters and setters. No value is parsed or
 * validated, so coordinates and counts stay as whatever text was set, and unset fields read as
 * null.
 */
package com.prilalor.entity;

/**
 * Only the implicit no-argument constructor exists, so a new Shop has every field null until its
 * setter is called.
 */
public class Shop {
	private String SHOPID;
	private String SHOPNAME;
	private String ADDRESS;
	private String USES;
	private String FAR;
	private String FOCUSPRO;
	private String COUNT;
	private String OPENSPAN;
	private String SHOPDISCOUNT;
	private String CATEGORY;
	private String HPL;
	private String AVERAGE;
	private String AREA;
	/**
	 * CLASS is a legal name because Java identifiers are case-sensitive and only lower-case class
	 * is reserved. Likewise, getCLASS is a separate method from the inherited getClass, and the
	 * two give bean properties CLASS and class.
	 */
	private String CLASS;
	private String TRAFFIC;
	private String TRAINSITE;
	private String SQUARE;
	private String LOGO;
	private String KEYWORDS;
	private String DISTRICT;
	/**
	 * LONGITUDE and LATITUDE are kept as strings, so any numeric use must first parse them and
	 * deal with null or malformed text.
	 */
	private String LONGITUDE;
	private String LATITUDE;

	/**
	 * The accessors are not in field order, but each getter and setter pair touches only the field
	 * it is named after.
	 */
	public String getFAR() {
		return FAR;
	}

	public void setFAR(String fAR) {
		FAR = fAR;
	}

	public String getFOCUSPRO() {
		return FOCUSPRO;
	}

	public void setFOCUSPRO(String fOCUSPRO) {
		FOCUSPRO = fOCUSPRO;
	}

	public String getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}

	public String getTRAINSITE() {
		return TRAINSITE;
	}

	public void setTRAINSITE(String tRAINSITE) {
		TRAINSITE = tRAINSITE;
	}

	public String getCATEGORY() {
		return CATEGORY;
	}

	public void setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
	}

	public String getDISTRICT() {
		return DISTRICT;
	}

	public void setDISTRICT(String dISTRICT) {
		DISTRICT = dISTRICT;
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

	public String getSQUARE() {
		return SQUARE;
	}

	public void setSQUARE(String sQUARE) {
		SQUARE = sQUARE;
	}

	public String getTRAFFIC() {
		return TRAFFIC;
	}

	public void setTRAFFIC(String tRAFFIC) {
		TRAFFIC = tRAFFIC;
	}

	public String getKEYWORDS() {
		return KEYWORDS;
	}

	public void setKEYWORDS(String kEYWORDS) {
		KEYWORDS = kEYWORDS;
	}

	public String getUSES() {
		return USES;
	}

	public void setUSES(String uSES) {
		USES = uSES;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}

	public String getOPENSPAN() {
		return OPENSPAN;
	}

	public void setOPENSPAN(String oPENSPAN) {
		OPENSPAN = oPENSPAN;
	}

	public String getSHOPDISCOUNT() {
		return SHOPDISCOUNT;
	}

	public void setSHOPDISCOUNT(String sHOPDISCOUNT) {
		SHOPDISCOUNT = sHOPDISCOUNT;
	}

	public String getSHOPID() {
		return SHOPID;
	}

	public void setSHOPID(String sHOPID) {
		SHOPID = sHOPID;
	}

	public String getSHOPNAME() {
		return SHOPNAME;
	}

	public void setSHOPNAME(String sHOPNAME) {
		SHOPNAME = sHOPNAME;
	}

	public String getHPL() {
		return HPL;
	}

	public void setHPL(String hPL) {
		HPL = hPL;
	}

	public String getAVERAGE() {
		return AVERAGE;
	}

	public void setAVERAGE(String aVERAGE) {
		AVERAGE = aVERAGE;
	}

	public String getAREA() {
		return AREA;
	}

	public void setAREA(String aREA) {
		AREA = aREA;
	}

	public String getCLASS() {
		return CLASS;
	}

	public void setCLASS(String cLASS) {
		CLASS = cLASS;
	}

	public String getLOGO() {
		return LOGO;
	}

	public void setLOGO(String lOGO) {
		LOGO = lOGO;
	}

}
