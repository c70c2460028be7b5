package com.solrovia.playfi.alexa.ui;

import android.view.View;

/**
 * Click on button1 of the language screen: signs in with Amazon in the chosen language.
 */
class SignInWithAmazonClickListener implements View.OnClickListener {

    private final AlexaLanguageFragment_ViewBinding binding;
    private final AlexaLanguageFragment target;

    SignInWithAmazonClickListener(AlexaLanguageFragment_ViewBinding binding, AlexaLanguageFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.signInWithAmazon();
    }
}
