/*
 * Binds the header of the rear-channel edit intro, which is a single image. Its picture and its
 * touch listener come from the fragment's header data, so that listener receives every touch on
 * the picture.
 */
package com.solrovia.playfi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.dish.playfi.R;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelEditIntroFragment;

/**
 * Binding of rearchannel_edit_intro_header_layout: the picture of the surround set, which takes
 * the touches.
 */
public class RearChannelEditIntroHeaderBinding extends ViewDataBinding {

    public final ImageView headerImage;

    private RearChannelEditIntroHeaderBinding(View root) {
        super(root);
        headerImage = root.findViewById(R.id.rearchannel_edit_intro_header_image);
    }

    public static RearChannelEditIntroHeaderBinding bind(View root) {
        return new RearChannelEditIntroHeaderBinding(root);
    }

    /**
     * The root is inflated detached and added to parent only on request; a true attachToParent
     * needs a non-null parent.
     */
    public static RearChannelEditIntroHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rearchannel_edit_intro_header_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * layoutResId is passed to setImageResource, so it must name a drawable resource.
     */
    public void setData(RearChannelEditIntroFragment.HeaderData data) {
        headerImage.setImageResource(data.layoutResId);
        headerImage.setOnTouchListener(data.touchListener);
    }
}
