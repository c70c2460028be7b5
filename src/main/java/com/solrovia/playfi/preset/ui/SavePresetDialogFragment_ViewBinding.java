/*
 * Binds the dialog's view fields to views looked up by id in the inflated card layout and clears
 * them again on unbind. The constructor fills all seven fields at once. unbind may be called once
 * per binding, after which the target reference and every field are null.
 */
package com.solrovia.playfi.preset.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dish.playfi.R;

public class SavePresetDialogFragment_ViewBinding implements Unbinder {
    private SavePresetDialogFragment target;

    public SavePresetDialogFragment_ViewBinding(SavePresetDialogFragment target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent from the layout or the view has a different type,
        // so the layout must contain all seven views.
        target.mRootView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
        target.mAlbumArtView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArtView'", ImageView.class);
        target.mIconView = butterknife.internal.Utils.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'mIconView'", ImageView.class);
        target.mTitleTextView = butterknife.internal.Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitleTextView'", TextView.class);
        target.mSubTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text1, "field 'mSubTextView'", TextView.class);
        target.mCheckView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.check_mark, "field 'mCheckView'", ImageView.class);
        target.mPresetSavedView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.preset_saved, "field 'mPresetSavedView'", TextView.class);
    }

    @Override
    public void unbind() {
        SavePresetDialogFragment target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding on to its views after its view is
        // destroyed.
        target.mRootView = null;
        target.mAlbumArtView = null;
        target.mIconView = null;
        target.mTitleTextView = null;
        target.mSubTextView = null;
        target.mCheckView = null;
        target.mPresetSavedView = null;
    }
}
