package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.net.Uri;

import com.solrovia.playfi.ApplicationSingleton;

/**
 * A {@link DialogInterface.OnClickListener} used to open the web troubleshooting page.
 */
class TroubleshootingClickListener implements DialogInterface.OnClickListener {

    /**
     * Fragment that shows the dialog this click listener is bound to
     */
    final AbsSurroundDialogFragment dialog;

    TroubleshootingClickListener(AbsSurroundDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The support page is fixed and does not depend on any device, so this listener holds
        // none.
        ApplicationSingleton.openBrowser(dialog.requireContext(), Uri.parse("https://vendor.example/support/trouble_shooting_6.html"));
    }
}
