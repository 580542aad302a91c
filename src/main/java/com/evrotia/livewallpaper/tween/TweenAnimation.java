/*
 * Adds a fixed rotation axis to Tween; the angle is interpolated by Tween's apply, and the three
 * axis values are only stored for whoever reads them.
 */
package com.evrotia.livewallpaper.tween;

/**
 * A turn about an axis; the value is the angle in degrees.
 */
public class TweenAnimation extends Tween {
	public final float axisX;
	public final float axisY;
	public final float axisZ;

	public TweenAnimation(float from, float to, float axisX, float axisY, float axisZ) {
		super(from, to);
		this.axisX = axisX;
		this.axisY = axisY;
		this.axisZ = axisZ;
	}
}
