/*
 * Resumes the host's view and listener on a background thread while holding the host's shared
 * lock.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.os.AsyncTask;

class ResumeTask extends AsyncTask<Void, Void, Void> {
    final LiveWallpaperHost owner;

    ResumeTask(LiveWallpaperHost host) {
        super();
        owner = host;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Delegates to resumeWallpaper, which does the actual work under the lock.
        return resumeWallpaper(params);
    }

    protected Void resumeWallpaper(Void... params) {
        synchronized (LiveWallpaperHost.lock) {
            // Same order as PauseTask: view host first, then listener.
            owner.viewHost.resume();
            owner.listener.resume();
            return null;
        }
    }
}
