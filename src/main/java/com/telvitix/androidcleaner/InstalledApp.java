package com.telvitix.androidcleaner;

import android.graphics.drawable.Drawable;

/**
 * A user-installed app and its code size, as listed by the uninstaller.
 */
public class InstalledApp {

	private String name;
	private String packageName;
	private Drawable icon;
	private long memoryUsed;
	private boolean system;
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

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
