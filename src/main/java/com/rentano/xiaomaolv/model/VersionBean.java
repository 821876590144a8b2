/*
 * Holds the new version's name, the update notes and the download URL.
 */
package com.rentano.xiaomaolv.model;

/**
 * 新版本信息
 */
public class VersionBean {
	private String versionName;
	private String updateContent;
	private String url;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
