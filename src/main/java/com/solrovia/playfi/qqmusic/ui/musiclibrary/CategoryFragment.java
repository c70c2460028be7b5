/*
 * Lists ten fixed artist categories, each pairing a QQMusicManager region with a gender and the
 * POPULARITY index, shown with a stock icon. Each ListItem carries an ArtistCategoryItem as its
 * tag, which both the click handler and the image loader read. Building the list also starts one
 * ArtistImageLoader per item. Each loader looks up the first artist of its category and, when a
 * track image is found, sets it as the item's image and refreshes the list. A click sends the
 * category values and the item title in a local broadcast with the categoryby_fragment action.
 */
package com.solrovia.playfi.qqmusic.ui.musiclibrary;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.search.BaseSearchFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;
import com.solrovia.playfi.sdk.qqmusic.ArtistResultSet2;
import com.solrovia.playfi.sdk.qqmusic.Artist2;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseSearchFragment} that lists the different categories of Artists to choose from.
 * <p>
 * Broadcasts an intent to show a {@link CategoryByFragment} when an item in the list is selected,
 * which then shows the Artists of the selected category.
 */
public class CategoryFragment extends BaseSearchFragment {

    @Override
    protected String getLogTag() {
        return "QQMusicCategoryFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected boolean isArtworkEnabled() {
        return true;
    }

    @Override
    protected boolean isSearchMenuEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.QQMusic_MusicLibrary);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This class implementation returns the categories of Artists as items.
     */
    @Override
    protected List<ListItem> createItems() {
        // Each item gets its tag before its loader starts, because
        // ArtistImageLoader.doInBackground casts the tag to read region and gender; the order of
        // the ten adds fixes the order on screen.
        List<ListItem> items = new ArrayList<>();

        // chinese male
        ListItem item1 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item1.setTitle(getResources().getString(R.string.Chinese_Male));
        // The stock icon is the only picture an item has until its loader sets an image URL.
        item1.setIconResId(R.drawable.qqmusic_artist_male);
        // Every category uses the POPULARITY index, so every click broadcasts that value as
        // artist_index.
        item1.setTag(new ArtistCategoryItem(QQMusicManager.Region.CHINESE.getValue(), QQMusicManager.Gender.MALE.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        // Each call to createItems starts ten loaders, one per item, so rebuilding the list
        // repeats all ten lookups.
        new ArtistImageLoader(item1).execute();
        items.add(item1);

        // chinese female
        ListItem item2 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item2.setTitle(getResources().getString(R.string.Chinese_Female));
        item2.setIconResId(R.drawable.qqmusic_artist_female);
        item2.setTag(new ArtistCategoryItem(QQMusicManager.Region.CHINESE.getValue(), QQMusicManager.Gender.FEMALE.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item2).execute();
        items.add(item2);

        // chinese bands
        ListItem item3 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item3.setTitle(getResources().getString(R.string.Chinese_Bands));
        item3.setIconResId(R.drawable.qqmusic_artist_group);
        // Band entries use the group icon, as does the Others entry below.
        item3.setTag(new ArtistCategoryItem(QQMusicManager.Region.CHINESE.getValue(), QQMusicManager.Gender.BAND.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item3).execute();
        items.add(item3);

        // japanese/korean male
        ListItem item4 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item4.setTitle(getResources().getString(R.string.Japanese_Korean_Male));
        item4.setIconResId(R.drawable.qqmusic_artist_male);
        item4.setTag(new ArtistCategoryItem(QQMusicManager.Region.JAPANESE_KOREAN.getValue(), QQMusicManager.Gender.MALE.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item4).execute();
        items.add(item4);

        // japanese/korean female
        ListItem item5 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item5.setTitle(getResources().getString(R.string.Japanese_Korean_Female));
        item5.setIconResId(R.drawable.qqmusic_artist_female);
        item5.setTag(new ArtistCategoryItem(QQMusicManager.Region.JAPANESE_KOREAN.getValue(), QQMusicManager.Gender.FEMALE.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item5).execute();
        items.add(item5);

        // japanese/korean bands
        ListItem item6 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item6.setTitle(getResources().getString(R.string.Japanese_Korean_Bands));
        item6.setIconResId(R.drawable.qqmusic_artist_group);
        item6.setTag(new ArtistCategoryItem(QQMusicManager.Region.JAPANESE_KOREAN.getValue(), QQMusicManager.Gender.BAND.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item6).execute();
        items.add(item6);


        // euro us male
        ListItem item7 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item7.setTitle(getResources().getString(R.string.Euro_US_Male));
        item7.setIconResId(R.drawable.qqmusic_artist_male);
        item7.setTag(new ArtistCategoryItem(QQMusicManager.Region.EURO_US.getValue(), QQMusicManager.Gender.MALE.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item7).execute();
        items.add(item7);

        // euro us female
        ListItem item8 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item8.setTitle(getResources().getString(R.string.Euro_US_Female));
        item8.setIconResId(R.drawable.qqmusic_artist_female);
        item8.setTag(new ArtistCategoryItem(QQMusicManager.Region.EURO_US.getValue(), QQMusicManager.Gender.FEMALE.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item8).execute();
        items.add(item8);

        // euro us bands
        ListItem item9 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item9.setTitle(getResources().getString(R.string.Euro_US_Bands));
        item9.setIconResId(R.drawable.qqmusic_artist_group);
        item9.setTag(new ArtistCategoryItem(QQMusicManager.Region.EURO_US.getValue(), QQMusicManager.Gender.BAND.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item9).execute();
        items.add(item9);


        // other
        ListItem item10 = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item10.setTitle(getResources().getString(R.string.Others));
        item10.setIconResId(R.drawable.qqmusic_artist_group);
        // The only entry that uses OTHER for both region and gender.
        item10.setTag(new ArtistCategoryItem(QQMusicManager.Region.OTHER.getValue(), QQMusicManager.Gender.OTHER.getValue(), QQMusicManager.ArtistIndex.POPULARITY.getValue()));
        new ArtistImageLoader(item10).execute();
        items.add(item10);

        return items;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This class implementation broadcasts an intent to show a
     * {@link CategoryByFragment}.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Items without an ArtistCategoryItem tag are ignored; all ten built in createItems carry
        // one.
        if(listItem.getTag() instanceof ArtistCategoryItem) {
            ArtistCategoryItem item = (ArtistCategoryItem) listItem.getTag();

            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_region", item.getRegion());
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_gender", item.getGender());
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_index", item.getIndex());
            // The visible title goes out as artist_name, the same key CategoryByFragment reads
            // from its arguments for its action bar title.
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_name", listItem.getTitle());
            intent.setAction("com.solrovia.playfi.qqmusic.categoryby_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Immutable holder for the three int codes of one category; the values pass unchanged into the
     * broadcast extras and the artist query.
     */
    private static class ArtistCategoryItem {

        ArtistCategoryItem(int region, int gender, int index) {
            this.region = region;
            this.gender = gender;
            this.index = index;
        }

        private final int region;

        private final int gender;

        private final int index;

        public int getRegion() {
            return region;
        }

        public int getGender() {
            return gender;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Loads the image of the first track of the most popular artist in a category
     * and shows it on the category's list item.
     */
    private class ArtistImageLoader extends BackgroundTask2<Void, Void, QQMusicResult> {

        /**
         * Filled by doInBackground only when the category has at least one artist; otherwise it
         * stays null and onPostExecute changes nothing.
         */
        private TrackResultSet2 artistResult;
        private ListItem artistItem;

        ArtistImageLoader(ListItem artistItem) {
            this.artistItem = artistItem;
        }

        @Override
        protected QQMusicResult doInBackground(Void... params) {
            QQMusicResult result = QQMusicResult.SUCCESS;
            // The cast depends on createItems having set an ArtistCategoryItem tag before execute;
            // its private fields are read directly because the class is nested here.
            ArtistCategoryItem item = (ArtistCategoryItem)artistItem.getTag();

            try {
                // Asks for artists of this item's region and gender in POPULARITY order, and only
                // the first entry of the returned set is used.
                ArtistResultSet2 set = QQMusicManager.getInstance().getArtists(item.region, item.gender, 1, 1, 1, QQMusicManager.ArtistIndex.POPULARITY.getValue(), null);
                if (set != null && set.getArtists().length > 0) {
                    Artist2 artist = set.getArtists()[0];
                    // Index 1 with a count of 1, the same index and count form as
                    // ArtistTracksFragment.loadTracks, so only the artist's first track is
                    // fetched.
                    artistResult = QQMusicManager.getInstance().getArtistTracks(artist.getId(), 1, 1);
                }
            } catch (QQMusicException e) {
                // On a QQMusicException the exception's result code is returned and artistResult
                // is left as it was, so no image URL is set.
                result = e.getResult();
            }

            return result;
        }

        @Override
        protected void onPostExecute(QQMusicResult result) {
            // Only a SUCCESS result with at least one track and a non-null image URL changes the
            // item; every other case returns without effect.
            if (result == QQMusicResult.SUCCESS) {
                if (artistResult != null && artistResult.getTracks() != null && artistResult.getTracks().length > 0) {
                    if (artistItem != null) {
                        String thumbnailUrl = artistResult.getTracks()[0].getImageUrl();
                        if (thumbnailUrl != null) {
                            artistItem.setImageUrl(thumbnailUrl);
                            // refreshList runs once per image that loads, so up to ten refreshes
                            // follow one createItems call.
                            refreshList(true);
                        }
                    }
                }
            }
        }

        @Override
        protected int getPriority() {
            // Fixed priority value passed to BackgroundTask2: 3 here, against the 4 used by
            // FavoriteManager's tasks.
            return 3;
        }
    }
}
