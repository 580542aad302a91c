/*
 * Pauses the host's view and listener on a background thread while holding the host's shared lock.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.os.AsyncTask;

class PauseTask extends AsyncTask<Void, Void, Void> {
    final LiveWallpaperHost owner;

    PauseTask(LiveWallpaperHost host) {
        super();
        owner = host;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Delegates to pauseWallpaper, which does the actual work under the lock.
        return pauseWallpaper(params);
    }

    protected Void pauseWallpaper(Void... params) {
        synchronized (LiveWallpaperHost.lock) {
            // The view host is paused before the listener, and both run while the lock is held.
            owner.viewHost.pause();
            owner.listener.pause();
            return null;
        }
    }
}
