/*
 * A composite tween driven by its children rather than by its own timer. In sequential mode only
 * the first unfinished child advances each frame; otherwise every unfinished child does. Once all
 * children have finished, a looping sequence resets them all and keeps running, and a non-looping
 * one finishes.
 */
package com.evrotia.livewallpaper.tween;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays its tweens one after another (or all together), once or in a loop.
 */
public class TweenSequence extends TweenBase {
	public final List<TweenBase> tweens = new ArrayList<TweenBase>();
	private final boolean loop;
	private final boolean sequential;

	public TweenSequence(boolean loop, boolean sequential) {
		this.loop = loop;
		this.sequential = sequential;
	}

	public void add(TweenBase tween) {
		tweens.add(tween);
	}

	@Override
	public boolean update(float delta) {
		if (finished) {
			return false;
		}
		// The inherited timer, listener and interpolator are never used here, so the sequence
		// fires no onStart of its own.
		started = true;
		boolean running = false;
		for (TweenBase t : tweens) {
			if (!t.finished) {
				// The child's return value is ignored; its finished flag is checked again on the
				// next frame.
				t.update(delta);
				running = true;
				if (sequential) {
					break;
				}
			}
		}
		// The restart takes a frame of its own: the frame that finds every child done only resets
		// them. An empty looping sequence therefore never finishes, while an empty non-looping one
		// finishes on its first update.
		if (!running && loop) {
			for (TweenBase t : tweens) {
				t.reset();
			}
			running = true;
		}
		finished = !running;
		return running;
	}

	@Override
	public void stop() {
		for (TweenBase t : tweens) {
			t.stop();
		}
		// Children are stopped first, and each one still running fires its own onStop.
		finished = true;
	}

	@Override
	protected void apply(float fraction) {
	}
}
