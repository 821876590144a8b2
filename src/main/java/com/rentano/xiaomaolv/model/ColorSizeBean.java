/*
 * Holds one color or size option, with a flag that marks whether it is selected.
 */
package com.rentano.xiaomaolv.model;

/**
 * 颜色或尺码选项
 */
public class ColorSizeBean {
	private String name;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
