/*
 * Tests NotificationService end to end against a local NotifyServer. The JVM's HTTP proxy is
 * pointed at that server, so the service's requests to any http host land there. A notices file
 * supplies three entries. _initGame writes gameinfo.txt and asks for the service, and
 * runStartedService runs it and waits. Checks cover the posted notice, the alarm leading back
 * through BackReceiver, and duplicate suppression. Posting depends on the hour in GMT+8, so every
 * check allows for out-of-hours runs.
 */
package com.elrivel.tzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.kdhxmv.wwllsy.zhongy.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import notify.NotifyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

public class NotificationTest extends GameTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startNotifyServer() throws Exception {
		File notices = folder.newFile("notices.txt");
		// Of the zh entries, id 2 is the newest, and it is the one expected to be posted.
		Files.write(notices.toPath(), "1|zh|old\n2|zh|新活动开始了\n3|en|New event\n".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port, which is read back from its address.
		server = NotifyServer.start(0, notices.toPath());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The service keeps these ids in static fields, which outlive each test, so they are reset
		// to zero every time.
		NotificationService.last_id = 0;
		NotificationService.n_id = 0;
	}

	@After
	public void stopNotifyServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static boolean canNotifyNow() {
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
		// Notices are expected only from 09:00 to 20:59 in GMT+8; outside that window the tests
		// only check the alarm.
		return hour >= 9 && hour <= 20;
	}

	// Runs the service that _initGame asked for; in hours, waits for its answers and notices.
	private void runStartedService(int answers, int notices) throws Exception {
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		// Polls up to 200 times at 50 ms, ten seconds in all, until enough "response:" lines and
		// notifications exist. It skips the wait out of hours. The final 300 ms gives late work
		// time to land.
		for (int i = 0; i < 200 && canNotifyNow() && (logged(NotificationService.TAG, "response:").size() < answers
				|| notifications().size() < notices); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void initGameWritesGameInfoAndStartsTheService() throws Exception {
		activity._initGame("s1", "c1", "http://cash.example", "zh");
		// gameinfo.txt holds the first, second and fourth arguments joined by commas; the URL is
		// not written.
		assertEquals("s1,c1,zh", new String(Files.readAllBytes(activity.getFileStreamPath("gameinfo.txt").toPath()),
				StandardCharsets.UTF_8));
		assertEquals(NotificationService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void servicePostsTheNewestNoticeInHoursAndSetsTheAlarm() throws Exception {
		activity._initGame("s1", "c1", "http://cash.example", "zh");
		runStartedService(1, 1);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowPendingIntent alarm = shadowOf(alarms.getNextScheduledAlarm().operation);
		assertTrue(alarm.isBroadcast());
		assertEquals(BackReceiver.class.getName(), alarm.getSavedIntent().getComponent().getClassName());
		if (!canNotifyNow()) {
			assertEquals(0, notifications().size());
			return;
		}
		assertEquals(1, notifications().size());
		Notification notice = notifications().get(0);
		assertEquals("新活动开始了", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity.getString(R.string.app_name),
				notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MySplashActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// last_id records the posted notice's id, which the next pass uses to skip it.
		assertEquals(2, NotificationService.last_id);
	}

	@Test
	public void sameNoticeIsNotPostedTwice() throws Exception {
		activity._initGame("s1", "c1", "http://cash.example", "zh");
		runStartedService(1, 1);
		activity._initGame("s1", "c1", "http://cash.example", "zh");
		// The second pass must log a second response but add no notice, since id 2 was already
		// shown.
		runStartedService(2, 0);
		assertEquals(canNotifyNow() ? 1 : 0, notifications().size());
	}

	@Test
	public void alarmStartsTheServiceAgainThroughBackReceiver() throws Exception {
		activity._initGame("s1", "c1", "http://cash.example", "zh");
		runStartedService(1, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The system makes the receiver that the manifest declares for the alarm's intent.
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// The receiver class is looked up from the manifest entry for the alarm's component, so
		// BackReceiver must be declared there.
		ActivityInfo receiver = activity.getPackageManager().getReceiverInfo(fired.getComponent(), 0);
		((BroadcastReceiver) Class.forName(receiver.name).newInstance()).onReceive(activity.getApplication(), fired);
		assertEquals(NotificationService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
