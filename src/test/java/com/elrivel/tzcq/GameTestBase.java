/*
 * Shared setup for the MainActivity tests: each test gets a fresh activity already through create,
 * start and resume, with Init called. Results are read back from ShadowLog, where messages to the
 * game appear under the tag Unity as "object.method: text".
 */
package com.elrivel.tzcq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as the game finds it, named GameMain, and reads what the game is sent. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		activity.Init("GameMain");
	}

	/** The texts that GameMain got for this method, in order. */
	protected static List<String> messages(String method) {
		return logged("Unity", "GameMain." + method + ": ");
	}

	/** The log lines of this tag that start with prefix, without it. */
	protected static List<String> logged(String tag, String prefix) {
		List<String> texts = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				// The prefix is cut off, so the line "GameMain.OnLogoutResult: " gives [""] for
				// messages("OnLogoutResult").
				texts.add(item.msg.substring(prefix.length()));
			}
		}
		return texts;
	}

	protected static void idle() {
		// Runs only the main-looper tasks that are due now; delayed ones wait until the clock
		// moves.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
