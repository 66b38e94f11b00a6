/*
 * Checks how MainActivity talks to the channel layer and the statistics layer. Each test calls the
 * activity as the game would, runs the main looper with idle(), then reads the log lines left
 * under the tags SFOnline, DataEye, statistics and Unity. The channel string comes from the
 * sf.channel system property. That property survives between tests in one JVM, so it is cleared
 * after each one. Role data is checked by parsing the JSON that follows each setData line.
 */
package com.elrivel.tzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kdhxmv.wwllsy.zhongy.R;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class ChannelTest extends GameTestBase {

	@After
	public void clearChannel() {
		System.clearProperty("sf.channel");
	}

	/**
	 * Exactly one setData line for this key must exist. Its text after the key and a space is
	 * parsed as the role JSON.
	 */
	private static JSONObject roleReport(String key) throws Exception {
		List<String> reports = logged("SFOnline", "setData " + key + " ");
		assertEquals(1, reports.size());
		return new JSONObject(reports.get(0));
	}

	@Test
	public void signInSendsTokenUserAndChannelWithSeparatorsReplaced() {
		// The channel value holds a pipe, and the login message is itself pipe-separated. So the
		// value shows up as two fields (C826, E32D), and the platform id joins them with "~".
		System.setProperty("sf.channel", "C826|E32D");
		activity.YJLogin();
		idle();
		// Field 0 must be a nonempty token; fields 1 to 3 are the user and the two channel parts.
		String[] parts = messages("LoginResultSuccess").get(0).split("\\|");
		assertEquals(Arrays.asList("guest", "C826", "E32D"), Arrays.asList(parts).subList(1, 4));
		assertFalse(parts[0].isEmpty());
		assertEquals("C826~E32D", activity.GetPlatformId());
	}

	@Test
	public void logOutTellsTheGame() {
		activity.LogOut();
		idle();
		assertEquals(Arrays.asList(""), messages("OnLogoutResult"));
	}

	@Test
	public void unpaidOrderSendsOnlyItsOrderNumber() {
		activity.Pay(600, "gold", 2, "info", "http://pay.example/cb");
		idle();
		List<String> orders = messages("ProvideCancel");
		assertEquals(1, orders.size());
		assertFalse(orders.get(0).isEmpty());
		// Only one message of any kind reached GameMain, so an unpaid order sends nothing but
		// ProvideCancel.
		assertEquals(1, logged("Unity", "GameMain.").size());
	}

	@Test
	public void exitConfirmDialogCancelKeepsTheGame() {
		// With a channel set, ShowExistAlert asks first. Pressing the negative button must leave
		// the activity alive and report no exitServer.
		System.setProperty("sf.channel", "C826E32D4F9C1C68");
		activity.YJLogin();
		activity.ShowExistAlert();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.exit_confirm),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, logged("SFOnline", "setData exitServer").size());
		assertFalse(activity.isDestroyed());
	}

	@Test
	public void exitReportsTheRoleAndEndsTheProcess() throws Exception {
		activity.statistics_selectrole("r1", "S1", "2", 10, "500", "Hero", 1, 123L);
		idle();
		SecurityManager before = System.getSecurityManager();
		// System.exit becomes a SecurityException carrying the status, so the test JVM survives.
		// checkPermission is left empty so that every other check passes, including restoring the
		// previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			activity.ShowExistAlert();
			idle();
			fail("the process should end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// With no sf.channel set, the exit comes without a dialog, the process is killed, and the
		// last selected role is reported.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("Hero", roleReport("exitServer").getString("roleName"));
	}

	@Test
	public void roleReportsCarryTheRoleJson() throws Exception {
		activity.statistics_login("u1", "7");
		activity.statistics_selectrole("r1", "S1", "2", 10, "500", "Hero", 1, 123L);
		activity.statistics_createaccount("r2", 1, 0, "New", "7", "S1", "p", "pid", "8", 456L);
		activity.statistics_level_up("r1", 10, 11, 789);
		idle();
		assertEquals(1, logged("SFOnline", "setRoleData r1,Hero,10,7,S1").size());
		// The select-role report carries the zone given at login (7), while create-role carries
		// its own (8), even though both name server S1.
		JSONObject enter = roleReport("enterServer");
		assertEquals("7", enter.getString("zoneId"));
		assertEquals("500", enter.getString("balance"));
		assertEquals("123", enter.getString("roleCTime"));
		JSONObject create = roleReport("createrole");
		assertEquals("8", create.getString("zoneId"));
		assertEquals("1", create.getString("roleLevel"));
		JSONObject levelUp = roleReport("levelup");
		assertEquals("11", levelUp.getString("roleLevel"));
		assertEquals("Hero", levelUp.getString("roleName"));
		assertEquals("789", levelUp.getString("roleLevelMTime"));
	}

	@Test
	public void statisticsReachDataEyeOnlyAfterInitOnce() {
		activity.statistics_newplayer("u1");
		controller.pause().resume();
		// Before statistics_Init nothing may reach DataEye, not even the pause and resume
		// forwarded from the lifecycle.
		assertEquals(0, logged("DataEye", "").size());
		assertEquals(0, logged("statistics", "statistics_newplayer").size());

		activity.statistics_Init("channel", "key");
		// The second Init is ignored: only "initConfig channel" appears in the expected list.
		activity.statistics_Init("other", "key");
		activity.statistics_newplayer("u1");
		activity.statistics_selectrole("r1", "S1", "2", 10, "500", "Hero", 1, 123L);
		activity.statistics_taskStart("t1", 3);
		activity.statistics_taskcomplete("t1", 3, "task", 0L, 0, 0, "");
		activity.statistics_disablerole();
		controller.pause().resume();
		assertEquals(Arrays.asList("initConfig channel", "account login r1 S1", "account level 10", "account gender 1",
				"account server S1", "task begin t1 3", "task complete t1", "account logout", "onPause", "onResume"),
				logged("DataEye", ""));
		assertEquals(1, logged("statistics", "statistics_newplayer").size());
	}

	@Test
	public void fightCompletesOnlyForTypeOne() {
		activity.statistics_fight_start("stage1");
		// Type 1 logs a completed level; any other type logs a failure with its reason text.
		activity.statistics_fight("stage1", "boss", 30L, 1, 100, "");
		activity.statistics_fight("stage2", "boss", 30L, 2, 100, "dead");
		assertEquals(Arrays.asList("begin stage1", "complete stage1", "fail stage2 dead"),
				logged("DataEye", "level "));
	}

	@Test
	public void lifecycleReachesTheChannel() {
		// setup already created, started and resumed the activity. The expected list opens with
		// Create and Resume and holds no Start entry.
		controller.pause().stop().restart().start().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("Create", "Resume", "Pause", "Stop", "Restart", "Resume", "Pause", "Stop", "Destroy"),
				logged("SFOnline", "on"));
	}
}
