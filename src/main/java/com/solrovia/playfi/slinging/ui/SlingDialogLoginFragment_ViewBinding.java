/*
 * Fills the login dialog's five view fields from the inflated layout by id and clears them again
 * in unbind. Each lookup throws with the field name in its message if the id is missing or the
 * view has another type, so the layout must contain all five. No listeners are attached, so unbind
 * only has to null the fields.
 */
package com.solrovia.playfi.slinging.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SlingDialogLoginFragment_ViewBinding implements Unbinder {
  private SlingDialogLoginFragment target;

  public SlingDialogLoginFragment_ViewBinding(SlingDialogLoginFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.service_icon, "field 'mIconView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.track_name, "field 'mTitleTextView'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SlingDialogLoginFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again on a detached
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mIconView = null;
    target.mTitleTextView = null;
    target.mProgressBar = null;
    target.mProgressContainer = null;
  }
}
