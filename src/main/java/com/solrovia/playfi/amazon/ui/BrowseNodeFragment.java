/*
 * Supplies AbstractBrowseFragment with an Amazon browse node. It provides a path string that grows
 * as pages load; the title, image URL, subtitle and browse type read from the Bundle returned by
 * getArguments(); and fixed success and failure action strings. The path is the only browse state carried
 * across recreation: saveState and restoreState keep it under the browse_node_path key, and d
 * fills it from the Bundle only when it is still empty. clearBrowseData resets the path to the
 * Bundle value, dropping the pages added by loadNextPage.
 */
package com.solrovia.playfi.amazon.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.dish.playfi.R;
import com.solrovia.playfi.amazon.ui.browse.AbstractBrowseFragment;

public class BrowseNodeFragment extends AbstractBrowseFragment {

    private String browseNodePath;
    private String itemTitle;
    private String actionBarTitle;
    private String artistName;
    private AmazonPlaybackLauncher.BrowseType browseType;

    /**
     * Adds the next page token to the browse node path, in front of its query if the token has none.
     *
     * @param nextPageToken String next page token.
     */
    @Override
    protected void loadNextPage(String nextPageToken) {
        if(browseNodePath != null) {
            // Example: path "node?x=1" with token "/p2" gives "node/p2?x=1". A token such as
            // "?p=2" is appended as is, giving "node?x=1?p=2", and a path without '?' also takes
            // the token at its end.
            if (!nextPageToken.contains("?") && browseNodePath.contains("?")) {
                StringBuilder sb = new StringBuilder(browseNodePath);
                sb.insert(browseNodePath.indexOf("?"), nextPageToken);
                browseNodePath = sb.toString();
            } else {
                browseNodePath = browseNodePath + nextPageToken;
            }
        } else {
            // With no path yet, the first token becomes the whole path.
            browseNodePath = nextPageToken;
        }
    }

    @Override
    protected void onTitleReceived(String title) {
        // Overwrites the title read from the Bundle, so getBrowseId returns the received title
        // from then on.
        itemTitle = title;
    }

    /**
     * Resource Id of the search menu, or -1 if the search menu is not desired.
     */
    @Override
    protected int getSearchMenuResId() {
        // An explicit action bar title from the Bundle suppresses the search menu.
        if (TextUtils.isEmpty(actionBarTitle)){
            return R.menu.generic_search_menu;
        } else {
            return -1;
        }
    }

    //grab the browseNodePath
    @Override
    protected String getBrowseString2() {
        // Null maps to an empty string, so callers never get null.
        return browseNodePath == null
                ? "" :
                browseNodePath;
    }

    @Override
    protected AmazonPlaybackLauncher.BrowseType getBrowseType() {
        return browseType;
    }

    /**
     * use the item title as the unique id for the browse
     */
    @Override
    protected String getBrowseId() {
        return itemTitle;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String browseId) {
        // Bundle.getString yields null when the key is absent, which then clears any path held
        // before.
        browseNodePath =  savedInstanceState.getString("com.solrovia.playfi.amazon.extra.browse_node_path");

        super.restoreState(savedInstanceState, browseId);
    }

    @Override
    protected void saveState(Bundle outState, String browseId) {
        outState.putString("com.solrovia.playfi.amazon.extra.browse_node_path", browseNodePath);

        super.saveState(outState, browseId);
    }

    @Override
    protected void clearBrowseData() {
        if(getArguments() != null) {
            Bundle bundle = getArguments();
            browseNodePath = bundle.getString("com.solrovia.playfi.amazon.extra.browse_node_path");
        }
        super.clearBrowseData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        //get args from Bundle
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Keeps a non-empty path the field already holds instead of replacing it with the
            // argument path.
            if(TextUtils.isEmpty(browseNodePath)) {
                browseNodePath = bundle.getString("com.solrovia.playfi.amazon.extra.browse_node_path");
            }
            itemTitle = bundle.getString("com.solrovia.playfi.amazon.extra.desc_item_title");
            albumImageUrl = bundle.getString("com.solrovia.playfi.amazon.extra.album_image_url");
            actionBarTitle = bundle.getString("com.solrovia.playfi.amazon.action_bar_title");
            artistName = bundle.getString("com.solrovia.playfi.amazon.extra.artist_name");
            browseType = (AmazonPlaybackLauncher.BrowseType) bundle.getSerializable("com.solrovia.playfi.amazon.extra.browse_type");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Falls back to the superclass title when no action bar title was passed.
        if (TextUtils.isEmpty(actionBarTitle)){
            return super.getActionBarTitle();
        } else {
            return actionBarTitle;
        }

    }

    //url for album image
    @Override
    protected String getAlbumImageUrl() {
        return albumImageUrl;
    }

    //subtitle text for item
    @Override
    protected String getSubtitle() {
        return artistName;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.amazon.item.browse_node_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.amazon.item.browse_node_success";
    }

    @Override
    protected String getAdditionalAction() {
       return "";
    }

    @Override
    protected int getHeaderBackgroundRes() {
        return R.drawable.generic_bg_header;
    }
}
