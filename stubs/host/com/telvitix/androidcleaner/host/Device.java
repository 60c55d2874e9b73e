package com.telvitix.androidcleaner.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.telvitix.androidcleaner.R;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host stand-in for what every device has and a new Robolectric host lacks: the public folders
 * (Download, ...) on external storage, the app's own icon, its process named after its package,
 * and the other programs' content providers (LogsProvider). The start and the tests call prepare.
 */
public class Device {

	public static void prepare(Application app) {
		LogsProvider.register();
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		String self = app.getPackageName();
		shadowOf(app.getPackageManager()).setApplicationIcon(self, app.getDrawable(R.drawable.ic_launcher));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(self).applicationInfo.processName = self;
	}
}
