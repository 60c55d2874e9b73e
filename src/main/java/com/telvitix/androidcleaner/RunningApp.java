/*
 * Holds one running process for the cleaner's list: its pid, label, icon, package and flags, plus
 * a memory figure that GetPSS fills in from the ActivityManager. The scan sets the identity
 * fields, then calls GetPSS, then uses isGoodProcess to decide whether to keep the row. The list
 * later reads the formatted memory and flips the killable flag from its checkbox.
 */
package com.telvitix.androidcleaner;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Debug;

public class RunningApp {
    private int pid;
    /**
     * Bytes of PSS; stays 0 until GetPSS runs.
     */
    private long p_MemoryUsed;
    private String p_Name;
    private Drawable icon;
    private boolean p_ShouldKeep;
    private boolean p_IsKillable;
    private String packageName;
    private boolean p_IsSystem;

    public RunningApp() {
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getP_Name() {
        return p_Name;
    }

    public void setP_Name(String p_Name) {
        this.p_Name = p_Name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getP_MemoryUsed() {
        return String.format("RAM: %s", CommonMethods.getFileSize(p_MemoryUsed));
    }

    public long getP_MemoryUsedInLong() {
        return p_MemoryUsed;
    }


    public boolean isP_IsKillable() {
        return p_IsKillable;
    }

    public void setP_IsKillable(boolean p_IsKillable) {
        this.p_IsKillable = p_IsKillable;
    }

    public boolean isP_ShouldKeep() {
        return p_ShouldKeep;
    }

    public void setP_ShouldKeep(boolean p_ShouldKeep) {
        this.p_ShouldKeep = p_ShouldKeep;
    }

    /**
     * Depends only on p_MemoryUsed, so GetPSS must run first; before that the field is 0 and this
     * returns false.
     */
    public boolean isGoodProcess(PackageInfo pkginfo) {
        boolean res = false;
        if (p_MemoryUsed > 0) {
            res = true;
        }
        return res;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void GetPSS(ActivityManager am) {
        long mem = 0;
        int[] pids = new int[1];
        pids[0] = this.pid;

        Debug.MemoryInfo memoryInfoArray[] = am.getProcessMemoryInfo(pids);
        for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
            mem += pidMemoryInfo.getTotalPss();
        }

        // getTotalPss reports kilobytes, so this turns the sum into bytes: 2048 kB becomes
        // 2,097,152.
        mem *= 1024;
        this.p_MemoryUsed = mem;
    }

    public boolean isP_IsSystem() {
        return p_IsSystem;
    }

    public void setP_IsSystem(boolean p_IsSystem) {
        this.p_IsSystem = p_IsSystem;
    }
}
