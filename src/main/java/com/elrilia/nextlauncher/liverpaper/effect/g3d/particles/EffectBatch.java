/*
 * Draws a 2D particle effect in 3D space. A sprite batch on the renderer's shader is projected by
 * the camera and shifted to the effect's depth. The effect's x and y are therefore world units in
 * that plane.
 */
package com.elrilia.nextlauncher.liverpaper.effect.g3d.particles;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws particle effects with a sprite batch over the renderer's shader, projected by the camera.
 */
public class EffectBatch {
	private final EffectRenderer renderer;
	private final SpriteBatch batch;
	private final Matrix4 depth = new Matrix4();

	public EffectBatch(EffectRenderer renderer) {
		this.renderer = renderer;
		batch = new SpriteBatch(1000, renderer.shader);
	}

	void draw(ParticleEffect effect, Camera camera, float delta) {
		// The renderer's blending flag is read on every draw, so setBlendingEnabled takes effect
		// on the next one.
		if (renderer.blending) {
			batch.enableBlending();
		} else {
			batch.disableBlending();
		}
		// the effect's plane lies at its depth
		batch.setProjectionMatrix(camera.combined);
		batch.setTransformMatrix(depth.setToTranslation(0, 0, effect.z));
		batch.begin();
		effect.draw(batch, delta);
		batch.end();
	}

	public void release() {
		// Only the batch is disposed here. The shader belongs to the EffectRenderer and is
		// disposed there, after this.
		batch.dispose();
	}
}
