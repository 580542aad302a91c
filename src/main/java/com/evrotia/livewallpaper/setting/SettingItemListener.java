/*
 * Both methods return a boolean; SettingsCache returns false from both, and SeekBarDialog ignores
 * what onSet returns.
 */
package com.evrotia.livewallpaper.setting;

/**
 * Told when a settings item changes: onPreSet as a check box toggles, onSet when a dialog's OK
 * sets a value.
 */
public interface SettingItemListener {
	public boolean onPreSet(DeskSettingItemBaseView item, Object value);

	public boolean onSet(DeskSettingItemBaseView item, Object value);
}
