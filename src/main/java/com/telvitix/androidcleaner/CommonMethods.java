/*
 * Formats byte counts as readable size strings and reads a process's total proportional set size
 * through ActivityManager.
 */
package com.telvitix.androidcleaner;

import android.app.ActivityManager;
import android.os.Debug;

import java.text.DecimalFormat;

public class CommonMethods {

/**
 * digitGroups is the base-1024 exponent, rounded down. For example, 1536 gives about 1.06, so 1,
 * then 1536/1024 prints "1.5 KB"; 1023 gives 0 and prints "1,023 B". Zero or negative input
 * returns "0". getFileSizeinDecimal formats the same way.
 */
public static String getFileSize(long size)	 {
		if (size <= 0){
		return "0";
		}
		 String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };		
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];	
	}

public static String getFileSizeinDecimal(long size)	 {
	if (size <= 0){
	return "0";
	}
	 String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };		
	int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
	return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];	
}

/**
 * Sums getTotalPss over the entries returned for the single pid and scales the result to bytes,
 * e.g. 2048 becomes 2,097,152.
 */
public static long GetPSS(ActivityManager am,int pid)
{
	   long mem = 0;
	   int[] pids = new int[1];
	   pids[0] = pid;
	  Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
	  for(Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
	  {
	     mem += pidMemoryInfo.getTotalPss();
	  }
	  // total PSS is reported in kilobytes
	  return mem*1024;
}

}
