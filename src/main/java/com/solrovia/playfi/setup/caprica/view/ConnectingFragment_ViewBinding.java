/*
 * Binds the connecting layout's info TextView into ConnectingFragment and clears it again on
 * unbind. findRequiredViewAsType fails if the layout lacks that id. A second unbind throws because
 * target is already null.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class ConnectingFragment_ViewBinding implements Unbinder {
  private ConnectingFragment target;

  public ConnectingFragment_ViewBinding(ConnectingFragment target, View source) {
    this.target = target;

    target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfoTextView = null;
  }
}
