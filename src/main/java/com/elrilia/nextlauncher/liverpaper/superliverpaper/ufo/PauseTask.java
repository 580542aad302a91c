package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.os.AsyncTask;

class PauseTask extends AsyncTask {
    final LiveWallpaperHost owner;

    PauseTask(LiveWallpaperHost host) {
        super();
        owner = host;
    }

    @Override
    protected Object doInBackground(Object... voidsArr) {

        return pauseWallpaper((Void[]) voidsArr);
    }

    protected Void pauseWallpaper(Void... params) {
        // Pauses the GL host before the listener; the shared lock keeps this from interleaving
        // with resume or release.
        synchronized (LiveWallpaperHost.lock) {
            owner.viewHost.pause();
            owner.listener.pause();
            return null;
        }
    }
}
