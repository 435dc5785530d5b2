package com.valtavik.game;

import android.content.pm.PackageManager;
import android.util.Log;

import com.valtavik.texaspoker.GameActivity;

/**
 * App facts for the Java side and Lua: the installed version and the device's advertising id.
 */
public class ApplicationUtil {
	private static final String TAG = "ApplicationUtil";

	static String deviceIDFA = "";

	/** The package's versionName; "" when the package can't be read. */
	public static String getApplicationVersion() {
		try {
			return GameActivity.context.getPackageManager()
					.getPackageInfo(GameActivity.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void setDeviceIDFA(String idfa) {
		Log.i(TAG, "deviceIDFA:" + idfa);
		deviceIDFA = idfa;
	}
}
