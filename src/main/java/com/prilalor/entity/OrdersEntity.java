/*
 * Carries one order record as a flat set of text fields, with no logic beyond storing and
 * returning what was set. Every field is public and also has a getter and setter, so code can read
 * or write a value directly or through the accessors, and both routes reach the same field.
 * Nothing is parsed or checked here: times, counts and amounts stay as strings, and any field that
 * was never set reads as null.
 */
package com.prilalor.entity;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with every field null
 * and is filled in one field at a time.
 */
public class OrdersEntity {

	/**
	 * Each field keeps the exact upper-case name used by its accessor pair. Under the JavaBeans
	 * rule, a name whose first two letters are upper case keeps its case, so getORDERID maps to a
	 * property named ORDERID, not oRDERID.
	 */
	public String ORDERID;//订单编号
	public String ORDERNO;//订单号
	/**
	 * Stored as text, so no date format is enforced; whatever string a caller sets is returned
	 * unchanged.
	 */
	public String CREATETIME;//添加时间
	public String SOURCE;//来源
	public String WAITER1;
	/**
	 * WAITER, WAITER1 and WAITER2 are independent fields, and setting one leaves the others
	 * untouched.
	 */
	public String WAITER;
	public String LSTSAVER;//最后操作人
	public String RESPONSE;
	public String COMPLETE;//完成时间
	public String COMMISSION;
	/**
	 * PAY, PAID, PAID1, COMMISSION and COSTPRICE are separate strings that nothing here keeps
	 * consistent with one another. A caller doing arithmetic on them must parse the text and
	 * handle null itself.
	 */
	public String PAY;
	public String USERID;
	public String SHOPID;
	public String SERVICEID;
	public String SHOPNAME;//商户名
	public String SERVICENAME;//团购名
	/**
	 * Held as text, so a count such as "3" must be parsed by the caller, and an unset value is
	 * null rather than zero.
	 */
	public String NUM;//购买数量
	public String CONSUME;
	public String PERSONS;
	public String DEMANDS;
	/**
	 * No set of allowed values is defined here, so any string is accepted.
	 */
	public String STATUS;
	public String MESSAGE;
	public String GREETINGOTHER;
	public String  OTHERMOBILE;
	public String OTHERSEX;
	public String WARN;
	public String MESSAGESHOP;
	public String VALUED;
	public String REPLY;
	public String COMMENTS;
	public String MAINTAIN;
	public String WAITER2;
	public String WAITERSCORE;
	public String SCOREDETAILS;
	public String SERVICETIMEID;
	public String DATEEND;
	public String ADDRESS;
	public String RECORD;
	public String WAITERLOCK;
	public String WAITERNAMELOCK;
	public String SHOPREPLY;
	public String URGENT;
	public String LIUWEIINFO;
	public String OUTTIME;
	public String PAID;
	public String PAID1;
	public String COSTPRICE;
	/**
	 * Accessors only return or replace the field, with no copying, trimming or null check, so
	 * passing null to a setter clears the field.
	 */
	public String getORDERID() {
		return ORDERID;
	}
	/**
	 * The parameter differs from the field only in its lower-case first letter, so the assignment
	 * targets the field without needing this.
	 */
	public void setORDERID(String oRDERID) {
		ORDERID = oRDERID;
	}
	public String getORDERNO() {
		return ORDERNO;
	}
	public void setORDERNO(String oRDERNO) {
		ORDERNO = oRDERNO;
	}
	public String getCREATETIME() {
		return CREATETIME;
	}
	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME;
	}
	public String getSOURCE() {
		return SOURCE;
	}
	public void setSOURCE(String sOURCE) {
		SOURCE = sOURCE;
	}
	public String getWAITER1() {
		return WAITER1;
	}
	public void setWAITER1(String wAITER1) {
		WAITER1 = wAITER1;
	}
	public String getLSTSAVER() {
		return LSTSAVER;
	}
	public void setLSTSAVER(String lSTSAVER) {
		LSTSAVER = lSTSAVER;
	}
	public String getRESPONSE() {
		return RESPONSE;
	}
	public void setRESPONSE(String rESPONSE) {
		RESPONSE = rESPONSE;
	}
	public String getCOMPLETE() {
		return COMPLETE;
	}
	public void setCOMPLETE(String cOMPLETE) {
		COMPLETE = cOMPLETE;
	}
	public String getCOMMISSION() {
		return COMMISSION;
	}
	public void setCOMMISSION(String cOMMISSION) {
		COMMISSION = cOMMISSION;
	}
	public String getPAY() {
		return PAY;
	}
	public void setPAY(String pAY) {
		PAY = pAY;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}
	public String getSHOPID() {
		return SHOPID;
	}
	public void setSHOPID(String sHOPID) {
		SHOPID = sHOPID;
	}
	public String getSERVICEID() {
		return SERVICEID;
	}
	public void setSERVICEID(String sERVICEID) {
		SERVICEID = sERVICEID;
	}
	public String getSHOPNAME() {
		return SHOPNAME;
	}
	public void setSHOPNAME(String sHOPNAME) {
		SHOPNAME = sHOPNAME;
	}
	public String getSERVICENAME() {
		return SERVICENAME;
	}
	public void setSERVICENAME(String sERVICENAME) {
		SERVICENAME = sERVICENAME;
	}
	public String getNUM() {
		return NUM;
	}
	public void setNUM(String nUM) {
		NUM = nUM;
	}
	public String getCONSUME() {
		return CONSUME;
	}
	public void setCONSUME(String cONSUME) {
		CONSUME = cONSUME;
	}
	public String getPERSONS() {
		return PERSONS;
	}
	public void setPERSONS(String pERSONS) {
		PERSONS = pERSONS;
	}
	public String getDEMANDS() {
		return DEMANDS;
	}
	public void setDEMANDS(String dEMANDS) {
		DEMANDS = dEMANDS;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getMESSAGE() {
		return MESSAGE;
	}
	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}
	/**
	 * This pair sits among the message accessors rather than next to PAID1's pair, but it reads
	 * and writes only PAID.
	 */
	public String getPAID() {
		return PAID;
	}
	public void setPAID(String pAID) {
		PAID = pAID;
	}
	public String getGREETINGOTHER() {
		return GREETINGOTHER;
	}
	public void setGREETINGOTHER(String gREETINGOTHER) {
		GREETINGOTHER = gREETINGOTHER;
	}
	public String getOTHERMOBILE() {
		return OTHERMOBILE;
	}
	public void setOTHERMOBILE(String oTHERMOBILE) {
		OTHERMOBILE = oTHERMOBILE;
	}
	public String getOTHERSEX() {
		return OTHERSEX;
	}
	public void setOTHERSEX(String oTHERSEX) {
		OTHERSEX = oTHERSEX;
	}
	public String getWARN() {
		return WARN;
	}
	public void setWARN(String wARN) {
		WARN = wARN;
	}
	public String getMESSAGESHOP() {
		return MESSAGESHOP;
	}
	public void setMESSAGESHOP(String mESSAGESHOP) {
		MESSAGESHOP = mESSAGESHOP;
	}
	public String getVALUED() {
		return VALUED;
	}
	public void setVALUED(String vALUED) {
		VALUED = vALUED;
	}
	public String getREPLY() {
		return REPLY;
	}
	public void setREPLY(String rEPLY) {
		REPLY = rEPLY;
	}
	public String getCOMMENTS() {
		return COMMENTS;
	}
	public void setCOMMENTS(String cOMMENTS) {
		COMMENTS = cOMMENTS;
	}
	public String getMAINTAIN() {
		return MAINTAIN;
	}
	public void setMAINTAIN(String mAINTAIN) {
		MAINTAIN = mAINTAIN;
	}
	public String getWAITER2() {
		return WAITER2;
	}
	public void setWAITER2(String wAITER2) {
		WAITER2 = wAITER2;
	}
	public String getWAITERSCORE() {
		return WAITERSCORE;
	}
	public void setWAITERSCORE(String wAITERSCORE) {
		WAITERSCORE = wAITERSCORE;
	}
	public String getSCOREDETAILS() {
		return SCOREDETAILS;
	}
	public void setSCOREDETAILS(String sCOREDETAILS) {
		SCOREDETAILS = sCOREDETAILS;
	}
	public String getSERVICETIMEID() {
		return SERVICETIMEID;
	}
	public void setSERVICETIMEID(String sERVICETIMEID) {
		SERVICETIMEID = sERVICETIMEID;
	}
	public String getDATEEND() {
		return DATEEND;
	}
	public void setDATEEND(String dATEEND) {
		DATEEND = dATEEND;
	}
	public String getADDRESS() {
		return ADDRESS;
	}
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	public String getRECORD() {
		return RECORD;
	}
	public void setRECORD(String rECORD) {
		RECORD = rECORD;
	}
	public String getWAITERLOCK() {
		return WAITERLOCK;
	}
	public void setWAITERLOCK(String wAITERLOCK) {
		WAITERLOCK = wAITERLOCK;
	}
	public String getWAITERNAMELOCK() {
		return WAITERNAMELOCK;
	}
	public void setWAITERNAMELOCK(String wAITERNAMELOCK) {
		WAITERNAMELOCK = wAITERNAMELOCK;
	}
	public String getSHOPREPLY() {
		return SHOPREPLY;
	}
	public void setSHOPREPLY(String sHOPREPLY) {
		SHOPREPLY = sHOPREPLY;
	}
	public String getURGENT() {
		return URGENT;
	}
	public void setURGENT(String uRGENT) {
		URGENT = uRGENT;
	}
	public String getLIUWEIINFO() {
		return LIUWEIINFO;
	}
	public void setLIUWEIINFO(String lIUWEIINFO) {
		LIUWEIINFO = lIUWEIINFO;
	}
	public String getOUTTIME() {
		return OUTTIME;
	}
	public void setOUTTIME(String oUTTIME) {
		OUTTIME = oUTTIME;
	}
	public String getPAID1() {
		return PAID1;
	}
	public void setPAID1(String pAID1) {
		PAID1 = pAID1;
	}
	public String getCOSTPRICE() {
		return COSTPRICE;
	}
	public void setCOSTPRICE(String cOSTPRICE) {
		COSTPRICE = cOSTPRICE;
	}
	/**
	 * WAITER's accessors come last and use the same public field that other code may also assign
	 * directly.
	 */
	public String getWAITER() {
		return WAITER;
	}
	public void setWAITER(String wAITER) {
		WAITER = wAITER;
	}
	
}
