/*
 * Click listener that calls the session module's showLineInEdit for any click on its view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class SessionActionListener implements View.OnClickListener {

    final SessionModule module;

    SessionActionListener(SessionModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        module.showLineInEdit();
    }
}
