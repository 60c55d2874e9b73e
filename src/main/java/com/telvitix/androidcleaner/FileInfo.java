package com.telvitix.androidcleaner;

/**
 * A large file on external storage. File types: 0 apk, 1 zip/rar, 2 audio, 3 video, 4 image,
 * 5 document, 6 other.
 */
public class FileInfo extends ListRow {

	private String path;
	private long size;
	private int fileType;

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
}
