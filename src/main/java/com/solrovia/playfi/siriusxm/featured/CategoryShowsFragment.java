/*
 * Pages through the on-demand shows of a category. onCreate reads the category name, the category
 * key and the genre and channel flags from the fragment arguments, and fetchContent uses them to
 * pick which SiriusXmManager query answers the request. Each successful load arrives as an Intent
 * in handleResult. Its ContentDataSet becomes the shown result set and is also merged into the
 * categoryContents held by the shared SiriusXmChannelsState view model. The save and restore
 * overrides here keep only the name and key; the two flags are read again from the arguments.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.ContentData;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.siriusxm.browse.AbsShowFragment;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;

/**
 * Lists the shows of a category.
 *
 */

public class CategoryShowsFragment extends AbsShowFragment {

    /**
     * Args of the Fragment.
     */
    private String categoryName;
    private String categoryKey;
    private boolean isGenre;
    private boolean isChannel;
    /** The page of shows to load next (from 1). */
    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh creation sets the first page to 1; a recreated fragment leaves the field as
        // it stands.
        if (savedInstanceState == null) {
            this.currentPage = 1;
        }

        Bundle extras = getArguments();
        // Without arguments the name and key stay null and both flags stay false, so fetchContent
        // takes the plain category path.
        if (extras != null) {
            this.categoryName = extras.getString("com.solrovia.playfi.siriusxm.category_name");
            this.categoryKey = extras.getString("com.solrovia.playfi.siriusxm.category_key");
            this.isGenre = extras.getBoolean("com.solrovia.playfi.siriusxm.is_genre");
            this.isChannel = extras.getBoolean("com.solrovia.playfi.siriusxm.is_channel");
        }
    }

    @Override
    protected int handleResult(Intent intent) {
        // Any payload other than a ContentDataSet under "ResultSet" is ignored, and the method
        // returns 1 either way.
        if (intent.getSerializableExtra("ResultSet") instanceof ContentDataSet) {
            ContentDataSet contentDataSet = (ContentDataSet) intent.getSerializableExtra("ResultSet");

            // The received set replaces what the list shows, while the view model separately keeps
            // the running total built below.
            this.clearShows();
            setResultSet(contentDataSet);

            // Only the shows of the first ContentData of each set are concatenated, old before
            // new, into one fresh ContentData. For example, 20 stored shows and 20 received ones
            // give a single entry holding 40. Other entries of the stored set, and other fields of
            // its first entry, are not carried over.
            if(((SiriusXmChannelsState) this.viewModel).categoryContents != null) {
                AODShow[] currentAodShows = ((SiriusXmChannelsState) this.viewModel).categoryContents
                        .getContentsData()[0].getAodShows();
                AODShow[] receiveAodShows = contentDataSet.getContentsData()[0].getAodShows();

                // ArrayUtils.addAll returns a copy of the other array when one side is null, so a
                // stored or received set without a show array still merges.
                AODShow[] aodShows = (AODShow[]) org.apache.commons.lang3.ArrayUtils.addAll(currentAodShows, receiveAodShows);
                ContentData[] contentsData = new ContentData[1];
                contentsData[0] = new ContentData();
                contentsData[0].setAodShows(aodShows);

                ((SiriusXmChannelsState) this.viewModel).categoryContents.setContentsData(contentsData);
            } else {
                ((SiriusXmChannelsState) this.viewModel).categoryContents = contentDataSet;
            }
        }

        return 1;
    }

    @Override
    protected ContentDataSet fetchContent(int startIndex, int itemCount) throws SiriusXMException {
        // Genre is checked first, so it wins if both flags are set. A genre passes the key as the
        // fourth argument and a plain category as the third, both with the requested window. A
        // channel ignores the window and wraps its single recommended ContentData in a one-element
        // ContentDataSet.
        if (this.isGenre) {
            return siriusXmManager.loadContent(startIndex, itemCount, "", this.categoryKey, "", true);
        } if (this.isChannel) {
            RecommendedDataSet channel;
            channel = siriusXmManager.getRecommendations(this.categoryKey, AssetType.CHANNEL);
            ContentDataSet contentDataSet = new ContentDataSet();
            contentDataSet.setContentsData(new ContentData[]{channel.getContentData()});
            return contentDataSet;
        } else {
            return siriusXmManager.loadContent(startIndex, itemCount, this.categoryKey, "", "", true);
        }
    }

    @Override
    protected boolean isGenreList() {
        return isGenre;
    }

    @Override
    protected boolean isChannelList() {
        return isChannel;
    }

    @Override
    protected CharSequence getTitle() {
        return this.categoryName;
    }

    @Override
    protected boolean hasMoreContent() {
        return isChannel;
    }

    @Override
    protected void onRestoreArguments(Bundle savedInstanceState, String magicKey) {
        super.onRestoreArguments(savedInstanceState, magicKey);

        this.categoryName = savedInstanceState.getString("com.solrovia.playfi.siriusxm.category_name");
        this.categoryKey = savedInstanceState.getString("com.solrovia.playfi.siriusxm.category_key");
    }

    @Override
    protected void saveArguments(Bundle outState, String magicKey) {
        super.saveArguments(outState, magicKey);

        outState.putString("com.solrovia.playfi.siriusxm.category_name", this.categoryName);
        outState.putString("com.solrovia.playfi.siriusxm.category_key", this.categoryKey);
    }

    @Override
    protected String getReloadAction() {
        return "com.solrovia.playfi.siriusxm.category_shows_clear_and_reset_list";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.category_shows_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.category_shows_success";
    }

}
