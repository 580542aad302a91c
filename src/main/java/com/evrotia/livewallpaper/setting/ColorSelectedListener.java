/*
 * Receives the outer and inner ball hues, in degrees, once a selection is confirmed.
 */
package com.evrotia.livewallpaper.setting;

public interface ColorSelectedListener
{
  public void onColorSelected(float outBallHue, float innerBallHue);
}
