/*
 * Takes a one-time reading of total and available space on external storage when constructed. It
 * stores the values in whole mebibytes and derives used space as their difference. The getters
 * return this snapshot; a fresh reading needs a new instance.
 */
package com.telvitix.androidcleaner;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class storageStat {
	private long totalMem;
	private long freeMem;
	private long usedMem;
	
	private static final long KILOBYTE = 1024;
	
	/**
	 * Suppresses the lint warning for the long StatFs getters, which are reached only on API 18
	 * and above.
	 */
	@SuppressLint("NewApi")
	
	public storageStat()
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs stat = new StatFs(path);
        
        long total , free , blockSize ,availableBlocks;
       // From API 18 the long getters are used. Older versions use the int getters, whose products
       // are promoted to long because blockSize is long.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	    {
    	   	
    	   	blockSize = stat.getBlockSizeLong();
    	   	total = stat.getBlockCountLong() * blockSize;
    	   	free = stat.getAvailableBlocksLong() * blockSize;
	    }
	    else
	    {
	    	blockSize = stat.getBlockSize();
	    	availableBlocks = stat.getAvailableBlocks();
	    	total = stat.getBlockCount() * blockSize;
	    	free = availableBlocks * blockSize;
	    }
       // Integer division truncates; for example, 5,000,000,000 bytes / 1,048,576 gives 4768.
       totalMem = total / (KILOBYTE * KILOBYTE);
       freeMem = free / (KILOBYTE * KILOBYTE);
       // Free counts only blocks available to apps, so used also includes any reserved blocks.
       // Because it is computed from truncated values, used can differ by one from the exact
       // figure.
       usedMem = totalMem - freeMem;
	}
	
	public long getTotalMem()
	{
		return this.totalMem;
	}
	
	public long getFreeMem()
	{
		return this.freeMem;
	}
	
	public long getUsedMem()
	{
		return this.usedMem;
	}
}
