package com.telvitix.androidcleaner;

/**
 * An installed app and the size of its cache, as listed by the cache cleaner.
 */
public class AppInfo extends ListRow {

	private String packageName;
	private String versionName;
	private int versionCode;
	private long cacheSize;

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

	public String getCacheInfo() {
		return CommonMethods.getFileSize(cacheSize);
	}

	public void setCacheInfo(long cacheSize) {
		this.cacheSize = cacheSize;
	}
}
