/*
 * The second of two options of an Amazon error dialog: opens the browse path the option leads to, or signs out when the error asks for it.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.ErrorOption;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Acts on the second entry of the error's options; the fragment is used only to reach its activity
 * for the local broadcasts.
 */
class SecondOptionClickListener implements DialogInterface.OnClickListener {
    final AmazonErrorDialogFragment fragment;
    final Error error;
    final Zone zone;

    SecondOptionClickListener(AmazonErrorDialogFragment fragment, Error error, Zone zone) {
        this.fragment = fragment;
        this.error = error;
        this.zone = zone;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Expects the error to carry at least two options, since index 1 is the second one.
        ErrorOption option = error.getOptions()[1];
        // If the fragment is no longer attached to an activity, nothing is broadcast, but the
        // dialog is still dismissed below.
        if (fragment.getActivity() != null) {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(fragment.getActivity());
            // A non-empty path wins over the logout flag: an option with a path opens that node
            // and never signs out, even when the error asks for it.
            if (option.getPath() != null && !option.getPath().isEmpty()) {
                Intent intent = new Intent("com.solrovia.playfi.amazon.item.browse_node");
                intent.putExtra("com.solrovia.playfi.amazon.extra.browse_node_path", option.getPath());
                // The option's path is also sent as the container id of the node that is opened.
                intent.putExtra("com.solrovia.playfi.amazon.extra.container_id", option.getPath());
                intent.putExtra("com.solrovia.playfi.amazon.action_bar_title", option.getLabel());
                intent.putExtra("com.solrovia.playfi.amazon.extra.browse_type", AmazonPlaybackLauncher.BrowseType.NODE);
                broadcaster.sendBroadcast(intent);
            } else if (error.getShouldLogout()) {
                broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.amazon.log_out"));
            }
        }
        // Runs in every branch, including when nothing was broadcast.
        dialogInterface.dismiss();
    }
}
