/*
 * A scale tween built on TweenTransform: x, y and z hold the interpolated factors, and the pivot
 * is only stored for whoever applies the scale.
 */
package com.evrotia.livewallpaper.tween;

/**
 * A scale pulse about a point; x, y and z are the scale factors.
 */
public class TweenPulse extends TweenTransform {
	public final float pivotX, pivotY, pivotZ;

	public TweenPulse(float fromX, float toX, float fromY, float toY, float fromZ, float toZ,
			float pivotX, float pivotY, float pivotZ) {
		super(fromX, toX, fromY, toY, fromZ, toZ);
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
	}

	public void setYoyo(boolean yoyo) {
		// Sets the same flag as Tween.setRepeatMode; it only has an effect once a repeat count
		// makes a second run happen.
		reverse = yoyo;
	}

	/** 1 eases in, 2 eases out (quadratic); anything else is linear. */
	public void setEasing(int easing) {
		// Example at t = 0.5: ease-in gives 0.25 and ease-out gives 0.75; null makes TweenBase use
		// t unchanged.
		setInterpolator(easing == 1 ? t -> t * t : easing == 2 ? t -> t * (2 - t) : null);
	}
}
