/*
 * Lists traces that can be cleared (browser history, downloads, media files in Downloads and the
 * clipboard) with their sizes, and deletes the ones the user ticks. onViewCreated builds the
 * adapter, wires the select-all header box and starts LongTask. LongTask hides the controls, scans
 * browser history and the Downloads folder off the UI thread, publishes rows one by one, then adds
 * the clipboard row on the UI thread. The delete button runs a worker thread over the selected
 * rows, then clears the list and runs LongTask again to recompute the sizes.
 */
package com.telvitix.androidcleaner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class AppLogFragment extends Fragment {

	private AppLogAdapter adapter;
	public ListView lv;
	public LinearLayout pBar;
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.applog_fragment_layout, container, false);
		lv = (ListView) rootView.findViewById(R.id.apploglist);
		pBar = (LinearLayout) rootView.findViewById(R.id.progressbar_view);
		Button btn = (Button) rootView.findViewById(R.id.btnDelAppLog);
		btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				btnDelAppLog_Click(v);
			}
		});
		return rootView;
	}

	/**
	 * Walks the folder recursively and deletes files by the MIME type of their extension. With
	 * IsMediaFileSize true, only audio, video and image files go. With false, every other file
	 * goes, including files of unknown type. Folders are entered but never removed, and a null
	 * listFiles result ends that branch.
	 */
	private void DeleteDownloadsData(final File DownloadDir, final boolean IsMediaFileSize) {
		String mimeType;
		File[] children = DownloadDir.listFiles();
		if (children != null && children.length > 0) {
			for (File child : children) {
				if (child.isDirectory()) {
					DeleteDownloadsData(child, IsMediaFileSize);
				} else {
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(child).toString()).toLowerCase());
					if (mimeType != null) {
						if (IsMediaFileSize) {
							if (mimeType.toLowerCase().startsWith("audio/")
									|| mimeType.toLowerCase().startsWith("video/")
									|| mimeType.toLowerCase().startsWith("image/")) {
								child.delete();
							}
						} else {
							if (mimeType.toLowerCase().startsWith("audio/")
									|| mimeType.toLowerCase().startsWith("video/")
									|| mimeType.toLowerCase().startsWith("image/")) {
							} else {
								child.delete();
							}

						}
					} else // Don't know what it is so it is not media file
					{
						if (IsMediaFileSize) {
						} else {
							child.delete();
						}

					}
				}
			}
		}
	}

	private void btnDelAppLog_Click(final View v) {
		final ProgressDialog progDailog = ProgressDialog.show(getActivity(), "", "Deleting...");
		final AppLogAdapter logAdapter = (AppLogAdapter) lv.getAdapter();
		// Created on the UI thread, so handleMessage runs there and may safely rebuild the adapter
		// and start LongTask.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message mes) {
				logAdapter.removeAll();
				logAdapter.notifyDataSetChanged();
				new LongTask(getActivity()).execute();
			}
		};

		new Thread() {
			public void run() {
				Item item;
				LogItem logItem;
				try {
					// Checks every row. Sections are skipped, and each selected entry runs the
					// clearing for its type.
					for (int rec = logAdapter.getCount() - 1; rec >= 0; rec--) {
						item = logAdapter.getItem(rec);
						if (!item.isSection()) {
							logItem = (LogItem) item;

							File DownloadDir = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
							if (logItem.isSelected()) {
								switch (logItem.getType()) {
								case BrowserHistoryLog:
									Browser.clearHistory(getActivity().getContentResolver());
									break;
								// With both download rows ticked, non-media and media files are
								// deleted in two passes, which together remove every file under
								// Downloads.
								case DownloadHistory:
									DeleteDownloadsData(DownloadDir, false);
									break;
								case DownloadMediaFiles:
									DeleteDownloadsData(DownloadDir, true);
									break;
								case ClipBoardHistory:
									ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
											Context.CLIPBOARD_SERVICE);
									// Replaces the primary clip with an empty one, then also
									// clears text through the older setText call.
									ClipData data = ClipData.newPlainText(null, null);
									clipboard.setPrimaryClip(data);
									clipboard.setText(null);
								}
							}
						}
					}

					// Keeps the progress dialog visible for at least two seconds.
					sleep(2000);
				} catch (Exception e) {
					// An exception ends the loop early, but the dialog is still dismissed and the
					// list still reloads below.
					Log.e("tag", String.valueOf(e.getMessage()));
				}
				// dismiss the dialog
				progDailog.dismiss();
				// The message carries no data; it only signals the UI-thread handler to reload.
				final Message m = new Message();
				m.obj = null;
				mHandler.sendMessage(m);
			}
		}.start();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new AppLogAdapter(getActivity(), R.layout.applog_fragment_list);
		final CheckBox checkBox_header = (CheckBox) rootView.findViewById(R.id.checkAll);
		// Hidden until LongTask has filled the list.
		checkBox_header.setVisibility(View.INVISIBLE);
		
		adapter.setListener(new ICheckListener() {
			@Override
			public void onCheckChange() {
				Item app;
				LogItem logItem;
				// The header box ends up checked only if every non-section row is selected. The
				// first unselected row stops the scan, and a list with no entries leaves it
				// checked.
				final int Count = adapter.getCount() - 1;
				boolean chkAl = true;
				for (int rec = Count; rec >= 0; rec--) {
					app = adapter.getItem(rec);
					if (!app.isSection()) {
						logItem = (LogItem) app;
						if (!(logItem.isSelected())) {
							chkAl = false;
							break;
						}
					}
				}
				checkBox_header.setChecked(chkAl);

			}
		});

		checkBox_header.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final CheckBox chk = (CheckBox) v;
					// The click has already ticked the header. Selecting everything includes media
					// files, so the user is asked first; Cancel or dismissing the dialog unticks
					// the header and leaves the rows alone.
					if (chk.isChecked()) {
						new AlertDialog.Builder(getActivity())
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.txt_DelFileDialogueTitle)
								.setMessage(R.string.txt_SelectMediaFileDialogueMessage)
								.setPositiveButton(R.string.txt_DialogueActionSelect,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The header is still ticked here, so every row gets
												// selected.
												CheckUncheckAll(chk.isChecked());
											}

										}).setNegativeButton(R.string.txt_DialogueActionCancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												chk.setChecked(false);
											}
										}).setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												chk.setChecked(false);
											}
										}).show();
					} else {
						// Unticking clears every row at once without asking.
						CheckUncheckAll(chk.isChecked());
					}
				}

			});

		lv.setAdapter(adapter);
		// First load. The delete flow starts this task again after clearing.
		new LongTask(getActivity()).execute();

	}

	/**
	 * Sets the flag on each non-section row directly, so no row checkbox fires and no confirmation
	 * dialog appears. notifyDataSetChanged then rebinds the boxes, and getView detaches each
	 * listener before setChecked.
	 */
	public void CheckUncheckAll(final boolean checked) {
		LogItem logItem;
		Item app;

		final int Count = adapter.getCount() - 1;
		for (int rec = Count; rec >= 0; rec--) {
			app = adapter.getItem(rec);
			if (!app.isSection()) {
				logItem = (LogItem) app;
				logItem.setSelected(checked);
			}
		}
		adapter.notifyDataSetChanged();
		lv.refreshDrawableState();
	}

	/**
	 * The parameters and the result are unused: doInBackground returns null. Rows reach the list
	 * through publishProgress, which delivers each Item to onProgressUpdate on the UI thread in
	 * the order published.
	 */
	public class LongTask extends AsyncTask<String, Item, ArrayList<Item>> {

		Context mContext;

		public LongTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unticks and hides the select-all box and disables delete, so nothing acts on a
			// half-built list.
			CheckBox checkBox_header = (CheckBox) rootView.findViewById(R.id.checkAll);
			checkBox_header.setChecked(false);
			checkBox_header.setVisibility(View.INVISIBLE);
			((Button) rootView.findViewById(R.id.btnDelAppLog)).setEnabled(false);
			pBar.setVisibility(View.VISIBLE);
			// Drops the previous rows before the new ones are published.
			adapter.removeAll();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			// The Applications section and the clipboard row are added after every published row,
			// so they always come last.
			adapter.addItem(new SectionItem("Applications"));

			final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
					Context.CLIPBOARD_SERVICE);
			ClipData data = clipboard.getPrimaryClip();
			long clipboardlengh = 0;
			if (data != null) {
				if (data.getItemCount() > 0) {
					if (data.getItemAt(0).getText() != null) {
						// Counts the bytes of the first item's text, only when it has text;
						// otherwise 0.
						clipboardlengh = data.getItemAt(0).getText().toString().getBytes().length;
					}
				}
			}

			LogItem clipboardItem = new LogItem();
			// Category 1 makes the adapter show the size text rather than a count.
			clipboardItem.setLogcategory(1);
			clipboardItem.setName("Clipboard");
			clipboardItem.setType(LogItem.LogType.ClipBoardHistory);
			clipboardItem.setIcon(getResources().getDrawable(R.drawable.clipboard));
			clipboardItem.setSize(clipboardlengh);
			adapter.addItem(clipboardItem);
			pBar.setVisibility(View.INVISIBLE);
			CheckBox checkBox_header = (CheckBox) rootView.findViewById(R.id.checkAll);
			checkBox_header.setVisibility(View.VISIBLE);
			((Button) rootView.findViewById(R.id.btnDelAppLog)).setEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			getAppLog();
			// The progress bar stays up two seconds more, off the UI thread.
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Item... item) {
			// Each publishProgress call here passes exactly one item, so only the first is read.
			adapter.addItem(item[0]);
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * Sums file lengths using the same media test as DeleteDownloadsData, so each download row
		 * shows what deleting it would remove. For example, a 3 MB a.mp3 plus a 1 MB b.pdf give 3
		 * MB with true and 1 MB with false. A file with an unknown extension counts only toward
		 * false.
		 */
		private long GetDownloadsDataSize(final File DownloadDir, final boolean IsMediaFileSize) {

			long size = 0;
			String mimeType;
			File[] children = DownloadDir.listFiles();
			if (children != null && children.length > 0) {
				for (File child : children) {
					if (child.isDirectory()) {
						size += GetDownloadsDataSize(child, IsMediaFileSize);
					} else {
						mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
								MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(child).toString()).toLowerCase());
						if (mimeType != null) {
							if (IsMediaFileSize) {
								if (mimeType.toLowerCase().startsWith("audio/")
										|| mimeType.toLowerCase().startsWith("video/")
										|| mimeType.toLowerCase().startsWith("image/")) {
									size += child.length();
								}
							} else {
								if (mimeType.toLowerCase().startsWith("audio/")
										|| mimeType.toLowerCase().startsWith("video/")
										|| mimeType.toLowerCase().startsWith("image/")) {
								} else {
									size += child.length();
								}

							}
						} else // Don't know what it is so it is not media file
						{
							if (IsMediaFileSize) {
							} else {
								size += child.length();
							}

						}
					}
				}
			}

			return size;
		}

		private void getAppLog() {
			// *******************************************************//
			// BROWSER HISTORY SECTION//
			// *******************************************************//
			String sel = Browser.BookmarkColumns.BOOKMARK + " =0";
			// Reads only history rows, meaning rows whose bookmark column is 0.
			Cursor mycur = getActivity().getContentResolver().query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION,
					sel, null, null);
			StringBuffer sb = new StringBuffer("");
			// Concatenates the title and URL of each non-bookmark history row. The shown size
			// is the byte length of that text, not storage used.
			// A device without the browser's provider answers null, and the size stays 0.
			if (mycur != null && mycur.moveToFirst() && mycur.getCount() > 0) {
				do {
					sb.append(mycur.getString(Browser.HISTORY_PROJECTION_TITLE_INDEX));
					sb.append(mycur.getString(Browser.HISTORY_PROJECTION_URL_INDEX));
				} while (mycur.moveToNext());
			}
			if (mycur != null) {
				mycur.close();
			}
			String txt = sb.toString();

			// The section is published before its entries, so the adapter records the header
			// position ahead of them.
			publishProgress(new SectionItem("Browser"));

			LogItem browserItem = new LogItem();
			browserItem.setLogcategory(1);
			browserItem.setName("Browser History");
			// Example: one row titled News with a 20-character ASCII URL gives 4 + 20 = 24 bytes.
			browserItem.setSize(txt.getBytes().length);
			browserItem.setType(LogItem.LogType.BrowserHistoryLog);
			browserItem.setIcon(getResources().getDrawable(R.drawable.browser));
			publishProgress(browserItem);

			publishProgress(new SectionItem("Downloads"));
			File DownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			LogItem downloadsItem = new LogItem();
			downloadsItem.setLogcategory(1);
			downloadsItem.setName("Downloads( media files excluded)");
			// Size of non-media files only, matching what the DownloadHistory delete removes.
			downloadsItem.setSize(GetDownloadsDataSize(DownloadDir, false));
			downloadsItem.setType(LogItem.LogType.DownloadHistory);
			downloadsItem.setIcon(getResources().getDrawable(R.drawable.downloads));
			publishProgress(downloadsItem);

			LogItem mediaItem = new LogItem();
			mediaItem.setLogcategory(1);
			mediaItem.setName("Include Media Files");
			mediaItem.setType(LogItem.LogType.DownloadMediaFiles);
			mediaItem.setIcon(getResources().getDrawable(R.drawable.includemedia));
			if (DownloadDir != null) {
				// Media size, which the media row shows separately and which needs confirmation
				// when ticked.
				mediaItem.setSize(GetDownloadsDataSize(DownloadDir, true));
			} else {
				mediaItem.setSize(0);
			}
			publishProgress(mediaItem);
		}
	}

}
