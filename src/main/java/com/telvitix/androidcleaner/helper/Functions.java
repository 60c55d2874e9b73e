/*
 * Static helpers that read memory sizes in kilobytes, pick a threshold number from total RAM,
 * return a fixed package-name table, and broadcast a shortcut-install request. GetthresholdValue
 * builds on getTotalRAM; the other helpers work independently.
 */
package com.telvitix.androidcleaner.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvitix.androidcleaner.Dashboard;
import com.telvitix.androidcleaner.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Functions {

	public static double getTotalRAM(ActivityManager am) { 

		double totRam = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// memInfo.totalMem not support below JellyBean 
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo() ;
			am.getMemoryInfo(mi) ;
			// totalMem is in bytes, so dividing by 1024 gives kilobytes, the same unit
			// /proc/meminfo reports.
			totRam = mi.totalMem / 1024 ;
		} else {  // Below JellyBean 

			try {
				RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");


				String load = reader.readLine();
				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(load);

				String value = "";

					// Keeps the last run of digits on the first line, so "MemTotal: 1024 kB" gives
					// 1024.
					while (m.find()) {
						value = m.group(1);
					}
				reader.close();
				totRam = Double.parseDouble(value);
			} catch (IOException ex) {
				// A read failure leaves totRam at 0, which is then returned.
				ex.printStackTrace();
			}

		} 

		return totRam;
	}
	public static double getAvaiableRam(ActivityManager am){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		double availableKb = mi.availMem / 1024; 

		return availableKb  ;
	}

	

	public static int GetthresholdValue(ActivityManager am){
		double value = getTotalRAM(am);
		// Converts kilobytes to megabytes. For example, 1,572,864 KB becomes 1536 MB, which falls
		// in the 1024–2048 tier and returns 75. Values outside every listed range, including 3072
		// MB and above, keep the starting 85.
		value=value/1024;
		int threshold = 85;

		if(value<=512){
			threshold=85;
		}else if(value>512 && value <1024){
			threshold = 80;
		}else if(value>1024 && value <2048){
			threshold = 75;
		}else if(value>2048 && value <3072){
			threshold = 70;
		}

		return threshold;
	}

	public static Hashtable<String, String> LoadHashable(){
		Hashtable<String, String> ids = new Hashtable<String, String>();
		ids.put("com.soundcloud.android", "72");
		ids.put("com.instagram.android", "124");
		ids.put("com.futurebits.instamessage.free", "92");
		return ids;

	}


	public  static void createShortcutIcon(Context AppContect) {

		Intent shortcutIntent = new Intent(AppContect,
				Dashboard.class);
		// NEW_TASK lets the activity start from the launcher outside any existing task. CLEAR_TOP
		// closes activities stacked above a running Dashboard.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);




		Intent addIntent = new Intent();
		addIntent
		.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "ST Cleaner & Booster");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(AppContect,
						R.drawable.ic_launcher));

		addIntent
		.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// sendBroadcast returns nothing, so the caller cannot tell whether a launcher added the
		// shortcut.
		AppContect.sendBroadcast(addIntent);
	}

}
