package com.evrotia.livewallpaper.setting;

/**
 * Called by ColorSelectorDialog on OK with the outer and inner ball hues in degrees.
 */
public abstract interface ColorSelectedListener
{
  public abstract void onColorSelected(float outBallHue, float innerBallHue);
}
