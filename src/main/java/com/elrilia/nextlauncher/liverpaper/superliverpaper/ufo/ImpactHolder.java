/*
 * Pairs one impact's particle effect with its fading decal; CubeScene starts both in spawnImpact
 * and frees the holder when the particles complete.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.ParticleEffect;

class ImpactHolder {
	final CubeScene scene;
	ParticleEffect emitter;
	AnimatedModel decal;

	ImpactHolder(CubeScene scene, ParticleEffect emitter,
			AnimatedModel decal) {
		this.scene = scene;
		this.emitter = emitter;
		this.decal = decal;
	}

}
