/*
 * Callbacks TweenBase makes on the first update, on a natural finish and on an early stop, in that
 * order of declaration.
 */
package com.evrotia.livewallpaper.tween;

public interface TweenListener {
	void onStart(TweenBase tween);

	void onAnimationEnd(TweenBase tween);

	void onStop(TweenBase tween);
}
