package com.telvitix.androidcleaner;

import android.graphics.drawable.Drawable;

/**
 * One checkable row of the privacy lists. Category 2 rows hold a count of log entries in size,
 * the other rows a size in bytes.
 */
public class LogItem implements Item {

	public enum LogType {
		InComingCallLog, OutgoingCallLog, MissedCallLog, ReceivedMessageLog, SentMessageLog,
		BrowserHistoryLog, DownloadHistory, DownloadMediaFiles, ClipBoardHistory
	}

	private String name;
	private long size;
	private LogType type;
	private Drawable icon;
	private boolean selected;
	private int logcategory;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getCount() {
		return String.valueOf(size);
	}

	public String getFileSize() {
		return CommonMethods.getFileSize(size);
	}

	public LogType getType() {
		return type;
	}

	public void setType(LogType type) {
		this.type = type;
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

	public int getLogcategory() {
		return logcategory;
	}

	public void setLogcategory(int logcategory) {
		this.logcategory = logcategory;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
