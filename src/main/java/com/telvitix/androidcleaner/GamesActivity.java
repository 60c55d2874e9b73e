/*
 * Screen for the automatic clean schedule: a switch turns scheduling on or off and a single-choice
 * list picks the interval. Positions 0 to 3 of the list are passed to Scheduler as the alarm type,
 * and on start the stored type selects the checked row. The list is enabled only while the stored
 * running flag is true. On API 14 and later the toggle is a Switch; on earlier versions it is a
 * CheckBox under the same id.
 */
package com.telvitix.androidcleaner;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.telvitix.androidcleaner.helper.AdsManager;
import com.telvitix.androidcleaner.helper.BaseActivity;
import com.google.android.gms.ads.AdView;

public class GamesActivity extends BaseActivity {

	private boolean schedlueEnabled;
	private ListView listView;
	private Context mContext;
	/**
	 * The position in this array is the value passed to Scheduler and read back through
	 * get_AlarmType, so the order must stay fixed.
	 */
	String[] choices = { "After hour", "After 6 hours", "After 12 hours",
			"After a day" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_boaster_layout);
		mAdView = (AdView) findViewById(R.id.adView);
		AdsManager.LoadAds(mAdView);
		LoadActionBarApi();
		mContext = this;
		AppSettings appSet = new AppSettings(mContext);
		schedlueEnabled = appSet.is_IsServiceRunning();

		listView = (ListView) findViewById(R.id.listSchedule);
		listView.setEnabled(schedlueEnabled);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, choices);

		listView.setAdapter(adapter);

		// The stored alarm type checks the matching row, so it must lie within 0 to 3.
		listView.setItemChecked(appSet.get_AlarmType(), true);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			// Picking a row reschedules at once with that interval and names it in the toast.
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Scheduler.btnStartSchedule(mContext, position);
				Toast.makeText(getBaseContext(),
						"Auto Clean will run after " + choices[position],
						Toast.LENGTH_SHORT).show();
			}
		};
		listView.setOnItemClickListener(itemClickListener);

		// for devices having higher api .
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LoadSwitchAPI14();
		}
		// Handle for lower version devices
		else {
			LoadSwitch();
		}
	}

	/**
	 * Load Actionbar
	 */
	private void LoadActionBarApi() {
		setTitle(R.string.app_name_header);

		// getActionBar is used without a null check, so the theme must provide an action bar.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LoadActionBarApi14();
		}
	}

	/**
	 * Load actionbar for ICS Devices
	 */
	@TargetApi(14)
	private void LoadActionBarApi14() {

		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Load Switch button for ICS devices.
	 */
	@TargetApi(14)
	private void LoadSwitchAPI14() {
		Switch mySwitch = (Switch) findViewById(R.id.switchStatus);
		mySwitch.setChecked(schedlueEnabled);
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				AppSettings appSet = new AppSettings(mContext);
				if (isChecked) {

					appSet.set_IsServiceRunning(true);
					listView.setEnabled(true);
					// Turning on reuses the currently checked row as the interval.
					int pos = listView.getCheckedItemPosition();
					Scheduler.btnStartSchedule(mContext, pos);
				} else {
					// Turning off stores the flag, disables the list and cancels pending
					// schedules.
					appSet.set_IsServiceRunning(false);
					listView.setEnabled(false);
					Scheduler.btnCancelSchedules(mContext);
				}
			}
		});
	}

	/**
	 * Load Switch button for lower version api
	 */
	private void LoadSwitch() {
		// Same id as the Switch, so the older layout must hold a CheckBox there; the handler
		// mirrors LoadSwitchAPI14.
		CheckBox mySwitch = (CheckBox) findViewById(R.id.switchStatus);
		mySwitch.setChecked(schedlueEnabled);
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				AppSettings appSet = new AppSettings(mContext);
				if (isChecked) {

					appSet.set_IsServiceRunning(true);
					listView.setEnabled(true);
					int pos = listView.getCheckedItemPosition();
					Scheduler.btnStartSchedule(mContext, pos);
				} else {
					appSet.set_IsServiceRunning(false);
					listView.setEnabled(false);
					Scheduler.btnCancelSchedules(mContext);
				}
			}
		});
	}
}
