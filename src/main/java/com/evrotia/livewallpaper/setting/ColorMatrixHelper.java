/*
 * Builds a hue-rotation color matrix from an angle in degrees and chains it onto an existing
 * android ColorMatrix.
 */
package com.evrotia.livewallpaper.setting;

import android.graphics.ColorMatrix;

public class ColorMatrixHelper {
	/**
	 * Applies a hue rotation effect to the given ColorMatrix.
	 * 
	 * @param cms
	 *            The ColorMatrix to apply the effect to
	 * @param value
	 *            The target rotation value
	 */
	public static void applyHueRotation(ColorMatrix cms, float value) {
		// Clamps to -180..180 degrees, then converts to radians: 90 becomes π/2, and 250 is
		// clamped to 180, which gives π.
		value = clamp(value, 180f) / 180f * (float) Math.PI;

		// A zero angle leaves cms untouched.
		if (value == 0)
			return;

		float cosVal = (float) Math.cos(value);
		float sinVal = (float) Math.sin(value);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;

		// A 4x5 row-major matrix. The three luminance weights sum to 1, and the first three
		// entries of each colour row also sum to 1, so greys stay grey; the alpha row passes alpha
		// through unchanged.
		float[] mat = new float[] {
				lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
				lumG + cosVal * (-lumG) + sinVal * (-lumG),
				lumB + cosVal * (-lumB) + sinVal * (1 - lumB),
				0,
				0,
				lumR + cosVal * (-lumR) + sinVal * (0.143f),
				lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
				lumB + cosVal * (-lumB) + sinVal * (-0.283f),
				0,
				0,
				lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
				lumG + cosVal * (-lumG) + sinVal * (lumG),
				lumB + cosVal * (1 - lumB) + sinVal * (lumB),
				0,
				0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1 };

		// postConcat chains the rotation after whatever cms already holds. ImageUtils resets the
		// matrix first, so it gets the rotation alone.
		cms.postConcat(new ColorMatrix(mat));
	}

	protected static float clamp(float value, float absMax) {
		return Math.min(absMax, Math.max(-absMax, value));
	}
}
