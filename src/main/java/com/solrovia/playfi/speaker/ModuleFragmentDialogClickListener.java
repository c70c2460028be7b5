package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

/**
 * <p>
 * Dialog button listener of the {@link ModuleFragment} that does nothing on click.
 */
class ModuleFragmentDialogClickListener implements DialogInterface.OnClickListener {
    final ModuleFragment fragment;

    ModuleFragmentDialogClickListener(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    /**
     * The click changes nothing; the button has only the effect the dialog itself gives it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
