/*
 * Posted to the render thread to make the receiver's manager re-read the clock setting.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

class ClockRefreshTask implements Runnable {

	final ForegroundReceiver receiver;

	ClockRefreshTask(ForegroundReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.manager.refreshClock();
	}

}
