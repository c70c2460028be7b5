package com.solrovia.playfi.tunein.ui.browse;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInContent.ContentType;

/**
 * A TuneIn guide page: the guide's root, the page a row opens (its browse URL), or a More page.
 * Its arguments are the extras of the launch broadcast.
 */
public class TuneInBrowseFragment extends AbsTuneInBrowseFragment {

    public static TuneInBrowseFragment newInstance(Bundle args) {
        TuneInBrowseFragment fragment = new TuneInBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getBrowseString() {
        Bundle args = getArguments();
        Child child = args == null ? null : (Child) args.getSerializable("com.solrovia.playfi.tunein.extras.child");
        if (child != null && child.getBehaviors() != null && child.getBehaviors().getDefaultBehavior() != null) {
            return child.getBehaviors().getDefaultBehavior().getUrl();
        }
        return args == null ? null : args.getString("com.solrovia.playfi.tunein.extras.browse_string");
    }

    @Override
    protected boolean isFavoritesMode() {
        return getContentType() == ContentType.FAVORITES;
    }

    @Override
    protected ContentType getContentType() {
        Bundle args = getArguments();
        ContentType type = args == null ? null : (ContentType) args.getSerializable("com.solrovia.playfi.tunein.extras.content_type");
        return type != null ? type : ContentType.BROWSE;
    }

    @Override
    protected void loadNextPage(String nextPageUrl) {
        getArguments().putString("com.solrovia.playfi.tunein.extras.browse_string", nextPageUrl);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }
}
