/*
 * Supplies impact holders to CubeScene, building each new one from the scene's template effect and
 * decal model, so those templates must exist before the first obtain.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.Pool;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.ParticleEffect;

class ImpactPool extends Pool<ImpactHolder> {
	final CubeScene scene;

	ImpactPool(CubeScene scene) {
		this.scene = scene;
	}

	@Override
	protected ImpactHolder newObject() {
		return newHolder();
	}

	protected ImpactHolder newHolder() {
		// Each new holder gets its own ParticleEffect and ModelInstance, built from the templates.
		return new ImpactHolder(scene, new ParticleEffect(scene.impactEmitter),
				new AnimatedModel(new ModelInstance(
						scene.impactModel), ""));
	}
}
