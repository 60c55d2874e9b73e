package com.telvitix.androidcleaner;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the PackageManager for one package's sizes. When they arrive, stats and succeeded are set
 * and the caller's latch is counted down, so the caller can wait on a worker thread.
 */
public class sizeObserver extends IPackageStatsObserver.Stub {

	public PackageStats stats;
	public boolean succeeded;
	private final PackageManager mPm;
	private CountDownLatch mCount;

	public sizeObserver(PackageManager pm) {
		mPm = pm;
	}

	public void invokeGetSize(String packageName, CountDownLatch count) {
		mCount = count;
		mPm.getPackageSizeInfo(packageName, this);
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		this.stats = pStats;
		this.succeeded = succeeded;
		mCount.countDown();
	}
}
