/*
 * On any focus change of the name field, posts a task that asks the input method to show the soft
 * keyboard for that field.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.EditText;

class EditTextFocusChangeListener implements View.OnFocusChangeListener {
    final ZoneModule outer;
    final EditText editText;

    EditTextFocusChangeListener(ZoneModule zoneModule, EditText text) {
        outer = zoneModule;
        editText = text;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs on both gaining and losing focus, because hasFocus is not checked. Posting defers
        // the request to the view's message queue.
        editText.post(new ShowSoftInputRunnable(this));
    }
}
