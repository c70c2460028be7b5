/*
 * Shared base for the two What's New tab screens. In onCreate it reads the genre list from
 * TidalManager into a package-visible field, which the subclasses' createTabs reads. It also
 * supplies the TIDAL theme and a home-as-up icon that joins the back arrow and the main icon.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.widget.TabbedFragment;

/**
 * Provides base functionality for WhatsNewAlbumsTabFragment and WhatsNewPlaylistsTabFragment, such as retrieving the
 * genres.
 */
public abstract class WhatsNewBaseFragment extends TabbedFragment {
    /**
     * Null until onCreate runs, and null afterwards if getGenres returns null, which the
     * createTabs methods check for.
     */
    GenreResultSet genres;

    @Nullable
    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getThemedContext().getTheme();
        // Passing true follows theme references, so resourceId is the final drawable id of the
        // main icon.
        theme.resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int resMainIcon = typedValue.resourceId;

        // Built the same way as the settings screen's navigation icon, but from the themed
        // context.
        return ApplicationSingleton.combineArtDrawables(getResources(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), resMainIcon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TidalManager tidalManager = TidalManager.getInstance();
        // The genre list is read once for each onCreate.
        genres = tidalManager.getGenres();
    }

    @Override
    protected boolean shouldShowSingleTab() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }
}
