/*
 * Stand-in for the Unity engine's activity: it sets UnityPlayer.currentActivity and shows one
 * plain focused view where the engine's view would be.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

	/**
	 * Unity's activity also forwards pause and resume to its player.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		View view = new View(this);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		setContentView(view);
		view.requestFocus();
	}
}
