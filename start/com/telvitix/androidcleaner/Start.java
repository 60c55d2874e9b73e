/*
 * Turns a properties file into a device's state and runs the app on it. start loads the file and
 * hands it to fillHost. show then launches the launcher activity and polls it through busy until
 * it stays idle, then prints and draws it. If asked, tap presses a control on Dashboard, and the
 * activity it starts, or Dashboard again, goes through show once more. views gives tap, show and
 * busy a flat list of every view under the window.
 */
package com.telvitix.androidcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvitix.androidcleaner.host.Device;
import com.telvitix.androidcleaner.host.ShadowProcessMemory;
import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The app's start. Robolectric is the host here (no device): this fills the host with what a
 * device would hold, from start/host.properties (or -Dhost=FILE), launches the app through its
 * manifest's launcher intent, waits for Dashboard's scan and prints the texts the screen shows.
 * With -Dtap=TEXT it then taps Dashboard's button (or menu item) of that text and prints the
 * screen it leads to. Each screen shown is also drawn to target/SCREEN.png.
 *
 * mvn -q test -Dtest=Start [-Dtap=Boost]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Properties host = new Properties();
		// The host file is required: a missing file ends the run with the reader's exception.
		try (Reader in = new FileReader(System.getProperty("host", "start/host.properties"))) {
			host.load(in);
		}
		fillHost(app, host);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Dashboard dashboard = (Dashboard) show(launch);
		String tap = System.getProperty("tap", "");
		if (!tap.isEmpty()) {
			tap(dashboard, tap);
			// The started intent is taken from the shadow's queue; with no start, or an intent
			// without a component, Dashboard itself is printed again.
			Intent next = shadowOf(dashboard).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				show(next);
			} else {
				show(dashboard);
			}
		}
	}

	/** Fills the host's package manager, memory, processes, providers, storage and clipboard. */
	private static void fillHost(Application app, Properties host) throws Exception {
		// Device.prepare comes first so the providers it registers receive the inserts below.
		Device.prepare(app);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		String[] ram = values(host, "ram");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// ram holds total and free memory in MB, shifted into bytes: 2048 becomes 2048 << 20 =
		// 2147483648; both values must be present.
		memory.totalMem = Long.parseLong(ram[0]) << 20;
		memory.availMem = Long.parseLong(ram[1]) << 20;
		shadowOf(am).setMemoryInfo(memory);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		// Keys are walked in sorted order, so apps, processes and files are added in the same
		// order each run.
		for (String key : new TreeSet<>(host.stringPropertyNames())) {
			String[] v = values(host, key);
			if (key.startsWith("app.")) {
				// app.PACKAGE = label, cache bytes, code bytes.
				Device.installApp(app, key.substring(4), v[0], Long.parseLong(v[1]), Long.parseLong(v[2]));
			} else if (key.startsWith("process.")) {
				// process.PID = name, PSS; the pid is what follows the 8-character prefix, and the
				// name is also the process's only package.
				ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
						v[0], Integer.parseInt(key.substring(8)), new String[] { v[0] });
				processes.add(process);
				ShadowProcessMemory.setPss(process.pid, Integer.parseInt(v[1]));
			} else if (key.startsWith("file.")) {
				// file.PATH = size in bytes, under external storage; setLength gives the exact
				// size without writing data.
				File file = new File(Environment.getExternalStorageDirectory(), key.substring(5));
				file.getParentFile().mkdirs();
				try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
					out.setLength(Long.parseLong(v[0]));
				}
			}
		}
		shadowOf(am).setProcesses(processes);
		for (String type : values(host, "calls")) {
			// Each calls entry becomes one row of that call type.
			insert(app, "content://call_log/calls", "type", type, null);
		}
		for (String type : values(host, "messages")) {
			// Message rows go in with logtype 300, the value the Privacy screen counts as
			// messages.
			insert(app, "content://logs/historys", "type", type, "300");
		}
		for (String row : values(host, "history")) {
			ContentValues values = new ContentValues();
			// Each history entry is url|title; the pipe is escaped because split takes a regular
			// expression, and an entry without a title fails here.
			values.put("url", row.split("\\|")[0]);
			values.put("title", row.split("\\|")[1]);
			values.put("bookmark", 0);
			app.getContentResolver().insert(Uri.parse("content://browser/bookmarks"), values);
		}
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Without a clipboard key the clip is empty text.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, host.getProperty("clipboard", "")));
	}

	private static String[] values(Properties host, String key) {
		// Splits on commas and the spaces around them; a missing or blank key gives an empty
		// array, so the loops above add nothing.
		String value = host.getProperty(key, "").trim();
		return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
	}

	private static void insert(Application app, String uri, String column, String value, String logtype) {
		ContentValues values = new ContentValues();
		// Values are parsed as ints, so a non-numeric type fails with NumberFormatException.
		values.put(column, Integer.parseInt(value));
		if (logtype != null) {
			values.put("logtype", Integer.parseInt(logtype));
		}
		app.getContentResolver().insert(Uri.parse(uri), values);
	}

	/** Taps the shown button with this text, or else the options menu item with this title. */
	private static void tap(Activity activity, String text) {
		// Buttons are searched first, only visible ones, matching the exact text.
		for (View view : views(activity.getWindow().getDecorView())) {
			if (view instanceof Button && view.isShown() && text.equals(((Button) view).getText().toString())) {
				view.performClick();
				return;
			}
		}
		// Menu items are matched by title only when no button matched.
		for (int i = 0; i < shadowOf(activity).getOptionsMenu().size(); i++) {
			MenuItem item = shadowOf(activity).getOptionsMenu().getItem(i);
			if (text.equals(item.getTitle().toString())) {
				shadowOf(activity).clickMenuItem(item.getItemId());
				return;
			}
		}
		throw new IllegalArgumentException("Nothing to tap: " + text);
	}

	/**
	 * Starts the intent's screen (or brings back the given one), lets it work until no progress
	 * shows, then prints its texts and draws it.
	 */
	private static Activity show(Object screen) throws Exception {
		Activity activity;
		if (screen instanceof Intent) {
			Intent intent = (Intent) screen;
			// The activity class is loaded from the intent's component name, so the intent must be
			// explicit.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup takes the activity through create, start and resume and makes it visible.
			activity = Robolectric.buildActivity(type, intent).setup().get();
		} else {
			activity = (Activity) screen;
		}
		// Polls every 10 ms until 100 polls in a row find nothing busy, about a second of quiet,
		// or until two minutes pass; any busy poll resets the count.
		long end = System.currentTimeMillis() + 120000;
		int quiet = 0;
		while (quiet < 100 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			quiet = busy(activity) ? 0 : quiet + 1;
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		for (View view : views(decor)) {
			// ProgressWheel is not a TextView, so its middle text is read through its own getter.
			String text = view instanceof TextView ? ((TextView) view).getText().toString()
					: view instanceof ProgressWheel ? ((ProgressWheel) view).getText() : "";
			if (view.isShown() && !text.isEmpty()) {
				// Views without an id (View.NO_ID is -1) print with an empty name.
				String id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
				System.out.println(id + ": " + text.replace('\n', ' '));
			}
		}
		// The bitmap takes the laid-out window size; createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Each screen overwrites its own target/NAME.png, and the target folder must already
		// exist.
		File png = new File("target", activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen drawn to " + png);
		return activity;
	}

	private static boolean busy(Activity activity) {
		// An open dialog counts as work still going on.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			return true;
		}
		// Dashboard is busy while its running flag is set or its optimize button stays disabled.
		if (activity instanceof Dashboard && (((Dashboard) activity).running
				|| !activity.findViewById(R.id.btnOptimize).isEnabled())) {
			return true;
		}
		for (View view : views(activity.getWindow().getDecorView())) {
			// Any visible progress bar also counts as busy.
			if (view instanceof ProgressBar && view.isShown()) {
				return true;
			}
		}
		return false;
	}

	private static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		// Breadth-first: the list doubles as the queue, and the loop rereads its size each time,
		// so children added on the way are visited too.
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) all.get(i);
				for (int c = 0; c < group.getChildCount(); c++) {
					all.add(group.getChildAt(c));
				}
			}
		}
		return all;
	}
}
