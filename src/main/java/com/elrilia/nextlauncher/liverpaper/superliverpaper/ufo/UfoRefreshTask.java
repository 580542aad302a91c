/*
 * Posted to the render thread so the manager re-reads the UFO setting.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

class UfoRefreshTask implements Runnable {

	final ForegroundReceiver receiver;

	UfoRefreshTask(ForegroundReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.manager.refreshUfo();
	}

}
