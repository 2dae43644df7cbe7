package com.prilalor.entity;

/**
 * The signed-in user. Fields start as "" because callers trim them without a null check.
 */
public class Users {
	/**
	 * All four fields start as "", so reading before any set gives a non-null string.
	 */
	private String UserId = "";
	private String UserName = "";
	private String Mobile = "";
	private String Sex = "";

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}
}
