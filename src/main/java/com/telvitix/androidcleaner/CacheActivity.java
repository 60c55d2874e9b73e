/*
 * Screen that lists installed apps whose cache is over a size threshold and lets the user clear
 * caches. onCreate binds a CacheListAdapter to the list and starts a Task. Task clears the list on
 * the UI thread, measures each package in turn on a worker, and publishes qualifying apps one by
 * one into the adapter while adding their sizes to TotalCacheSize. It then shows that total. The
 * clean button runs reflective package-manager calls on a separate thread and then calls refresh,
 * which starts a new Task.
 */
package com.telvitix.androidcleaner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitix.androidcleaner.helper.AdsManager;
import com.telvitix.androidcleaner.helper.BaseActivity;
import com.telvitix.androidcleaner.helper.Functions;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressLint("ShowToast")
public class CacheActivity extends BaseActivity {

	public ListView lv;
	public LinearLayout pBar ;
	private CacheListAdapter adapter;
	/**
	 * The largest possible long is passed as the size argument to freeStorageAndNotify, so no
	 * smaller figure caps the request.
	 */
	private static final long MAX_CACHELIMIT = Long.MAX_VALUE;
	/**
	 * Sum, in bytes, of the caches of the apps listed by the current scan. It is reset to 0 before
	 * each scan, added to on the worker thread, and read in onPostExecute for the total label.
	 */
	public long TotalCacheSize;
		
	/**
	 * Maps a package name to a number string; getTotalSize multiplies the parsed value by 1024 and
	 * hides an app whose cache equals the product.
	 */
	Hashtable<String, String> hashTable;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_cleaner_layout);        
        
        
        mAdView = (AdView) findViewById(R.id.adView);
		AdsManager.LoadAds(mAdView);	
        
        hashTable = Functions.LoadHashable();
        
        LoadActionBarApi();
        
        pBar = (LinearLayout)findViewById(R.id.progressbar_view); 
        lv = (ListView)findViewById(R.id.cachelist);
        
        adapter = new CacheListAdapter(CacheActivity.this, R.layout.cachelist_layout);
		
		lv.setAdapter(adapter);
        
        new Task(CacheActivity.this).execute();        
        
    }
       
    
    /**
     * Sets the title and turns on the up and logo display. The getActionBar() result is used
     * without a null check, so the theme must supply an action bar.
     */
    private void LoadActionBarApi() {
		
		setTitle(R.string.app_name_header);
		
		ActionBar actionBar = getActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);	
		actionBar.setDisplayUseLogoEnabled(true);
		
		// setHomeButtonEnabled exists from API 14, so it sits in a separate @TargetApi method that
		// is reached only on those versions.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			LoadActionBarApi14();
		}
		
	}
    
    @TargetApi(14)
    private void LoadActionBarApi14() {    	
    	getActionBar().setHomeButtonEnabled(true);
	}


	/**
	 * Empties the list and the total, shows the progress bar and hides the stale total before the
	 * new scan starts. Task.onPreExecute repeats the clearing.
	 */
	public void refresh(){
    	((CacheListAdapter)lv.getAdapter()).removeAll();
    	((CacheListAdapter)lv.getAdapter()).notifyDataSetChanged();
    	
    	this.TotalCacheSize = 0;
    	pBar.setVisibility(View.VISIBLE);
    	((TextView)findViewById(R.id.totalStat)).setVisibility(View.INVISIBLE);
    	new Task(CacheActivity.this).execute();
    }
    
    public void btn_CleanCache_Click(View v){
		
		final ProgressDialog progDailog = ProgressDialog.show(this, "", "Deleting...");
		
		// Deletion runs off the UI thread. Any exception is swallowed, and the dialog closes
		// either way, at least 5 seconds after the calls return; the rescan starts as it
		// closes.
		Thread t = new Thread(){
		    @Override
		    public void run(){
		       try {		    	 
		    	   					    	   
		    	   CacheActivity.this.clearCache();
		           
		    	   // Also removes the cache of one fixed package by name, through the same
		    	   // reflective path.
		    	   CacheActivity.this.DeleteForceCacheFiles("com.twitter.android");
		    	   
		           sleep(5000); 
		       } catch (Exception e) { }
		       runOnUiThread(new Runnable() {
		           @Override
		           public void run() {
		               refresh();
		           }
		       });
		       progDailog.dismiss();
		    }

		};

		t.start();
    	
		// totalStat is read right after the thread starts, so the toast reports the total from the
		// last scan, not an amount freed by this clean.
		String totalDeletedCache = String.format("%s memory cleared" ,((TextView)findViewById(R.id.totalStat)).getText()); 		
		Toast.makeText(getApplicationContext(), totalDeletedCache, Toast.LENGTH_LONG).show();
    		
    }

	/**
	 * Looks up freeStorageAndNotify(long, IPackageDataObserver) by reflection on the package
	 * manager's runtime class. It calls the method with a null observer, so no completion callback
	 * arrives. If the method is missing or the call throws, only a stack trace is printed.
	 */
	private void clearCache() {
			PackageManager mPM = getPackageManager();				      
		    Class[] classes = new Class[] {Long.TYPE, IPackageDataObserver.class};
		 
			try {
				
				Method freeStorageAndNotify = mPM.getClass().getMethod("freeStorageAndNotify", classes);						
				try {
					freeStorageAndNotify.invoke(mPM, MAX_CACHELIMIT, null);
				} catch (IllegalArgumentException e) {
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
     

	public void DeleteForceCacheFiles(String packagename) {
	    PackageManager mPM = getPackageManager(); 
	    Class[] classes = new Class[] {String.class, IPackageDataObserver.class};
	 
	    try
	    {
	        Method deleteApplicationCacheFiles = mPM.getClass().getMethod("deleteApplicationCacheFiles", classes);
	        try
	        {            
	            // The explicit Object[] is taken as the varargs array itself: the package name,
	            // then a null observer.
	            deleteApplicationCacheFiles.invoke(mPM, new Object[]{packagename, null});
	        }
	        catch (IllegalArgumentException e){
	            e.printStackTrace();
	        }
	        catch (IllegalAccessException e){
	            e.printStackTrace();
	        }
	        catch (InvocationTargetException e){
	            e.printStackTrace();
	        }
	    }
	    catch (NoSuchMethodException e1)
	    {
	        e1.printStackTrace();
	    }
	}
	
	
	/**
	 * An AsyncTask that rebuilds the list. onPreExecute runs on the UI thread, then doInBackground
	 * runs on a worker. Each publishProgress call arrives in onProgressUpdate on the UI thread,
	 * and onPostExecute runs last. The result is always null; onPostExecute works from the adapter
	 * and TotalCacheSize instead.
	 */
	public class Task extends AsyncTask<String, AppInfo, ArrayList<AppInfo> > {		
		
		Context mContext;//get the context for the Current activit		
		
		public Task(Context c){
			mContext = c;
		}		
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The clean button is disabled from here until onPostExecute, while the list is being
			// rebuilt.
			pBar.setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnCleanCache)).setEnabled(false);
			
			TotalCacheSize = 0 ;			
			
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			
		}
		protected void onPostExecute(ArrayList<AppInfo> result) { 
			
			pBar.setVisibility(View.INVISIBLE);
			
			/*If list empty*/
			if(adapter.isEmpty()){
				// When no app passed the threshold, the clean button is hidden, not just disabled.
				Button clnBtn = (Button)findViewById(R.id.btnCleanCache);				
				clnBtn.setVisibility(View.INVISIBLE);
			}
			
			//Pop in the set the text on label after background load 
			TextView totalStat = (TextView)findViewById(R.id.totalStat);
			totalStat.setText(CommonMethods.getFileSize(TotalCacheSize));
			totalStat.setVisibility(View.VISIBLE);
			
			((Button)findViewById(R.id.btnCleanCache)).setEnabled(true);				
			
			super.onPostExecute(result);
		}	
		
		private void getTotalSize(Context ctx){
			
				PackageManager mPm = getApplicationContext().getPackageManager();			
				List<PackageInfo> packs = mPm.getInstalledPackages(0);
				if ((packs == null) || packs.isEmpty()) {
					return;
				}
				for (int i = 0; i < (packs.size()); i++) {
					PackageInfo p = packs.get(i);
					
					// Each package gets a new one-count latch and observer. invokeGetSize is
					// handed the latch, and await blocks the worker until it is counted down.
					// Packages are therefore measured one after another, and stats and succeeded
					// are read only after that. If the wait is interrupted, the stack trace is
					// printed and the loop goes on with whatever the observer holds.
					CountDownLatch count = new CountDownLatch(1);
					sizeObserver mSizeObserver = new sizeObserver(mPm);
					
					
					mSizeObserver.invokeGetSize(p.packageName, count);
					
					try {
						count.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
					
					final PackageStats pStats = mSizeObserver.stats;
					
					final boolean succeeded = mSizeObserver.succeeded;					
					
					// A failed query or missing stats skips the package without counting it.
					if (!succeeded || pStats == null) {
						continue;
					}
					
					long tSize = pStats.cacheSize + pStats.externalCacheSize;					
					
					// 30720 = 30 × 1024, so only caches over 30 KB are listed. For example, 20000
					// + 15000 = 35000 passes, while exactly 30720 does not.
					long min = 30720L;
					
					if(tSize>min ){
						try { 
							// The label is looked up by the stats' package name. On
							// NameNotFoundException the catch below leaves the app out silently.
							ApplicationInfo ai = mPm.getApplicationInfo(
									pStats.packageName, 0);
							String name = null;
							if (ai != null) {
								name = mPm.getApplicationLabel(ai).toString();
							} else {
								name = "???";
							}
							
							AppInfo objAppInfo = new AppInfo();
							
							objAppInfo.setName(name);
							objAppInfo.setPackageName(p.packageName);
							objAppInfo.setVersionName(p.versionName);
							objAppInfo.setVersionCode(p.versionCode);
							objAppInfo.setIcon(p.applicationInfo.loadIcon(mPm));								
							
							objAppInfo.setCacheInfo(tSize);
							
							// Skip apps whose cache size equals the known size from the table
							if ((hashTable.containsKey(p.packageName))&& tSize == Integer.parseInt(hashTable.get(p.packageName))*1024){
								// For example, a table value of "48" gives 49152, so only a cache
								// of exactly 49152 bytes is hidden. The AppInfo built above is
								// then dropped and not counted. Table values must parse as int.
								continue;
							} 
							
							System.out.println(p.packageName +"---> "+tSize);
							
							// Hands the row to onProgressUpdate on the UI thread, so rows appear
							// while the scan goes on.
							publishProgress(objAppInfo);
							
							// Only published apps are added, so the total matches the listed rows.
							TotalCacheSize +=tSize;
								
						} catch (PackageManager.NameNotFoundException e) {
						}				
					}
				}
		}

		@Override
		protected ArrayList<AppInfo> doInBackground(String... params) {
			
			getTotalSize(mContext);
			
			// The progress bar stays up two seconds more, off the UI thread.
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(AppInfo... item) {
			
			// Only the first item is read; the one publishProgress call passes exactly one.
			adapter.addItem(item[0]);
			adapter.notifyDataSetChanged();
		}		
	}  

}
