/* Stand-in for DataEye's account statistics: each call logs what it would report, under tag DataEye. */
package com.dataeye;

import android.util.Log;

public class DCAccount {

	public static void login(String accountId, String gameServer) {
		Log.i(DCAgent.TAG, "account login " + accountId + " " + gameServer);
	}

	public static void setLevel(int level) {
		Log.i(DCAgent.TAG, "account level " + level);
	}

	public static void setGender(int gender) {
		Log.i(DCAgent.TAG, "account gender " + gender);
	}

	public static void setGameServer(String gameServer) {
		Log.i(DCAgent.TAG, "account server " + gameServer);
	}

	public static void logout() {
		Log.i(DCAgent.TAG, "account logout");
	}
}
