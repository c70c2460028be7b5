/*
 * Applies the typed name on SetupCustomNameActivity: Enter in the name field or the save button
 * renames the speaker, unless the name is blank.
 */
package com.solrovia.playfi.setup;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class CustomNameKeyListener implements View.OnKeyListener, View.OnClickListener {

    private final SetupCustomNameActivity activity;

    private final EditText nameField;

    CustomNameKeyListener(SetupCustomNameActivity activity, EditText nameField) {
        this.activity = activity;
        this.nameField = nameField;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            onClick(v);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        String name = nameField.getText().toString().trim();
        if (!name.isEmpty() && !activity.renaming) {
            activity.renameDevice(name);
        }
    }
}
