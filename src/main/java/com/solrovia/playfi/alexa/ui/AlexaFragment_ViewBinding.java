/*
 * Sets a SetupNewDeviceClickListener on AlexaFragment's button1 when the layout has one, and
 * removes it on unbind; calling unbind a second time throws IllegalStateException.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;

import com.dish.playfi.R;

public class AlexaFragment_ViewBinding implements Unbinder {
  private AlexaFragment target;

  private View button1View;

  public AlexaFragment_ViewBinding(final AlexaFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.button1);
    // button1 is optional here, so if it is missing nothing is bound and unbind skips it.
    if (view != null) {
      button1View = view;
      view.setOnClickListener(new SetupNewDeviceClickListener(this,target));
    }
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (button1View != null) {
      button1View.setOnClickListener(null);
      button1View = null;
    }
  }
}
