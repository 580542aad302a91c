/*
 * Click handler for the overlay's settings button: if the overlay allows settings, it opens the
 * wallpaper settings activity using the overlay's context.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evrotia.livewallpaper.setting.WallpaperSettingActivity;

/* package */ class SettingsClickListener extends ClickListener {
    final ThemeOverlay overlay;

    SettingsClickListener ( ThemeOverlay overlay ) {
        this.overlay = overlay;
    }

    @Override
    public void clicked ( InputEvent event, float x, float y ) {
        // The flag is read at click time, so a later change takes effect without rebuilding the
        // button.
        if (overlay.settingsEnabled) {
            Intent intent = new Intent(overlay.context, WallpaperSettingActivity.class);
            // Android requires NEW_TASK when starting an activity from a context that is not an
            // activity, such as a service's application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlay.context.startActivity(intent);
        }
    }
}
