/*
 * Base class for the host-side screen tests, run by Robolectric. fillHost gets the application and
 * its ActivityManager, lets Device prepare the fake device, and hands the ActivityManager shadow a
 * process list that addProcess extends. launch and tap open screens, click finds a shown button by
 * its text, and rows turns a list into one text per row. waitFor pumps the main looper while
 * worker threads finish. It fails after 60 s, or as soon as one pump takes 2 s or more.
 */
package com.telvitix.androidcleaner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitix.androidcleaner.host.Device;
import com.telvitix.androidcleaner.host.ShadowProcessMemory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Fills the host as a device would be and reaches the screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {

	protected Application app;
	protected ActivityManager am;
	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty process list.
	 */
	private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

	@Before
	public void fillHost() {
		app = RuntimeEnvironment.getApplication();
		am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		Device.prepare(app);
		// Setting the empty list at the start means a test that adds no processes sees none.
		shadowOf(am).setProcesses(processes);
	}

	protected PackageInfo addApp(String pkg, CharSequence label, long cache, long code) {
		return Device.installApp(app, pkg, label, cache, code);
	}

	protected void addProcess(String pkg, int pid, int pssKb) {
		// Each process carries its package as its process name and as its only pkgList entry;
		// running reads pkgList[0].
		processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg }));
		// PSS is stored in KB against the pid.
		ShadowProcessMemory.setPss(pid, pssKb);
		// The list is handed over again after each add, so that the shadow reports the new
		// process.
		shadowOf(am).setProcesses(processes);
	}

	/** The packages of the processes that the host still runs. */
	protected List<String> running() {
		return am.getRunningAppProcesses().stream().map(p -> p.pkgList[0]).collect(Collectors.toList());
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			// The 60 s deadline is checked only while the condition is false; a condition that is
			// already true returns at once.
			assertTrue("the screen did not get there in time", System.currentTimeMillis() < end);
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			// If one idle pass takes 2 s or more, the main thread was held up, for example by code
			// waiting there on a worker's result.
			assertTrue("the main thread was blocked", System.currentTimeMillis() - start < 2000);
			// The short sleep lets worker threads run between pumps.
			Thread.sleep(5);
		}
	}

	/** Closes the latest dialog as the back key does. */
	protected static void cancelDialog() {
		// cancel goes through the dialog's cancel path, unlike a button press. The idle then
		// delivers the listeners that it posted.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A label in bold, as an app may give it. */
	protected static CharSequence bold(String label) {
		SpannableString styled = new SpannableString(label);
		// The span covers the whole label, so the text shows bold but its characters are
		// unchanged.
		styled.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
		return styled;
	}

	/** Runs work on a worker thread, as the app does, while the main looper delivers callbacks. */
	protected static <T> T inBackground(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<>(work);
		new Thread(task).start();
		// Waiting with waitFor keeps the main looper running, so the callbacks the work waits on
		// can arrive. get then returns the result, or rethrows the work's failure wrapped in an
		// ExecutionException.
		waitFor(task::isDone);
		return task.get();
	}

	protected Dashboard launch() {
		// Starts the dashboard with the launcher intent, as opening the app from the home screen
		// does. setup runs the activity through its start-up lifecycle.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Dashboard.class, intent).setup().get();
	}

	/** Taps the button with this text and opens the screen that it starts. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tap(Activity from, String text) throws Exception {
		click(from.getWindow().getDecorView(), text);
		// getNextStartedActivity takes the intent off the queue, so the next check in a test sees
		// only later starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, next).setup().get();
	}

	protected static void click(View root, String text) {
		for (View view : views(root)) {
			// Takes the first matching button in the order of views, parent before children.
			// Buttons that are not shown, such as those on hidden pages, are skipped.
			if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows, laid out as the screen shows them. */
	protected static List<String> rows(ListView list) {
		// Measuring and laying out the list at 480 x 4000 px makes it create child views for its
		// rows. Without this step getChildCount stays 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			for (View view : views(list.getChildAt(i))) {
				// CheckBox is a Button subclass, so check boxes and buttons are skipped. Only
				// visible text views are joined, with " | " between them.
				if (view instanceof TextView && view.getVisibility() == View.VISIBLE && !(view instanceof Button)) {
					row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
				}
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/** The views under root, each before its children. */
	protected static List<View> views(View root) {
		// Walks the tree depth first, each view before its children.
		List<View> all = new ArrayList<>();
		all.add(root);
		if (root instanceof ViewGroup) {
			for (int c = 0; c < ((ViewGroup) root).getChildCount(); c++) {
				all.addAll(views(((ViewGroup) root).getChildAt(c)));
			}
		}
		return all;
	}
}
