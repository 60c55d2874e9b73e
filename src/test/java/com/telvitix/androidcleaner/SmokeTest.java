package com.telvitix.androidcleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	static void waitFor(BooleanSupplier c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void dashboard() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.mail";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName; pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats st = new PackageStats(pi.packageName);
		st.cacheSize = 5 * 1024 * 1024;
		shadowOf(app.getPackageManager()).addPackage(pi, st);
		System.out.println("installed: " + app.getPackageManager().getInstalledPackages(0).size());
		for (PackageInfo p : app.getPackageManager().getInstalledPackages(0)) System.out.println(" pkg " + p.packageName);
		System.out.println("procs: " + ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launch: " + launch);
		Dashboard d = Robolectric.buildActivity(Dashboard.class, launch).setup().get();
		TextView status = d.findViewById(R.id.txtStatusLabel);
		waitFor(() -> d.findViewById(R.id.btnOptimize).isEnabled());
		System.out.println(status.getText() + " | " + ((TextView) d.findViewById(R.id.txt_CacheMeter)).getText() + " | " + ((TextView) d.findViewById(R.id.txtRAMLabel)).getText());
	}
}
