/*
 * Holds the sprite shader and the blending flag that every EffectBatch built on it shares.
 * EffectBatch reads both fields directly.
 */
package com.elrilia.nextlauncher.liverpaper.effect.g3d.particles;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Holds the shader and the blending choice the effect batches draw with. Effects are drawn with
 * the camera each draw passes (the scene's camera).
 */
public class EffectRenderer {
	/**
	 * Created when the renderer is constructed, so construction needs a live GL context.
	 */
	final ShaderProgram shader = SpriteBatch.createDefaultShader();
	boolean blending = true;

	public EffectRenderer(Camera camera) {
	}

	public void setBlendingEnabled(boolean enabled) {
		blending = enabled;
	}

	public void dispose() {
		shader.dispose();
	}
}
