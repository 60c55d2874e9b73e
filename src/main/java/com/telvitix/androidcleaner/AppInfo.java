package com.telvitix.androidcleaner;

import android.graphics.drawable.Drawable;

/**
 * An installed app and the size of its cache, as listed by the cache cleaner.
 */
public class AppInfo {

	private String name;
	private String packageName;
	private String versionName;
	private int versionCode;
	private Drawable icon;
	private long cacheSize;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getCacheInfo() {
		return CommonMethods.getFileSize(cacheSize);
	}

	public void setCacheInfo(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
