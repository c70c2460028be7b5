/*
 * Connects WriteSettingsPermissionFragment's text view and button to the inflated view and sends
 * button clicks to launchPermissionScreen. a() reverses the constructor's writes and throws if it
 * is called a second time.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;

public class WriteSettingsPermissionFragment_ViewBinding implements Unbinder {
  private WriteSettingsPermissionFragment target;

  /**
   * Held so a() can detach the click listener once the target is dropped.
   */
  private View buttonView;

  public WriteSettingsPermissionFragment_ViewBinding(
      final WriteSettingsPermissionFragment target, View source) {
    this.target = target;

    View view;
    target.mTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    view = butterknife.internal.Utils.findRequiredView(source, com.dish.playfi.R.id.button1,
        "field 'mButton' and method 'launchPermissionScreen'");
    target.mButton = butterknife.internal.Utils.castView(view, com.dish.playfi.R.id.button1, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        target.launchPermissionScreen();
      }
    });
  }

  @Override
  public void unbind() {
    WriteSettingsPermissionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before its fields are cleared, so any repeat call hits the exception above.
    this.target = null;

    target.mTextView = null;
    target.mButton = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
