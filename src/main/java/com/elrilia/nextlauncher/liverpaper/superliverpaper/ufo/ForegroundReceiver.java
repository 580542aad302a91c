/*
 * Listens for the foreground-setting-change action and maps the setting_type extra to a refresh
 * task, posting it with Gdx.app.postRunnable so scene changes run on the render thread rather than
 * the broadcast thread. Only types 5 to 11 are handled; any other value, including the default 0
 * when the extra is absent, is ignored.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;

class ForegroundReceiver extends BroadcastReceiver {

	/**
	 * Read by the posted tasks to reach the manager.
	 */
	final ForegroundManager manager;

	ForegroundReceiver(ForegroundManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE")) {
			int type = intent.getIntExtra(
					"setting_type", 0);
			switch (type) {
				case 5 : {
					Gdx.app.postRunnable(new PatrolRefreshTask(this));
					break;
				}
				case 6 : {
					Gdx.app.postRunnable(new ClockRefreshTask(this));
					break;
				}
				case 7 : {
					Gdx.app.postRunnable(new EnergyBoxRefreshTask(this));
					break;
				}
				case 8 : {
					Gdx.app.postRunnable(new UfoRefreshTask(this));
					break;
				}
				case 9 : {
					Gdx.app.postRunnable(new MissileSpeedRefreshTask(this));
					break;
				}
				case 10 : {
					Gdx.app.postRunnable(new VolumeRefreshTask(this));
					break;
				}
				case 11 : {
					Gdx.app.postRunnable(new LightRefreshTask(this));
					break;
				}
			}
		}
	}

}
