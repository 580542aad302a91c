/*
 * A camera setup with a 40 degree vertical field of view.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

/**
 * A narrower view, so the short side shows about as much as in portrait.
 */
class LandscapeCamera extends AssetLoader {
	LandscapeCamera() {
		super(40f);
	}
}
