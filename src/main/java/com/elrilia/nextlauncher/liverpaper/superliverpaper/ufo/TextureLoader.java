/*
 * Builds a new Texture from an internal asset path on every call; nothing is cached, so two loads
 * of one path give two separate textures.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

/**
 * Loads a texture from the assets outside a scene's asset manager; the caller disposes it.
 */
final class TextureLoader {
	static Texture load(String path) {
		return new Texture(Gdx.files.internal(path));
	}
}
