/*
 * Shows the running processes with their memory use and lets the user kill the checked ones.
 * onCreate builds an empty list adapter and starts a RunningTask. Its background step queries the
 * ActivityManager, skips processes named in prohibited, looks up each package's label and icon,
 * measures PSS and adds the rows that pass; onPostExecute then attaches the adapter, hides the
 * progress bar and shows the count. The am field is assigned by that scan and later used by the
 * kill thread. Killing runs on a worker thread that reports each killed app through a UI-thread
 * Handler, which removes its row.
 */
package com.telvitix.androidcleaner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitix.androidcleaner.helper.AdsManager;
import com.telvitix.androidcleaner.helper.BaseActivity;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RunningAppsActivity extends BaseActivity {
    private static final String TAG = null;

    private RunningAppsListAdapter adapter;
    public ListView lv;

    public LinearLayout pBar;
    public ActivityManager am;
    /**
     * Count of rows added by the current scan; the background task increments it and onPostExecute
     * displays it.
     */
    public int TotalRunningApps;
    /**
     * A process is skipped when either its first package name or its process name appears here.
     */
    static String[] prohibited = {"system", "com.sec.phone", "com.android.providers.applications",
            "com.android.contacts", "com.sec.android.widgetapp.alarmclock", "com.sec.android.providers.downloads",
            "com.android.defcontainer", "com.sec.msc.nts.android.proxy", "com.android.nfc",
            "com.sec.android.app.keyguard", "com.android.phone", "com.android.alarmclock", "com.android.systemui",
            "com.sec.android.inputmethod", "com.android.bluetooth", "com.google.android.gms",
            "com.telvitix.androidcleaner", "com.sec.android.app.launcher"};
    /***
     * unchecked process which will use one of this packages
     **/
    String[] UnCheckedApps = new String[]{"com.facebook.katana", "com.viber.voip", "com.whatsapp", "kik.android",
            "com.google.android.syncadapters.contacts", "com.google.android.talk", "", "", "", ""};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_apps_layout);
        LoadActionBarApi();
        //Start Ads
        mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.LoadAds(mAdView);
        //End Ads
        pBar = (LinearLayout) findViewById(R.id.progressbar_view);
        lv = (ListView) findViewById(R.id.runninglist);
        registerForContextMenu(lv);
        // The adapter is filled by the scan but only attached to lv in onPostExecute, so lv has no
        // adapter while the first scan runs.
        adapter = new RunningAppsListAdapter(this, R.layout.runninglist_layout, this);
        RunningTask clrTask = new RunningTask(this);
        clrTask.execute();
    }

    private void LoadActionBarApi() {
        setTitle(R.string.app_name_header);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        // setHomeButtonEnabled needs API 14, so it is called only on such devices; the @TargetApi
        // on the helper relies on this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            LoadActionBarApi14();
        }
    }

    @TargetApi(14)
    private void LoadActionBarApi14() {
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Logs private dirty, PSS and shared dirty memory for every running pid; the TreeMap keys the
     * names by pid, so each pid is queried once, in ascending order.
     */
    public void GetMemInfo() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pids) {
            pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }
        Collection<Integer> keys = pidMap.keySet();
        for (int key : keys) {
            int pids2[] = new int[1];
            pids2[0] = key;
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids2);
            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                Log.i(TAG, String.format("** MEMINFO in pid %d [%s] **\n", pids2[0],
                        pidMap.get(pids2[0])));
                Log.i(TAG, " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
                Log.i(TAG, " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
                Log.i(TAG, " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        // If the menu was not opened on an adapter row there is no position to read, so no menu is
        // built.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        } catch (ClassCastException e) {
            return;
        }
        MenuInflater m = getMenuInflater();
        RunningAppsListAdapter localadapter = (RunningAppsListAdapter) lv.getAdapter();

        // The header shows the label and icon of the long-pressed row.
        menu.setHeaderTitle(localadapter.getItem(info.position).getP_Name());
        menu.setHeaderIcon(localadapter.getItem(info.position).getIcon());
        m.inflate(R.menu.cachelist_contextmenu, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean Result = false;
        switch (item.getItemId()) {

            // The action bar's home button closes the screen.
            case android.R.id.home:
                finish();
                Result = true;
                break;
            default:
                AdapterView.AdapterContextMenuInfo info;
                // Other items come from the row context menu; info.id is the row position because
                // the adapter's getItemId returns the position.
                info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                RunningAppsListAdapter localadapter = (RunningAppsListAdapter) lv.getAdapter();
                AlertDialog diaog = MiscUtil.getTaskMenuDialog(RunningAppsActivity.this,
                        localadapter.getItem((int) info.id));
                diaog.show();
                Result = super.onContextItemSelected(item);
                break;
        }
        return Result;

    }


    /**
     * The count is summed in the background scan, so it is reset here to keep a rescan from adding
     * onto the previous one.
     */
    public void refresh() {
        ((RunningAppsListAdapter) lv.getAdapter()).removeAll();
        ((RunningAppsListAdapter) lv.getAdapter()).notifyDataSetChanged();
        TotalRunningApps = 0;
        pBar.setVisibility(View.VISIBLE);
        TextView totalStat = (TextView) findViewById(R.id.totalStat);
        totalStat.setVisibility(View.INVISIBLE);
        // A fresh RunningTask is needed for each scan, since an AsyncTask instance can be executed
        // only once.
        RunningTask clrTask = new RunningTask(this);
        clrTask.execute();
    }

    @SuppressLint("HandlerLeak")
    public void btn_KillApss_Click(View view) {
        // The dialog is dismissed by the worker thread after the kill pass and its five-second
        // wait, or after an exception.
        final ProgressDialog progDailog = ProgressDialog.show(this, "", "Boosting...");

        final RunningAppsListAdapter localadapter = (RunningAppsListAdapter) lv.getAdapter();
        // Created on the UI thread during the click, so handleMessage runs there and row removal
        // stays off the worker thread.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message mes) {
                localadapter.remove((RunningApp) mes.obj);
                localadapter.notifyDataSetChanged();
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    KillApps();
                    // Keeps the progress dialog up five more seconds after the kill calls before
                    // dismissing it.
                    sleep(5000);
                } catch (Exception e) {
                    Log.e("tag", String.valueOf(e.getMessage()));
                }
                progDailog.dismiss();
            }

            private void KillApps() {
                RunningApp app;
                // Counting down means rows the handler removes, already visited and at higher
                // indices, do not shift the rows still to visit.
                for (int rec = localadapter.getCount() - 1; rec >= 0; rec--) {
                    app = localadapter.getItem(rec);
                    if (app.isP_IsKillable()) {
                        // Killing is by package name and only for rows whose checkbox is set; each
                        // killed app is then posted to the handler so its row is removed.
                        am.killBackgroundProcesses(app.getPackageName());
                        Message mess = new Message();
                        mess.obj = app;
                        mHandler.sendMessage(mess);
                    }
                }
            }
        };
        thread.start();

        // This shows the memory that the last scan measured for the checked apps, the ones the
        // thread kills. It appears as soon as the thread starts.
        long freed = 0;
        for (int rec = localadapter.getCount() - 1; rec >= 0; rec--) {
            RunningApp app = localadapter.getItem(rec);
            // For example, two checked rows of 10 MB and 4 MB give 14 MB; unchecked rows add 0.
            freed += app.isP_IsKillable() ? app.getP_MemoryUsedInLong() : 0;
        }
        String message = String.format("%s memory free", CommonMethods.getFileSize(freed));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs one scan: disables the kill button and shows the progress bar, fills the adapter off
     * the UI thread, then attaches it and shows the total.
     */
    public class RunningTask extends AsyncTask<String, Integer, Boolean> {
        Context mContext;

        public RunningTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((Button) findViewById(R.id.btnKillApps)).setEnabled(false);
            // The kill button, disabled just above, stays off until onPostExecute, after lv has
            // its adapter and am is set.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            lv.setAdapter(adapter);
            pBar.setVisibility(View.INVISIBLE);
            TextView totalStat = (TextView) findViewById(R.id.totalStat);
            // TotalRunningApps was summed in the background; it is read here after the task
            // finished.
            totalStat.setText(String.format("%s", TotalRunningApps));
            totalStat.setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btnKillApps)).setEnabled(true);
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The scan writes straight into the adapter, which is not yet attached to lv.
            getListOfRunningApp(mContext);
            // The progress bar stays up five seconds more, off the UI thread.
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void getListOfRunningApp(Context mContext) {

            PackageManager pm = getPackageManager();

            // Stored in the field so the kill thread can reuse it.
            am = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // getRunningAppProcesses may return null, in which case the list stays empty and the
            // count stays 0.
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    String name = process.processName;
                    // Only the first package of the process is used for the lookup and for the
                    // kill.
                    String pack = process.pkgList[0];
                    if (!Arrays.asList(prohibited).contains(pack)
                            && !Arrays.asList(prohibited).contains(name)) {
                        Drawable ico = null;
                        ApplicationInfo applicationInfo = null;
                        PackageInfo packageinfo = null;
                        String title = "";
                        String packName = "";
                        // On NameNotFoundException applicationInfo stays null, so the row is built
                        // and measured but not added.
                        try {
                            applicationInfo = pm.getApplicationInfo(pack, 0);
                            title = applicationInfo != null ? pm.getApplicationLabel(applicationInfo).toString() : "???";
                            ico = pm.getApplicationIcon(applicationInfo.packageName);
                            packageinfo = MiscUtil.getPackageInfo(pm, applicationInfo.packageName);
                            packName = applicationInfo.packageName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        RunningApp objApp = new RunningApp();
                        objApp.setPackageName(packName);
                        objApp.setPid(process.pid);
                        objApp.setP_Name(title);
                        objApp.setIcon(ico);
                        // Processes whose process name is in UnCheckedApps start unchecked, so a
                        // kill pass leaves them unless the user ticks them; all others start
                        // checked.
                        if (Arrays.asList(UnCheckedApps).contains(name)) {
                            objApp.setP_IsKillable(false);
                        } else {
                            objApp.setP_IsKillable(true);
                        }

                        // Must come before isGoodProcess, which reads the memory this sets.
                        objApp.GetPSS(am);

                        // A row is added, and counted, only when the package lookup succeeded and
                        // PSS is above zero.
                        if (process != null && applicationInfo != null && objApp.isGoodProcess(packageinfo)
                                && packName != mContext.getPackageName()) {
                            TotalRunningApps++;
                            adapter.addItem(objApp);
                        }
                    }
                }
            }
        }
    }
}
