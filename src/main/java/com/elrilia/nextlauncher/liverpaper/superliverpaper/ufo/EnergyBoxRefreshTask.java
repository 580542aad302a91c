/*
 * Posted to the render thread to make the receiver's manager re-read the energy box setting.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

class EnergyBoxRefreshTask implements Runnable {

	final ForegroundReceiver receiver;

	EnergyBoxRefreshTask(ForegroundReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.manager.refreshEnergyBox();
	}

}
