/*
 * Forgets the clear-queue dialog of NowPlayingQueueFragment once it is dismissed, so the fragment
 * neither saves it as showing nor dismisses it again.
 */
package com.solrovia.playfi.nowplaying;

import android.content.DialogInterface;

class ClearQueueDismissListener implements DialogInterface.OnDismissListener {
    final NowPlayingQueueFragment fragment;

    ClearQueueDismissListener(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (fragment.clearQueueDialog == dialogInterface) {
            fragment.clearQueueDialog = null;
        }
    }
}
