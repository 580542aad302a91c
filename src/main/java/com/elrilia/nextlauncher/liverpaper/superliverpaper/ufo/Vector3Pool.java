/*
 * Supplies pooled Vector3 instances for the UFO trail, starting with capacity 16 and keeping at
 * most 400 free.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pool;

class Vector3Pool extends Pool<Vector3>
{
	final UfoScene owner;
	
	Vector3Pool(UfoScene scene, int n, int max)
	{
		// In libGDX's Pool these are the initial capacity and the maximum number of free objects
		// retained; vectors freed beyond that are dropped.
		super(n, max);
		owner = scene;
	}

	@Override
	protected Vector3 newObject()
	{
		return newVector();
	}

	protected Vector3 newVector()
	{
		return new Vector3();
	}
}
