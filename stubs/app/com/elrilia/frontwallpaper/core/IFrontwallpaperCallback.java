package com.elrilia.frontwallpaper.core;

/**
 * Stand-in for the launcher's plug-in callback interface (the launcher SDK is not to be had here).
 * The plug-in receives it and calls nothing on it.
 */
public interface IFrontwallpaperCallback {
}
