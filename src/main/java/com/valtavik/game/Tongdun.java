/*
 * Initialises FMAgent in "production" mode with the game context, and getPhoneInfo returns and
 * logs the string FMAgent.onEvent produces. An FMException from intSDK is printed, not rethrown.
 */
package com.valtavik.game;

import android.util.Log;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.exception.FMException;

import com.valtavik.texaspoker.GameActivity;

public class Tongdun {
	private static String TAG = "tongdun";
	
	public static void intSDK(){
		String productionMode = "production";
		try {
			FMAgent.init(GameActivity.context, productionMode);
		} catch (FMException e) {
			e.printStackTrace();
		}
	}
	
	public static String getPhoneInfo(){
		String blackBox = FMAgent.onEvent(GameActivity.context);
		Log.e(TAG, "====tongdun====" + blackBox);
		return blackBox;
	}
}
