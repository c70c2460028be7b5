/*
 * Connects NagFragment to its inflated layout. Each required view is found by id, cast and stored
 * in the fragment's fields, and click listeners are attached to both buttons; unbind undoes all of
 * this.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class NagFragment_ViewBinding implements Unbinder {
  private NagFragment target;

  private View viewButton1;

  private View viewButton2;

  public NagFragment_ViewBinding(final NagFragment target, View source) {
    this.target = target;

    View view;
    // The first text view is looked up through ButterKnife's own R class rather than the app's.
    target.mTextView = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'mTextView'", TextView.class);
    target.mTextView1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTextView1'", TextView.class);
    // findRequiredView throws if the id is missing, naming the field and method given in the
    // description string.
    view = Utils.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'negativeButton'");
    target.mButton1 = Utils.castView(view, R.id.button1, "field 'mButton1'", Button.class);
    viewButton1 = view;
    view.setOnClickListener(new NagNegativeClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.button2, "field 'mButton2' and method 'positiveButton'");
    target.mButton2 = Utils.castView(view, R.id.button2, "field 'mButton2'", Button.class);
    viewButton2 = view;
    view.setOnClickListener(new NagPositiveClickListener(this, target));
  }

  @Override
  public void unbind() {
    NagFragment target = this.target;
    // A second call to unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mTextView1 = null;
    target.mButton1 = null;
    target.mButton2 = null;

    // Listeners are removed so the views no longer hold the binding and the fragment.
    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
  }
}
