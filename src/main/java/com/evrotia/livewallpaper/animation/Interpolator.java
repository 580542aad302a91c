/*
 * A single easing hook; TweenBase passes it the run fraction, reversed on odd runs when set, and
 * applies whatever it returns.
 */
package com.evrotia.livewallpaper.animation;

/**
 * Maps a tween's elapsed fraction (0..1) to the fraction its value takes.
 */
public interface Interpolator {
	float interpolate(float input);
}
