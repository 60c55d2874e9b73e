package com.telvitix.androidcleaner;

/**
 * One checkable row of the privacy lists. Category 2 rows hold a count of log entries in size,
 * the other rows a size in bytes.
 */
public class LogItem extends ListRow implements Item {

	public enum LogType {
		InComingCallLog, OutgoingCallLog, MissedCallLog, ReceivedMessageLog, SentMessageLog,
		BrowserHistoryLog, DownloadHistory, DownloadMediaFiles, ClipBoardHistory
	}

	private long size;
	private LogType type;
	private int logcategory;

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
