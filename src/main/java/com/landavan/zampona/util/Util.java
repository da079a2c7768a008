package com.landavan.zampona.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.landavan.zampona.Settings;

import java.util.UUID;

/**
 * Facts about the installed app.
 */
public class Util {

	/**
	 * The versionName of the manifest.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "unknown";
		}
	}

	/**
	 * An id made on the first call and kept in the settings preferences, so it stays the same for
	 * the whole install.
	 */
	public static synchronized String uniqueUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(Settings.UNIQUE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(Settings.UNIQUE_ID, id).commit();
		}
		return id;
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
