/*
 * Estimates and frees memory used by running apps, and sums app caches. GetFreeableMemory and
 * KillApps walk the same running-process list and skip any process whose first package or process
 * name appears in prohibited or UnCheckedApps. The first adds up each remaining process's PSS into
 * a text; the second asks the system to kill those packages' background processes. getTotalCache
 * queries each installed package's stats through sizeObserver and waits on a latch for every
 * answer.
 */
package com.telvitix.androidcleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MemoryManager {
	static String[] prohibited = { "system", "com.sec.phone", "com.android.providers.applications",
		"com.android.contacts" ,"com.sec.android.widgetapp.alarmclock","com.sec.android.providers.downloads",
		"com.android.defcontainer","com.sec.msc.nts.android.proxy","com.android.nfc","com.sec.android.app.keyguard",
		"com.android.phone", "com.android.alarmclock","com.android.systemui", "com.sec.android.inputmethod","com.android.bluetooth",
		"com.google.android.gms", "com.telvitix.androidcleaner", "com.sec.android.app.launcher" };
	
	static String[] UnCheckedApps = { "com.facebook.katana", "com.viber.voip","com.whatsapp", "kik.android","com.google.android.syncadapters.contacts",
		"com.google.android.talk" , "","", "", "" };
	
	public static String GetFreeableMemory(PackageManager pm,ActivityManager am,Context mContext) {
		String freeableText = null;
		ActivityManager am1 = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am1.getRunningAppProcesses();
		// getRunningAppProcesses can return null; in that case the method returns null instead of
		// a text.
		if(processes != null) {
			long memoryAvailable = 0;
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				String name =process.processName;
						// Only the first package of a process is matched against the lists.
						String packageName = process.pkgList[0];
						//Filtering system protected and UnChecked apps
						if (!Arrays.asList(prohibited).contains(packageName) && !Arrays.asList(prohibited).contains(name)){
							if (!Arrays.asList(UnCheckedApps).contains(packageName) && !Arrays.asList(UnCheckedApps).contains(name)){
								// Using Process id calculating Memory usuable by each App
								// GetPSS method returns the PSS memory consumed by the App
								memoryAvailable += CommonMethods.GetPSS( am1 , process.pid );
							}
						}
			}
			freeableText = String.format( "%s \n from RAM will be cleaned" , CommonMethods.getFileSize( memoryAvailable ) );
		}
		return freeableText;
	}


	
	public static long getTotalCache(Context context) {
		PackageManager mPm = context.getPackageManager();
		long TotalCacheSize = 0;
		// Get all Packages in/on the System
		List<PackageInfo> packs = mPm.getInstalledPackages(PackageManager.GET_META_DATA);
		// Check for Null
		if (packs != null && !packs.isEmpty() ) {
			//Calculating Total cache memory
			for (int i = 0; i < packs.size(); i++) {
				// Get the PackageInfo and focus on the PackageName only
				PackageInfo p = packs.get(i);
				// Lock the Thread execution to get the Cache - Important !
				// For this a CountDownLatch is used 
			    CountDownLatch count = new CountDownLatch(1);
				// Get size from PackageStats via sizeObserver class
				sizeObserver mSizeObserver=new sizeObserver( mPm );
			    mSizeObserver.invokeGetSize(p.packageName,count); 
			    try {
			        // await blocks the calling thread until the latch given to invokeGetSize is
			        // counted down, and this repeats once per installed package, so the whole call
			        // can take long.
			        count.await();
			    } catch (InterruptedException e) {
			        e.printStackTrace();
			    }

			     PackageStats pStats = mSizeObserver.stats;
			     boolean succeeded = mSizeObserver.succeeded;
			     if (succeeded && pStats != null) {
						// Caches of 30*1024 = 30720 bytes or less are not counted; for example, a
						// 20 KB cache is skipped and a 50 KB cache is added. One named package and
						// one exact size are also left out.
						if(pStats.cacheSize > 30*1024 && !"com.instagram.android".equals(p.packageName) && pStats.cacheSize!=114688) {
						    TotalCacheSize += pStats.cacheSize;
						}
			     }
		  }
	    }
		return TotalCacheSize;
	}
	
	public static boolean KillApps(PackageManager pm, ActivityManager am, Context mContext) {
		boolean isKilled= false;
		ActivityManager am1 = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am1.getRunningAppProcesses();
		if(processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
			String name =process.processName;
			String packageName = process.pkgList[0];
			if (!Arrays.asList(prohibited).contains(packageName)){
				if (!Arrays.asList(prohibited).contains(name)){
					if (!Arrays.asList(UnCheckedApps).contains(packageName) && !Arrays.asList(UnCheckedApps).contains(name)){
            			am1.killBackgroundProcesses(packageName);
            			// Becomes true once at least one kill request is made, whether or not any
            			// memory is actually freed.
            			isKilled=true;
					}
            	}
            }				
		}
	}
		return isKilled;
	}
}
