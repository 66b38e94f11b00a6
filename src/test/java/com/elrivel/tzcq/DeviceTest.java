/*
 * Checks MainActivity's device queries against Robolectric's shadow services. Each test plants a
 * value in a shadow (telephony, Wi-Fi, connectivity, storage state, battery broadcast, package
 * manager) and compares it with what the activity returns. Only the activity instance from
 * GameTestBase is used, not the game messages.
 */
package com.elrivel.tzcq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceTest extends GameTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void imeiComesFromTelephony() {
		// Reading the IMEI needs READ_PHONE_STATE, so that permission is granted before the
		// shadow's device id is set.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", activity.GetImeiStr());
	}

	@Test
	public void macAddressComesFromWifi() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("12:34:56:78:9a:bc");
		assertEquals("12:34:56:78:9a:bc", activity.getMacAddress());
	}

	private void network(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all. Otherwise a connected network of the
		// given type and mobile subtype is installed.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void netTypeNamesEachConnection() {
		int[][] cases = {
				{ ConnectivityManager.TYPE_WIFI, 0 },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_CDMA },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_B },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE },
				{ -1, 0 } };
		// Names pair with cases by index: for example, CDMA gives sTwoG and HSDPA gives lThreeG.
		// LTE and no network both give none.
		String[] names = { "wifi", "sTwoG", "sThreeG", "TwoG", "lThreeG", "none", "none" };
		for (int i = 0; i < cases.length; i++) {
			network(cases[i][0], cases[i][1]);
			assertEquals(names[i], activity.GetNetType());
			// Only the Wi-Fi case, index 0, may count as Wi-Fi.
			assertEquals(i == 0, activity.IsWifi());
		}
	}

	@Test
	public void sdPathOnlyWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), activity.getSDPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Any state other than mounted yields the empty string instead of a path.
		assertEquals("", activity.getSDPath());
	}

	@Test
	public void batteryPercentAndTemperatureFromTheBroadcast() {
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50).putExtra("temperature", 312));
		idle();
		// The percent is level over scale, so 45 / 50 gives 90. The temperature extra comes back
		// unchanged as 312.
		assertEquals(90, activity.GetBattery());
		assertEquals(312, activity.GetBatteryTemp());
	}

	// Robolectric's input method always reports itself inactive, so the hide itself is not reached.
	@Test
	public void hideSoftKeyBoardRunsWhileTheKeyboardIsInactive() {
		activity.HideSoftKeyBoard();
	}

	@Test
	public void copyAssetsWritesTheAssetBytes() throws Exception {
		File target = new File(folder.getRoot(), "copy.txt");
		activity.CopyAssets("readme.txt", target.getPath());
		InputStream asset = activity.getAssets().open("readme.txt");
		// The buffer is sized from the copy, and the asset must fill it exactly and then reach end
		// of stream. So both have the same length, and then the same bytes.
		byte[] expected = new byte[(int) target.length()];
		assertEquals(expected.length, asset.read(expected));
		assertEquals(-1, asset.read());
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void marketOpensTheStoreOrTheBrowser() {
		activity.showMarket("com.example.game");
		// Without the store app, the link falls back to a web URL opened with ACTION_VIEW.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.example.game", browser.getDataString());

		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, launcher);
		activity.showMarket("com.example.game");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.vending", market.getComponent().getPackageName());
		assertEquals("market://details?id=com.example.game", market.getDataString());
	}
}
