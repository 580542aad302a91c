/*
 * Runnable that looks up the energyBox scene on the receiver's manager when it runs and calls
 * loadSettings on it; while that scene is null it does nothing.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

/**
 * Posted by ForegroundReceiver for setting_type 10; re-reads the energy box's bounce effect setting.
 */
class VolumeRefreshTask implements Runnable {

	final ForegroundReceiver receiver;

	VolumeRefreshTask(ForegroundReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		CubeScene scene = receiver.manager.energyBox;
		if (scene != null) {
			scene.loadSettings();
		}
	}

}
