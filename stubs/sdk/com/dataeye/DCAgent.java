/* Stand-in for the DataEye statistics agent: each call logs what it would report, under tag DataEye. */
package com.dataeye;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class DCAgent {
	static final String TAG = "DataEye";

	public static void initConfig(Context context, String channelId, String appKey) {
		Log.i(TAG, "initConfig " + channelId);
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void uploadNow() {
		Log.i(TAG, "uploadNow");
	}
}
