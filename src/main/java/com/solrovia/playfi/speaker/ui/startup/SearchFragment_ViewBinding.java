/*
 * Binds SearchFragment's root layout, its text and button holders, its text view and its buttons
 * from the inflated layout. It also attaches click listeners to button1, button2 and button3.
 * unbind clears every field and listener, and throws if it is called twice.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View viewButton1;

  private View viewButton2;

  private View viewButton3;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    // mRootLayout must be a ViewGroup, because animateLayoutChange passes it to TransitionManager.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'mRootLayout'", ViewGroup.class);
    target.mTextHolder = Utils.findRequiredView(source, R.id.text_holder, "field 'mTextHolder'");
    target.mButtonHolder = Utils.findRequiredView(source, R.id.button_holder, "field 'mButtonHolder'");
    target.mTextView1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTextView1'", TextView.class);
    // Each lookup throws if its id is missing from the layout, naming the field or method given in
    // the description.
    view = Utils.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'proceedToSetupState'");
    target.mButton1 = Utils.castView(view, R.id.button1, "field 'mButton1'", Button.class);
    viewButton1 = view;
    view.setOnClickListener(new SearchProceedClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.button3, "field 'mButton3' and method 'playFiDtsVideo'");
    target.mButton3 = Utils.castView(view, R.id.button3, "field 'mButton3'", Button.class);
    viewButton3 = view;
    view.setOnClickListener(new DtsVideoClickListener(this, target));
    // button2 has no field on the fragment; its view is kept here only so that unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.button2, "method 'troubleshoot'");
    viewButton2 = view;
    view.setOnClickListener(new TroubleshootClickListener(this, target));
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLayout = null;
    target.mTextHolder = null;
    target.mButtonHolder = null;
    target.mTextView1 = null;
    target.mButton1 = null;
    target.mButton3 = null;

    // Listeners are removed from all three buttons, including button2, which has no field, so the
    // views no longer reference the binding or the fragment.
    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewButton3.setOnClickListener(null);
    viewButton3 = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
  }
}
