/*
 * Extends libGDX's 2D particle effect with a depth, z, which EffectBatch reads to place the
 * effect's plane. Every emitter made through newEmitter, whether on load or on copy, restarts
 * without carrying over time from an earlier run. draw hands the effect to an EffectBatch, which
 * calls back into the inherited draw to advance and draw it.
 */
package com.elrilia.nextlauncher.liverpaper.effect.g3d.particles;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

/**
 * A 2D particle effect (.p file) placed at a 3D position: it is drawn in the plane at its depth,
 * in world units, through the scene's camera.
 */
public class ParticleEffect extends com.badlogic.gdx.graphics.g2d.ParticleEffect {
	float z;

	public ParticleEffect() {
	}

	/** Copies the emitters of a template effect. */
	public ParticleEffect(ParticleEffect effect) {
		super(effect);
		z = effect.z;
	}

	public void load(FileHandle effectFile, FileHandle imagesDir, boolean flipY) {
		load(effectFile, imagesDir);
		if (flipY) {
			flipY();
		}
	}

	@Override
	protected ParticleEmitter newEmitter(ParticleEmitter emitter) {
		return new ParticleEmitter(emitter) {
			@Override
			public void start() {
				// libGDX's start keeps the time run past the duration, so a short finished run would
				// count as complete at once: begin afresh instead.
				durationTimer = Math.min(durationTimer, duration);
				// Example: with a 1000 ms duration and a timer at 1300 ms, the timer is clamped to
				// 1000 before the restart.
				super.start();
			}
		};
	}

	public ParticleEmitter getEmitter(int index) {
		// Throws if index is outside the loaded emitters.
		return getEmitters().get(index);
	}

	public void setContinuous(boolean continuous) {
		for (ParticleEmitter emitter : getEmitters()) {
			emitter.setContinuous(continuous);
		}
	}

	public void setPosition(float x, float y, float z) {
		setPosition(x, y);
		this.z = z;
	}

	/** Moves the effect and clears its particles, ready to start again. */
	public void resetPosition(float x, float y, float z) {
		setPosition(x, y, z);
		reset(false);
	}

	/** Stops emitting; live particles run out. */
	public void stop() {
		allowCompletion();
	}

	/** Advances by delta seconds and draws. */
	public void draw(EffectBatch batch, Camera camera, float delta) {
		// EffectBatch calls the inherited draw(Batch, float), which advances and draws the effect.
		// This overload only routes the effect there.
		batch.draw(this, camera, delta);
	}
}
