/*
 * Holds menu index constants and two helpers: a package lookup that turns a missing package into
 * null, and the builder of the per-app menu dialog used by RunningAppsActivity.
 */
package com.telvitix.androidcleaner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class MiscUtil {
	
	public static final int MENU_CANCEL = 0;
	public static final int MENU_DETAIL = 1;
	public static final int MENU_SWITCH = 1;
	public static final int MENU_KILL = 1;
	public static final int MENU_UNINSTALL = 4;

	public static PackageInfo getPackageInfo(PackageManager pm, String name) {
		PackageInfo ret = null;
		try {
			ret = pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {}
		return ret;
	}

	@SuppressLint("InlinedApi")
	public static AlertDialog getTaskMenuDialog(final RunningAppsActivity ctx, final RunningApp dp) {
		return new AlertDialog.Builder(ctx)
					.setTitle(dp.getP_Name())
					.setItems(R.array.menu_task_operation,
							new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped entry in menu_task_operation; an
							// index with no matching case does nothing and the dialog just closes.
							switch (which) {
								
								case MENU_DETAIL:
								try {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.parse("package:" + dp.getPackageName()));
									ctx.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// If no activity handles the details screen for the package
									// URI, the general application list is opened instead.
									Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
									ctx.startActivity(intent);
								}
								break;
								
							case MENU_CANCEL:
								// do nothing
								break;
							}
						}
					}).create();
	}

	
	
}
