/*
 * Runs a clean-up pass whenever an intent reaches this service. It registers a completion listener
 * with Optimizer and then calls Optimize with the service context and the activity manager. The
 * listener posts a status-bar notification carrying the reported message, and tapping it opens
 * Dashboard.
 */
package com.telvitix.androidcleaner;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ACBackgroundService extends IntentService {

	public ACBackgroundService() {
		super("");
	}

	public ActivityManager am;
	public Context mContext = this;

	@Override
	protected void onHandleIntent(Intent arg) {

		am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// The listener is set before Optimize is called, so a completion reported during that call
		// still finds it.
		Optimizer.setListener(new IOptimizerListener() {
			@Override
			public void onComplete(String szMessage) {
				NotificationManager NotifyMgr = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification mNotification = new Notification();
				mNotification.icon = R.drawable.ic_launcher;
				mNotification.tickerText = "Auto Cleaned Junk";
				mNotification.when = System.currentTimeMillis();
				// Auto-cancel removes the notification once the user taps it.
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent notificationIntent = new Intent(mContext, Dashboard.class);
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
				mNotification.setLatestEventInfo(mContext, "Cleaner & Booster", szMessage, contentIntent);
				
				// A fixed id of 1 makes each new result replace the previous notification instead
				// of stacking.
				NotifyMgr.notify(1, mNotification);
			}

		});
		Optimizer.Optimize(mContext, am);
	}
}
