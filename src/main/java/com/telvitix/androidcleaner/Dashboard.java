/*
 * Main screen activity that scans the device and shows whether optimization is needed. LoadStats
 * drives each scan. It starts one thread for the freeable-memory label and one that animates the
 * RAM wheel up to the used-RAM percentage. It also starts a DelayLoader task that sums application
 * cache sizes in getTotalSize. When that task ends, its result step compares the RAM percentage
 * and the summed cache against limits and sets the status text and icon, while the fields
 * totalSize, percent, RamSize and IsCacheLimitReached carry results between these threads and the
 * UI thread.
 */
package com.telvitix.androidcleaner;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvitix.androidcleaner.helper.AdsManager;
import com.telvitix.androidcleaner.helper.BaseActivity;
import com.telvitix.androidcleaner.helper.Functions;
import com.google.android.gms.ads.AdView;
import com.todddavies.components.progressbar.ProgressWheel;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Dashboard extends BaseActivity {
	public ActivityManager am;
	/**
	 * Set by the result step of DelayLoader when the summed cache is 20 MB or more; either this or
	 * a high RAM percentage marks the status as needing optimization.
	 */
	public boolean IsCacheLimitReached;
	public Context mContext;
	/**
	 * Package name to cache size in KB, loaded once in onCreate; getTotalSize skips a package
	 * whose cache equals its stored entry.
	 */
	Hashtable<String, String> hashTable;
	private ProgressBar spinner;
	private Menu optionsMenu;
	/**
	 * Step counter for the RAM wheel animation, three steps per percent point; each LoadStats
	 * resets it.
	 */
	int ramProgress = 0;
	/**
	 * Used RAM as a percentage of total, set by LoadStats and read when the scan result is shown.
	 */
	private double percent;
	/**
	 * Animated value of the junk meter, counted up in 0.01 steps toward the summed cache size.
	 */
	double CacheCounter = 0;
	/**
	 * Sum in bytes of the counted cache sizes; written on the DelayLoader background thread and
	 * read in its result step.
	 */
	long totalSize = 0;
	/**
	 * Freeable-memory text filled by the thread LoadStats starts, then copied to the RAM label.
	 */
	String RamSize = "";
	private PackageManager mPm;
	/**
	 * True while the RAM wheel animation thread is looping.
	 */
	boolean running;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_layout);
		setTitle(R.string.app_name_header);

		try {
			// Reflection sets the private flag so ViewConfiguration reports no hardware menu key,
			// which makes the action bar show its overflow menu; any failure, such as the field
			// not existing, is printed and ignored.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		spinner = (ProgressBar) findViewById(R.id.progressRefresh);
		spinner.setVisibility(View.GONE);

		hashTable = Functions.LoadHashable();
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		mContext = this;

		mAdView = (AdView) findViewById(R.id.adView);
		AdsManager.LoadAds(mAdView);

		AppSettings appSet = new AppSettings(this);
		// Reschedules the auto clean if the user enabled it but no alarm is recorded, using the
		// stored interval choice.
		if (appSet.is_IsServiceRunning() && !appSet.is_Alarm()) {
			Scheduler.btnStartSchedule(mContext, appSet.get_AlarmType());
		}
		// The shortcut is created only once; the flag stored after it prevents duplicates on later
		// launches.
		if (!appSet.is_IsShortCutInstalled()) {
			Functions.createShortcutIcon(getApplicationContext());
			appSet.set_IsShortCutInstalled(true);
		}

		LoadStats();
	}

	/**
	 * Performed on click of button.
	 * 
	 * @param view
	 */
	public void LuanchCleaner(View view) {
		Intent i = new Intent(this, CleanerActivity.class);
		startActivity(i);
	}

	public void LuanchSchedular(View view) {
		Intent i = new Intent(this, GamesActivity.class);
		startActivity(i);
	}

	public void LuanchBoaster(View view) {
		Intent i = new Intent(this, RunningAppsActivity.class);
		startActivity(i);
	}

	public void LuanchUninstaller(View view) {
		Intent i = new Intent(this, UninstallerAppsActivity.class);
		startActivity(i);
	}

	public void PerformOptimze(View view) {
		OptimizeApp();
	}

	public void PerformRefresh(View view) {
		LoadStats();
	}

	public void LuanchPrivacy(View view) {
		Intent i = new Intent(this, PrivacyActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.appmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.airport_menuAbout:
			Intent i = new Intent(this, aboutActivity.class);
			startActivity(i);
			break;
		case R.id.airport_menuRefresh:
			// Shows an indeterminate spinner in place of the refresh item; the scan's result step
			// restores it by passing false.
			setRefreshActionButtonState(true);
			LoadStats();

			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	public void setRefreshActionButtonState(boolean refreshing) {
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu
					.findItem(R.id.airport_menuRefresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem
							.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	/**
	 * The optimizer runs on its own thread behind a modal dialog; the completion callback switches
	 * to the UI thread because dismissing the dialog and LoadStats touch views.
	 */
	private void OptimizeApp() {
		final ProgressDialog progDailog = ProgressDialog.show(this, "",
				"Optimizing...");
		Optimizer.setListener(new IOptimizerListener() {
			
			@Override
			public void onComplete(final String item) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progDailog.dismiss();
						LoadStats();						
					}
				});
			}
		});
		Thread t = new Thread() {
			public void run() {
				try {
					Optimizer.Optimize(mContext, am);
				} catch (Exception e) {
					// On an exception the dialog is dismissed here and no rescan is started.
					progDailog.dismiss();
				}
			}
		};
		t.start();
	}

	@TargetApi(16)
	public void changeStatusIconApi16(int IconId) {
		ImageView StatusIcon = (ImageView) findViewById(R.id.StatusIcon);
		// setBackground exists only from API 16, so on older devices this call leaves the icon
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			StatusIcon.setBackground(getResources().getDrawable(IconId));
		}
	}

	public void changeStatusIcon(int IconId) {
		ImageView StatusIcon = (ImageView) findViewById(R.id.StatusIcon);
		// Uses the older setBackgroundDrawable call, which the scan result uses on every device.
		StatusIcon.setBackgroundDrawable(getResources().getDrawable(IconId));
	}

	public void ToggleStatusIcon(int IconId, int status) {
		ImageView StatusIcon = (ImageView) findViewById(R.id.StatusIcon);
		// Only the visibility changes; the icon id argument is not read.
		StatusIcon.setVisibility(status);
	}

	public void LoadStats() {
		Button btnOptimize = (Button) findViewById(R.id.btnOptimize);
		// The optimize button stays disabled until the scan result step enables it again, so an
		// optimize cannot start mid-scan.
		btnOptimize.setEnabled(false);
		ToggleStatusIcon(R.drawable.scanning, View.INVISIBLE);
		spinner.setVisibility(View.VISIBLE);
		final TextView txt_CacheMeter = (TextView) findViewById(R.id.txt_CacheMeter);
		final TextView txt_CacheMeterLabel = (TextView) findViewById(R.id.txt_CacheMeterLabel);
		final TextView txt_TopJoinLabel = (TextView) findViewById(R.id.txt_TopJoinLabel);
		final TextView txtRAMLabel = (TextView) findViewById(R.id.txtRAMLabel);
		txt_CacheMeterLabel.setText("Junk");
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/digital-7.ttf");
		Typeface tf2 = Typeface.createFromAsset(this.getAssets(),
				"fonts/DroidSerif-Regular.ttf");
		final TextView txtStatusLabel = (TextView) findViewById(R.id.txtStatusLabel);

		txt_CacheMeter.setTypeface(tf);
		txt_CacheMeter.setText("0.00");
		txtStatusLabel.setTypeface(tf2, Typeface.BOLD);
		txtRAMLabel.setTypeface(tf2);
		txtStatusLabel.setText("Status:   Scanning.....");
		txt_TopJoinLabel.setVisibility(View.INVISIBLE);
		txtRAMLabel.setVisibility(View.INVISIBLE);

		// Earlier results are cleared so a rescan starts the cache sum and the RAM text from zero.
		totalSize = 0;
		RamSize = "";

		// Freeable memory is computed off the UI thread and the text is posted back; the label
		// stays hidden until the scan result shows it.
		Thread Ramthread = new Thread() {
			public void run() {
				RamSize = MemoryManager.GetFreeableMemory(getPackageManager(),
						am, mContext);
				runOnUiThread(new Runnable() {
					public void run() {
						txtRAMLabel.setText(RamSize);
					}
				});
			}
		};
		Ramthread.start();

		final ProgressWheel pw = (ProgressWheel) findViewById(R.id.pw_spinner);

		pw.setBarLabel("RAM");

		pw.setProgress(0);
		ramProgress = 0;
		double TotalRam = Functions.getTotalRAM(am);
		double UsedRam = TotalRam - Functions.getAvaiableRam(am);
		// Example: 2000 MB total with 900 MB available gives 1100 MB used, so percent is 55.0 and
		// limit is 165 wheel steps.
		percent = (UsedRam / TotalRam) * 100;
		final int limit = ((int) percent) * 3;
		Thread thread = new Thread() {
			@Override
			public void run() {
				running = true;
				// Each pass advances the wheel one step and shows ramProgress*100/300 as a whole
				// percent. With limit 165 it runs 166 times, about 2.5 seconds at 15 ms a step,
				// and last shows 55%.
				while (ramProgress <= limit) {
					pw.incrementProgress();
					int prog = (ramProgress * 100) / 300;
					pw.setText(String.format("%d%%", prog));
					ramProgress++;
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				running = false;
			}
		};
		thread.start();

		// The cache scan runs in the AsyncTask; its result step sets the final status once
		// getTotalSize has finished.
		DelayLoader loader = new DelayLoader(this);
		loader.execute();
	}

	/**
	 * Runs getTotalSize in the background, then renders the junk meter and status on the UI
	 * thread.
	 */
	public class DelayLoader extends AsyncTask<String, Integer, Boolean> {
		Context mContext;

		/**
		 * The context argument is not stored; the task uses the enclosing activity's views and
		 * fields.
		 */
		public DelayLoader(Context context) {
		}

		protected void onPreExecute() {
			// Reset again on the UI thread before the background sum starts.
			totalSize = 0;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			final TextView txt_CacheMeter = (TextView) findViewById(R.id.txt_CacheMeter);
			final TextView txt_TopJoinLabel = (TextView) findViewById(R.id.txt_TopJoinLabel);
			final TextView txtRAMLabel = (TextView) findViewById(R.id.txtRAMLabel);
			final TextView txtStatusLabel = (TextView) findViewById(R.id.txtStatusLabel);
			// The new thread only posts a runnable back to the UI thread, so every view update
			// below runs on the UI thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							CacheCounter = 0;
							String[] units = new String[] { "B", "KB", "MB",
									"GB", "TB" };
							if (totalSize != 0) {
								// digitGroups picks the 1024-based unit. For 25,000,000 bytes,
								// log10 7.40 divided by 3.01 truncates to 2, so the unit is MB,
								// and the size is 25,000,000 / 1024^2, about 23.84.
								int digitGroups = (int) (Math
										.log10(totalSize) / Math.log10(1024));
								String Unit = units[digitGroups];
								double CalculatedSize = totalSize
										/ Math.pow(1024, digitGroups);
								// 20 MB or more, any size in GB or TB included.
								if ((CalculatedSize >= 20.0 && Unit == "MB") || digitGroups > 2) {
									IsCacheLimitReached = true;
								} else {
									IsCacheLimitReached = false;
								}

								// Counts up in 0.01 steps and rewrites the text at each step
								// inside one UI runnable, so the meter ends on the first step not
								// below the size, about 23.84 MB in the example.
								while (CacheCounter < CalculatedSize) {
									if (CacheCounter == CalculatedSize) {
										CacheCounter = CacheCounter - 0.01;
									} else {
										CacheCounter = CacheCounter + 0.01;
									}
									txt_CacheMeter.setText(String.format(
											"%.2f %s", CacheCounter, Unit));
								}
							} else {
								// With no counted cache the meter shows 0.00 B, and only the RAM
								// percentage decides the status.
								IsCacheLimitReached = false;
								txt_CacheMeter.setText((String.format(
										"%.2f %s", 0.00, "B")));

							}
							// RAM use at or above the threshold from Functions, or at least 20 MB
							// of junk, marks optimization as needed; both branches reveal the
							// hidden labels, hide the spinner and show the status icon.
							if (percent >= Functions.GetthresholdValue(am)
									|| IsCacheLimitReached == true) {
								txt_TopJoinLabel
										.setVisibility(View.VISIBLE);
								txtRAMLabel.setVisibility(View.VISIBLE);
								changeStatusIcon(R.drawable.needed);
								spinner.setVisibility(View.GONE);
								ToggleStatusIcon(R.drawable.scanning,
										View.VISIBLE);
								txtStatusLabel
										.setText("Status: Optimization needed");
							} else {
								txtStatusLabel.setText("Status: Great");
								txt_TopJoinLabel
										.setVisibility(View.VISIBLE);
								txtRAMLabel.setVisibility(View.VISIBLE);
								spinner.setVisibility(View.GONE);
								changeStatusIcon(R.drawable.good);
								ToggleStatusIcon(R.drawable.scanning,
										View.VISIBLE);
							}
							// Ends the scan: restores the refresh item and re-enables the optimize
							// button that LoadStats disabled.
							setRefreshActionButtonState(false);
							Button btnOptimize = (Button) findViewById(R.id.btnOptimize);
							btnOptimize.setEnabled(true);

						}
					});

				}
			};
			thread.start();

			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Returns null, which onPostExecute does not read.
			getTotalSize();
			return null;
		}
	}

	/**
	 * Sums the cache sizes of all installed packages one at a time; each size query is
	 * asynchronous, so a one-count latch blocks this background thread until the latch handed to
	 * the observer is counted down.
	 */
	private void getTotalSize() {

		mPm = getApplicationContext().getPackageManager();
		List<PackageInfo> packs = mPm.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {

			PackageInfo p = packs.get(i);

			final CountDownLatch count = new CountDownLatch(1);

			sizeObserver mSizeObserver = new sizeObserver(mPm);

			mSizeObserver.invokeGetSize(p.packageName, count);

			try {
				count.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			PackageStats pStats = mSizeObserver.stats;
			boolean succeeded = mSizeObserver.succeeded;
			// A package whose size query fails is skipped; the total so far stays.
			if (pStats != null && succeeded) {

				// Internal and external cache are added together in bytes.
				long tCache = pStats.cacheSize + pStats.externalCacheSize;
				long desiredFreeStorage = 30 * 1024; // ignore caches of 30 KB or less
				if (tCache > desiredFreeStorage)
				{
					// A package listed in hashTable is counted only when its cache differs from
					// the stored KB value times 1024; a stored 100 excludes a cache of exactly
					// 102,400 bytes but still counts 102,401.
					if (!hashTable.containsKey(p.packageName)
							|| (tCache != (Integer.parseInt(hashTable
									.get(p.packageName)) * 1024))) {
						System.out.println(p.packageName + "---> " + tCache);
						totalSize = totalSize + tCache;
					}
				}
			}
		}
	}
}
