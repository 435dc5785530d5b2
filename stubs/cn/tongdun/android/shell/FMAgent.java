/*
 * Stand-in for Tongdun's device fingerprint SDK: init keeps the mode; onEvent returns a black box
 * made from the device's build and the app's package, Base64-encoded.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import cn.tongdun.android.shell.exception.FMException;

public class FMAgent {
	private static final String TAG = "FMAgent";
	private static String mode;

	public static void init(Context context, String env) throws FMException {
		if (context == null) {
			throw new FMException("no context");
		}
		mode = env;
		Log.i(TAG, "init " + env);
	}

	public static String onEvent(Context context) {
		String device = mode + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT + "|"
				+ context.getPackageName();
		return Base64.encodeToString(device.getBytes(), Base64.NO_WRAP);
	}
}
