/*
 * Connects button1 in the inflated view to the fragment's launchAlexaAppButton through a click
 * listener. unbind removes that listener.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class AbsAlexaConnectedSpeakerSkillFragment_ViewBinding implements Unbinder {
  private AbsAlexaConnectedSpeakerSkillFragment target;

  private View launchAlexaAppButtonView;

  public AbsAlexaConnectedSpeakerSkillFragment_ViewBinding(
      final AbsAlexaConnectedSpeakerSkillFragment target, View source) {
    this.target = target;

    View view;
    // Lookup of the required view fails if the layout has no button1; the description string names
    // the bound method for that failure.
    view = Utils.findRequiredView(source, R.id.button1, "method 'launchAlexaAppButton'");
    launchAlexaAppButtonView = view;
    view.setOnClickListener(new LaunchAppClickListener(this, target));
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    launchAlexaAppButtonView.setOnClickListener(null);
    launchAlexaAppButtonView = null;
  }
}
