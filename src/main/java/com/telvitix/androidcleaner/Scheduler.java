/*
 * Arms or clears one repeating wake-up alarm that broadcasts to AppReciever, and records the
 * choice in AppSettings. btnStartSchedule turns alarmType into a first trigger time and a repeat
 * interval; btnCancelSchedules rebuilds the same PendingIntent so AlarmManager can find and cancel
 * it.
 */
package com.telvitix.androidcleaner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules a repeating alarm broadcast to AppReciever using AlarmManager.
 */
public class Scheduler {

    public static void btnStartSchedule(Context mContext, int alarmType) {
        try {

            int minutes = 0;
            long TriggerTime = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            Calendar rightNow = Calendar.getInstance();
            rightNow.setTimeInMillis(System.currentTimeMillis());
            // Calendar.HOUR_OF_DAY is the 24-hour field, from 0 to 23.
            int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
            // Types 0 to 2 add their interval to this; a value outside 0 to 3 leaves minutes at 0
            // and the first trigger at now.
            TriggerTime = rightNow.getTimeInMillis();
            // Every Hour
            if (alarmType == 0) {
                minutes = 60;
                // add 1 hour
                TriggerTime += AlarmManager.INTERVAL_HOUR;
            } else if (alarmType == 1) {
                // Every 6 Hours
                minutes = 60 * 6;
                // 6 hours later
                TriggerTime += AlarmManager.INTERVAL_HOUR * 6;

            } else if (alarmType == 2) {
                // Every 12 Hours
                minutes = 60 * 12;
                // 12 hours later
                TriggerTime += AlarmManager.INTERVAL_HALF_DAY;

            } else if (alarmType == 3) {
                // Every day at 6 o'clock (AM_PM field set to PM)
                minutes = 60 * 24;
                // HOUR 6 together with PM gives 18:00.
                calendar.set(Calendar.HOUR, 6);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.AM_PM, Calendar.PM);
                // For example, at 19:30 currentHour 19 is at or past 18, so the alarm starts
                // tomorrow at 18:00; at 10:15 it starts today at 18:00.
                int days = 0;
                // if the current hour is at or past 18, add 1 day
                if (currentHour >= calendar.get(Calendar.HOUR_OF_DAY)) {
                    days = 1;
                }
                calendar.add(Calendar.DAY_OF_MONTH, days);
                // convert calendar time to long millis
                TriggerTime = calendar.getTimeInMillis();
            }
            // Set The Alarm using the AlarmManager

            AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            // Minutes to milliseconds: type 1 gives 360 * 60 * 1000 = 21,600,000 ms.
            final int repeatInterval = minutes * 60 * 1000;

            Intent intent = new Intent(mContext, AppReciever.class);
            intent.putExtra(AppReciever.ACTION_ALARM, AppReciever.ACTION_ALARM);
            // The request code and target class must match those in btnCancelSchedules, or cancel
            // would not find this alarm; FLAG_UPDATE_CURRENT reuses an existing PendingIntent and
            // replaces its extras.
            PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, TriggerTime, repeatInterval, pIntent);

            AppSettings appSet = new AppSettings(mContext);
            // Settings are saved only after the alarm was set; if anything above throws, the
            // exception is printed and nothing is stored.
            appSet.set_Alarm(true);
            appSet.set_AlarmType(alarmType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void btnCancelSchedules(Context mContext) {

        Intent intent = new Intent(mContext, AppReciever.class);
        intent.putExtra(AppReciever.ACTION_ALARM, AppReciever.ACTION_ALARM);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pIntent);
        AppSettings appSet = new AppSettings(mContext);
        // The alarm type is not written here.
        appSet.set_Alarm(false);

    }
}
