/* Stand-in for DataEye's task statistics: each call logs what it would report, under tag DataEye. */
package com.dataeye;

import android.util.Log;

public class DCTask {

	public static void begin(String taskId, int type) {
		Log.i(DCAgent.TAG, "task begin " + taskId + " " + type);
	}

	public static void complete(String taskId) {
		Log.i(DCAgent.TAG, "task complete " + taskId);
	}
}
