/*
 * Holds one province or city row from the city table; a row's children are the rows whose
 * parentCode equals its code.
 */
package com.rentano.xiaomaolv.model;

/**
 * 省、市 (省的parentCode为"0")
 */
public class CityBean {
	private String code;
	private String name;
	private String parentCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	/** 选择省市时返回的就是名字 */
	@Override
	public String toString() {
		return name;
	}
}
