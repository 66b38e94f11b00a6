/*
 * Stand-in for the channel SDK (sign-in, billing, exit); the service itself is not rebuilt.
 * Login signs in a guest through the listener set for that activity, with the channel id taken
 * from the setting sf.channel; pay gives an order number and then answers unpaid; exit has no
 * channel dialog. Lifecycle calls and role reports are logged under tag SFOnline.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class SFOnlineHelper {
	private static final String TAG = "SFOnline";
	private static final Map<Activity, SFOnlineLoginListener> loginListeners = new WeakHashMap<Activity, SFOnlineLoginListener>();
	private static int orders = 0;

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListeners.put(activity, listener);
	}

	public static void login(Activity activity, Object ext) {
		SFOnlineLoginListener listener = loginListeners.get(activity);
		if (listener == null) {
			Log.e(TAG, "login: no login listener for this activity");
			return;
		}
		String channelId = System.getProperty("sf.channel", "guest-channel");
		listener.onLoginSuccess(new SFOnlineUser(channelId, "guest", UUID.randomUUID().toString()), ext);
	}

	public static void logout(Activity activity, Object ext) {
		SFOnlineLoginListener listener = loginListeners.get(activity);
		if (listener != null) {
			listener.onLogout(ext);
		}
	}

	public static void pay(Activity activity, int unitPrice, String unitName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay " + unitName + " x" + count + " at " + unitPrice + ", " + callBackInfo);
		listener.onOderNo(System.currentTimeMillis() + "" + (++orders));
		listener.onFailed("unpaid");
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + "," + roleName + "," + roleLevel + "," + zoneId + "," + zoneName);
	}

	public static void setData(Activity activity, String key, String value) {
		Log.i(TAG, "setData " + key + " " + value);
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
