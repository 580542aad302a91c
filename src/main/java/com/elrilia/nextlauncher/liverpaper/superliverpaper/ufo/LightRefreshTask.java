/*
 * When run, reloads the settings of the UFO scene held by the receiver's manager, and does nothing
 * if that scene is not there.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

/**
 * Posted by ForegroundReceiver for setting_type 11; re-reads the UFO's trajectory effect setting.
 */
class LightRefreshTask implements Runnable {

	final ForegroundReceiver receiver;

	LightRefreshTask(ForegroundReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		UfoScene scene = receiver.manager.ufo;
		if (scene != null) {
			scene.loadSettings();
		}
	}

}
