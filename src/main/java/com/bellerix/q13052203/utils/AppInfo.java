package com.bellerix.q13052203.utils;

import java.util.ArrayList;

/**
 * Holds the details of one app as plain fields. Unlike the launcher's Application, the id, version
 * code and upload time are primitive longs, so they default to 0, not null.
 */
public class AppInfo {
	private String appName;
	private String appVersion;
	private String downloadUrl;
	private String description;
	private String packageName;
	private String icon;
	private String version;
	/**
	 * The upload time can be set but has no getter in this class.
	 */
	private long uploadTime;
	private String size;
	private long versionCode;
	private String appTypeName;
	private String author;
	private String appTag;
	private long appId = 0;
	/**
	 * Stays null until setPics is called; the list passed in is stored, not copied.
	 */
	private ArrayList<String> pics = null;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public long getAppId() {
		return this.appId;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public long getVersionCode() {
		return this.versionCode;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public ArrayList<String> getPics() {
		return this.pics;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setAppTag(String values) {
		this.appTag = values;
	}

	public String getAppTag() {
		return this.appTag;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAppTypeName(String appTypeName) {
		this.appTypeName = appTypeName;
	}

	public String getAppTypeName() {
		return this.appTypeName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return this.version;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSize() {
		return this.size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return this.packageName;
	}
}
