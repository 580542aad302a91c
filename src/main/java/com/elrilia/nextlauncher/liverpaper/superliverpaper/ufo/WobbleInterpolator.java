/*
 * Eases the UFO's wobble with a sine that completes two full cycles over the animation while its
 * amplitude decays toward zero.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.evrotia.livewallpaper.animation.Interpolator;

class WobbleInterpolator implements Interpolator
{
	final UfoScene owner;
	WobbleInterpolator(UfoScene scene)
	{
		owner = scene;
	}

	@Override
	public float interpolate(float input)
	{
		// Computes sin(4πt)·(1 − t²)·0.6. At t = 0.125 this gives 1 × 0.984 × 0.6 ≈ 0.59, and at t
		// = 0 and t = 1 the result is 0.
		return (float) ((float) Math.sin(2.0f * input * (2 * Math.PI)) * (1.0f - Math.pow(input, 2)) * 0.6f);
	}

}
