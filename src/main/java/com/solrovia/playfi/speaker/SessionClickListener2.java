/*
 * Click listener that calls the session module's showLineInEdit for any click on its view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class SessionClickListener2 implements View.OnClickListener {

    final SessionModule module;

    SessionClickListener2(SessionModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        module.showLineInEdit();
    }
}
