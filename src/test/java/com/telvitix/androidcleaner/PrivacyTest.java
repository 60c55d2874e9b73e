/*
 * Drives the Privacy screen against call-log, message-log, browser, download and clipboard data
 * planted through the host's content resolver, file system and clipboard service. Each test seeds
 * data with insert or download and opens the screen from the launcher with tap. It then waits with
 * waitForRows until the delete button is enabled, the expected row is listed and no dialog shows.
 * After that it checks row texts, selection through the check boxes, and what a delete removes or
 * keeps. The first pager page holds call and message logs; the second holds browser, download and
 * clipboard rows.
 */
package com.telvitix.androidcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

public class PrivacyTest extends HostCase {

	/**
	 * Takes column and value pairs in turn, so the arguments must come in even numbers; every
	 * value is stored as its toString text, so the int 3 goes in as "3".
	 */
	private void insert(String uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], columnsAndValues[i + 1].toString());
		}
		app.getContentResolver().insert(Uri.parse(uri), values);
	}

	/**
	 * Creates the file under the public Downloads folder with its length set through setLength, so
	 * its size is exact without writing content; a name with a folder, as music/song.mp3, gets
	 * that folder from mkdirs.
	 */
	private static File download(String name, long size) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(size);
		}
		return file;
	}

	/**
	 * Finds the row's index in a text list read earlier and clicks that child's check box, so the
	 * list's children must still be in the same order as rows.
	 */
	private static void check(ListView list, List<String> rows, String row) {
		((CheckBox) list.getChildAt(rows.indexOf(row)).findViewById(R.id.check)).performClick();
	}

	/**
	 * Polls until the screen's work is over: the delete button is enabled again, the given row
	 * text is listed and no dialog is still showing.
	 */
	private static void waitForRows(PrivacyActivity privacy, int button, ListView list, String row) throws Exception {
		waitFor(() -> privacy.findViewById(button).isEnabled() && rows(list).contains(row)
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void callsAndMessagesAreCountedAndTheSelectedKindsDeleted() throws Exception {
		// Call types 1, 1, 2, 3, 3, 3 give the counts 2, 1 and 3 that the Incoming, Outgoing and
		// Missed rows must show below.
		for (int type : new int[] { 1, 1, 2, 3, 3, 3 }) {
			insert("content://call_log/calls", "type", type);
		}
		// Message-log rows carry logtype 300; types 1, 1, 2 give Received 2 and Sent 1.
		for (int type : new int[] { 1, 1, 2 }) {
			insert("content://logs/historys", "logtype", 300, "type", type);
		}
		// A row of another logtype is neither counted under Messages nor removed by the delete, as
		// the query at the end checks.
		insert("content://logs/historys", "logtype", 100, "type", 1);
		PrivacyActivity privacy = tap(launch(), "Privacy");
		ListView list = privacy.findViewById(R.id.callloglist);
		waitForRows(privacy, R.id.btnDelCallLog, list, "Sent | 1");
		List<String> rows = rows(list);
		assertEquals(Arrays.asList("Calls", "Incoming | 2", "Outgoing | 1", "Missed | 3", "Messages", "Received | 2",
				"Sent | 1"), rows);

		// The check-all box selects and then clears every row; item 3 is the Missed row.
		CheckBox all = (CheckBox) privacy.findViewById(R.id.checkAll);
		all.performClick();
		assertTrue(((LogItem) list.getAdapter().getItem(3)).isSelected());
		all.performClick();
		assertFalse(((LogItem) list.getAdapter().getItem(3)).isSelected());
		rows(list);
		check(list, rows, "Incoming | 2");
		check(list, rows, "Sent | 1");
		// Selecting some rows by hand leaves the check-all box unchecked.
		assertFalse(all.isChecked());

		// Deleting the two selected kinds zeroes only Incoming and Sent; Outgoing, Missed and
		// Received keep their counts.
		privacy.findViewById(R.id.btnDelCallLog).performClick();
		waitForRows(privacy, R.id.btnDelCallLog, list, "Incoming | 0");
		assertEquals(Arrays.asList("Calls", "Incoming | 0", "Outgoing | 1", "Missed | 3", "Messages", "Received | 2",
				"Sent | 0"), rows(list));
		// Only the logtype 100 row is left for this query after the delete.
		try (Cursor other = app.getContentResolver().query(Uri.parse("content://logs/historys"), null, "logtype = 100", null, null)) {
			assertEquals(1, other.getCount());
		}
	}

	@Test
	public void withoutTheMessageLogAndBrowserTheirRowsShowNothing() throws Exception {
		// Registering null for the logs and browser authorities takes those providers away, so the
		// screen must still finish and show zero counts.
		ShadowContentResolver.registerProviderInternal("logs", null);
		ShadowContentResolver.registerProviderInternal("browser", null);
		PrivacyActivity privacy = tap(launch(), "Privacy");
		ListView calls = privacy.findViewById(R.id.callloglist);
		waitForRows(privacy, R.id.btnDelCallLog, calls, "Sent | 0");
		assertTrue(rows(calls).containsAll(Arrays.asList("Messages", "Received | 0")));
		((ViewPager) privacy.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the pager holds the app-log list with its own delete button.
		waitForRows(privacy, R.id.btnDelAppLog, privacy.findViewById(R.id.apploglist), "Browser History | 0");
	}

	@Test
	public void appLogsShowSizesAndDeleteClearsTheSelected() throws Exception {
		// Two history rows (bookmark 0) and one bookmark (bookmark 1); the history rows are
		// deleted and the bookmark stays, as the final query checks.
		insert("content://browser/bookmarks", "url", "https://a.example/x", "title", "X", "bookmark", 0);
		insert("content://browser/bookmarks", "url", "https://b.example/y", "title", "Y", "bookmark", 0);
		insert("content://browser/bookmarks", "url", "https://c.example/z", "title", "Z", "bookmark", 1);
		// Non-media downloads: 40960 + 1500 = 42460 bytes, and 42460 / 1024 = 41.46 KB. Media:
		// 81920 + 20000 = 101920 bytes, or 99.53 KB; the mp3 in a subfolder is still counted.
		File pdf = download("report.pdf", 40960);
		File unknown = download("notes.xyz", 1500);
		File photo = download("photo.jpg", 81920);
		File song = download("music/song.mp3", 20000);
		// The clip "copied text" has 11 characters, shown as 11 B.
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied text"));

		PrivacyActivity privacy = tap(launch(), "Privacy");
		((ViewPager) privacy.findViewById(R.id.pager)).setCurrentItem(1);
		ListView list = privacy.findViewById(R.id.apploglist);
		String clip = "Clipboard | 11 B";
		waitForRows(privacy, R.id.btnDelAppLog, list, clip);
		List<String> rows = rows(list);
		assertEquals(Arrays.asList("Browser", "Browser History | 40 B", "Downloads",
				"Downloads( media files excluded) | 41.46 KB", "Include Media Files | 99.53 KB", "Applications", clip), rows);

		// The check-all box is looked up through the app-log list's parent, so the one on this
		// page is found.
		CheckBox all = ((View) list.getParent()).findViewById(R.id.checkAll);
		// Checking all opens a dialog first; cancelling it leaves the box unchecked.
		all.performClick();
		cancelDialog();
		assertFalse(all.isChecked());
		// Item 4, Include Media Files, stays unselected until the dialog's positive button is
		// pressed and the main looper has run the result.
		all.performClick();
		assertFalse(((LogItem) list.getAdapter().getItem(4)).isSelected());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((LogItem) list.getAdapter().getItem(4)).isSelected());
		// A third click clears the selection, media row included.
		all.performClick();
		assertFalse(((LogItem) list.getAdapter().getItem(4)).isSelected());

		rows(list);
		check(list, rows, "Browser History | 40 B");
		check(list, rows, "Downloads( media files excluded) | 41.46 KB");
		check(list, rows, clip);
		// The media row asks first; closing the dialog leaves it unchecked.
		CheckBox media = list.getChildAt(rows.indexOf("Include Media Files | 99.53 KB")).findViewById(R.id.check);
		media.performClick();
		cancelDialog();
		assertFalse(media.isChecked());
		// Deleting removes the two non-media downloads, the history rows and the clip, while the
		// unchecked media files keep their size.
		privacy.findViewById(R.id.btnDelAppLog).performClick();
		waitForRows(privacy, R.id.btnDelAppLog, list, "Clipboard | 0");
		assertEquals(Arrays.asList("Browser", "Browser History | 0", "Downloads",
				"Downloads( media files excluded) | 0", "Include Media Files | 99.53 KB", "Applications", "Clipboard | 0"),
				rows(list));
		assertFalse(pdf.exists() || unknown.exists());
		assertTrue(photo.exists() && song.exists());
		assertNull(clipboard.getPrimaryClip().getItemAt(0).getText());
		try (Cursor kept = app.getContentResolver().query(Uri.parse("content://browser/bookmarks"), null, null, null, null)) {
			assertEquals(1, kept.getCount());
		}
	}
}
