/*
 * Drives the app headless under Robolectric from standard input. JUnitCore runs the single run()
 * test, which prepares the device, opens the splash and then the MainActivity it starts. Each
 * input line goes through call(), which picks a public MainActivity method by name and argument
 * count. call() uses convert() to parse the text arguments. After every line, drain() processes
 * whatever the call set in motion.
 */
package com.elrivel.tzcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app under Robolectric as the launcher and the Unity game would. It opens
 * MySplashActivity, follows it to MainActivity, then reads one call a line from standard input,
 * the method name and its arguments separated by tabs, and runs it on the main thread. Messages
 * to the game and the app's log go to standard output; end of input finishes MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	public static void main(String[] args) {
		// Going through JUnitCore gives the test Robolectric's Android environment. Failures print
		// to standard error, and the exit code is 1 if anything failed, else 0.
		Result result = new JUnitCore().run(GameHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// App log lines reach standard output as they are written.
		ShadowLog.stream = System.out;
		grantManifestPermissions();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device's battery, as the system keeps it in its sticky broadcast.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("scale", 100).putExtra("temperature", 295));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(MainActivity.PackageName);
		ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class, launch).setup();
		// Runs everything the splash posted, delayed tasks included, so it has already asked for
		// MainActivity when the started intent is read.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		splash.pause().stop().destroy();
		drain();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			try {
				// The -1 limit keeps trailing empty fields, so "Init\t" calls the one-argument
				// method with an empty string, not a method with no arguments.
				call(main.get(), line.split("\t", -1));
			} catch (Exception e) {
				// A failed call prints "! name: cause" and the loop goes on. The cause is shown
				// because reflection wraps the method's own exception in an
				// InvocationTargetException.
				System.out.println("! " + line.split("\t")[0] + ": " + (e.getCause() != null ? e.getCause() : e));
			}
			drain();
		}
		main.pause().stop().destroy();
		drain();
	}

	// A legacy app (target SDK 22) holds the permissions of its manifest from installation on.
	private static void grantManifestPermissions() throws Exception {
		String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(MainActivity.PackageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	// Calls MainActivity's method of that name and argument count, as the game's Call or CallStatic.
	private static void call(MainActivity activity, String[] parts) throws Exception {
		for (Method method : MainActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// Methods of the same name are told apart only by argument count. The first match that
			// getMethods returns is used.
			if (!method.getName().equals(parts[0]) || types.length != parts.length - 1) {
				continue;
			}
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				args[i] = convert(types[i], parts[i + 1]);
			}
			// Static methods get a null receiver. Non-void results print as "=> value", so a line
			// holding just GetNetType prints the network name.
			Object ret = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
			if (method.getReturnType() != void.class) {
				System.out.println("=> " + ret);
			}
			return;
		}
		throw new NoSuchMethodException(parts[0] + " with " + (parts.length - 1) + " arguments");
	}

	private static Object convert(Class<?> type, String value) {
		if (type == int.class) {
			// Numbers and booleans are trimmed first. A bad number throws NumberFormatException,
			// which run reports, while parseBoolean gives false for anything but "true" in any
			// letter case. Other parameter types get the raw text, spaces and all.
			return Integer.parseInt(value.trim());
		} else if (type == long.class) {
			return Long.parseLong(value.trim());
		} else if (type == float.class) {
			return Float.parseFloat(value.trim());
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(value.trim());
		}
		return value;
	}

	/**
	 * Counts the notifications already printed, across all calls, so each one is printed once.
	 */
	private static int shown = 0;

	// Starts the services the app asked for, shows the activities it opened and the notices it
	// posted, and runs the main looper until nothing is left for a second.
	@SuppressWarnings("unchecked")
	private static void drain() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quiet = System.currentTimeMillis();
		// The one-second window restarts only when a service starts or the looper runs work.
		// Printing an activity or a notice does not restart it.
		while (System.currentTimeMillis() - quiet < 1000) {
			Intent service = app.getNextStartedService();
			Intent activity = app.getNextStartedActivity();
			List<Notification> notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			if (activity != null) {
				System.out.println("started activity: " + activity.toUri(0));
			} else if (notices.size() > shown) {
				Notification notice = notices.get(shown++);
				System.out.println("notification: " + notice.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ notice.extras.getCharSequence(Notification.EXTRA_TEXT));
			} else if (service != null) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
				quiet = System.currentTimeMillis();
			} else if (!looper.isIdle() || looper.getNextScheduledTaskTime().toMillis() != 0) {
				looper.runToEndOfTasks();
				quiet = System.currentTimeMillis();
			} else {
				Thread.sleep(20);
			}
		}
	}
}
