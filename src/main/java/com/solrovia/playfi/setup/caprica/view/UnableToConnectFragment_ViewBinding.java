/*
 * Connects UnableToConnectFragment to its layout. The constructor looks up the info text view into
 * the fragment's mSubText and attaches click listeners to the search-again and try-something-else
 * buttons. It keeps both button views so unbind can detach them. unbind clears the target, the
 * text field and both listeners, and a second call throws IllegalStateException.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class UnableToConnectFragment_ViewBinding implements Unbinder {
  private UnableToConnectFragment target;

  private View searchAgainButton;

  private View trySomethingElseButton;

  public UnableToConnectFragment_ViewBinding(final UnableToConnectFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the id is absent from the layout. The description string
    // names the field or method in that error.
    target.mSubText = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mSubText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_again_button, "method 'launchSearchingFragment'");
    searchAgainButton = view;
    view.setOnClickListener(new SearchAgainClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.try_something_else_button, "method 'launchDeviceNotFound'");
    trySomethingElseButton = view;
    view.setOnClickListener(new TrySomethingElseClickListener(this, target));
  }

  @Override
  public void unbind() {
    UnableToConnectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubText = null;

    searchAgainButton.setOnClickListener(null);
    searchAgainButton = null;
    trySomethingElseButton.setOnClickListener(null);
    trySomethingElseButton = null;
  }
}
