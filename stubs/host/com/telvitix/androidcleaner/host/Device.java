package com.telvitix.androidcleaner.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;

import com.telvitix.androidcleaner.R;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host stand-in for what every device has and a new Robolectric host lacks: the public folders
 * (Download, ...) on external storage, the app's own icon, its process named after its package,
 * and the other programs' content providers (LogsProvider). The start and the tests call prepare,
 * and installApp to install an app as a device holds it.
 */
public class Device {

	public static void prepare(Application app) {
		LogsProvider.register();
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		String self = app.getPackageName();
		shadowOf(app.getPackageManager()).setApplicationIcon(self, app.getDrawable(R.drawable.ic_launcher));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(self).applicationInfo.processName = self;
	}

	/** Installs an app with its label and cache and code sizes, and the system's default icon. */
	public static PackageInfo installApp(Application app, String pkg, CharSequence label, long cache, long code) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cache;
		stats.codeSize = code;
		shadowOf(app.getPackageManager()).addPackage(info, stats);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, app.getDrawable(android.R.drawable.sym_def_app_icon));
		return info;
	}
}
