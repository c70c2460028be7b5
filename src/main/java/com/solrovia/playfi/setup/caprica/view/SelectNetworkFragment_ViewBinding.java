/*
 * Binds SelectNetworkFragment's list, progress bar and text view fields to views found by id in an
 * inflated layout, and clears them again on unbind.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SelectNetworkFragment_ViewBinding implements Unbinder {
  private SelectNetworkFragment target;

  public SelectNetworkFragment_ViewBinding(SelectNetworkFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is missing or has
    // another view type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView13, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectNetworkFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mTextView = null;
  }
}
