package com.evrotia.livewallpaper.setting;

/**
 * A colour entry, as ColorChangeListener names it.
 */
public class ColorItem {
}
