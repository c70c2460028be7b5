/*
 * Connects SlingDialogFragment's view fields to views in the inflated card by id, and clears them
 * again. The constructor finds each required view and casts it to the field's type, and it fails
 * if any view is missing or of a different type. unbind can run only once: it nulls the stored
 * target first, then sets every bound field to null, so the fragment holds no views after its view
 * is destroyed.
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

public class SlingDialogFragment_ViewBinding implements Unbinder {
  private SlingDialogFragment target;

  public SlingDialogFragment_ViewBinding(SlingDialogFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
    target.mAlbumArtView = Utils.findRequiredViewAsType(source, R.id.track_art, "field 'mAlbumArtView'", ImageView.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.service_icon, "field 'mIconView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.track_name, "field 'mTitleTextView'", TextView.class);
    target.mSubTextView = Utils.findRequiredViewAsType(source, R.id.speaker_name, "field 'mSubTextView'", TextView.class);
    target.mSlingIcon = Utils.findRequiredViewAsType(source, R.id.transfer_icon, "field 'mSlingIcon'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mCompleteProgressBar = Utils.findRequiredViewAsType(source, R.id.complete_progress_bar, "field 'mCompleteProgressBar'", ProgressBar.class);
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SlingDialogFragment target = this.target;
    // A second unbind throws here, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mAlbumArtView = null;
    target.mIconView = null;
    target.mTitleTextView = null;
    target.mSubTextView = null;
    target.mSlingIcon = null;
    target.mProgressBar = null;
    target.mCompleteProgressBar = null;
    target.mProgressContainer = null;
  }
}
