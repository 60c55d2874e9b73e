/*
 * Stores four app settings in the private SharedPreferences file PREFS_NAME, each through a
 * get/set pair on its own key: the service-running flag (default true), the shortcut-installed
 * flag and the alarm flag (both default false), and the alarm type (default 3). Every getter reads
 * the stored value afresh and caches it in its field. Every setter writes through with a
 * synchronous commit and leaves the field as it was.
 */
package com.telvitix.androidcleaner;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings 
{	
	public static final String PREFS_NAME = "MyPrefsFile";	
	private boolean _IsServiceRunning; 
	
	public boolean is_IsServiceRunning() {
		
		_IsServiceRunning = preferences.getBoolean("IsServiceRunning", true);		
		return _IsServiceRunning;
	}
	
	public void set_IsServiceRunning(boolean _IsServiceRunning) {
		
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean("IsServiceRunning", _IsServiceRunning);
	    editor.commit();
	}


	private boolean _IsShortCutInstalled;
	
	public boolean is_IsShortCutInstalled() {
		
		_IsShortCutInstalled = preferences.getBoolean("IsShortCutInstalled", false);		
		return _IsShortCutInstalled;
	}
	
	public void set_IsShortCutInstalled(boolean _IsShortCutInstalled) {
		
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean("IsShortCutInstalled", _IsShortCutInstalled);
	    editor.commit();
	}


	private boolean _Alarm;	
	private int _AlarmType;
	
	private SharedPreferences preferences; 
	
	/**
	 * Every getter and setter goes through preferences, which is set only here; the context is
	 * used just to open the file.
	 */
	public AppSettings(Context mcontext){
		 preferences = mcontext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
	}
		
	
	public boolean is_Alarm() {
		
		_Alarm = preferences.getBoolean("IsAlarmSet", false);		
		return _Alarm;
	}
	
	public void set_Alarm(boolean _AlarmSet) {		
		
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean("IsAlarmSet", _AlarmSet);
	    editor.commit();
	    
	}
	
	public int get_AlarmType() {
		
		_AlarmType = preferences.getInt("AlarmType", 3);		
		return _AlarmType;
	}
	
	public void set_AlarmType(int AlarmType) {		
		
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putInt("AlarmType", AlarmType);
	    editor.commit();
	}
}
