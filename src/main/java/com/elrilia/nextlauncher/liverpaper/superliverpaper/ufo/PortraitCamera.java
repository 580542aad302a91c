/*
 * An AssetLoader whose constructor always passes 67f to the superclass and adds nothing else.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

class PortraitCamera extends AssetLoader {
	PortraitCamera() {
		super(67f);
	}
}
