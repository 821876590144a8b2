/*
 * Holds one shipping address as it comes from the address list response. The id identifies the
 * address in set-default and delete requests. The receiver, phone and full address text are what
 * the list returns to the product page in choose mode.
 */
package com.rentano.xiaomaolv.model;

import java.io.Serializable;

/**
 * 收货地址 (作为"addrBean"在Intent中传递)
 */
public class AddrBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Sent as "uaid" in set-default and delete requests, and returned as the chosen address id.
	 */
	private int uaid;
	private String receiver;
	private String phone;
	private String addPro;
	private String addCity;
	private String detailAddr;
	/**
	 * The full address text that is returned to the caller when a row is picked.
	 */
	private String address;
	/**
	 * Stored as an int rather than a boolean, matching the server field.
	 */
	private int isDefault;

	public int getUaid() {
		return uaid;
	}

	public void setUaid(int uaid) {
		this.uaid = uaid;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddPro() {
		return addPro;
	}

	public void setAddPro(String addPro) {
		this.addPro = addPro;
	}

	public String getAddCity() {
		return addCity;
	}

	public void setAddCity(String addCity) {
		this.addCity = addCity;
	}

	public String getDetailAddr() {
		return detailAddr;
	}

	public void setDetailAddr(String detailAddr) {
		this.detailAddr = detailAddr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
