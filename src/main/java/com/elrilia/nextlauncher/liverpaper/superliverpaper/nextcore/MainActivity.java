/*
 * Activity that runs the same TechBallWallpaper as an ordinary libGDX application, always with the
 * preview flag set and the accelerometer on, so the scene can be shown outside the wallpaper
 * service.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class MainActivity extends AndroidApplication {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = true;
		initialize(new TechBallWallpaper(this, true), cfg);
	}
}
