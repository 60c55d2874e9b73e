/*
 * Drives the boost screen and the uninstaller screen as a user would, on the fake device that
 * HostCase fills. Each test installs apps and adds processes, opens a screen from the dashboard
 * and then checks row texts, toasts, dialogs and started intents. The boost tests check that only
 * checked processes are killed and that their rows are dropped. The uninstaller test checks that
 * system apps are not listed, that each selected app gets its own delete request, and that the
 * list shrinks once the results come back.
 */
package com.telvitix.androidcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoostTest extends HostCase {

	/**
	 * Installs three apps and gives each a running process, plus one process whose package is not
	 * installed. It then opens Boost from the dashboard and waits for the kill button to become
	 * enabled before returning. PSS is given in KB, so 20480 shows as "20 MB" and 40960 as "40
	 * MB". The Maps label is bold, to check that a styled label prints as plain text.
	 */
	private RunningAppsActivity openBoost() throws Exception {
		addApp("com.example.mail", "Mail", 0, 0);
		addApp("com.example.maps", bold("Maps"), 0, 0);
		addApp("com.whatsapp", "WhatsApp", 0, 0);
		addProcess("com.example.mail", 101, 20480);
		addProcess("com.example.maps", 102, 40960);
		addProcess("com.whatsapp", 103, 10240);
		addProcess("com.android.phone", 104, 10240);
		RunningAppsActivity boost = tap(launch(), "Boost");
		waitFor(() -> boost.findViewById(R.id.btnKillApps).isEnabled());
		return boost;
	}

	@Test
	public void boostKillsTheCheckedAppsAndDropsTheirRows() throws Exception {
		RunningAppsActivity boost = openBoost();
		ListView list = boost.findViewById(R.id.runninglist);
		// Only installed apps get a row, so the com.android.phone process is not listed and the
		// total reads 3, not 4.
		assertEquals(Arrays.asList("Mail | RAM: 20 MB | Details", "Maps | RAM: 40 MB | Details",
				"WhatsApp | RAM: 10 MB | Details"), rows(list));
		assertEquals("3", text(boost.getWindow().getDecorView(), R.id.totalStat));
		// WhatsApp's box starts unchecked, while Mail's and Maps' start checked. The click on the
		// next line unchecks Maps, which leaves only Mail to be killed.
		assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.check)).isChecked());
		((CheckBox) list.getChildAt(1).findViewById(R.id.check)).performClick();

		click(boost.getWindow().getDecorView(), "Boost");
		// The toast counts only the killed process, Mail's 20480 KB, which gives "20 MB".
		assertEquals("20 MB memory free", ShadowToast.getTextOfLatestToast());
		// The rows are dropped asynchronously, so the test waits for the count to reach 2 before
		// it reads them.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Maps | RAM: 40 MB | Details", "WhatsApp | RAM: 10 MB | Details"), rows(list));
		// Only Mail's process is gone; the unchecked and unlisted processes keep running, in their
		// original order.
		assertEquals(Arrays.asList("com.example.maps", "com.whatsapp", "com.android.phone"), running());
	}

	@Test
	public void longPressOpensTheTaskDialogWhoseDetailsOpenTheAppSettings() throws Exception {
		RunningAppsActivity boost = openBoost();
		ListView list = boost.findViewById(R.id.runninglist);
		rows(list);
		// A long press on the Maps row opens a menu. Its first item opens the task dialog, titled
		// with the app's label, and the task dialog's second item starts the system's app details
		// screen for that package.
		assertTrue(list.getChildAt(1).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(0);
		AlertDialog task = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Maps", shadowOf(task).getTitle());
		shadowOf(task.getListView()).performItemClick(1);
		Intent details = shadowOf(boost).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.maps", details.getDataString());

		// The Details label on a row opens the same settings screen directly, here for Mail in row
		// 0.
		list.getChildAt(0).findViewById(R.id.detail_label).performClick();
		assertEquals("package:com.example.mail", shadowOf(boost).getNextStartedActivity().getDataString());
	}

	@Test
	public void uninstallerListsUserAppsAndDropsEachOneRemoved() throws Exception {
		// Code sizes are given in bytes: 1 << 20 prints as "1 MB", 4 << 20 as "4 MB" and 1 << 19
		// as "512 KB".
		addApp("com.example.mail", "Mail", 0, 1 << 20);
		addApp("com.example.maps", "Maps", 0, 4 << 20);
		addApp("com.example.notes", "Notes", 0, 1 << 19);
		PackageInfo system = addApp("com.android.settings", "Settings", 0, 1 << 20);
		system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		// The package is installed again after FLAG_SYSTEM is set, so the package manager reports
		// the flag; the uninstaller must then leave Settings out.
		shadowOf(app.getPackageManager()).installPackage(system);
		Activity dashboard = launch();
		UninstallerAppsActivity uninstaller = tap(dashboard, "Uninstall");
		waitFor(() -> uninstaller.findViewById(R.id.btnuninstallApps).isEnabled());
		ListView list = uninstaller.findViewById(R.id.uninstallerlist);
		assertEquals(Arrays.asList("Mail | 1 MB | Details", "Maps | 4 MB | Details", "Notes | 512 KB | Details"), rows(list));
		assertEquals("3", text(uninstaller.getWindow().getDecorView(), R.id.totalStat));

		// With nothing checked, Uninstall must not ask for any result. The sleep and the idle give
		// any background work time to post, and the loop then accepts only entries with a negative
		// request code.
		click(uninstaller.getWindow().getDecorView(), "Uninstall");
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult none;
		while ((none = shadowOf(uninstaller).getNextStartedActivityForResult()) != null) {
			assertTrue("nothing selected, nothing to uninstall", none.requestCode < 0);
		}

		((CheckBox) list.getChildAt(1).findViewById(R.id.check)).performClick();
		((CheckBox) list.getChildAt(2).findViewById(R.id.check)).performClick();
		click(uninstaller.getWindow().getDecorView(), "Uninstall");
		List<Intent> started = new ArrayList<>();
		// Collects the delete requests that carry a non-negative request code until there are two.
		// Each selected app gets its own request.
		waitFor(() -> {
			ShadowActivity.IntentForResult next = shadowOf(uninstaller).getNextStartedActivityForResult();
			if (next != null && next.requestCode >= 0) {
				started.add(next.intent);
			}
			return started.size() == 2;
		});
		for (Intent delete : started) {
			assertEquals(Intent.ACTION_DELETE, delete.getAction());
		}
		// The requests come in reverse row order: Notes in row 2 first, then Maps in row 1.
		assertEquals(Uri.fromParts("package", "com.example.notes", null), started.get(0).getData());
		assertEquals(Uri.fromParts("package", "com.example.maps", null), started.get(1).getData());

		// Both answers come back when the list shows again.
		shadowOf(app.getPackageManager()).removePackage("com.example.maps");
		// The packages are removed before the results arrive, so the rescan that follows the
		// results no longer finds them.
		shadowOf(app.getPackageManager()).removePackage("com.example.notes");
		shadowOf(uninstaller).receiveResult(started.get(0), Activity.RESULT_OK, null);
		shadowOf(uninstaller).receiveResult(started.get(1), Activity.RESULT_OK, null);
		// One row is left. The toast names Maps, whose result was delivered last, and the list is
		// visible again after the rescan.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Mail | 1 MB | Details"), rows(list));
		assertEquals("1", text(uninstaller.getWindow().getDecorView(), R.id.totalStat));
		assertEquals("Maps Uninstalled...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
