package com.solrovia.playfi.tunein.ui.browse;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.CommonDataSet;
import com.solrovia.playfi.sdk.tunein.Item;
import com.solrovia.playfi.sdk.tunein.MoreDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInContent.ContentType;
import com.solrovia.playfi.sdk.tunein.TuneInException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A TuneIn guide page: the guide's root, the page a row opens (its browse URL), a More page, or
 * the results of a search (search_query). Its arguments are the extras of the launch broadcast.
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

    /**
     * A search lists the children of every result section as one flat page; an empty search gives
     * an empty page, which shows the empty message.
     */
    @Override
    protected CommonDataSet loadCommonDataSet() throws TuneInException {
        String query = getArguments() == null ? null : getArguments().getString("com.solrovia.playfi.tunein.extras.search_query");
        if (query == null) {
            return super.loadCommonDataSet();
        }
        List<Child> found = new ArrayList<>();
        Item[] sections = tuneInManager.search(query, true).getItems();
        for (int i = 0; sections != null && i < sections.length; i++) {
            if (sections[i].getChilds() != null) {
                found.addAll(Arrays.asList(sections[i].getChilds()));
            }
        }
        MoreDataSet results = new MoreDataSet();
        results.setChilds(found.toArray(new Child[0]));
        results.setChildCount(found.size());
        CommonDataSet page = new CommonDataSet();
        page.setMoreDataSet(results);
        return page;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }
}
