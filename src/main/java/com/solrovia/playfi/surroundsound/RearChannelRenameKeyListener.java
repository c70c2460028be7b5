/*
 * Handles key presses on the rename field. On Enter key-down it trims the text and shows the
 * Enter_Name toast when the result is empty; otherwise it starts the fragment's RenameSetupTask
 * with the name. It reads the fragment's package-visible nameField, activity and setup directly,
 * so these must be set before keys arrive.
 */
package com.solrovia.playfi.surroundsound;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;

class RearChannelRenameKeyListener implements View.OnKeyListener {
    final RearChannelRenameFragment fragment;

    RearChannelRenameKeyListener(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consume = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String name = fragment.nameField.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(fragment.activity, R.string.Enter_Name, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    fragment.new RenameSetupTask(fragment.setup, name).execute();
                }
                // consume the enter key event
                consume = true;
            }
        }
        return consume;
    }
}
