/*
 * An AnimatedModel with no animation of its own that also stores a texture path.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;

/**
 * A model that stays where it is, such as the base and the background.
 */
public class StaticModelController extends AnimatedModel {

	// 贴图文件路径
	private String texturePath;

	/**
	 * name is passed on to AnimatedModel unchanged.
	 */
	public StaticModelController(ModelInstance model, String name) {
		super(model, name);
	}

	public void setTexturePath(String texturePath) {
		this.texturePath = texturePath;
	}
}
