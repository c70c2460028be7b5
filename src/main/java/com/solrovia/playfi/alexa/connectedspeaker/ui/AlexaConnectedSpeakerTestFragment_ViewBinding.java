/*
 * Connects the test fragment's views: it sets mTextView from R.id.text1 and installs click
 * listeners on R.id.button1 and R.id.button2. It keeps both buttons so that unbind can detach
 * their listeners. unbind clears the target's field, the listeners and its own references, and a
 * second unbind throws IllegalStateException.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dish.playfi.R;

public class AlexaConnectedSpeakerTestFragment_ViewBinding implements Unbinder {
    private AlexaConnectedSpeakerTestFragment target;
    private View authorizeButton;
    private View httpsPostButton;

    public AlexaConnectedSpeakerTestFragment_ViewBinding(final AlexaConnectedSpeakerTestFragment target,View source) {
        this.target = target;
        View view;
        target.mTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTextView'", TextView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.button1, "method 'onAuthorize'");
        this.authorizeButton = view;
        view.setOnClickListener(new OnAuthorizeClickListener(this, target));
        view = butterknife.internal.Utils.findRequiredView(source, R.id.button2, "method 'onHttpsPost'");
        this.httpsPostButton = view;
        view.setOnClickListener(new OnHttpsPostClickListener(this, target));
    }

    @Override
    public void unbind() {
        AlexaConnectedSpeakerTestFragment target = this.target;
        // target also serves as the bound flag: null means unbind already ran.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mTextView = null;
            this.authorizeButton.setOnClickListener(null);
            this.authorizeButton = null;
            this.httpsPostButton.setOnClickListener(null);
            this.httpsPostButton = null;
        }
    }
}
