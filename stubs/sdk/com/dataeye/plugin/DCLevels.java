/* Stand-in for DataEye's level statistics: each call logs what it would report, under tag DataEye. */
package com.dataeye.plugin;

import android.util.Log;

public class DCLevels {
	private static final String TAG = "DataEye";

	public static void begin(String levelId) {
		Log.i(TAG, "level begin " + levelId);
	}

	public static void complete(String levelId) {
		Log.i(TAG, "level complete " + levelId);
	}

	public static void fail(String levelId, String reason) {
		Log.i(TAG, "level fail " + levelId + " " + reason);
	}
}
