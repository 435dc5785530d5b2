/* Stand-in for TalkingData's mission reports: one log line each. */
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * TalkingData uploads these; this stub only logs them.
 */
public class TDGAMission {
	public static void onBegin(String missionId) {
		Log.i(TalkingDataGA.TAG, "mission onBegin " + missionId);
	}

	public static void onCompleted(String missionId) {
		Log.i(TalkingDataGA.TAG, "mission onCompleted " + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		Log.i(TalkingDataGA.TAG, "mission onFailed " + missionId + " " + cause);
	}
}
