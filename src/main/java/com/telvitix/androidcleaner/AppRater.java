package com.telvitix.androidcleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store.
 */
public class AppRater {

	/**
	 * Rate opens the app's store page. No stores "dontshowagain" through editor, when one is given.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.txt_RateAction)
				.setMessage(R.string.txt_RateMessage)
				.setPositiveButton(R.string.txt_RateAction, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + mContext.getPackageName())));
					}
				})
				.setNegativeButton(R.string.txt_DialogueActionNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
					}
				}).show();
	}
}
