package com.solrovia.playfi.qobuz.ui.dialog;

import android.widget.EditText;

/**
 * The name field of a {@link PresetDialog}, with the fragment that shows it.
 */
class PresetNameDialog {
    final PresetDialog owner;
    final EditText nameInput;

    PresetNameDialog(PresetDialog owner, EditText nameInput) {
        this.owner = owner;
        this.nameInput = nameInput;
    }
}
