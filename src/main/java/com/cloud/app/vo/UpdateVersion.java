/*
 * Serializable record of a published app version, held as plain strings: two version numbers, a
 * release date, a download address, a force flag and a description. No field has a default, so
 * each getter returns null until its setter is called. Nothing here parses or compares the version
 * strings.
 */
package com.cloud.app.vo;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String versionId;	// 版本id
	private String currentVersionInside;	// 内部版本号
	private String releaseDate;	// 发布日期
	private String downloadURL;	// 下载地址
	private String currentVersionOutside;	// 外部版本号
	/**
	 * Kept as a String; its accepted values are not checked in this class.
	 */
	private String forceUpdate;	// 是否强制更新
	private String updateDesc;	// 更新说明

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getCurrentVersionInside() {
		return currentVersionInside;
	}

	public void setCurrentVersionInside(String currentVersionInside) {
		this.currentVersionInside = currentVersionInside;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getCurrentVersionOutside() {
		return currentVersionOutside;
	}

	public void setCurrentVersionOutside(String currentVersionOutside) {
		this.currentVersionOutside = currentVersionOutside;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

}
