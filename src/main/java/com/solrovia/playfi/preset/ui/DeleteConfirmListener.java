/*
 * Positive-button handler of the recent-item delete dialog. It reads the preset the fragment
 * stored when the dialog opened, asks the fragment's view model to remove it from recents, and
 * shows a short toast naming it.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.presets.viewmodel.PlaybackSession;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final RecentFragment fragment;

    DeleteConfirmListener(RecentFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // With no stored preset nothing is removed and no toast appears.
        if (fragment.preset != null) {
            ((PlaybackSession) fragment.viewModel).removeRecent(fragment.preset);
            Toast.makeText(activity.getApplicationContext(),
                    fragment.getString(R.string.Item_Removed, fragment.preset.getName()), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
