package com.solrovia.playfi.qqmusic.ui;

import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;

/**
 * Hears whether the user allowed the app to sign in: if not, the sign-in screen closes with My
 * Music (which shows the sign-in screen again); waiters on the lock are woken either way.
 */
class AuthorizationListener implements QQMusicManager.AuthorizationListener {
    final QQMusicLoginAuthActivity activity;
    final Object lock;

    AuthorizationListener(QQMusicLoginAuthActivity activity, Object lock) {
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public void onAuthorizationResult(boolean granted) {
        synchronized (lock) {
            lock.notifyAll();
        }
        if (!granted) {
            activity.broadcastError(null);
            activity.dismissAndFinish();
        }
    }
}
