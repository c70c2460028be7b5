package com.solrovia.playfi.qqmusic.ui;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;

/**
 * Hears how the sign-in of QQMusicLoginAuthActivity ended: My Music opens, with the error message
 * when the sign-in failed, and the sign-in screen closes.
 */
class LoginListener implements QQMusicManager.LoginListener {
    final QQMusicLoginAuthActivity activity;

    LoginListener(QQMusicLoginAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(QQMusicResult result) {
        if (result == QQMusicResult.SUCCESS) {
            activity.broadcastError(null);
        } else if (result == QQMusicResult.QQMUSIC_UNAVAILABLE) {
            activity.broadcastError(activity.getString(R.string.QQMusic_Unavailable_Message));
        } else {
            activity.broadcastError(activity.getString(R.string.QQMusic_Login_Failed));
        }
        activity.dismissAndFinish();
    }
}
