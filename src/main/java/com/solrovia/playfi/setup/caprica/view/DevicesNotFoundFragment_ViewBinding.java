/*
 * Connects DevicesNotFoundFragment to its layout. It assigns the info TextView and attaches a
 * click listener, built from this binding and the fragment, to each of the three buttons. The
 * button views are kept in fields so unbind can detach their listeners. unbind clears the text
 * view and the buttons, and a second call throws IllegalStateException.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class DevicesNotFoundFragment_ViewBinding implements Unbinder {
  private DevicesNotFoundFragment target;

  private View searchAgainButton;

  private View troubleshootButton;

  private View instructionButton;

  public DevicesNotFoundFragment_ViewBinding(DevicesNotFoundFragment target, View source) {
    this.target = target;

    target.mSubText = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mSubText'", TextView.class);
    View view;
    // findRequiredView fails if the id is missing. The description string, which names the
    // fragment method handling the click, is used in that error.
    view = Utils.findRequiredView(source, R.id.search_again_button, "method 'launchSearchingFragment'");
    searchAgainButton = view;
    view.setOnClickListener(new DevicesNotFoundSearchAgainClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.troubleshooting, "method 'troubleshootButtonClicked'");
    troubleshootButton = view;
    view.setOnClickListener(new DevicesNotFoundTroubleshootClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.setup_instruction_button, "method 'proceedToCapricaSetupActivity'");
    instructionButton = view;
    view.setOnClickListener(new DevicesNotFoundInstructionClickListener(this, target));
  }

  @Override
  public void unbind() {
    DevicesNotFoundFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubText = null;

    // Removing each listener before dropping the view reference stops the views from keeping this
    // binding and the fragment reachable.
    searchAgainButton.setOnClickListener(null);
    searchAgainButton = null;
    troubleshootButton.setOnClickListener(null);
    troubleshootButton = null;
    instructionButton.setOnClickListener(null);
    instructionButton = null;
  }
}
