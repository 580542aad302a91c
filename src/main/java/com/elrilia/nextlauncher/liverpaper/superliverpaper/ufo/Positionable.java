/*
 * What a missile needs from its target: getPosition to aim at and setVelocity to push it.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.badlogic.gdx.math.Vector3;

/**
 * A missile target: its live centre and a way to knock it away.
 */
public interface Positionable {
	Vector3 getPosition();

	void setVelocity(Vector3 velocity);
}
