/*
 * Static helpers for UI work: action bar and progress dialog tweaks guarded by API level,
 * returning to an activity already in the back stack, dismissing a dialog without crashing, and
 * showing a simple information alert.
 */
package com.landavan.zampona.util;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.landavan.zampona.MainActivity;
import com.landavan.zampona.R;

/**
 * Misc user interface utilities.
  */
public class UIUtil {
	/**
	 * toString adds a "class " prefix to the name used as the log tag.
	 */
	private static final String TAG = UIUtil.class.toString();
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void hideProgressDialogNumbers(ProgressDialog dlg) {
		// setProgressNumberFormat exists only from Honeycomb on, so older devices keep the numbers
		// showing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dlg.setProgressNumberFormat(null);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void enableActionBarBackButton(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = activity.getActionBar();
			// getActionBar returns null for an activity that has no action bar.
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}
	
	public static boolean backToActivity(Activity sender, Class<? extends Activity> activityClass) {
		Intent intent = new Intent(sender, activityClass);
		// CLEAR_TOP finishes the activities above an existing instance of the target, so no second
		// copy is stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sender.startActivity(intent);
		
		return true;
	}
	
	public static boolean backToHomeActivity(Activity sender) {
		return backToActivity(sender, MainActivity.class);
	}
	
	public static void dismissSafely(Dialog dialog) {
		// dismiss can throw IllegalArgumentException; it is logged as a warning instead of
		// crashing the caller.
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			}
			catch (IllegalArgumentException e) {
				Log.w(TAG, "Failed to dismiss dialog due to IllegalArgumentException: " + e.getMessage());
			}
		}
	}

	public static AlertDialog alert(Context context, String title, String message) {
		// show() builds the dialog and displays it, so the returned dialog is already visible. The
		// null listener makes the button simply close it.
		return new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_info)
		    .setTitle(title)
		    .setMessage(message)
			.setPositiveButton(R.string.dismiss, null)
		    .show();
	}
}
