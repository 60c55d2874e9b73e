package com.telvitix.androidcleaner;

import android.graphics.drawable.Drawable;

/**
 * A large file on external storage. File types: 0 apk, 1 zip/rar, 2 audio, 3 video, 4 image,
 * 5 document, 6 other.
 */
public class FileInfo {

	private String name;
	private String path;
	private long size;
	private int fileType;
	private Drawable icon;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileSize() {
		return CommonMethods.getFileSize(size);
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
