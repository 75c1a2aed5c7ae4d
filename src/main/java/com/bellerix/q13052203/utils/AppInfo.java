/*
 * Carries one app's details as a mutable bean with no validation: each setter stores its value as
 * given and the matching getter returns it. The long fields read 0 and the object fields read null
 * until they are set, so callers must allow for those defaults.
 */
package com.bellerix.q13052203.utils;

import java.util.ArrayList;

/**
 * Holds the details of one app as plain fields. Unlike the launcher's Application, the id, ding
 * count and version code are primitive longs, so they default to 0, not null.
 */
public class AppInfo {
	private String appName;
	private String packageName;
	private String downloadUrl;
	private String packageSize;
	private String imageName;
	private String type;
	private String version;
	/**
	 * The version code can be set but has no getter in this class.
	 */
	private long versionCode;
	/**
	 * The date is kept as text, so any formatting is done by whoever sets it.
	 */
	private String date;
	private long ding;
	private String introduction;
	private String iconUrl;
	private String appTag;
	/**
	 * The explicit 0 matches the default for a long, so an unset id reads as 0.
	 */
	private long appId = 0;
	/**
	 * This stays null until setPics is called, so getPics callers must check for null.
	 */
	private ArrayList<String> pics = null;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public long getAppId() {
		return this.appId;
	}

	public void setDing(long ding) {
		this.ding = ding;
	}

	public long getDing() {
		return this.ding;
	}

	/**
	 * The list reference itself is stored, so later changes to the caller's list show through
	 * getPics.
	 */
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public ArrayList<String> getPics() {
		return this.pics;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setAppTag(String appTag) {
		this.appTag = appTag;
	}

	public String getAppTag() {
		return this.appTag;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIntroduction() {
		return this.introduction;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return this.version;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDate() {
		return this.date;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public String getPackageSize() {
		return this.packageSize;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageName() {
		return this.imageName;
	}
}
