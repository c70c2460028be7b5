/*
 * Connects WriteSettingsMissingFragment's text view and button to the inflated view and sends
 * button clicks to errorAcknowledged. The constructor writes the fragment's fields, and a() undoes
 * every one of those writes; a() may run only once.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;

public class WriteSettingsMissingFragment_ViewBinding implements Unbinder {
  private WriteSettingsMissingFragment target;

  /**
   * Kept so a() can remove the click listener after the target reference is dropped.
   */
  private View buttonView;

  public WriteSettingsMissingFragment_ViewBinding(final WriteSettingsMissingFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    view = butterknife.internal.Utils.findRequiredView(source, com.dish.playfi.R.id.button1,
        "field 'mButton' and method 'errorAcknowledged'");
    target.mButton = butterknife.internal.Utils.castView(view, com.dish.playfi.R.id.button1, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        target.errorAcknowledged();
      }
    });
  }

  @Override
  public void unbind() {
    WriteSettingsMissingFragment target = this.target;
    // A second a() call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mButton = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
