/*
 * Tests the dashboard's scan, refresh, optimize and first-start work, the about screen, up
 * navigation and ads, plus the helpers behind the figures. A test sets total and available RAM
 * with memory, installs apps and processes through HostCase, launches the dashboard and waits for
 * the scan before it reads the junk meter, status label, RAM label and progress wheel. In these
 * tests the status becomes "Optimization needed" when junk is above 20 MB (19 MB passes, 21 MB
 * does not) or when used RAM reaches the percentage from GetthresholdValue for the device's total
 * RAM.
 */
package com.telvitix.androidcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telvitix.androidcleaner.helper.Functions;
import com.telvitix.androidcleaner.host.ShadowPackageCache;
import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DashboardTest extends HostCase {

	private void memory(long totalMb, long availMb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// The shifts turn MB into bytes: 2048 << 20 is 2 GB.
		info.totalMem = totalMb << 20;
		info.availMem = availMb << 20;
		shadowOf(am).setMemoryInfo(info);
	}

	private static void scanned(Dashboard d) throws InterruptedException {
		// The scan is over when the Optimize button is enabled and the dashboard's running flag is
		// false.
		waitFor(() -> d.findViewById(R.id.btnOptimize).isEnabled() && !d.running);
	}

	/** The junk meter counts up in steps of 0.01, so it may pass the size by one step. */
	private static void assertJunk(double expected, String unit, Dashboard d) {
		// The meter reads "<number> <unit>". The unit must match exactly, and the number may be
		// off by at most one 0.01 step.
		String[] meter = text(d.getWindow().getDecorView(), R.id.txt_CacheMeter).split(" ");
		assertEquals(unit, meter[1]);
		assertEquals(expected, Double.parseDouble(meter[0]), 0.0101);
	}

	@Test
	public void statusScanShowsJunkRamAndNeededStatus() throws Exception {
		memory(2048, 1536);
		// Junk is 15 + 6 = 21 MB. The 30 KB cache is left out, and so is the 4 MB app whose sizes
		// are removed from the shadow cache.
		addApp("com.example.mail", "Mail", 15 << 20, 0);
		addApp("com.example.maps", "Maps", 6 << 20, 0);
		addApp("com.example.tiny", "Tiny", 30 * 1024, 0);
		// An app whose sizes the device can't read, after the others: the total stays.
		addApp("com.example.unread", "Unread", 4 << 20, 0);
		ShadowPackageCache.sizes().remove("com.example.unread");
		addProcess("com.example.mail", 101, 20480);
		addProcess("com.whatsapp", 102, 10240);
		addProcess("com.android.phone", 103, 10240);
		Dashboard d = launch();
		scanned(d);
		View screen = d.getWindow().getDecorView();
		assertJunk(21.0, "MB", d);
		assertEquals("Status: Optimization needed", text(screen, R.id.txtStatusLabel));
		waitFor(() -> text(screen, R.id.txtRAMLabel).length() > 0);
		// Only Mail's 20480 KB counts as freeable. The other two processes, 10 MB each, are left
		// out.
		assertEquals("20 MB \n from RAM will be cleaned", text(screen, R.id.txtRAMLabel));
		// (2048 - 1536) / 2048 = 25 % of RAM is in use.
		assertEquals("25%", ((ProgressWheel) d.findViewById(R.id.pw_spinner)).getText());
		assertEquals(View.VISIBLE, d.findViewById(R.id.StatusIcon).getVisibility());
		assertEquals(shadowOf(d.getResources().getDrawable(R.drawable.needed)).getCreatedFromResId(),
				shadowOf(d.findViewById(R.id.StatusIcon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refreshFromTheMenuRescansAndStatusFollowsTheRules() throws Exception {
		// 1024 MB free of 2048 is 50 % used, which is under the 85 % threshold for 2 GB. With 19
		// MB of junk the status is therefore Great.
		memory(2048, 1024);
		addApp("com.example.mail", "Mail", 19 << 20, 0);
		Dashboard d = launch();
		scanned(d);
		assertEquals("Status: Great", text(d.getWindow().getDecorView(), R.id.txtStatusLabel));
		assertJunk(19.0, "MB", d);

		// Another 2 MB of cache raises junk to 21 MB, over the limit, once the menu refresh
		// rescans.
		addApp("com.example.maps", "Maps", 2 << 20, 0);
		assertTrue(shadowOf(d).clickMenuItem(R.id.airport_menuRefresh));
		scanned(d);
		assertJunk(21.0, "MB", d);
		assertEquals("Status: Optimization needed", text(d.getWindow().getDecorView(), R.id.txtStatusLabel));

		// RAM use at the threshold (75 % on a 1.5 GB device) is enough on its own.
		memory(1536, 384);
		shadowOf(app.getPackageManager()).removePackage("com.example.maps");
		shadowOf(app.getPackageManager()).removePackage("com.example.mail");
		click(d.getWindow().getDecorView(), "Refresh");
		scanned(d);
		assertEquals("0.00 B", text(d.getWindow().getDecorView(), R.id.txt_CacheMeter));
		// 384 MB free of 1536 MB is 75 % used, equal to the 75 % threshold for 1.5 GB. That is
		// enough for the status even with 0.00 B of junk.
		assertEquals("Status: Optimization needed", text(d.getWindow().getDecorView(), R.id.txtStatusLabel));

		// Junk in GB is over the 20 MB limit too.
		memory(2048, 1024);
		addApp("com.example.video", "Video", 1L << 30, 0);
		click(d.getWindow().getDecorView(), "Refresh");
		scanned(d);
		// 1 << 30 bytes shows as about 1.00 GB on the meter.
		assertJunk(1.0, "GB", d);
		assertEquals("Status: Optimization needed", text(d.getWindow().getDecorView(), R.id.txtStatusLabel));
	}

	@Test
	public void junkSkipsSmallCachesAndTheKnownSizesOfListedApps() throws Exception {
		addApp("com.soundcloud.android", "SoundCloud", 72 * 1024, 0);
		addApp("com.instagram.android", "Instagram", 125 * 1024, 0);
		addApp("com.example.small", "Small", 30 * 1024, 0);
		addApp("com.example.mail", "Mail", 100 * 1024, 0);
		Dashboard d = launch();
		scanned(d);
		// The meter counts the 125 KB and 100 KB caches, 225 KB in all. It leaves out the 30 KB
		// cache and the 72 KB one.
		assertJunk(225.0, "KB", d);
		assertEquals("Status: Great", text(d.getWindow().getDecorView(), R.id.txtStatusLabel));
		// The optimizer's own measure leaves Instagram out by name and 112 KB caches by size.
		addApp("com.example.odd", "Odd", 114688, 0);
		// getTotalCache runs on a worker thread, because it waits for size callbacks that the main
		// looper delivers. Its total differs from the meter's: it keeps the 72 KB cache and leaves
		// out the 125 KB one and the new 114688-byte (112 KB) one, for 172 KB.
		assertEquals((100 + 72) * 1024L, (long) inBackground(() -> MemoryManager.getTotalCache(app)));
	}

	@Test
	public void firstStartSendsTheShortcutOnceAndSchedulesTheAutoClean() throws Exception {
		launch();
		launch();
		List<Intent> shortcuts = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				.collect(Collectors.toList());
		// A second launch does not send the install-shortcut broadcast again.
		assertEquals(1, shortcuts.size());
		assertEquals("ST Cleaner & Booster", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// One repeating alarm with a daily interval is scheduled, and the settings record it.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
		assertTrue(new AppSettings(app).is_Alarm());
	}

	@Test
	public void optimizeKillsUnprotectedAppsFreesCachesThenRescans() throws Exception {
		memory(2048, 1024);
		addApp("com.example.mail", "Mail", 21 << 20, 0);
		addProcess("com.example.mail", 101, 20480);
		addProcess("com.whatsapp", 102, 10240);
		addProcess("com.android.phone", 103, 10240);
		Dashboard d = launch();
		scanned(d);
		View screen = d.getWindow().getDecorView();
		assertEquals("Status: Optimization needed", text(screen, R.id.txtStatusLabel));
		click(screen, "Optimize");
		// A progress dialog is open while the optimizer works. The test waits for it to close and
		// for the following rescan.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		scanned(d);
		// Mail's process is killed; the other two are kept.
		assertEquals(Arrays.asList("com.whatsapp", "com.android.phone"), running());
		assertEquals("0.00 B", text(screen, R.id.txt_CacheMeter));
		assertEquals("49%", ((ProgressWheel) d.findViewById(R.id.pw_spinner)).getText());
		assertEquals("Status: Great", text(screen, R.id.txtStatusLabel));
		// Once the RAM label is recomputed there is nothing left to free.
		waitFor(() -> text(screen, R.id.txtRAMLabel).equals("0 \n from RAM will be cleaned"));
	}

	@Test
	public void aboutRatesAndOpensTheFacebookPage() throws Exception {
		Dashboard d = launch();
		assertTrue(shadowOf(d).clickMenuItem(R.id.airport_menuAbout));
		aboutActivity about = (aboutActivity) org.robolectric.Robolectric
				.buildActivity(aboutActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		click(about.getWindow().getDecorView(), "Rate");
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(about.getString(R.string.txt_RateMessage), message.getText().toString());

		click(about.getWindow().getDecorView(), "Like");
		assertEquals("https://www.facebook.com/Example.Company",
				shadowOf(about).getNextStartedActivity().getDataString());
		// With the social app installed, Like opens a URI for its app instead of the web page.
		// Version code 3002850 gives the facewebmodal form, and 3002849, one below, gives the page
		// form.
		PackageInfo facebook = addApp("com.facebook.katana", "Facebook", 0, 0);
		facebook.versionCode = 3002850;
		shadowOf(app.getPackageManager()).installPackage(facebook);
		click(about.getWindow().getDecorView(), "Like");
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/Example.Company",
				shadowOf(about).getNextStartedActivity().getDataString());
		facebook.versionCode = 3002849;
		shadowOf(app.getPackageManager()).installPackage(facebook);
		click(about.getWindow().getDecorView(), "Like");
		assertEquals("fb://page/000000000000000", shadowOf(about).getNextStartedActivity().getDataString());

		// aboutActivity also finishes when the home arrow is pressed.
		assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
	}

	@Test
	public void upArrowClosesEachScreen() throws Exception {
		Dashboard d = launch();
		// Every screen reached from the dashboard finishes on the home/up item, as BaseActivity's
		// onOptionsItemSelected does.
		for (String button : new String[] { "Cleaner", "Privacy", "Boost", "Uninstall", "Schedule" }) {
			android.app.Activity screen = tap(d, button);
			assertTrue(button, shadowOf(screen).clickMenuItem(android.R.id.home));
			assertTrue(button, screen.isFinishing());
		}
		CacheActivity cache = org.robolectric.Robolectric.buildActivity(CacheActivity.class).setup().get();
		assertTrue(shadowOf(cache).clickMenuItem(android.R.id.home));
		assertTrue(cache.isFinishing());
	}

	@Test
	public void adsAreRequestedAndNoneIsShown() {
		Dashboard d = launch();
		AdView ad = d.findViewById(R.id.adView);
		// The ad view stays GONE with no children.
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(0, ad.getChildCount());
	}

	@Test
	public void storageFiguresInWholeMegabytes() {
		// ShadowStatFs uses 4096-byte blocks. 1000000 blocks are 3906.25 MB, shown as 3906, and
		// 250000 free blocks are 976.56 MB, shown as 976. Used is 3906 - 976 = 2930, not 750000
		// blocks converted on their own (2929).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 250000, 250000);
		storageStat stat = new storageStat();
		assertEquals(3906, stat.getTotalMem());
		assertEquals(976, stat.getFreeMem());
		assertEquals(2930, stat.getUsedMem());
	}

	@Test
	public void thresholdFollowsTotalRam() {
		// Pairs of total RAM in MB and expected threshold percent: 768 gives 80, 1536 gives 75,
		// 2560 gives 70, and the other sizes tried give 85. Available RAM is set to 0 and plays no
		// part here.
		int[][] cases = { { 512, 85 }, { 768, 80 }, { 1024, 85 }, { 1536, 75 }, { 2048, 85 }, { 2560, 70 }, { 4096, 85 } };
		for (int[] c : cases) {
			memory(c[0], 0);
			assertEquals(c[0] + " MB", c[1], Functions.GetthresholdValue(am));
		}
	}

	@Test
	public void freeableRamLeavesOutProtectedAndUncheckedApps() {
		addProcess("com.example.mail", 101, 1024);
		addProcess("com.example.maps", 102, 2048);
		addProcess("com.google.android.gms", 103, 4096);
		addProcess("com.viber.voip", 104, 8192);
		// Mail's 1 MB and Maps' 2 MB give 3 MB. The two other packages are protected and not
		// counted. Both calls accept null as their first argument.
		assertEquals("3 MB \n from RAM will be cleaned", MemoryManager.GetFreeableMemory(null, am, app));
		assertTrue(MemoryManager.KillApps(null, am, app));
		// KillApps reports true, and only the two protected processes keep running.
		assertEquals(Arrays.asList("com.google.android.gms", "com.viber.voip"), running());
	}
}
