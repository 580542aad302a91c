/*
 * Releases the host's GL view and listener on a background thread, holding the shared lock.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.os.AsyncTask;

class ReleaseTask extends AsyncTask<Void, Void, Void> {
    final LiveWallpaperHost owner;

    ReleaseTask(LiveWallpaperHost host) {
        super();
        owner = host;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return releaseWallpaper(params);
    }

    protected Void releaseWallpaper(Void... params) {
        synchronized (LiveWallpaperHost.lock) {
            // releaseResources nulls both fields, so tasks that lock later see them as null.
            owner.releaseResources();
            return null;
        }
    }
}
