/*
 * Runs a full clean: it measures the total cache first, kills background apps, asks the package
 * manager to free storage, waits ten seconds, and then hands a text with the measured size to the
 * static listener.
 */
package com.telvitix.androidcleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Optimizer {

	private static final long MAX_CACHELIMIT = Long.MAX_VALUE;
	static IOptimizerListener optimizerListener = null;

	public static void Optimize(Context con, ActivityManager am){

		// Measured before clearing, so the reported junk is the cache size found beforehand, not a
		// figure read after freeing.
		long AvailableCacheSize = MemoryManager.getTotalCache(con);

		PackageManager mPM = con.getPackageManager();

		MemoryManager.KillApps(mPM,am,con);
		clearCache(mPM);

		try {
			// Blocks the calling thread for 10 s before reporting; an interrupt just ends the wait
			// early.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String result= String.format("%s of Junk removed" , CommonMethods.getFileSize( AvailableCacheSize ) );

		if(optimizerListener!=null){
			optimizerListener.onComplete(result);
		}
	}

	private static void clearCache(PackageManager mPM) {
		// freeStorageAndNotify is reached by reflection because it isn't in the public SDK; any
		// failure is only printed, and Optimize still reports.
		Class[] classes = new Class[]{long.class, IPackageDataObserver.class};
		Method method;
		try {
			method = mPM.getClass().getMethod("freeStorageAndNotify", classes);

			try {
				method.invoke(mPM,MAX_CACHELIMIT,null);
			}  catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
	}

	public static void setListener(IOptimizerListener listener) { 
		optimizerListener=listener;
	}

}
