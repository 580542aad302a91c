/*
 * Linear interpolation between from and to. TweenBase supplies the eased fraction, and getValue
 * returns the last result, which is from until the first update.
 */
package com.evrotia.livewallpaper.tween;

/**
 * A value from one number to another, used as a fade (alpha). Repeat mode 2 reverses, as
 * Android's animations.
 */
public class Tween extends TweenBase {
	protected final float from;
	protected final float to;
	protected float value;

	public Tween(float from, float to) {
		this.from = from;
		this.to = to;
		value = from;
	}

	public void setRepeatMode(int mode) {
		// Any mode other than 2 clears reverse, so setting a different mode turns a running
		// ping-pong off.
		reverse = mode == 2;
	}

	public float getValue() {
		return value;
	}

	@Override
	protected void apply(float fraction) {
		value = from + (to - from) * fraction;
	}
}
