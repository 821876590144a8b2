/*
 * Holds a product's name together with its chosen color and size.
 */
package com.rentano.xiaomaolv.model;

/**
 * 商品名字、颜色、尺寸
 */
public class ProductInfoBean {
	private String name;
	private String color;
	private String size;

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
}
