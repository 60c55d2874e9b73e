/*
 * Exercises the auto-clean schedule: the switch and list on the Schedule screen, Scheduler's start
 * and cancel calls, and the alarm broadcast that hands work to ACBackgroundService. Each test
 * reads alarms back through the alarm-manager shadow from alarms() and the stored choice through
 * AppSettings. Alarm types 0 to 3 give one hour, six hours, half a day and a daily run at 18:00.
 */
package com.telvitix.androidcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ScheduleTest extends HostCase {

	/**
	 * Shadow of the app's alarm manager, through which scheduled alarms, their intervals and
	 * trigger times are read.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void switchCancelsAndSetsTheAlarmAndKeepsTheSetting() throws Exception {
		GamesActivity games = tap(launch(), "Schedule");
		Switch toggle = games.findViewById(R.id.switchStatus);
		ListView list = games.findViewById(R.id.listSchedule);
		// The switch starts on; turning it off cancels every alarm, disables the list and stores
		// the setting.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(list.isEnabled());
		assertFalse(new AppSettings(app).is_Alarm());

		// A new launch reads the stored setting, so the switch comes up off; turning it on sets a
		// daily alarm and records the service as running.
		games = tap(launch(), "Schedule");
		toggle = games.findViewById(R.id.switchStatus);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(((ListView) games.findViewById(R.id.listSchedule)).isEnabled());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().interval);
		assertTrue(new AppSettings(app).is_IsServiceRunning());
	}

	@Test
	public void tappingARowReschedulesAtItsInterval() throws Exception {
		GamesActivity games = tap(launch(), "Schedule");
		ListView list = games.findViewById(R.id.listSchedule);
		rows(list);
		// Row 1 picks the six-hour interval: one alarm is left, type 1 is stored and a toast names
		// the choice.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarms().getNextScheduledAlarm().interval);
		assertEquals(1, new AppSettings(app).get_AlarmType());
		assertEquals("Auto Clean will run after After 6 hours", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmTypesGiveTheirIntervalsAndTheDailyRunIsAtSixInTheEvening() {
		long[] intervals = { AlarmManager.INTERVAL_HOUR, 6 * AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HALF_DAY };
		for (int type = 0; type < 3; type++) {
			// The trigger must fall one interval after the call, between the time taken before it
			// and the time after it.
			long before = System.currentTimeMillis();
			Scheduler.btnStartSchedule(app, type);
			ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
			assertEquals(intervals[type], alarm.interval);
			assertTrue(alarm.triggerAtTime >= before + intervals[type]);
			assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + intervals[type]);
		}
		// Set at 8:00 the daily run is today's at 18:00, set at 20:00 tomorrow's.
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int hour : new int[] { 8, 20 }) {
				// The offset of (hour * 60 - minutes) minutes makes the local clock read hour:00
				// within the current minute; at 13:25 UTC, 805 minutes, hour 8 gives -325 minutes
				// and local 8:00.
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
				TimeZone.setDefault(new SimpleTimeZone((hour * 60 - minutes) * 60000, "At" + hour));
				Scheduler.btnStartSchedule(app, 3);
				ShadowAlarmManager.ScheduledAlarm daily = alarms().getNextScheduledAlarm();
				Calendar at = Calendar.getInstance();
				at.setTimeInMillis(daily.triggerAtTime);
				assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
				assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
				assertEquals(0, at.get(Calendar.MINUTE));
				// Hours until the run: 18 - 8 = 10 from 8:00, and 18 - 20 + 24 = 22 from 20:00;
				// rounding absorbs the seconds past the hour.
				assertEquals(18 - hour + (hour < 18 ? 0 : 24), Math.round((daily.triggerAtTime - System.currentTimeMillis()) / 3600000.0));
			}
		} finally {
			// The default zone is put back even when an assertion fails, so later tests see the
			// real zone.
			TimeZone.setDefault(zone);
		}

		// Cancelling removes the alarms but keeps type 3, the last one started.
		Scheduler.btnCancelSchedules(app);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(3, new AppSettings(app).get_AlarmType());
	}

	@Test
	public void alarmBroadcastLetsGoWhenTheServiceDoesNotStart() throws Exception {
		// No ACBackgroundService is among the activity manager's running services here, unlike the
		// next test.
		Scheduler.btnStartSchedule(app, 0);
		// The intent saved in the alarm's pending intent is the one the receiver gets.
		Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		inBackground(() -> {
			new AppReciever().onReceive(app, alarm);
			return null;
		});
		// The receiver still asks to start the service, but the wake lock is no longer held
		// afterwards.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(ACBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void alarmBroadcastRunsTheAutoCleanAndNotifies() throws Exception {
		// The app's cache of 3 << 20 bytes is the 3 MB reported; this app's process 101 is to be
		// stopped and the phone process kept.
		addApp("com.example.mail", "Mail", 3 << 20, 0);
		addProcess("com.example.mail", 101, 1024);
		addProcess("com.android.phone", 102, 1024);
		// With ACBackgroundService listed as running, the broadcast is sent through the alarm's
		// pending intent and handled once the main looper is idled.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ACBackgroundService.class);
		shadowOf(am).setServices(Collections.singletonList(running));
		Scheduler.btnStartSchedule(app, 0);
		alarms().getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ACBackgroundService.class.getName(), started.getComponent().getClassName());
		// The started intent is run by hand in a built service, whose work ends by posting
		// notification 1.
		Robolectric.buildService(ACBackgroundService.class, started).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification done = shadowOf(notifications).getNotification(1);
		assertEquals("3 MB of Junk removed", shadowOf(done).getContentText());
		assertEquals(Arrays.asList("com.android.phone"), running());
	}
}
