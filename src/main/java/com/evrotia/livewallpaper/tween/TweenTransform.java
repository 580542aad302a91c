/*
 * Three independent linear interpolations, one for each axis, that apply writes into the public x,
 * y and z. The constructor applies fraction 0, so the fields hold the start values before any
 * update.
 */
package com.evrotia.livewallpaper.tween;

/**
 * A move by an offset from (fromX, fromY, fromZ) to (toX, toY, toZ).
 */
public class TweenTransform extends TweenBase {
	protected final float fromX, toX, fromY, toY, fromZ, toZ;
	public float x, y, z;

	public TweenTransform(float fromX, float toX, float fromY, float toY, float fromZ, float toZ) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.fromZ = fromZ;
		this.toZ = toZ;
		apply(0f);
	}

	/** The offset along the moving axis (a face tween moves along one axis only). */
	public float getCurrentOffset() {
		// The sum equals the offset only while the other two axes stay at 0; for example, moving
		// from (0,0,0) to (0,0,5) gives 2.5 at the halfway point.
		return x + y + z;
	}

	@Override
	protected void apply(float f) {
		x = fromX + (toX - fromX) * f;
		y = fromY + (toY - fromY) * f;
		z = fromZ + (toZ - fromZ) * f;
	}
}
