/*
 * Holds one product variant: id, image, price and discounted price. Two instances are equal when
 * their color and size match, so an instance built from just those two values can find a full
 * variant in a list or hash set.
 */
package com.rentano.xiaomaolv.model;

/**
 * 商品型号(SKU)：颜色、尺寸相同即为同一型号
 */
public class ProductProperityBean {
	private int ssid;
	private String color;
	private String size;
	private String imgUrl;
	private String price;
	private String discountedPrice;

	public ProductProperityBean() {
	}

	/**
	 * Builds a lookup key from color and size only; every other field keeps its default.
	 */
	public ProductProperityBean(String color, String size) {
		this.color = color;
		this.size = size;
	}

	public int getSsid() {
		return ssid;
	}

	public void setSsid(int ssid) {
		this.ssid = ssid;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscountedPrice() {
		return discountedPrice;
	}

	public void setDiscountedPrice(String discountedPrice) {
		this.discountedPrice = discountedPrice;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProductProperityBean))
			return false;
		ProductProperityBean b = (ProductProperityBean) o;
		// Handles null on each side, so two variants that both have no size are equal if their
		// colors match.
		return (color == null ? b.color == null : color.equals(b.color))
				&& (size == null ? b.size == null : size.equals(b.size));
	}

	@Override
	public int hashCode() {
		// Equal color and size always produce the same string; for example, "red" with size "L"
		// hashes "red|L", and a null size gives "red|null".
		return (color + "|" + size).hashCode();
	}
}
