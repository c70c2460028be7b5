/*
 * Connects the instructions fragment's view fields to views found by id in the inflated layout,
 * and wires the button's click to onContinueClicked through a ContinueClickListener. Each lookup
 * throws if the id is missing or the view has another type, naming the field in the message.
 * unbind reverses every assignment and removes the listener.
 */
package com.solrovia.playfi.slinging.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SlingDialogInstructionsFragment_ViewBinding implements Unbinder {
  private SlingDialogInstructionsFragment target;

  private View buttonView;

  public SlingDialogInstructionsFragment_ViewBinding(final SlingDialogInstructionsFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.service_icon, "field 'mIconView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.track_name, "field 'mTitleTextView'", TextView.class);
    // The button view is kept in buttonView so that unbind can still detach its listener after the
    // target's mButton field has been cleared.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onContinueClicked'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new ContinueClickListener(this, target));
  }

  @Override
  public void unbind() {
    SlingDialogInstructionsFragment target = this.target;
    // A null target marks bindings already cleared, so a repeat call fails instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mIconView = null;
    target.mTitleTextView = null;
    target.mButton = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
