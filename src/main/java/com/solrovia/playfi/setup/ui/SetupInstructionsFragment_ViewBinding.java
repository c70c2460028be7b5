/*
 * ButterKnife binding for SetupInstructionsFragment that fills its package-private view fields
 * from the inflated view and clears them again. The constructor looks up seven required views by
 * id and type, and unbind releases them. The fragment creates this binding through
 * ButterKnife.bind in createView and unbinds it in onDestroyView.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SetupInstructionsFragment_ViewBinding implements Unbinder {
    private SetupInstructionsFragment target;

    /**
     * Each lookup fails with an exception naming the field if the id is missing or the view has
     * another type, so every id must be present in the layout.
     */
    public SetupInstructionsFragment_ViewBinding(SetupInstructionsFragment target, View source) {
        this.target = target;

        target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.setup_description, "field 'mDescriptionTextView'", TextView.class);
        target.mSetupIllustrationImageView = Utils.findRequiredViewAsType(source, R.id.setup_image, "field 'mSetupIllustrationImageView'", ImageView.class);
        target.mAnimationImageView = Utils.findRequiredViewAsType(source, R.id.anim_image, "field 'mAnimationImageView'", ImageView.class);
        target.mGoToWifiSettingsButton = Utils.findRequiredViewAsType(source, R.id.go_to_wifi_settings, "field 'mGoToWifiSettingsButton'", Button.class);
        // The ready text lives under the question2 id. setUpWifiSettingsButton shows it together
        // with the Wi-Fi button.
        target.mReadyTextview = Utils.findRequiredViewAsType(source, R.id.question2, "field 'mReadyTextview'", TextView.class);
        target.mShadowView = Utils.findRequiredViewAsType(source, R.id.shadowView, "field 'mShadowView'", ImageView.class);
        target.mSetupInstructionsScrollview = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mSetupInstructionsScrollview'", ScrollView.class);
    }

    @Override
    public void unbind() {
        SetupInstructionsFragment target = this.target;
        // Clearing target first makes a second unbind fail fast instead of touching a detached
        // fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding destroyed views until its next
        // createView binds new ones.
        target.mDescriptionTextView = null;
        target.mSetupIllustrationImageView = null;
        target.mAnimationImageView = null;
        target.mGoToWifiSettingsButton = null;
        target.mReadyTextview = null;
        target.mShadowView = null;
        target.mSetupInstructionsScrollview = null;
    }
}
