/*
 * Empty dialog click listener; neither the dialog nor the button index is used.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ModuleFragmentSilentClickListener implements DialogInterface.OnClickListener {
    final ModuleFragment fragment;

    ModuleFragmentSilentClickListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
