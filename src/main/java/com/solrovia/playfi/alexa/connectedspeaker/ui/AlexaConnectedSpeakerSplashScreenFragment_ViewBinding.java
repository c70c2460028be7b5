/*
 * Injects the two debug spinners into the fragment's fields and sets button1 to call nextButton.
 * unbind nulls those fields and removes the click listener, so the fragment must not touch the
 * spinners after unbinding.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class AlexaConnectedSpeakerSplashScreenFragment_ViewBinding implements Unbinder {
  private AlexaConnectedSpeakerSplashScreenFragment target;

  private View nextButtonView;

  public AlexaConnectedSpeakerSplashScreenFragment_ViewBinding(
      final AlexaConnectedSpeakerSplashScreenFragment target, View source) {
    this.target = target;

    View view;
    target.mBaseDebugSpinner = Utils.findRequiredViewAsType(source, R.id.spinner1, "field 'mBaseDebugSpinner'", Spinner.class);
    target.mStageDebugSpinner = Utils.findRequiredViewAsType(source, R.id.spinner2, "field 'mStageDebugSpinner'", Spinner.class);
    // Looks up button1 as a required view, failing if it is absent; the description string names
    // the bound method for that failure.
    view = Utils.findRequiredView(source, R.id.button1, "method 'nextButton'");
    nextButtonView = view;
    view.setOnClickListener(new NextClickListener(this, target));
  }

  @Override
  public void unbind() {
    // Kept in a local so the fragment's fields can still be cleared after this.target is nulled; a
    // second unbind throws.
    AlexaConnectedSpeakerSplashScreenFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mBaseDebugSpinner = null;
    target.mStageDebugSpinner = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
