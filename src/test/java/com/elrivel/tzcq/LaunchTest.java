/*
 * Follows the real start path from the launcher intent through the splash screen to MainActivity.
 * Also checks that Init decides which game object receives later messages.
 */
package com.elrivel.tzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends GameTestBase {

	@Test
	public void launcherOpensMainActivityReadyForBatteryAndLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(MainActivity.PackageName);
		MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class, launch).setup().get();
		// Moving the looper clock five seconds lets delayed splash work run. After that the splash
		// must have started MainActivity and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		main.Init("Launched");
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50));
		main.YJLogin();
		idle();
		assertEquals(90, main.GetBattery());
		// Messages go to the object named in Init, here Launched, not to the GameMain of the base
		// setup.
		assertEquals(1, logged("Unity", "Launched.LoginResultSuccess: ").size());
	}

	@Test
	public void initNamesTheGameObjectOfLaterMessages() {
		// A second Init replaces the name given in setup, so GameMain receives nothing.
		activity.Init("Other");
		activity.LogOut();
		idle();
		assertEquals(1, logged("Unity", "Other.OnLogoutResult: ").size());
		assertEquals(0, messages("OnLogoutResult").size());
	}
}
