/*
 * Holds the user's numeric id, rid string, login name and password.
 */
package com.rentano.xiaomaolv.model;

/**
 * 用户
 */
public class UserBean {
	private int uid;
	private String rid;
	private String loginName;
	private String password;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
