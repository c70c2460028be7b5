/*
 * Base for iHeartRadio list screens whose rows carry entry objects and offer a popup menu to
 * favorite, delete, mark "not for me", or add to a playlist. Row data comes from two separate
 * hierarchies, the String-id ListEntry types and the int-id StationBase types, so every menu
 * handler checks both. onAttach fetches the StationActions and other managers, so the menu
 * callbacks need the fragment to be attached first. onPrepareMenu sets which menu items show and
 * starts the favorite-state lookup, onMenuShown cancels a lookup for the row, and onMenuItemClick
 * maps the row's class to a FavoriteType string and calls StationActions. Subclasses tune this
 * through hooks such as isPlaylistView, isNotForMeAllowed, usesNumericIds, isDeleteHidden and
 * getAddToPlaylistListener.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.actions.StationActions;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.list.PagedListListener;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.FavoriteType;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

/**
 * Abstract base class for iHeartRadio list fragments whose items offer favorite, delete and
 * "not for me" menu actions.
 */
public abstract class StationListFragment extends AbstractListFragment {

    /**
     * Root of the String-id entries; every field but hidden is final, and hidden stays false
     * unless a constructor that takes it sets it.
     */
    public static abstract class ListEntry {

        protected final String id;
        protected final String title;
        protected final String subtitle;
        protected final long duration;
        protected boolean hidden;

        public ListEntry(String id, String title, String subtitle, long duration) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public long getDuration() {
            return duration;
        }

        public String getTitle() {
            return title;
        }

        /** The screens name the title so too. */
        public String getName() {
            return title;
        }

        public boolean isHidden() {
            return hidden;
        }
    }
    /**
     * The no-argument constructor leaves id, title and subtitle null and duration 0.
     */
    public static class AlbumItem extends ListEntry {
        private String albumArt;
        protected AlbumItem() {
            super(null, null, null, 0);
        }

        public String getAlbumArt() {
            return albumArt;
        }
    }

    public static class TrackItem extends StationBase {

        public TrackItem(int id, String title, String subtitle, String url) {
            super(id, title, subtitle, url);
        }
    }

    /**
     * The title is passed as the url too, so new ArtistItem(7, "A", "B").getUrl() returns "A".
     */
    public static class ArtistItem extends StationBase {

        public ArtistItem(int id, String title, String subtitle) {
            super(id, title, subtitle, title);
        }
    }

    public static class PodcastItem extends StationBase {

        public PodcastItem(int id, String title, String subtitle, String url) {
            super(id, title, subtitle, url);
        }

        /** The podcast's text, which the screens pass in the last slot. */
        public String getDescription() {
            return url;
        }
    }

    /**
     * The two constructors differ only in whether hidden is set.
     */
    public static class CollectionItem extends ListEntry {

        private String category;
        private long timestamp;

        public CollectionItem(String id, String title, String subtitle, String category, long timestamp, long duration) {
            super(id, title, subtitle, duration);
            this.category = category;
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /** The screens pass the playlist's image url as the subtitle. */
        public String getImageUrl() {
            return subtitle;
        }

        /** The screens pass the playlist owner's user id as the timestamp. */
        public long getOwnerId() {
            return timestamp;
        }

        /**
         * Returns the same field as getOwnerId.
         */
        public long getUserId() {
            return timestamp;
        }

        public CollectionItem(String id, String title, String subtitle, String category, long timestamp, long duration, boolean hidden) {
            super(id, title, subtitle, duration);
            this.category = category;
            this.timestamp = timestamp;
            this.hidden = hidden;
        }
    }

    public static class CustomStationItem extends ListEntry {
        private int stationId;
        private boolean custom;

        /**
         * Argument order differs from ListEntry's: duration comes third and subtitle fifth.
         */
        public CustomStationItem(String id, String title, long duration, int stationId, String subtitle, boolean custom) {

            super(id, title, subtitle, duration);

            this.stationId = stationId;
            this.custom = custom;
        }

        public int getStationId() {
            return stationId;
        }

        public boolean isCustom() {
            return custom;
        }

        /** The station id that the screens pass is the seed artist's id. */
        public int getSeedArtistId() {
            return stationId;
        }

        /** The screens pass the favourite flag as custom. */
        public boolean isFavorite() {
            return custom;
        }

        public CustomStationItem(String id, String title, long duration, int stationId, String subtitle, boolean custom, boolean hidden) {
            super(id, title, subtitle, duration);

            this.stationId = stationId;
            this.custom = custom;
            this.hidden = hidden;
        }
    }

    /**
     * The numeric id is stored as text, so new LiveStationItem(5, "t", "s").getId() returns "5".
     */
    public static class LiveStationItem extends ListEntry {
        private String callLetters;
        private LiveStation liveStation;
        /**
         * This constructor, like the two that follow, leaves callLetters and liveStation null, so
         * isRecentlyPlayed is true for such entries.
         */
        public LiveStationItem(long id, String title, String subtitle, long duration) {
            super(String.valueOf(id), title, subtitle, duration);
        }

        public LiveStation getLiveStation() {
            return liveStation;
        }

        public String getCallLetters() {
            return callLetters;
        }

        /** A recently played entry carries only the id, not the station itself. */
        public boolean isRecentlyPlayed() {
            return liveStation == null;
        }

        public LiveStationItem(long id, String title, String subtitle, long duration, boolean hidden) {
            super(String.valueOf(id), title, subtitle, duration);
            this.hidden = hidden;
        }
        public LiveStationItem(long id, String title, String subtitle) {
            super(String.valueOf(id), title, subtitle, 0);
        }

        /**
         * The only constructor that sets callLetters and the station object, so only entries built
         * here report isRecentlyPlayed false.
         */
        public LiveStationItem(long id, String title, String subtitle, String callLetters, LiveStation station) {
            super(String.valueOf(id), title, subtitle, 0);
            this.callLetters = callLetters;
            this.liveStation = station;
        }

    }

    public static class CuratedStationItem extends ListEntry {
        private int curatedId;
        /**
         * The curated id is an int separate from the String id that getStationId returns.
         */
        public CuratedStationItem(String id, String title, int curatedId, String subtitle, long duration) {
            super(id, title, subtitle, duration);
            this.curatedId = curatedId;

        }

        public int getCuratedId() {
            return curatedId;
        }

        /** The curated id is the podcast (show) that seeds the talk station. */
        public int getPodcastId() {
            return curatedId;
        }

        public String getStationId() {
            return id;
        }

        public CuratedStationItem(String id, String title, int curatedId, String subtitle, long duration, boolean hidden) {
            super(id, title, subtitle, duration);
            this.curatedId = curatedId;
            this.hidden = hidden;
        }
    }

    public static class FeaturedStation extends ListEntry {

        private final String imageUrl;
        private final String genre;
        private final boolean sponsored;


        /**
         * The int id becomes the String id, and the menu parses it back: 42 is stored as "42" and
         * read as 42.
         */
        public FeaturedStation(int id, String genre, String title, String subtitle, String imageUrl, long duration, boolean sponsored) {
            super(String.valueOf(id), title, subtitle, duration);
            this.imageUrl = imageUrl;
            this.genre = genre;
            this.sponsored = sponsored;
        }

        public String getGenre() {
            return genre;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isSponsored() {
            return sponsored;
        }

        /** The screens pass the station's id in the genre slot (the delete action reads it so). */
        public String getStationId() {
            return genre;
        }

        /** The screens pass the station type in the image slot. */
        public String getStationType() {
            return imageUrl;
        }

        /** The screens pass the favourite flag as sponsored. */
        public boolean isFavorite() {
            return sponsored;
        }

        public FeaturedStation(int id, String genre, String title, String subtitle, String imageUrl, long duration, boolean sponsored, boolean hidden) {
            super(String.valueOf(id), title, subtitle, duration);
            this.imageUrl = imageUrl;
            this.genre = genre;
            this.sponsored = sponsored;
            this.hidden = hidden;
        }
    }

    /**
     * Separate from ListEntry, with an int id, so the menu code handles it in its own branches.
     */
    public static class StationBase {

        protected final int id;
        protected final String title;
        protected final String subtitle;
        protected final String url;

        public StationBase(int id, String title, String subtitle, String url) {
            this.id = id;
            this.subtitle = subtitle;
            this.title = title;
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public int getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }

        public String getName() {
            return this.title;
        }
    }

    public static class StationItem {}

    public static class DividerItem {}

    public static class LoadingItem {}

    public static class ProgressItem {}

    public static class EmptyStateItem {}

    public static class ErrorItem {}

    public static class SectionHeader {}

    /**
     * Set in onAttach; iHeartRadioManager below holds the same getInstance() result from
     * construction on.
     */
    protected IHeartRadioManager2 iHeartRadio;
    /** The same client under the name that some screens give it. */
    protected final IHeartRadioManager2 iHeartRadioManager = IHeartRadioManager2.getInstance();
    protected PlayerManager playerManager;

    /**
     * Assigned in onAttach, while zoneSelection gets the same getInstance() value at construction.
     */
    protected ApplicationSingleton deviceSettings;
    protected final ApplicationSingleton zoneSelection = ApplicationSingleton.getInstance();

    /**
     * Set in onAttach; every menu callback calls it, so none of them may run before attach.
     */
    private StationActions favoritesManager;
    protected com.solrovia.playfi.iheartradio.actions.PlaylistActions playlistManager;

    @Override
    protected void sendLoadFailure(Intent errorIntent) {
        errorIntent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(errorIntent);
    }


    @Override
    protected int getEmptyMessageResId() {
        // -1 stands for no message resource; createEmptyView uses getEmptyTextResId instead, which
        // subclasses override to change the text.
        return -1;
    }

    protected int getEmptyTextResId() {
        return R.string.Rhapsody_No_Stations_Found;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    protected int getMenuResId() {
        return R.menu.iheart_list_item_menu;
    }

    /**
     * When true, the favorite item is hidden and the playlist items stay visible.
     */
    protected boolean isPlaylistView() {
        return false;
    }

    /**
     * When true, onPrepareMenu shows "not for me" for rows that are not hidden, and
     * onMenuItemClick can switch favorites to the int-id call.
     */
    protected boolean isNotForMeAllowed() {
        return false;
    }

    /**
     * When true, ListEntry favorites go through toggleFavoriteById, so those ids must parse as
     * ints or Integer.valueOf throws NumberFormatException.
     */
    protected boolean usesNumericIds() {
        return false;
    }

    /** @return whether this screen sets the host's action bar now: it does while it shows */
    protected boolean shouldUpdateActionBar() {
        return isVisible();
    }

    /** The art of what the list shows (a playlist's image URL), empty or null for none. */
    protected String getImageUrl2() {
        return null;
    }

    /** Shows the rows again, so that the one that plays now is marked. */
    protected void refreshPlayState() {
        notifyItemsChanged(true);
    }


    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());

        return emptyView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both action objects come from the FragmentStackManager for this context.
        FragmentStackManager fragmentStackManager = FragmentStackManager.getInstance();
        favoritesManager = fragmentStackManager.getStationActions(context);
        playlistManager = fragmentStackManager.getPlaylistActions(context);
        iHeartRadio = IHeartRadioManager2.getInstance();
        playerManager = PlayerManager.getInstance();
        deviceSettings = ApplicationSingleton.getInstance();
    }

    @Override
    protected Drawable getNavigationIcon() {
        return ApplicationSingleton.getThemedDrawable(getResources(), ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected boolean hasMorePages() {
        return true;
    }


    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected boolean onMenuItemClick(PopupMenu parent, MenuItem item, ListItem listItemData, int position) {
        // If favorites are disabled, every menu item, delete and "not for me" included, is
        // reported handled without calling StationActions.
        boolean isFavoritesEnabled = FragmentStackManager.isFavoritesEnabled(getActivity().getApplicationContext());
        if(!isFavoritesEnabled){
            return true;
        }
        boolean handled = false;
        MenuItem favoriteMenuItem = parent.getMenu().findItem(R.id.addToFavorite);
        // The favorite type follows the row's class; these leaf classes don't overlap, so their
        // order doesn't matter, and rows of any other class, such as AlbumItem or CollectionItem,
        // keep "".
        String list = "";
        if(listItemData.getData() instanceof CustomStationItem){
            list = FavoriteType.CR.getValue();
        }else if(listItemData.getData() instanceof CuratedStationItem){
            list = FavoriteType.CT.getValue();
        }else if(listItemData.getData() instanceof LiveStationItem){
            list = FavoriteType.LR.getValue();
        }else if(listItemData.getData() instanceof ArtistItem) {
            list = FavoriteType.ARTIST.getValue();
        }else if(listItemData.getData() instanceof TrackItem) {
            list = FavoriteType.TRACK.getValue();
        }else if(listItemData.getData() instanceof PodcastItem) {
            list = FavoriteType.PODCAST.getValue();
        }else if(listItemData.getData() instanceof FeaturedStation){
            list = FavoriteType.FEATURED_STATION.getValue();
        }

        String stationId = "";
        String stationName = "";
        switch (item.getItemId()) {
            case R.id.addToFavorite:
                // FeaturedStation must be tested before ListEntry, which it extends, so that its
                // String id is parsed back to an int.
                if(listItemData.getData() instanceof FeaturedStation){
                    FeaturedStation station = (FeaturedStation) listItemData.getData();
                    int featuredId = Integer.valueOf(station.getId());
                    stationName = station.getTitle();
                    favoritesManager.toggleFavoriteById(featuredId, stationName,list,favoriteMenuItem, getAddToPlaylistListener(), isDeleteHidden());
                }else if(listItemData.getData() instanceof ListEntry) {

                    ListEntry station = (ListEntry) listItemData.getData();
                    stationId = station.getId();
                    stationName = station.getTitle();

                    // Example: with "not for me" allowed, a visible entry goes by int id, but a
                    // hidden one goes by String id unless usesNumericIds is true.
                    if((isNotForMeAllowed() && !station.isHidden()) || usesNumericIds()) {
                        favoritesManager.toggleFavoriteById(Integer.valueOf(stationId), stationName, list,favoriteMenuItem, getAddToPlaylistListener(), isDeleteHidden());
                    }else{
                        favoritesManager.toggleFavorite(stationId, stationName,list,favoriteMenuItem, getAddToPlaylistListener(), isDeleteHidden());                        }
                }else if(listItemData.getData() instanceof StationBase){
                    StationBase station = (StationBase) listItemData.getData();
                    int featuredId = station.getId();
                    stationName = station.getTitle();
                    favoritesManager.toggleFavoriteById(featuredId, stationName,list,favoriteMenuItem, getAddToPlaylistListener(), isDeleteHidden());
                }
                handled = true;
                break;
            case R.id.addToPlaylist:
                // Only marks the click handled for CustomStationItem; no call is made, and other
                // rows return false.
                if(listItemData.getData() instanceof CustomStationItem) {
                    handled = true;
                }
                break;
            case R.id.delete:
                if (listItemData.getData() instanceof LiveStationItem) {
                    LiveStationItem station = (LiveStationItem)listItemData.getData();
                    stationId = station.getId();
                    stationName = station.getTitle();
                } else if (listItemData.getData() instanceof CustomStationItem) {
                    CustomStationItem station = (CustomStationItem)listItemData.getData();
                    stationId = station.getId();
                    stationName = station.getTitle();
                }else if(listItemData.getData() instanceof FeaturedStation){
                    FeaturedStation station = (FeaturedStation) listItemData.getData();
                    // For FeaturedStation the id sent is taken from the genre field, not getId.
                    stationId = String.valueOf(station.getGenre());
                    stationName = station.getTitle();
                } else if(listItemData.getData() instanceof CuratedStationItem) {
                    CuratedStationItem station = (CuratedStationItem) listItemData.getData();
                    stationId = String.valueOf(station.getId());
                    stationName = station.getTitle();
                }
                // Runs for every row type; a class that none of the branches above matches sends
                // an empty id and name.
                favoritesManager.deleteStation(stationId, stationName, list, getAddToPlaylistListener());
                handled = true;
                break;
            case R.id.notForMe:
                if(listItemData.getData() instanceof AlbumItem) {
                    AlbumItem album = (AlbumItem) listItemData.getData();
                    stationId = album.getId();
                    stationName = album.getTitle();
                    // Here list carries the album art or call letters instead of a favorite type,
                    // and only the StationBase branch sets the CR type.
                    list = album.getAlbumArt();
                } else if(listItemData.getData() instanceof LiveStationItem){
                    LiveStationItem station = (LiveStationItem)listItemData.getData();
                    stationId = station.getId();
                    stationName = station.getTitle();
                    list = station.getCallLetters();
                }else if(listItemData.getData() instanceof StationBase){
                    StationBase station = (StationBase) listItemData.getData();
                    stationId = String.valueOf(station.getId());
                    stationName = station.getTitle();
                    list = FavoriteType.CR.getValue();
                }
                // Note the order: addForYouStation takes list before the name, unlike
                // deleteStation.
                favoritesManager.addForYouStation(stationId, list, stationName, getAddToPlaylistListener());
                handled = true;
                break;

        }

        return handled;
    }

    @Override
    protected void onPrepareMenu(PopupMenu parent, final ListItem item, final int position) {
        MenuItem favoriteMenuItem = parent.getMenu().findItem(R.id.addToFavorite);
        MenuItem playlistMenuItem = parent.getMenu().findItem(R.id.addToPlaylist);
        MenuItem removePlaylistMenuItem = parent.getMenu().findItem(R.id.removeFromPlaylist);
        // When "not for me" is not allowed, this item keeps its visibility from the menu resource;
        // when allowed, the resource must define it or findItem returns null.
        if(isNotForMeAllowed()) {
            MenuItem notForMeMenuItem = parent.getMenu().findItem(R.id.notForMe);
            notForMeMenuItem.setVisible(true);
            if(item.getData() instanceof ListEntry){
                ListEntry entry = (ListEntry)item.getData();
                if(entry.isHidden()){
                    notForMeMenuItem.setVisible(false);
                }
            }
        }

        // The menu must define the delete item whenever isDeleteHidden is true.
        if(isDeleteHidden()){
            MenuItem deleteMenuItem = parent.getMenu().findItem(R.id.delete);
            deleteMenuItem.setVisible(false);
        }


        if(favoriteMenuItem != null && this.getActivity() != null) {
            boolean isFavoritesEnabled = FragmentStackManager.isFavoritesEnabled(getActivity().getApplicationContext());

            if(isFavoritesEnabled) {
                // Playlist views and CollectionItem rows hide the favorite item instead of looking
                // up its state.
                if(isPlaylistView() || item.getData() instanceof CollectionItem) {
                    favoriteMenuItem.setVisible(false);
                }else {
                    // Disabled before the lookup starts; the item itself is handed to the lookup
                    // call.
                    favoriteMenuItem.setEnabled(false);

                    // Same order as in onMenuItemClick: FeaturedStation is checked before
                    // ListEntry so its state is looked up by int id.
                    if (item.getData() instanceof FeaturedStation) {
                        FeaturedStation station = (FeaturedStation) item.getData();
                        favoritesManager.loadFavoriteStateById(Integer.valueOf(station.getId()), favoriteMenuItem);
                    }else if(item.getData() instanceof ListEntry) {
                        ListEntry station = (ListEntry)item.getData();
                        favoritesManager.loadFavoriteState(station.getId(), favoriteMenuItem);
                    }else if(item.getData() instanceof StationBase) {
                        StationBase station = (StationBase)item.getData();
                        favoritesManager.loadFavoriteStateById(station.getId(), favoriteMenuItem);
                    }
                }
            }else{
                // With favorites disabled, the item shows the add title, and a click on it is
                // swallowed by onMenuItemClick's early return.
                favoriteMenuItem.setEnabled(true);
                favoriteMenuItem.setTitle(getThemedContext().getString(R.string.IHeartRadio_Add_To_Favorite));
            }
        }

        // The menu must contain both playlist items, since they are used without a null check.
        if(!isPlaylistView()){
            playlistMenuItem.setVisible(false);
            removePlaylistMenuItem.setVisible(false);
        }
    }

    @Override
    protected void onMenuShown(PopupMenu parent, final ListItem station, final int position) {

        // Uses the same class order as the favorite lookup, so the id given to cancelLookup
        // matches the one it started with; other row data passes null.
        String stationId;
        if (station.getData() instanceof FeaturedStation) {
            stationId = ((FeaturedStation)station.getData()).getId();
        } else if (station.getData() instanceof ListEntry) {
            stationId = ((ListEntry)station.getData()).getId();
        } else if(station.getData() instanceof StationBase){
            stationId = String.valueOf(((StationBase)station.getData()).getId());
        }else {
            stationId = null;
        }
        favoritesManager.cancelLookup(stationId);
    }

    /**
     * Null by default; the value is passed to every StationActions call, so subclasses override it
     * to receive the result.
     */
    protected PagedListListener getAddToPlaylistListener() {
        return null;
    }


    /**
     * When true, onPrepareMenu hides delete and the flag is passed to each favorite toggle.
     */
    protected boolean isDeleteHidden(){
        return false;
    }
}
