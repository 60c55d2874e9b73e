package com.telvitix.androidcleaner.host;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Host stand-in for the device's cache purge. Robolectric's package manager answers
 * freeStorageAndNotify and deleteApplicationCacheFiles without freeing anything; this shadow
 * empties the cache of every app that the host holds (freeStorageAndNotify; the app asks for more
 * than there is to free) or of the one package (deleteApplicationCacheFiles), so the sizes that the
 * host reports afterwards have cache 0, and tells the observer when one is given. The two-argument
 * freeStorageAndNotify hands on to the three-argument one, as on a device. robolectric.properties
 * registers it.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPackageCache extends ShadowApplicationPackageManager {

	/** The sizes that the host holds for each app, by package. */
	public static Map<String, PackageStats> sizes() {
		return ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
	}

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	@Implementation
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		for (PackageStats stats : sizes().values()) {
			stats.cacheSize = 0;
		}
		tell(observer, null, true);
	}

	@Implementation
	protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
		PackageStats stats = sizes().get(packageName);
		if (stats != null) {
			stats.cacheSize = 0;
		}
		tell(observer, packageName, stats != null);
	}

	private static void tell(IPackageDataObserver observer, String packageName, boolean succeeded) {
		try {
			if (observer != null) {
				observer.onRemoveCompleted(packageName, succeeded);
			}
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
}
