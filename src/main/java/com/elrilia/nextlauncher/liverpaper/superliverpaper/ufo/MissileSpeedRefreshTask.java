/*
 * Runnable that reads the patrolAircraft scene from the receiver's manager when it runs, not when
 * it is posted, and calls resetLauncher on it; while that scene is null it does nothing.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

/**
 * Posted by ForegroundReceiver for setting_type 9; re-reads the missile tail flame setting.
 */
class MissileSpeedRefreshTask implements Runnable {

	final ForegroundReceiver receiver;

	MissileSpeedRefreshTask(ForegroundReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		FighterScene scene = receiver.manager.patrolAircraft;
		if (scene != null) {
			scene.resetLauncher();
		}
	}

}
