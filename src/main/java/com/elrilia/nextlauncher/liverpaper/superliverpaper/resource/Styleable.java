/*
 * Names the TitleView attribute array from the generated R class for use in this package.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.resource;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

public final class Styleable {
	/** Title views and rows: 0 image, 1 text size, 2 summary, 3 title text, 4 line height. */
	public static final int[] TITLE_VIEW = R.styleable.TitleView;
}
