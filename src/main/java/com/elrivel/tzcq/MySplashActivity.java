/*
 * Splash screen with a white background that, when the splash ends, starts MainActivity and
 * finishes itself so Back does not return to it.
 */
package com.elrivel.tzcq;

import android.content.Intent;
import android.graphics.Color;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

public class MySplashActivity extends SFOnlineSplashActivity{

	@Override
	public int getBackgroundColor() {
        return Color.WHITE;
	}
	
	@Override
	public void onSplashStop() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
