package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.os.AsyncTask;

class ReleaseTask extends AsyncTask {
    final LiveWallpaperHost owner;

    ReleaseTask(LiveWallpaperHost host) {
        super();
        owner = host;
    }

    @Override
    protected Object doInBackground(Object... voidsArr) {

        return releaseWallpaper((Void[]) voidsArr);
    }

    protected Void releaseWallpaper(Void... params) {
        // Releases host resources under the shared lock, so a running pause or resume finishes
        // first.
        synchronized (LiveWallpaperHost.lock) {
            owner.releaseResources();
            return null;
        }
    }
}
