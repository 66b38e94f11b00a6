/*
 * Stand-in for the speech service's utility (no served package recognizes speech). The offline
 * speech component counts as installed when the package SERVICE_PACKAGE is on the device; its
 * download address is on an .example host.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {
	public static final String SERVICE_PACKAGE = "com.iflytek.speech.offline";
	private static SpeechUtility utility;
	private final Context context;

	private SpeechUtility(Context context) {
		this.context = context;
	}

	/**
	 * params is ignored here; the speech service takes its appid and other settings from this
	 * string.
	 */
	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(context.getApplicationContext());
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	public boolean checkServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getComponentUrl() {
		return "http://speech.example/download/" + SERVICE_PACKAGE + ".apk";
	}
}
