/*
 * Callback that reports a color change with the old item, the new color and a direction.
 */
package com.evrotia.livewallpaper.setting;

import com.badlogic.gdx.graphics.Color;

public interface ColorChangeListener {
	public void onColorChanged(boolean selectedColor, ColorItem oldColor,
			Color newColor, int direction);
}
