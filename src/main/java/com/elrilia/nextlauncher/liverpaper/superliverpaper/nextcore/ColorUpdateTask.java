/*
 * Carries the outer and inner ball hue values read by the settings receiver and, when run, passes
 * both to the wallpaper's applyBallColors.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

class ColorUpdateTask implements Runnable {
	final SettingChangeReceiver receiver;
	final float outColor;
	final float innerColor;
	ColorUpdateTask(final SettingChangeReceiver receiver, float outColor, float innerColor) {
		this.receiver = receiver;
		this.outColor = outColor;
		this.innerColor = innerColor;
	}
	@Override
	public void run() {
		receiver.wallpaper.applyBallColors(outColor, innerColor);
	}
}
