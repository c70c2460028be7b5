package com.solrovia.playfi.widget;

import android.content.Context;
import android.text.Html;

/**
 * Task that builds the rationale dialog for its {@link RuntimePermissionsHelper}.
 */
class ShowDialogTask implements Runnable {
    final RuntimePermissionsHelper owner;
    final int messageResId;

    ShowDialogTask(RuntimePermissionsHelper owner, int messageResId) {
        this.owner = owner;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        // The activity is preferred. The fragment is used only when isAdded() returns true.
        Context context = null;
        if (owner.activity != null) {
            context = owner.activity;
        } else if (owner.fragment != null && owner.fragment.isAdded()){
            context = owner.fragment.getActivity();
        }

        // Without a context no dialog is built, and message and rationaleDialog keep
        // their old values.
        if (context != null) {
            owner.message = messageResId;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setPositiveButton(android.R.string.ok, new DialogPositiveListener(this));
            builder.setNegativeButton(android.R.string.cancel, new DialogNegativeListener(this));
            builder.setCancelable(false);
            // The message string is parsed as HTML, so markup in the resource is rendered.
            builder.setMessage(Html.fromHtml(context.getString(messageResId)));
            owner.rationaleDialog = builder.show();
        }
    }
}
