/*
 * Tests the Cleaner screen's two pager pages, app cache and large files, and the standalone cache
 * screen, all against the fake device. The scanned helper waits until a page's button is enabled,
 * its total is shown and no progress dialog is open; the tests read rows and totals only after
 * that. Large files are created under external storage with setLength, so that the sizes match
 * without writing any data.
 */
package com.telvitix.androidcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

public class CleanerTest extends HostCase {

	/**
	 * Creates the parent folders, then sets the file's length to size bytes with
	 * RandomAccessFile.setLength.
	 */
	private static File file(String path, long size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(size);
		}
		return file;
	}

	private static void scanned(Activity screen, int button, int total) throws InterruptedException {
		// A scan counts as finished only when all three conditions hold: the button is enabled,
		// the total is on screen, and the latest dialog, if there is one, is closed.
		waitFor(() -> screen.findViewById(button).isEnabled() && screen.findViewById(total).isShown()
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
	}

	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper runs whatever the button click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cachePageListsCachesOver30KbAndCleanRescans() throws Exception {
		// 5767168 bytes is 5.5 MB. A cache of exactly 30 * 1024 bytes is not listed, and neither
		// is the 72 KB cache of the last package, so the total is 5.5 + 18 = 23.5 MB.
		addApp("com.example.mail", "Mail", 5767168, 0);
		addApp("com.example.maps", bold("Maps"), 18 << 20, 0);
		addApp("com.example.tiny", "Tiny", 30 * 1024, 0);
		addApp("com.soundcloud.android", "SoundCloud", 72 * 1024, 0);
		CleanerActivity cleaner = tap(launch(), "Cleaner");
		scanned(cleaner, R.id.btnCleanCache, R.id.totalStat);
		ListView list = cleaner.findViewById(R.id.cachelist);
		assertEquals(Arrays.asList("Mail | 5.5 MB | Details", "Maps | 18 MB | Details"), rows(list));
		assertEquals("23.5 MB", text(cleaner.getWindow().getDecorView(), R.id.totalStat));

		list.getChildAt(1).findViewById(R.id.detail_label).performClick();
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
		// on the next line reads the same intent.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(cleaner).peekNextStartedActivity().getAction());
		assertEquals("package:com.example.maps", shadowOf(cleaner).getNextStartedActivity().getDataString());

		click(cleaner.getWindow().getDecorView(), "Clean");
		// The toast reports the listed total that was cleaned, 23.5 MB.
		assertEquals("23.5 MB memory cleared", ShadowToast.getTextOfLatestToast());
		// The rescan waits for the cleaning to end.
		assertTrue(cleaner.findViewById(R.id.totalStat).isShown());
		scanned(cleaner, R.id.btnCleanCache, R.id.totalStat);
		// After the rescan the list is empty and the total reads "0".
		assertEquals(Arrays.asList(), rows(list));
		assertEquals("0", text(cleaner.getWindow().getDecorView(), R.id.totalStat));
	}

	@Test
	public void largeFilesPageListsFilesFrom10MbTo1GbAndDeletesTheSelected() throws Exception {
		// Sizes are chosen at the edges. 10 << 20 is exactly 10 MB and is listed, one byte less is
		// not, and exactly 1 << 30 (1 GB) is not. The OBB file under Android/obb is not listed
		// either, while the 11 MB apk is.
		File movie = file("Movies/trip.mp4", 15 << 20);
		File backup = file("Download/backup.zip", 10 << 20);
		File song = file("Music/song.mp3", 12 << 20);
		file("notes.txt", (10 << 20) - 1);
		file("disk.iso", 1 << 30);
		file("Android/obb/game.OBB", 20 << 20);
		file("broken.apk", 11 << 20);
		CleanerActivity cleaner = tap(launch(), "Cleaner");
		((ViewPager) cleaner.findViewById(R.id.pager)).setCurrentItem(1);
		scanned(cleaner, R.id.btnDelLarge, R.id.totalFiles);
		// The page's view made anew, as its pager does, scans again and counts from 0.
		FragmentManager pages = cleaner.getSupportFragmentManager();
		Fragment page = pages.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
		// Detaching and then attaching the fragment rebuilds its view, which starts a second scan.
		pages.beginTransaction().detach(page).commit();
		pages.executePendingTransactions();
		pages.beginTransaction().attach(page).commit();
		pages.executePendingTransactions();
		scanned(cleaner, R.id.btnDelLarge, R.id.totalFiles);
		View screen = cleaner.getWindow().getDecorView();
		ListView list = cleaner.findViewById(R.id.largeFilelist);
		List<String> rows = rows(list);
		// The count stays at 4 instead of doubling to 8, which shows that the second scan started
		// from an empty list.
		assertEquals(4, rows.size());
		// The order of the rows is not fixed, so the test checks membership and finds rows with
		// indexOf.
		assertTrue(rows.containsAll(Arrays.asList("trip.mp4 | 15 MB", "backup.zip | 10 MB", "song.mp3 | 12 MB", "broken.apk | 11 MB")));
		assertEquals("4", text(screen, R.id.totalFiles));
		View zipRow = list.getChildAt(rows.indexOf("backup.zip | 10 MB"));
		// A .zip file gets the zip type icon, checked through the resource that the drawable was
		// created from.
		assertEquals(R.drawable.filetype_zip, shadowOf(((ImageView) zipRow.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		click(screen, "Delete");
		// Delete with nothing selected opens no confirmation dialog.
		assertNull(ShadowDialog.getLatestDialog());

		CheckBox movieCheck = list.getChildAt(rows.indexOf("trip.mp4 | 15 MB")).findViewById(R.id.check);
		// Checking a file opens a dialog. Cancelling it, as the back key does, leaves the box
		// unchecked.
		movieCheck.performClick();
		cancelDialog();
		assertFalse(movieCheck.isChecked());
		movieCheck.performClick();
		// The second check shows the select-file message, and the positive answer keeps the box
		// checked.
		assertEquals(cleaner.getString(R.string.txt_SelectFileDialogueMessage), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		((CheckBox) zipRow.findViewById(R.id.check)).performClick();
		click(screen, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		// Waits until both deleted rows are gone and the progress dialog has closed.
		waitFor(() -> list.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(rows(list).containsAll(Arrays.asList("song.mp3 | 12 MB", "broken.apk | 11 MB")));
		assertEquals("2", text(screen, R.id.totalFiles));
		// Only the two selected files are removed from disk; the song, which was not selected,
		// stays.
		assertFalse(movie.exists() || backup.exists());
		assertTrue(song.exists());
	}

	@Test
	public void cacheScreenCleansOnItsOwnAndHidesCleanWhenNothingIsLeft() throws Exception {
		addApp("com.example.mail", bold("Mail"), 5767168, 0);
		// Runs the cache screen as its own activity, outside the Cleaner pager.
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		scanned(cache, R.id.btnCleanCache, R.id.totalStat);
		assertEquals(Arrays.asList("Mail | 5.5 MB | Details"), rows(cache.findViewById(R.id.cachelist)));
		assertEquals("5.5 MB", text(cache.getWindow().getDecorView(), R.id.totalStat));

		click(cache.getWindow().getDecorView(), "Clean");
		assertEquals("5.5 MB memory cleared", ShadowToast.getTextOfLatestToast());
		assertTrue(cache.findViewById(R.id.totalStat).isShown());
		// Cleaning triggers a rescan. The test waits for the total to show and the dialog to close
		// before it reads the result.
		waitFor(() -> cache.findViewById(R.id.totalStat).isShown() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList(), rows(cache.findViewById(R.id.cachelist)));
		assertEquals("0", text(cache.getWindow().getDecorView(), R.id.totalStat));
		// With nothing left to clean, the Clean button is hidden but keeps its place (INVISIBLE).
		assertEquals(View.INVISIBLE, cache.findViewById(R.id.btnCleanCache).getVisibility());
	}
}
