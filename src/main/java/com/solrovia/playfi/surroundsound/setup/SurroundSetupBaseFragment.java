/*
 * Supplies shared toolbar setup for surround-setup screens: a fixed title, a theme, and a tinted
 * back-arrow-plus-surround icon. It also holds a manager object, obtained from the context in
 * c(Context), which subclasses reach through getLocalBroadcastManager().
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.ToolbarFragment;

/**
 * Abstract base fragment for Surround Sound Setup Fragments.
 */
abstract class SurroundSetupBaseFragment extends ToolbarFragment {

    /**
     * Stays null until c(Context) runs, so getLocalBroadcastManager() returns null if it is called
     * earlier.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Creates the local broadcast manager inside this Fragment
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.Surround_Setup;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Drawable getBackgroundDrawable() {
        // mutate() gives this combined drawable its own state, so the tint applied next does not
        // change other drawables that share the same resources.
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.modular_icon_surround_sound).mutate());
        // Tint the combined icon with the menu icon color
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    /**
     * Getter for broadcast manager.
     *
     * @return the local broadcast manager
     */
    protected final androidx.localbroadcastmanager.content.LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }
}
