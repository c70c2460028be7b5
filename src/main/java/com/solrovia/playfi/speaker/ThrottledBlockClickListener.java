package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the block button. Shows the block message at most once every three seconds.
 */
class ThrottledBlockClickListener extends DebouncingOnClickListener {
    final BaseModule module;

    ThrottledBlockClickListener(BaseModule baseModule) {
        this.module = baseModule;
    }

    @Override
    public void doClick(View view) {
        // Strictly more than 3000 ms must pass: a click 3000 ms after the last toast shows
        // nothing, and 3001 ms shows it.
        if (System.currentTimeMillis() - module.lastBlockToastTime > 3000) {
            module.lastBlockToastTime = System.currentTimeMillis();
            Toast.makeText(module.themedContext.getApplicationContext(), R.string.Block_Module_Done_Message, Toast.LENGTH_SHORT).show();
        }
    }
}
