/*
 * Sets the speaker-select fragment's button field from the inflated view by id and clears it on
 * unbind. A missing or wrongly typed view fails at binding time, and a second unbind throws
 * IllegalStateException because target was already nulled.
 */
package com.solrovia.playfi.chromecast.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class ChromecastSpeakerSelectFragment_ViewBinding implements Unbinder {
    private ChromecastSpeakerSelectFragment target;

    public ChromecastSpeakerSelectFragment_ViewBinding(ChromecastSpeakerSelectFragment target, View source) {
        this.target = target;

        target.mButtonOpenGoogleHome = Utils.findRequiredViewAsType(source, R.id.button_open_google_home, "field 'mButtonOpenGoogleHome'", Button.class);
    }

    @Override
    public void unbind() {
        ChromecastSpeakerSelectFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButtonOpenGoogleHome = null;
    }
}
