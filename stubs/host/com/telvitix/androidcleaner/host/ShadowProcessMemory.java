package com.telvitix.androidcleaner.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host stand-in for the device's per-process memory. Robolectric's ActivityManager answers null to
 * getProcessMemoryInfo; this shadow answers each pid with the PSS that the host's setup gave it
 * with setPss, and 0 for any other pid. killBackgroundProcesses ends the package's processes, as a
 * device does: they leave the running list and their PSS goes back to the available memory.
 * robolectric.properties registers it for every run.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

	private static final Map<Integer, Integer> pssByPid = new ConcurrentHashMap<>();

	public static void setPss(int pid, int kiloBytes) {
		pssByPid.put(pid, kiloBytes);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			infos[i].otherPss = pssByPid.getOrDefault(pids[i], 0);
		}
		return infos;
	}

	@Implementation
	protected void killBackgroundProcesses(String packageName) {
		List<ActivityManager.RunningAppProcessInfo> running = getRunningAppProcesses();
		if (running == null) {
			return;
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		getMemoryInfo(memory);
		for (ActivityManager.RunningAppProcessInfo process : running) {
			if (Arrays.asList(process.pkgList).contains(packageName) && running.remove(process)) {
				Integer pss = pssByPid.remove(process.pid);
				memory.availMem += (pss == null ? 0 : pss) * 1024L;
			}
		}
		setMemoryInfo(memory);
	}
}
