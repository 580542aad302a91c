/*
 * Timer task that, when it fires, first dismisses the owning overlay and then records that the
 * hint has been shown.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import com.badlogic.gdx.utils.Timer;

    class DelayedFlagTask extends Timer.Task {

        final ThemeOverlay owner;

        DelayedFlagTask(final ThemeOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.dismiss();
            owner.hintShown = true;
        }
    }
