/*
 * Attaches click listeners to SetupBrandFragment's layout. button1 is the no button and button2
 * the yes button, and each listener is built with this binding and the fragment. unbind drops the
 * target and detaches and forgets both buttons. A second call throws IllegalStateException.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SetupBrandFragment_ViewBinding implements Unbinder {

  private SetupBrandFragment target;

  private View noButton;

  private View yesButton;

  public SetupBrandFragment_ViewBinding(final SetupBrandFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button1, "method 'no'");
    noButton = view;
    view.setOnClickListener(new NoClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.button2, "method 'yes'");
    yesButton = view;
    view.setOnClickListener(new YesClickListener(this, target));
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    noButton.setOnClickListener(null);
    noButton = null;
    yesButton.setOnClickListener(null);
    yesButton = null;
  }
}
