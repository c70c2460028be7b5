/*
 * Binds the Next button of PhilipsTVSetupFragment from the inflated layout and attaches its click
 * listener. unbind clears the field and the listener, and throws if it is called a second time.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class PhilipsTVSetupFragment_ViewBinding implements Unbinder {
  private PhilipsTVSetupFragment target;

  private View viewNextButton;

  public PhilipsTVSetupFragment_ViewBinding(final PhilipsTVSetupFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no next_button view.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextButtonClicked'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
    viewNextButton = view;
    view.setOnClickListener(new PhilipsTVNextClickListener(this, target));
  }

  @Override
  public void unbind() {
    PhilipsTVSetupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextButton = null;

    // Detaching the listener stops the view from keeping the fragment reachable.
    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
  }
}
