/*
 * Binds AlexaLanguageFragment's spinner and button1, both required, and sets a
 * SignInWithAmazonClickListener on the button. unbind clears the spinner field and the listener,
 * and throws if called twice.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.dish.playfi.R;

import butterknife.internal.Utils;

public class AlexaLanguageFragment_ViewBinding implements Unbinder {
  private AlexaLanguageFragment target;

  private View button1View;

  public AlexaLanguageFragment_ViewBinding(final AlexaLanguageFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequired helpers throw IllegalStateException when the view is missing from
    // the layout.
    target.mLanguageSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mLanguageSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.button1, "method 'signInWithAmazon'");
    button1View = view;
    view.setOnClickListener(new SignInWithAmazonClickListener(this,target));
  }

  @Override
  public void unbind() {
    AlexaLanguageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLanguageSpinner = null;

    button1View.setOnClickListener(null);
    button1View = null;
  }
}
