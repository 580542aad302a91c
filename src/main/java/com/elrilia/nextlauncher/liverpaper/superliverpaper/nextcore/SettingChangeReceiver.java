/*
 * Listens for the settings-change broadcast and uses its integer setting_type extra to choose
 * which cached setting to push into the running wallpaper: ball hues, sensor speed, ball auto-run
 * speed, or the sensor on/off switch. Hue changes are posted to the rendering thread, while the
 * other cases write to the wallpaper directly from the receiver callback. Any other type does
 * nothing, including the default 0 when the extra is missing.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.evrotia.livewallpaper.setting.SettingsCache;

class SettingChangeReceiver extends BroadcastReceiver {
	final TechBallWallpaper wallpaper;


	SettingChangeReceiver(TechBallWallpaper wallpaper) {
		this.wallpaper = wallpaper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_SETTING_CHANGE")) {
			int type = intent.getIntExtra("setting_type", 0);
			switch (type) {
			case 1:
				SettingsCache cache = SettingsCache
						.getInstance();
				// Both hues are read here, so the posted task carries fixed values rather than
				// reading the cache later on the render thread.
				final float outBallColor =
					(Float) cache.getValue("out_ball_color");
				final float innerBallColor =
					(Float) cache.getValue("inner_ball_color");
				Gdx.app.postRunnable(new ColorUpdateTask
						(this, outBallColor, innerBallColor));
				break;
			case 2:
				// Stays 3 when the cast or unboxing of the cached value throws.
				int speed = 3;
				try {
					speed = (Integer) SettingsCache
							.getInstance()
							.getValue("sensor_speed");
				} catch (Exception e) {
					e.printStackTrace();
				}
				wallpaper.sensorSpeed = speed;
				break;
			case 3:
				int autoRunSpeed = 5;
				try {
					autoRunSpeed = (Integer) SettingsCache.getInstance()
							.getValue("ball_auto_run_speed");
				} catch (Exception e) {

				}
				// Either ball may still be null until staged setup has built it, so each one is
				// checked separately.
				HueEntity outerBallEntity = wallpaper.ballManager.getOuterBall();
				if (outerBallEntity != null) {
					outerBallEntity.setAutoRunSpeed(autoRunSpeed);
				}
				HueEntity innerBallEntity = wallpaper.ballManager.getInnerBall();
				if (innerBallEntity != null) {
					innerBallEntity.setAutoRunSpeed(autoRunSpeed);
				}
				break;
			case 4:
				wallpaper.refreshSensorSetting();
				break;

			}
		}
	}

}
