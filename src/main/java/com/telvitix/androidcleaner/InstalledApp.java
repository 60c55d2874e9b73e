package com.telvitix.androidcleaner;

/**
 * A user-installed app and its code size, as listed by the uninstaller.
 */
public class InstalledApp extends ListRow {

	private String packageName;
	private long memoryUsed;
	private boolean system;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMemoryUsed() {
		return CommonMethods.getFileSize(memoryUsed);
	}

	public void setMemoryUsed(long memoryUsed) {
		this.memoryUsed = memoryUsed;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}
}
