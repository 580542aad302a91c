/*
 * Base timer shared by every tween. update turns seconds into milliseconds, counts finished runs,
 * picks the fraction (reversed on odd runs when reverse is set), passes it through the optional
 * interpolator and hands it to apply. The listener gets onStart on the first update,
 * onAnimationEnd on the update that finishes, and onStop only on an early stop. reset is
 * package-private, so only TweenSequence can rewind a tween.
 */
package com.evrotia.livewallpaper.tween;

import com.evrotia.livewallpaper.animation.Interpolator;

/**
 * A timed tween. Durations are milliseconds, update takes seconds. A repeat count of -1 repeats
 * forever; with reverse set every second run plays backwards.
 */
public abstract class TweenBase {
	protected long duration;
	protected int repeatCount;
	protected boolean reverse;
	protected Interpolator interpolator;
	protected TweenListener listener;
	/**
	 * Milliseconds into the current run; on each repeat it wraps back by duration.
	 */
	private float elapsed;
	/**
	 * Number of runs that have repeated; when reverse is set, its parity picks the direction.
	 */
	private int runs;
	boolean started;
	boolean finished;

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setListener(TweenListener listener) {
		this.listener = listener;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Advances by delta seconds and computes the value; returns false once finished.
	 */
	public boolean update(float delta) {
		if (finished) {
			return false;
		}
		if (!started) {
			started = true;
			if (listener != null) {
				listener.onStart(this);
			}
		}
		// delta is in seconds; for example, 0.016 adds 16 ms.
		elapsed += delta * 1000f;
		// A run ends at duration and restarts only while repeats remain. Example: with duration
		// 1000 and repeatCount 1, an elapsed of 1200 wraps to 200 and runs becomes 1; the next
		// time it reaches 1000 no repeat is left, so the tween finishes.
		if (elapsed >= duration && (repeatCount < 0 || runs < repeatCount)) {
			// The remainder keeps any overshoot. A zero duration would make it NaN, so it goes to
			// 0 instead.
			elapsed = duration > 0 ? elapsed % duration : 0;
			runs++;
		}
		// With duration 0, even an endless repeat finishes on the first update, because 0 >= 0.
		finished = elapsed >= duration;
		// A finished tween reports exactly 1 instead of dividing, which also avoids 0/0 when
		// duration is 0.
		float t = finished ? 1f : elapsed / duration;
		// With reverse set, odd runs play from 1 down to 0, so a tween that finishes after an odd
		// number of runs ends at fraction 0.
		if (reverse && runs % 2 == 1) {
			t = 1f - t;
		}
		apply(interpolator == null ? t : interpolator.interpolate(t));
		if (finished && listener != null) {
			listener.onAnimationEnd(this);
		}
		return !finished;
	}

	/** Stops a running tween; its value stays where it is. */
	public void stop() {
		if (!finished) {
			// finished is set before onStop, so the listener already sees the tween as over; a
			// tween that has already finished gets no onStop.
			finished = true;
			if (listener != null) {
				listener.onStop(this);
			}
		}
	}

	void reset() {
		// Clears only timing and state and keeps duration, repeats, interpolator and listener, so
		// onStart fires again on the next update.
		elapsed = 0;
		runs = 0;
		started = false;
		finished = false;
	}

	/** Sets the value for the interpolated fraction. */
	protected abstract void apply(float fraction);
}
