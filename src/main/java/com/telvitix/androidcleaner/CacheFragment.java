/*
 * Fragment form of the cache screen, with the same scan and clean flow. Every view lookup goes
 * through rootView. onCreateView inflates the layout, loads the size table and wires the clean
 * button. onViewCreated then builds the adapter and starts a Task, which measures installed
 * packages one at a time on a worker, streams qualifying apps into the list and sums
 * TotalCacheSize for the total label. A clean calls freeStorageAndNotify by reflection on a
 * separate thread, then posts refresh to start a new Task.
 */
package com.telvitix.androidcleaner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitix.androidcleaner.helper.Functions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheFragment extends Fragment {

	public View rootView;
	public ListView lv;
	public LinearLayout pBar ;
	private CacheListAdapter adapter;
	/**
	 * Created on the first clean and kept for later ones.
	 */
	private CachePackageDataObserver mClearCacheObserver; 
	/**
	 * The largest long, passed as the size argument to freeStorageAndNotify so no smaller figure
	 * caps the request.
	 */
	private static final long MAX_CACHELIMIT = Long.MAX_VALUE;
	/**
	 * Bytes of cache across the apps listed by the current scan. It is reset before each scan,
	 * added to on the worker, and read by onPostExecute.
	 */
	public long TotalCacheSize;
		
	/**
	 * Package name to a number string; an app whose cache equals that value times 1024 is left out
	 * of the list.
	 */
	Hashtable<String, String> hashTable;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.cache_cleaner_layout, container, false);
		
		hashTable = Functions.LoadHashable();
		
		
		pBar = (LinearLayout)rootView.findViewById(R.id.progressbar_view);
		Button button=(Button)rootView.findViewById(R.id.btnCleanCache);
		// The click is routed in code, because a layout onClick attribute would resolve against
		// the activity, not this fragment.
		button.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        btn_CleanCache_Click(v);
		    }
		});
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This needs onCreateView to have run, since lv and the adapter depend on rootView; the
		// first scan starts only once the view exists.
		lv = (ListView)rootView.findViewById(R.id.cachelist);
		
		adapter = new CacheListAdapter(getActivity(), R.layout.cachelist_layout);
		
		lv.setAdapter(adapter);
        
        new Task(getActivity()).execute();
	}
	
	
	/**
	 * Clears the list and total, shows the progress bar and hides the old total, then starts a new
	 * Task; onPreExecute clears again.
	 */
	public void refresh(){			
    	((CacheListAdapter)lv.getAdapter()).removeAll();
    	((CacheListAdapter)lv.getAdapter()).notifyDataSetChanged();
    	
    	this.TotalCacheSize = 0;
    	pBar.setVisibility(View.VISIBLE);
    	((TextView)rootView.findViewById(R.id.totalStat)).setVisibility(View.INVISIBLE);
    	new Task(rootView.getContext()).execute();
    }
    
    public void btn_CleanCache_Click(View v){
		
		final ProgressDialog progDailog = ProgressDialog.show(rootView.getContext(), "", "Deleting...");
		
		// Runs off the UI thread. Exceptions are swallowed, and the dialog closes at least 5
		// seconds after clearCache returns; the rescan starts as it closes, on the UI thread.
		Thread t = new Thread(){
		    @Override
		    public void run(){
		       try {				    	   
		    	   CacheFragment.this.clearCache();		           
		           sleep(5000); 
		       } catch (Exception e) { }
		       // rootView.post runs refresh on the UI thread, where the Task must be started and
		       // the views changed.
		       rootView.post(new Runnable() {
		           @Override
		           public void run() {
		               refresh();
		           }
		       });
		       progDailog.dismiss();
		    }

		};

		t.start();
    	
		// The toast shows the last scan's total, read as the thread starts, not what this clean
		// removes.
		String totalDeletedCache = String.format("%s memory cleared" ,((TextView)rootView.findViewById(R.id.totalStat)).getText()); 		
		Toast.makeText(rootView.getContext(), totalDeletedCache, Toast.LENGTH_LONG).show();
    		
    }

	/**
	 * Calls freeStorageAndNotify(long, IPackageDataObserver), found by reflection on the runtime
	 * class, with a null observer argument. A missing method or a failed call only prints a stack
	 * trace.
	 */
	private void clearCache() {				
		if (mClearCacheObserver == null) {
			mClearCacheObserver = new CachePackageDataObserver();
		}
		
		PackageManager mPM = rootView.getContext().getPackageManager();				      
		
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
     

	/**
	 * Clears one package's cache through reflective deleteApplicationCacheFiles(String,
	 * IPackageDataObserver). The explicit Object[] is the varargs array: the name, then a null
	 * observer. Errors are only printed.
	 */
	public void DeleteForceCacheFiles(String packagename) {
	    PackageManager mPM = rootView.getContext().getPackageManager(); 
	    Class[] classes = new Class[] {String.class, IPackageDataObserver.class};
	 
	    try
	    {
	        Method deleteApplicationCacheFiles = mPM.getClass().getMethod("deleteApplicationCacheFiles", classes);
	        try
	        {            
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
	 * Observer for package-data removal. Each completion shows a short toast with the package name
	 * and the success flag. getActivity() is used, so the fragment must be attached when it fires.
	 */
	private class CachePackageDataObserver extends IPackageDataObserver.Stub {
		public void onRemoveCompleted(final String packageName, final boolean succeeded) {
			
			Toast.makeText(getActivity().getBaseContext(), packageName + " cache cleaned " + succeeded, Toast.LENGTH_SHORT).show();
		}
	}
	
	
		
	/**
	 * Rebuilds the list. onPreExecute and onPostExecute run on the UI thread, doInBackground on a
	 * worker, and every publishProgress arrives in onProgressUpdate on the UI thread. The returned
	 * list is always null; the adapter and TotalCacheSize carry the results.
	 */
	public class Task extends AsyncTask<String, AppInfo, ArrayList<AppInfo> > {		
		
		Context mContext;//get the context for the Current activit		
		
		public Task(Context c){
			mContext = c;
		}		
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The button stays disabled until onPostExecute, so no clean starts mid-scan.
			pBar.setVisibility(View.VISIBLE);
			((Button)rootView.findViewById(R.id.btnCleanCache)).setEnabled(false);
			
			TotalCacheSize = 0 ;			
			
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			
		}
		protected void onPostExecute(ArrayList<AppInfo> result) { 
			
			pBar.setVisibility(View.INVISIBLE);
			
			/*If list empty*/
			if(adapter.isEmpty()){
				// With no app over the threshold, the button is hidden as well as disabled.
				Button clnBtn = (Button)rootView.findViewById(R.id.btnCleanCache);				
				clnBtn.setVisibility(View.INVISIBLE);
			}
			
			//Pop in the set the text on label after background load 
			TextView totalStat = (TextView)rootView.findViewById(R.id.totalStat);
			totalStat.setText(CommonMethods.getFileSize(TotalCacheSize));
			totalStat.setVisibility(View.VISIBLE);
			
			((Button)rootView.findViewById(R.id.btnCleanCache)).setEnabled(true);				
			
			super.onPostExecute(result);
		}	
		
		private void getTotalSize(Context ctx){
			
				PackageManager mPm = rootView.getContext().getPackageManager();			
				List<PackageInfo> packs = mPm.getInstalledPackages(0);
				if ((packs == null) || packs.isEmpty()) {
					return;
				}
				for (int i = 0; i < (packs.size()); i++) {
					PackageInfo p = packs.get(i);
					
					// A one-count latch per package. invokeGetSize receives it, and await blocks
					// the worker until it is counted down, so sizes are read one package at a time
					// and only after that point. On interrupt, the trace is printed and the loop
					// continues with what the observer holds.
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
					
					// Failed or empty size results are skipped and not counted.
					if (!succeeded || pStats == null) {
						continue;
					}
					
					long tSize = pStats.cacheSize + pStats.externalCacheSize;					
					
					// 30720 = 30 × 1024, so an app is listed only when internal plus external
					// cache exceeds 30 KB. For example, 40000 passes and exactly 30720 fails.
					long min = 30720L;
					
					if(tSize>min ){
						try { 
							// If the package is no longer found, the NameNotFoundException catch
							// below drops it silently.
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
								// For example, a table value of "12" means 12288, so only an app
								// with exactly 12288 bytes of cache is hidden, after its AppInfo
								// was already built. The value must parse as int.
								continue;
							} 
														
							System.out.println(p.packageName +"---> "+tSize);
							
							publishProgress(objAppInfo);
							
							// Summed only for published rows, so the label total matches the list.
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
			
			
			// publishProgress is called with one AppInfo each time, so only item[0] is needed.
			adapter.addItem(item[0]);
			adapter.notifyDataSetChanged();
		}		
	}  
	
}
