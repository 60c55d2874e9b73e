/*
 * Lists user-installed apps with their code size and uninstalls the ones the user checks. onCreate
 * attaches the adapter and starts LongTask, which scans packages on a background thread, waits for
 * a size callback per package and hands each InstalledApp to the adapter through onProgressUpdate.
 * When the scan ends, LongTask shows the TotalInstalledApps count. The uninstall button walks the
 * list on a worker thread and opens the system delete screen for each checked app, using the app's
 * list position as the request code. onActivityResult then checks whether that package is gone
 * and, if so, removes the row and decrements the count.
 */
package com.telvitix.androidcleaner;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitix.androidcleaner.helper.AdsManager;
import com.telvitix.androidcleaner.helper.BaseActivity;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UninstallerAppsActivity extends BaseActivity {
	
	private UninstallListAdapter adapter;
	public LinearLayout pBar;
	public ActivityManager am;
	public ListView lv;
	/**
	 * Incremented on the scan thread for each published app and decremented on the main thread for
	 * each confirmed uninstall; shown in the totalStat view.
	 */
	public int TotalInstalledApps;
	/**
	 * Package names kept out of the list. An app is skipped only when both its package name and
	 * its process name appear here.
	 */
	String[] prohibited = { "com.telvitix.androidcleaner" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uninstaller_layout);
		mAdView = (AdView) findViewById(R.id.adView);

		AdsManager.LoadAds(mAdView);
		LoadActionBarApi();
		pBar = (LinearLayout) findViewById(R.id.progressbar_view);
		
		lv = (ListView) findViewById(R.id.uninstallerlist);
		adapter = new UninstallListAdapter(this,
				R.layout.uninstallerlist_layout);
		lv.setAdapter(adapter);
		
		// Started after the adapter is attached, so progress updates always have a list to fill.
		new LongTask(this).execute();
	}

	private void LoadActionBarApi() {		
		setTitle(R.string.app_name_header);
		ActionBar bar = getActionBar();
		
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayUseLogoEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LoadActionBarApi14();
		}
	}

	@TargetApi(14)
	private void LoadActionBarApi14() {
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Progress values are single InstalledApp rows. doInBackground always returns null, so rows
	 * reach the list only through progress updates.
	 */
	public class LongTask extends AsyncTask<String, InstalledApp, ArrayList<InstalledApp>> {

		Context mContext; 
		public LongTask(Context context)
		{
			mContext = context;
		}
		
		/**
		 * Runs on the UI thread before the scan; the uninstall button stays disabled until
		 * onPostExecute, so it cannot act on a half-built list.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Button btnuninstallApps = (Button)findViewById(R.id.btnuninstallApps);
			btnuninstallApps.setEnabled(false);
			pBar.setVisibility(View.VISIBLE);
			adapter.removeAll();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ArrayList<InstalledApp> result) {

			pBar.setVisibility(View.INVISIBLE);
			TextView tv = (TextView)findViewById(R.id.totalStat);
			 // Shows the count as plain digits; for example, 12 published apps shows "12".
			 tv.setText(String.format("%s",TotalInstalledApps));
			 tv.setVisibility(View.VISIBLE);
			 
			 Button btnuninstallApps = (Button)findViewById(R.id.btnuninstallApps);
			 btnuninstallApps.setEnabled(true);
			super.onPostExecute(result);
		}
		
		@Override
		protected ArrayList<InstalledApp> doInBackground(String... params) {
			 getListOfInstalledApps(mContext);
			// Two seconds more before the list is done, off the UI thread.
			try {
				// Runs on the AsyncTask thread, so the delay holds back onPostExecute without
				// blocking the UI.
				Thread.sleep(2000);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
		

		@Override
		protected void onProgressUpdate(InstalledApp... item) {
			// publishProgress is called with one app at a time, so only item[0] is present.
			adapter.addItem(item[0]);
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * The Context parameter is not used; the package manager comes from the enclosing
		 * activity.
		 */
		private void getListOfInstalledApps(Context mContext) {
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> apps = pm.getInstalledApplications(0);
			for (int i = 0; i < apps.size(); i++) {
				ApplicationInfo app = apps.get(i);
				// This can be a bit confusing. If the AND operator == 0, that means it's NOT a
				// system app. sub logic, if & operator != 0, then it's a system app.
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					{
				        // The latch blocks this background thread until the size callback counts
				        // it down; the wait has no timeout.
				        final CountDownLatch count = new CountDownLatch(1);
				        sizeObserver mSizeObserver = new sizeObserver(pm);
				        mSizeObserver.invokeGetSize(app.packageName, count);
				        try {
				        count.await(); // Wait for async callback to complete.
				    } catch (InterruptedException e) {
				        e.printStackTrace();
				    }
				        // stats and succeeded are read only after the latch is released.
				        PackageStats pStats = mSizeObserver.stats;
				        boolean succeeded = mSizeObserver.succeeded;
				        // Packages whose size query failed or returned no stats are left out of
				        // the list and the count.
				        if(succeeded && pStats != null)
				        {
						Drawable ico = null;
						String title = "", packName = "";

						// If the lookup throws, the package is gone and the app is left out.
						try {
							title = pm.getApplicationLabel(app).toString();
							ico = pm.getApplicationIcon(app.packageName);
							packName = app.packageName;
						} catch (PackageManager.NameNotFoundException e) {
							continue;
						}
						InstalledApp objApp = new InstalledApp();
						objApp.setPackageName(packName);

						objApp.setName(title);
						objApp.setIcon(ico);
						// Only the code size is recorded, not data or cache size.
						objApp.setMemoryUsed(pStats.codeSize);
						// isSystem is set only for apps flagged as updated system apps.
						if (((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
							objApp.setSystem(true);
						} else {
							objApp.setSystem(false);
						}
						if(Arrays.asList(prohibited).contains(packName) && Arrays.asList(prohibited).contains(app.processName))
						{
							
						}
						else
						{
							// The count is raised on the background thread before the row is
							// published.
							TotalInstalledApps ++;
							publishProgress(objApp);
						}
				       }
			}

		 }
		}
	}
	public void btn_Uninstall_Click(View view)
	 {
		final UninstallListAdapter localadapter = (UninstallListAdapter)lv.getAdapter();
		// Runs on a separate thread so the three-second pauses between uninstall prompts do not
		// block the UI.
		Thread t = new Thread()
		{
		    @Override
		    public void run()
		    {
		        try
		        {
		        	UninstallApps();
		        }
		        catch(Exception ex)
		        {
		            Log.e("tag", String.valueOf(ex.getMessage()));
		        }
		    } 

		    private void UninstallApps() {
				// Walks from the last row to the first; with 5 rows, Count is 4 and rec runs 4, 3,
				// 2, 1, 0. Each rec is also the request code.
				int Count =  localadapter.getCount()- 1;
				for (int rec = Count; rec >= 0; rec--) {
					InstalledApp app = localadapter.getItem(rec);
					if(app.isSelected())
					{	    
						Uri uri = Uri.fromParts("package", app.getPackageName(), null);
			        	Intent it = new Intent(Intent.ACTION_DELETE,uri); 
		    		try{ 
		    				UninstallerAppsActivity.this.startActivityForResult(it,  rec); 
		    				// Spaces out the delete prompts; sleep here is Thread.sleep on this
		    				// worker thread.
		    				sleep(3000);
		    			}
		    			catch(Exception ex)
		    			{
		    				Log.e("tag", String.valueOf(ex.getMessage()));
		    			}
					}
				}
			}
		};

		t.start();
	    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored. The request code is treated as a position and bounds-checked
		// against the list as it stands now. Whether the package is still installed decides the
		// outcome.
		if(requestCode >= 0 && requestCode < lv.getAdapter().getCount())
		{
			  final UninstallListAdapter localadapter = (UninstallListAdapter)lv.getAdapter();
			  final InstalledApp app = localadapter.getItem(requestCode);
			
		      // Created on the main thread, where onActivityResult runs, so handleMessage updates
		      // the list and views on that thread.
		      Handler mHandler = new Handler() {
		      	  @Override
		          public void handleMessage(Message mes){
		      		  	 
		      		  localadapter.remove((InstalledApp)mes.obj);
		              localadapter.notifyDataSetChanged();
		              // For an app named Notes, the toast reads "Notes Uninstalled...".
		              String message = String.format("%s Uninstalled...", ((InstalledApp)mes.obj).getName());
		               
		              TotalInstalledApps--;
		              TextView totalStat = (TextView)findViewById(R.id.totalStat);
			          totalStat.setText(String.format("%s",TotalInstalledApps));
		              Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		          }
		      };
			
		      boolean isPresent = isAppPresent(app.getPackageName(), UninstallerAppsActivity.this);
		      if(!isPresent)
		      {
		    	  Message mess = new Message();
		    	  mess.obj = app;   
		    	  mHandler.sendMessage(mess);	
		      }
		 
		}
	}
	
    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which
     * yields false; any successful lookup yields true.
     */
    public static boolean isAppPresent(String packageName, Context context) 
    {
    	boolean appStatus = false;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packageName, 0);

            appStatus = true;
        } catch (PackageManager.NameNotFoundException e)
        {
        	appStatus = false;
        }
        return appStatus;
    }
    
}
