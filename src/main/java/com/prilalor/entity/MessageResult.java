/*
 * Holds a pair of text values, a return value and an alert message, which callers set and then
 * read back through plain accessors.
 */
package com.prilalor.entity;

public class MessageResult {
	private String strReturnValue;//返回的值
    private String strReturnAlert;//返回提示的信息
    public String getstrReturnValue() {
		return strReturnValue;
	}

	public void setstrReturnValue(String strReturnValue) {
		this.strReturnValue = strReturnValue;
	}

	public String getstrReturnAlert() {
		return strReturnAlert;
	}

	public void setstrReturnAlert(String strReturnAlert) {
		this.strReturnAlert = strReturnAlert;
	}

	
}
