/*
 * Clickable text span for the things-to-try fragment that logs the tap and asks
 * ApplicationSingleton to launch an external app by package name.
 */
package com.solrovia.playfi.alexa.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;

class AlexaAppLinkSpan extends ClickableSpan {

    final AlexaThingsToTryFragment fragment;

    AlexaAppLinkSpan(AlexaThingsToTryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        AppLog.log(fragment.logTag, "Alexa app span clicked");
        ApplicationSingleton.launchApp(fragment.getActivity(), "com.amazon.dee.app");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // ClickableSpan's own drawing sets the link colour and an underline; calling it first
        // keeps the colour, and the next line turns only the underline off.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

}
