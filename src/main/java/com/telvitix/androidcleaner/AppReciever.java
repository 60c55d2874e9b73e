package com.telvitix.androidcleaner;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

import java.util.List;

public class AppReciever extends BroadcastReceiver {
	public static String ACTION_ALARM = "com.alarammanager.alaram";
	
	@Override
    public void onReceive(Context context, Intent intent) {
       String action = "com.alarammanager.alaram";
       if(action.equals(ACTION_ALARM)){
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running until the service is seen running, or the
            // wait below ends.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CFC");
            wakeLock.acquire();
            
            ActivityManager	am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            
            
            Intent inService = new Intent(context,ACBackgroundService.class);
            context.startService(inService);
            
            if(!isServiceRunning(ACBackgroundService.class.getName(), am)){
            	// Polls every two seconds on the receiver's thread and returns once the service
            	// appears in the running list, or after four polls (8 s), so the receiver's thread
            	// and the wake lock are let go even when the service does not start.
            	int polls = 0;
            	while(!isServiceRunning(ACBackgroundService.class.getName(), am) && polls++ < 4){
            		try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
            	}
			}
            wakeLock.release(); 
       }else{
       		Toast.makeText(context, "Else loop", Toast.LENGTH_SHORT).show();
       	}
   }
	public boolean isServiceRunning(String serviceClassName, ActivityManager am){
	    	
	 	// Integer.MAX_VALUE so no running service is left out of the search. Services are matched
	 	// by their full class name.
	 	List<ActivityManager.RunningServiceInfo> pids = am.getRunningServices(Integer.MAX_VALUE);
	 	for (ActivityManager.RunningServiceInfo rsi : pids) {
	    	if(rsi.service.getClassName().equals(serviceClassName)){
	     		return true;
	    	}
	  	}
	    return false;
	    }
}
