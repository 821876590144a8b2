/*
 * Holds one order as returned by the server: product name, color, size and image, the price and
 * fees, quantity, status, seller and the delivery contact. Apart from amount, every value is kept
 * as a string exactly as received, so any price or fee arithmetic first has to parse the text. The
 * receiver, phone and detailAddr fields use the same names as the matching AddrBean fields.
 */
package com.rentano.xiaomaolv.model;

/**
 * 订单
 */
public class OrderBean {
	private String oid;
	private String opdid;
	private String status;
	private String statusDesc;
	private String sellerName;
	private String name;
	private String color;
	private String size;
	private String price;
	/**
	 * The only numeric field, holding the item quantity.
	 */
	private int amount;
	/**
	 * Fees are strings, so they are displayed as given and need parsing before any calculation.
	 */
	private String totalFee;
	private String discountedFee;
	private String imgUrl;
	/**
	 * The delivery contact stored on the order itself, separate from the user's saved address
	 * list.
	 */
	private String receiver;
	private String phone;
	private String detailAddr;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOpdid() {
		return opdid;
	}

	public void setOpdid(String opdid) {
		this.opdid = opdid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getDiscountedFee() {
		return discountedFee;
	}

	public void setDiscountedFee(String discountedFee) {
		this.discountedFee = discountedFee;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public String getDetailAddr() {
		return detailAddr;
	}

	public void setDetailAddr(String detailAddr) {
		this.detailAddr = detailAddr;
	}
}
