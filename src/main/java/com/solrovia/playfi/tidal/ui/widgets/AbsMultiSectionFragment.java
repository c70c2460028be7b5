/*
 * Lays out Tidal results of several kinds (artists, albums, EPs and singles, appears-on, tracks,
 * playlists) as sections of one list. A static AsyncLoaderTask, given this fragment as its loader,
 * calls the subclass's loadResults off the main thread and broadcasts the resulting
 * SectionResults. handleLoadResult stores them in the ArtistViewModel, and getItems2 turns them
 * into header, item and "More" footer rows in an order set by getViewMode. Taps dispatch on each
 * row's data object: detail items and footers broadcast navigation intents, and tracks start
 * playback through one PlayTrackTask. refresh and the incremental-load callbacks fetch further
 * pages of tracks and pass them to TidalManager.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.tidal.tasks.PlayTrackTask;
import com.solrovia.playfi.tidal.results.ArtistViewModel;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalListener;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.listeners.FragmentRefreshCallback;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class AbsMultiSectionFragment
  extends TidalTrackMenuFragment
  implements FragmentRefreshCallback, SectionCallback, AsyncTaskExecutorService.IncrementalLoadListener, TidalListener
{
  /**
   * Set true by refresh when another page of tracks is requested, and cleared only when the
   * incremental load is canceled.
   */
  protected boolean loadingMore;
  /**
   * Cached in onAttach; refresh registers this fragment as its listener and startTrack reads its
   * current track.
   */
  protected TidalManager tidalManager;
  private PlayerManager playerManager;
  /**
   * Holds the one playback task in flight; while non-null, startPlayTask starts nothing new, and
   * refresh clears it so the next tap can start playback again.
   */
  private PlayTrackTask playTrackTask;
  /**
   * Used by startTrack to get the current zone whose playback state is checked.
   */
  private ApplicationSingleton playbackHelper;
  /**
   * Localized "More" label shown on every see-all footer; set in onAttach because the build
   * methods read it for each footer.
   */
  private String moreLabel;


  /**
   * Each see-all factory returns the intent broadcast when its footer is tapped; onItemClick sends
   * nothing when one returns null.
   */
  protected abstract Intent createAppearsOnSeeAllIntent();

  protected abstract Intent createAlbumSeeAllIntent();

  protected abstract Intent createEpSeeAllIntent();

  protected abstract Intent createArtistSeeAllIntent();

  protected abstract Intent createPlaylistSeeAllIntent();

  protected abstract Intent createTrackSeeAllIntent();


  /**
   * View mode for fragment
   */
  public enum ViewMode
  {
    TYPE_WHATS_NEW,
    TYPE_GENRE,
    TYPE_SEARCH,
    TYPE_PREDICTIVE,
    TYPE_ARTIST
  }


    /*
     * Item types to differentiate the list items
     */

  enum ItemType
  {
    TYPE_ARTIST,
    TYPE_HEADER,
    TYPE_TRACK,
    TYPE_PLAYLIST,
    TYPE_ALBUM,
    TYPE_SEE_ALL_FOOTER,
    TYPE_SEE_ALL_ARTIST_FOOTER,
    TYPE_PREDICTIVE,
    TYPE_INVALID,
  }


  /**
   * Only logs the lifecycle step before deferring to the superclass.
   */
  @Override
  public void onPause()
  {
    AppLog.debug(LOG_TAG, "onPause this [" + this + "]");

    super.onPause();
  }


  @Override
  public void onResume()
  {
    AppLog.debug(LOG_TAG, "onResume this [" + this + "]");

    super.onResume();
  }


  /**
   * TYPE_INVALID's ordinal equals the number of real item types before it, so this returns 8 and
   * excludes TYPE_INVALID itself.
   */
  @Override
  protected int getViewTypeCount2()
  {
    return ItemType.TYPE_INVALID.ordinal();
  }


  /**
   * Names the loader class the base fragment instantiates; it is configured through the
   * WidgetCallback methods at the end of this class.
   */
  @Override
  protected Class<? extends WidgetCallback> getTaskClass()
  {
    return AsyncLoaderTask.class;
  }


  /**
   * Same view-model object that getResults returns, so the base class and this class read one
   * shared SectionResults.
   */
  @Override
  protected Object getResultSet()
  {
    return ((ArtistViewModel) viewModel).filter;
  }


  /**
   * Wraps this fragment as the loader so AsyncLoaderTask.doInBackground calls back into this
   * fragment's loadResults.
   */
  @Override
  protected Object getTaskArgument()
  {
    LoaderArgs args = new LoaderArgs();
    args.setLoader(this);
    return args;
  }


  /**
   * Handed to the task through onItemSelected, where it becomes the TidalManager passed to
   * loadResults.
   */
  @Override
  protected Object getTaskParam()
  {
    return TidalManager.getInstance();
  }


  @Override
  protected View createEmptyView(final LayoutInflater inflater)
  {
    // Inflated with no parent, so the caller is left to attach the view.
    View view;
    ((TextView) (view = inflater.inflate(R.layout.generic_emptyview_text, null, false))).setText(R.string.Tidal_No_Tracks_Found);
    return view;
  }


  /**
   * Re-labels the incoming failure intent with the launch-failure action and rebroadcasts it on
   * the local broadcast manager.
   */
  @Override
  protected void onLoadFailure(Intent intent)
  {
    intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
    getBroadcastManager().sendBroadcast(intent);
  }


  /**
   * Singletons and the "More" label are cached here so they are ready before any rows are built or
   * tapped.
   */
  @Override
  public void onAttach(Context context)
  {
    AppLog.debug(LOG_TAG, "onAttach this [" + this + "]");

    super.onAttach(context);

    playerManager = PlayerManager.getInstance();
    playbackHelper = ApplicationSingleton.getInstance();
    tidalManager = TidalManager.getInstance();

    moreLabel = getResources().getString(R.string.Tidal_More);
  }


  /**
   * Requests the next page of tracks, using the number already held as the starting point and 50
   * as the page size; e.g. with 20 tracks loaded it asks for items from 20 onward. Nothing is
   * requested when no tracks are loaded yet, and the listener is only registered in that loaded
   * case.
   */
  @Override
  public void refresh()
  {
    playTrackTask = null;

    loadingMore = true;

    if (getResults() != null && getResults().getTrackResultSet() != null && getResults().getTrackResultSet().getTracks() != null)
    {
      executeTask(getResults().getTrackResultSet().getTracks().length, 50);

      tidalManager.addListener(this);
    }
  }


  @Override
  protected Class<? extends ViewModel> getDataClass()
  {
    return ArtistViewModel.class;
  }


  /**
   * A retry repeats the whole load rather than only the failed page.
   */
  @Override
  public void onRetry()
  {
    reload();
  }


  /**
   * True only for track rows when the current zone is playing or paused from Tidal and the row's
   * track id matches TidalManager's current track; with no current track the row is never
   * highlighted.
   */
  @Override
  protected boolean shouldHighlightItem(ListItem item, int position)
  {
    return (item.getData() != null && item.getData() instanceof Track &&
            (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) ||
             PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone())) &&
            (PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.TIDAL_MEDIA) &&
            (TidalManager.getInstance().getCurrentTrack() != null ?
             (((Track) item.getData()).getId() == TidalManager.getInstance().getCurrentTrack().getId()) :
             false));
  }


  /**
   * Fetches the sections that this screen shows; the loader task calls it off the main thread.
   */
  public abstract SectionResults loadResults(TidalManager tidalManager, int offset, int limit, Object extra) throws TidalException;


  /**
   * Reads the SectionResults kept in the ArtistViewModel, so results survive while the view model
   * lives; setResults writes the same field.
   */
  protected SectionResults getResults()
  {
    return ((ArtistViewModel) viewModel).filter;
  }


  /**
   * Default tag stamped onto tracks and passed to PlayTrackTask; subclasses override it to
   * describe their container.
   */
  protected ContentType getContentType()
  {
    return ContentType.NO_CONTENT;
  }


  /**
   * Resolves the theme's main action-bar icon to a resource id, then combines it with the themed
   * small back arrow into one navigation drawable.
   */
  @Override
  protected Drawable getNavigationIcon()
  {
    TypedValue mTypedValue = new TypedValue();
    requireContext().getTheme().resolveAttribute(R.attr.ab_main_icon, mTypedValue, true);
    int resID = mTypedValue.resourceId;

    return ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), resID);
  }


  /**
   * Picks the header text and the footer marker for buildAlbumItems, since three album-like
   * sections share that builder.
   */
  enum SectionType {TYPE_ALBUM, TYPE_EP_AND_SINGLES, TYPE_APPEARS_ON}


  /**
   * Emits a header before the first album and a "More" footer right after the third when the
   * server total exceeds 3, outside predictive mode. With 5 albums returned and a total of 10 the
   * result is header, a1, a2, a3, footer, a4, a5. An empty or null album array gives an empty list
   * with no header.
   */
  private ArrayList<ListItem> buildAlbumItems(AlbumResultSet albumResultSet, SectionType type)
  {
    boolean headerAdded = false;
    boolean footerAdded = false;
    int count = 0;

    ArrayList<ListItem> results = new ArrayList<>();

    if (albumResultSet != null && albumResultSet.getAlbums() != null)
    {
      ViewMode mode = getViewMode();

      for (Album item : albumResultSet.getAlbums())
      {
        if (!headerAdded)
        {
          ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
          header.setEnabled(false);
          // Every SectionType case assigns a real string, so the -1 default is not reached for the
          // three current types.
          int stringId = -1;
          switch (type)
          {
            case TYPE_ALBUM:
              stringId = R.string.Albums;
              break;
            case TYPE_APPEARS_ON:
              stringId = R.string.Tidal_Appears_On;
              break;
            case TYPE_EP_AND_SINGLES:
              stringId = R.string.Tidal_EP_and_Singles;
              break;
            default:
              break;
          }

          header.setTitle((CharSequence) getResources().getString(stringId).toUpperCase(Locale.getDefault()));
          results.add(header);
          headerAdded = true;
        }

        // Artist id falls back from the single artist to the first of the artists array, and stays
        // empty when that array has no entries.
        String primaryId = "";
        if (item.getArtist() != null)
        {
          primaryId = String.valueOf(item.getArtist().getId());
        }
        else
        {
          Artist[] artists = item.getArtists();
          if (artists.length > 0)
          {
            primaryId = String.valueOf(artists[0].getId());
          }
        }

        String secondaryId = String.valueOf(item.getId());
        String imageUrl = item.getCover();
        String imageSize = TidalImageUrls.getImageUrl(imageUrl, TidalImageUrls.ImageType.TYPE_ALBUM, TidalImageUrls.ImageSize.SIZE_SMALL);
        String title = item.getName();
        ListItem listItem;

        AppLog.debug(LOG_TAG, " Album id = " + secondaryId + " \t AlbumImageURl = " + imageSize);

        // Predictive rows are plain text with no menu, subtitle or image; every other mode gets
        // art, artist subtitle and the album context menu.
        if (mode == ViewMode.TYPE_PREDICTIVE)
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
        }
        else
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemType.TYPE_ALBUM.ordinal());
          listItem.setMenuResId(R.menu.tidal_album_list_item_menu);
          listItem.setSubtitle(item.getArtistsName());
          listItem.setImageUrl(imageSize);
        }

        listItem.setStyleResId(R.style.Theme_Tidal);
        listItem.setTitle((CharSequence) title);
        // The DetailedMenuItem carries the ids, names and image URL that onItemClick reads to
        // build the album navigation intent.
        listItem.setData(new DetailedMenuItem(secondaryId, title, primaryId, item.getArtistName(), imageSize));
        results.add(listItem);

        count++;

        // count reaches 3 once per section, so at most one footer is added; the footer flag also
        // guards against a second one.
        if (!footerAdded && count == 3 && albumResultSet.getTotalNumberOfItems() > 3 && mode != ViewMode.TYPE_PREDICTIVE)
        {
          ListItem footer = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_FOOTER.ordinal());
          footer.setStyleResId(R.style.Theme_Tidal_SeeAll);
          footer.setTitle((CharSequence) moreLabel);
          footer.setContentDescription(
            moreLabel + " " + getResources().getString(R.string.Albums));
          footer.setIconResId(R.drawable.generic_see_all_chevron);

          // The marker object, not the view type, tells onItemClick which see-all intent to
          // request.
          switch (type)
          {
            case TYPE_ALBUM:
              footer.setData(new AlbumFooter());
              break;
            case TYPE_APPEARS_ON:
              footer.setData(new AppearsOnFooter());
              break;
            case TYPE_EP_AND_SINGLES:
              footer.setData(new EpFooter());
              break;
            default:
              break;
          }

          results.add(footer);
          footerAdded = true;
        }
      }
    }
    return results;
  }


  /**
   * Reads the "ResultSet" extra that AsyncLoaderTask.onPostExecute puts on its success broadcast,
   * stores it and returns its count, or 0 when absent.
   */
  @Override
  protected int handleLoadResult(Intent intent)
  {
    setResults((SectionResults) intent.getSerializableExtra("ResultSet"));
    return getResults() != null ? getResults().getCount() : 0;
  }


  /**
   * Concatenates the section lists in a mode-specific order: playlists, albums, tracks for new and
   * genre views; artists, albums, tracks, playlists for search and predictive; tracks then three
   * album sections for the artist view. Sections with no data contribute nothing, and a null
   * result gives an empty list.
   */
  @Override
  protected List<ListItem> getItems2(final Object resultObj)
  {
    ArrayList<ListItem> results = new ArrayList<>();

    if (resultObj != null)
    {
      SectionResults items = (SectionResults) resultObj;

      ArtistResultSet artistResultSet = items.artistResultSet;
      AlbumResultSet albumResultSet = items.albumResultSet;
      AlbumResultSet epAndSinglesResultSet = items.epAndSinglesResultSet;
      AlbumResultSet appearsOnResultSet = items.appearsOnResultSet;
      TrackResultSet trackResultSet = items.trackResultSet;
      PlaylistResultSet playlistResultSet = items.playlistResultSet;

      ViewMode mode = getViewMode();

      switch (mode)
      {
        case TYPE_WHATS_NEW:
        case TYPE_GENRE:
          results.addAll(buildPlaylistItems(playlistResultSet));
          results.addAll(buildAlbumItems(albumResultSet, SectionType.TYPE_ALBUM));
          results.addAll(buildTrackItems(trackResultSet));
          break;
        case TYPE_SEARCH:
        case TYPE_PREDICTIVE:
          results.addAll(buildArtistItems(artistResultSet));
          results.addAll(buildAlbumItems(albumResultSet, SectionType.TYPE_ALBUM));
          results.addAll(buildTrackItems(trackResultSet));
          results.addAll(buildPlaylistItems(playlistResultSet));
          break;
        case TYPE_ARTIST:
          results.addAll(buildTrackItems(trackResultSet));
          results.addAll(buildAlbumItems(albumResultSet, SectionType.TYPE_ALBUM));
          results.addAll(buildAlbumItems(epAndSinglesResultSet, SectionType.TYPE_EP_AND_SINGLES));
          results.addAll(buildAlbumItems(appearsOnResultSet, SectionType.TYPE_APPEARS_ON));
          break;
      }
    }
    return results;
  }


  /**
   * Same header and after-third-item footer rule as buildAlbumItems; artist rows use the artist
   * style, menu and placeholder art, while predictive rows are text only.
   */
  private ArrayList<ListItem> buildArtistItems(ArtistResultSet artistResultSet)
  {
    boolean headerAdded = false;
    boolean footerAdded = false;
    int count = 0;

    ArrayList<ListItem> results = new ArrayList<>();

    if (artistResultSet != null && artistResultSet.getArtists() != null)
    {
      ViewMode mode = getViewMode();

      for (Artist item : artistResultSet.getArtists())
      {
        if (!headerAdded)
        {
          ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
          header.setEnabled(false);
          header.setTitle((CharSequence) getResources().getString(R.string.Tidal_Artists).toUpperCase(Locale.getDefault()));
          results.add(header);
          headerAdded = true;
        }

        String title = item.getName();
        String secondaryId = "" + item.getId();
        String imageUrl = item.getPicture();
        String imageSize = TidalImageUrls.getImageUrl(imageUrl, TidalImageUrls.ImageType.TYPE_ARTIST, TidalImageUrls.ImageSize.SIZE_SMALL);
        ListItem listItem;
        if (mode == ViewMode.TYPE_PREDICTIVE)
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
          listItem.setStyleResId(R.style.Theme_Tidal);
        }
        else
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_CONTEXT_MENU, ItemType.TYPE_ARTIST.ordinal());
          listItem.setStyleResId(R.style.Theme_Tidal_Artist);
          listItem.setMenuResId(R.menu.tidal_artist_list_item_menu);
          listItem.setPlaceholderResId(R.drawable.tidal_default_art_artist);
          listItem.setImageUrl(imageSize);
        }
        listItem.setTitle((CharSequence) title);
        // Artist rows carry an AlbumMenuItem, which onItemClick treats as an artist and turns into
        // an artist contents intent.
        listItem.setData(new AlbumMenuItem(title, secondaryId, imageSize));
        results.add(listItem);

        count++;

        if (!footerAdded && count == 3 && artistResultSet.getTotalNumberOfItems() > 3 && mode != ViewMode.TYPE_PREDICTIVE)
        {
          ListItem footer = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_ARTIST_FOOTER.ordinal());
          footer.setStyleResId(R.style.Theme_Tidal_SeeAll_Artist);
          footer.setTitle((CharSequence) moreLabel);
          footer.setContentDescription(moreLabel + " " + getResources().getString(R.string.Artists));
          footer.setIconResId(R.drawable.generic_see_all_chevron);
          footer.setData(new ArtistFooter());
          results.add(footer);
          footerAdded = true;
        }
      }
    }
    return results;
  }


  /**
   * Builds playlist rows under the Moods header with the same header and footer rule as the other
   * builders; the image URL stays empty when a playlist has no image.
   */
  private ArrayList<ListItem> buildPlaylistItems(PlaylistResultSet playlistResultSet)
  {
    boolean headerAdded = false;
    boolean footerAdded = false;
    int count = 0;

    ArrayList<ListItem> results = new ArrayList<>();

    if (playlistResultSet != null && playlistResultSet.getPlaylists() != null)
    {
      Playlist[] items = playlistResultSet.getPlaylists();
      ViewMode mode = getViewMode();

      for (Playlist item : items)
      {
        if (!headerAdded)
        {
          ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
          header.setEnabled(false);
          header.setTitle((CharSequence) getResources().getString(R.string.Tidal_Moods).toUpperCase(Locale.getDefault()));
          results.add(header);
          headerAdded = true;
        }

        String title = item.getTitle();
        long duration = item.getDuration();
        int numberOfTracks = item.getNumberOfTracks();
        int id = item.getId();
        String uuid = item.getUuid();
        String tag = item.getETag();

        String imageUrl = "";
        if (item.getImage() != null)
        {
          imageUrl = TidalImageUrls.getImageUrl(item.getImage(), TidalImageUrls.ImageType.TYPE_PLAYLIST, TidalImageUrls.ImageSize.SIZE_LARGE);
        }

        ListItem listItem;

        // Search rows omit the subtitle, while other non-predictive modes show a pluralized track
        // count with the formatted duration, e.g. 12 tracks and their total length.
        if (mode == ViewMode.TYPE_PREDICTIVE)
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
        }
        else if (mode == ViewMode.TYPE_SEARCH)
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_CONTEXT_MENU, ItemType.TYPE_PLAYLIST.ordinal());
          listItem.setStyleResId(R.style.Theme_Tidal_Playlist);
          listItem.setMenuResId(R.menu.tidal_playlist_list_item_menu);
          listItem.setPlaceholderResId(R.drawable.tidal_default_art_playlist);
          listItem.setImageUrl(imageUrl);
        }
        else
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemType.TYPE_PLAYLIST.ordinal());
          listItem.setStyleResId(R.style.Theme_Tidal_Playlist);
          listItem.setSubtitle(getResources().getQuantityString(R.plurals.Tidal_Playlist_Tracks, numberOfTracks, numberOfTracks, com.solrovia.playfi.tidal.ui.TidalManager.formatDuration(duration)));
          listItem.setMenuResId(R.menu.tidal_playlist_list_item_menu);
          listItem.setPlaceholderResId(R.drawable.tidal_default_art_playlist);
          listItem.setImageUrl(imageUrl);
        }
        listItem.setTitle((CharSequence) title);
        listItem.setData(new OwnedPlaylistMenuItem(title, "" + id, imageUrl, uuid, tag));
        results.add(listItem);

        count++;

        // This footer reuses the artist see-all view type and style, but its PlaylistFooter data
        // sends onItemClick to the playlist see-all intent.
        if (!footerAdded && count == 3 && playlistResultSet.getTotalNumberOfItems() > 3 && mode != ViewMode.TYPE_PREDICTIVE)
        {
          ListItem footer = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_ARTIST_FOOTER.ordinal());
          footer.setStyleResId(R.style.Theme_Tidal_SeeAll_Artist);
          footer.setTitle((CharSequence) moreLabel);
          footer.setContentDescription(moreLabel + " " + getResources().getString(R.string.Tidal_Moods));
          footer.setIconResId(R.drawable.generic_see_all_chevron);
          footer.setData(new PlaylistFooter());
          results.add(footer);
          footerAdded = true;
        }
      }
    }
    return results;
  }


  // Marker types telling which "see all" footer was tapped
  private class AppearsOnFooter
  {

  }


  private class EpFooter
  {

  }


  private class AlbumFooter
  {

  }


  private class PlaylistFooter
  {

  }


  private class ArtistFooter
  {

  }


  private class TrackFooter
  {

  }


  /**
   * The Track objects themselves become row data and are changed in place: the streaming flag,
   * container fields, content type and position are written onto them before they are stored.
   */
  private ArrayList<ListItem> buildTrackItems(TrackResultSet trackResultSet)
  {
    boolean headerAdded = false;
    boolean footerAdded = false;
    int count = 0;

    ArrayList<ListItem> results = new ArrayList<>();

    if (trackResultSet != null && trackResultSet.getTracks() != null)
    {
      Track[] items = trackResultSet.getTracks();
      ViewMode mode = getViewMode();

      for (Track item : items)
      {
        if (!headerAdded)
        {
          ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
          header.setEnabled(false);
          header.setTitle((CharSequence) getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault()));
          results.add(header);
          headerAdded = true;
        }

        String title = item.getTitle();

        boolean enabled;
        // Predictive and search results are always treated as playable; other modes keep the
        // server's streaming flag, and the chosen value is written back to the track.
        if ((mode != ViewMode.TYPE_PREDICTIVE) && (mode != ViewMode.TYPE_SEARCH))
        {
          enabled = item.isAllowStreaming();
        }
        else
        {
          enabled = true;
        }
        item.setAllowStreaming(enabled);

        String imageUrl = TidalImageUrls.getImageUrl(item.getCover(), TidalImageUrls.ImageType.TYPE_ALBUM, TidalImageUrls.ImageSize.SIZE_SMALL);
        ListItem listItem;

        if (mode == ViewMode.TYPE_PREDICTIVE)
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
          listItem.setStyleResId(R.style.Theme_Tidal);
        }
        else
        {
          listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU, ItemType.TYPE_TRACK.ordinal());
          listItem.setStyleResId(R.style.Theme_Tidal);
          listItem.setSubtitle(item.getArtistsName());
          // Unplayable tracks are shown dimmed and unavailable, and onItemClick ignores taps on
          // them.
          listItem.setDimmed(!enabled);
          listItem.setUnavailable(!enabled);
          listItem.setMenuResId(R.menu.tidal_track_list_item_menu);
          listItem.setImageUrl(imageUrl);
        }

        listItem.setTitle((CharSequence) title);

        item.setContainerName(getContainerName());
        item.setContainerId(getContainerId());
        item.setContainerImageUrl(getContainerImageUrl());
        item.setContentTypeString(getContentType().getTypeString());
        // Position is the 0-based index within this section, matching the track's index in the
        // result array that startTrack passes to PlayTrackTask; e.g. the third track row gets
        // position 2.
        item.setPosition(count);
        listItem.setData(item);
        results.add(listItem);

        count++;

        if (!footerAdded && count == 3 && trackResultSet.getTotalNumberOfItems() > 3 && mode != ViewMode.TYPE_PREDICTIVE)
        {
          ListItem footer = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_FOOTER.ordinal());
          footer.setStyleResId(R.style.Theme_Tidal_SeeAll);
          footer.setTitle((CharSequence) moreLabel);
          footer.setContentDescription(moreLabel + " " + getResources().getString(R.string.Tracks));
          footer.setIconResId(R.drawable.generic_see_all_chevron);
          footer.setData(new TrackFooter());
          results.add(footer);
          footerAdded = true;
        }
      }
    }
    return results;
  }


  /**
   * Decides section order, row layouts and streaming rules throughout the build and playback
   * methods.
   */
  protected abstract ViewMode getViewMode();

  /**
   * The three container getters default to empty and are stamped onto every track and passed to
   * PlayTrackTask; subclasses override them to name the album or playlist being shown.
   */
  protected String getContainerName()
  {
    return "";
  }


  protected String getContainerId()
  {
    return "";
  }


  protected String getContainerImageUrl()
  {
    return "";
  }


  @Override
  protected int getHeaderLayoutId()
  {
    return -1;
  }


  @Override
  protected String getTaskName()
  {
    return null;
  }


  /**
   * Column count handed to the base list fragment.
   */
  @Override
  protected int getColumnCount()
  {
    return 3;
  }


  /**
   * This fragment receives the incremental page callbacks below.
   */
  @Override
  protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener()
  {
    return this;
  }


  @Override
  protected int getThemeResId()
  {
    return R.style.Theme_Tidal;
  }


  /**
   * No state is saved or restored here; results persist through the ArtistViewModel instead.
   */
  @Override
  protected void onSaveState(Bundle outState, String TAG)
  {
    //Do Nothing
  }


  @Override
  protected void onRestoreState(Bundle savedInstanceState, String TAG)
  {
    //Do Nothing
  }


  /**
   * Dispatches on the row's data type: detail items build album, playlist or artist navigation
   * intents, footer markers ask the subclass for a see-all intent, and tracks start playback
   * without sending any intent. Header rows and unknown data fall through with a null intent, so
   * nothing is broadcast.
   */
  @Override
  protected void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem item)
  {
    Intent createIntent = null;
    Object object = item.getData(); // get type of item to decide which fragment to content swap to
    if (object instanceof DetailedMenuItem)
    {
      DetailedMenuItem menuItem = (DetailedMenuItem) object;

      Intent intent = new Intent();
      // Long.valueOf parses the string id, so a non-numeric id throws NumberFormatException here.
      intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", Long.valueOf(menuItem.itemId));
      intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", menuItem.imageUrl);
      intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", menuItem.title);
      intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", menuItem.primaryId);
      intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", menuItem.secondaryId);
      intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
      createIntent = intent;
    }
    else if (object instanceof OwnedPlaylistMenuItem)
    {
      OwnedPlaylistMenuItem menuItem = (OwnedPlaylistMenuItem) object;

      Intent intent = new Intent();
      intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", menuItem.getOwnerName());
      intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", menuItem.getTitle());
      intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_image_url", menuItem.getImageUrl());

      intent.setAction("com.solrovia.playfi.tidal.playlist_contents_fragment");
      createIntent = intent;
    }
    else if (object instanceof AlbumMenuItem)
    {
      AlbumMenuItem menuItem = (AlbumMenuItem) object;

      Intent intent = new Intent();
      intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(menuItem.itemId));
      intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", menuItem.getTitle());
      intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", menuItem.getImageUrl());
      intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
      createIntent = intent;
    }
    else if (object instanceof Track)
    {
      // Tracks whose streaming flag is false are ignored on tap.
      if (((Track) object).isAllowStreaming())
      {
        startTrack(((Track) object).getPosition(), item);
      }
      createIntent = null;
    }
    else if (object instanceof TrackFooter)
    {
      createIntent = createTrackSeeAllIntent();
    }
    else if (object instanceof ArtistFooter)
    {
      createIntent = createArtistSeeAllIntent();
    }
    else if (object instanceof AlbumFooter)
    {
      createIntent = createAlbumSeeAllIntent();
    }
    else if (object instanceof AppearsOnFooter)
    {
      createIntent = createAppearsOnSeeAllIntent();
    }
    else if (object instanceof EpFooter)
    {
      createIntent = createEpSeeAllIntent();
    }
    else if (object instanceof PlaylistFooter)
    {
      createIntent = createPlaylistSeeAllIntent();
    }

    if (createIntent != null)
    {
      getBroadcastManager().sendBroadcast(createIntent);
    }
  }


  /**
   * Opens the now-playing screen instead of restarting when the tapped track is already playing or
   * paused from Tidal in the current zone. Otherwise it queues the whole loaded track array,
   * starting at the tapped track's position; in predictive and search mode every track is first
   * marked streamable so none is skipped.
   */
  protected void startTrack(int trackPosition, ListItem item)
  {
    boolean selectingAlreadyPlaying = false;

    PlayerManager playerManager = PlayerManager.getInstance();
    Track selectedTrack = (Track) item.getData();

    if (((playerManager.isPaused(playbackHelper.getCurrentZone()) || playerManager.isPlaying(playbackHelper.getCurrentZone())) &&
         (playerManager.getPlaybackSource(playbackHelper.getCurrentZone()) == PlaybackSource.TIDAL_MEDIA) &&
         (tidalManager.getCurrentTrack() != null ? (tidalManager.getCurrentTrack().getId() == selectedTrack.getId()) : false)))
    {
      selectingAlreadyPlaying = true;
    }

    AppLog.debug(LOG_TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlaying + ", mPlayTrackTask: " + playTrackTask);
    if (selectingAlreadyPlaying)
    {
      launchNowPlaying();
    }
    else if (getResults() != null && getResults().trackResultSet != null && getResults().trackResultSet.getTracks() != null)
    {
      if (getViewMode() == ViewMode.TYPE_PREDICTIVE || getViewMode() == ViewMode.TYPE_SEARCH)
      {
        for (Track t : getResults().trackResultSet.getTracks())
        {
          t.setAllowStreaming(true);
        }
      }

      // The array is copied into a new ArrayList so the play task gets a growable list separate
      // from the fixed-size Arrays.asList view.
      startPlayTask(new ArrayList(Arrays.asList(getResults().trackResultSet.getTracks())), trackPosition);
    }
  }


  public void setResults(SectionResults results)
  {
    ((ArtistViewModel) viewModel).filter = results;
  }


  /**
   * Only one play task is started until refresh resets the field, so repeated taps in the meantime
   * are ignored.
   */
  private void startPlayTask(List<Track> tracks, int startingPosition)
  {
    if (playTrackTask == null)
    {
      playTrackTask = new PlayTrackTask(tracks, getContainerName(), getContainerId(), getContainerImageUrl(), getContentType(), false, getBroadcastManager(), this);

      playTrackTask.execute(new Integer[]{startingPosition});
    }
  }


  /**
   * Asks the host, by local broadcast, to show the now-playing fragment.
   */
  private void launchNowPlaying()
  {
    Intent createIntent = new Intent();
    createIntent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
    getBroadcastManager().sendBroadcast(createIntent);
  }


  /**
   * Only logs the failure and returns true to the load service.
   */
  @Override
  public boolean onIncrementalLoadFailure(String taskName, Intent intent)
  {
    AppLog.info(getLogTag(), "onIncrementalLoadFailure");

    return true;
  }


  /**
   * Prepares each newly loaded track and appends all of them to TidalManager, returning how many
   * were added. Predictive and search tracks are only made streamable; in other modes each gets
   * the container fields and content type. When the container has no image URL, the first new
   * track's cover at large size is used instead; a null or track-less result adds 0.
   */
  @Override
  public int onIncrementalLoadSuccess(String taskName, Object results, Intent intent, boolean interruption)
  {
    AppLog.info(getLogTag(), "onIncrementalLoadSuccess");

    int added = 0;
    if (results instanceof SectionResults)
    {
      SectionResults items = (SectionResults) results;
      if (items.getTrackResultSet() != null && items.getTrackResultSet().getTracks() != null)
      {
        Track[] newTracks = items.getTrackResultSet().getTracks();
        String imageUrl = getContainerImageUrl();
        if (org.apache.commons.lang3.StringUtils.isBlank(imageUrl) && newTracks.length > 0)
        {
          imageUrl = TidalImageUrls.getImageUrl(
            String.valueOf(newTracks[0].getCover()),
            TidalImageUrls.ImageType.TYPE_ALBUM,
            TidalImageUrls.ImageSize.SIZE_LARGE);
        }
        for (Track track : newTracks)
        {
          if (getViewMode() == ViewMode.TYPE_PREDICTIVE || getViewMode() == ViewMode.TYPE_SEARCH)
          {
            track.setAllowStreaming(true);
          }
          else
          {
            track.setContainerId(getContainerId());
            track.setContainerName(getContainerName());
            track.setContainerImageUrl(imageUrl);
            track.setContentTypeString(getContentType().getTypeString());
          }
        }

        TidalManager.getInstance().addTracks(Arrays.asList(newTracks));

        added = newTracks.length;
      }
    }
    return added;
  }


  /**
   * Clears the flag set by refresh so another page can be requested.
   */
  @Override
  public void onIncrementalLoadCanceled(String taskName)
  {
    AppLog.info(getLogTag(), "onIncrementalLoadCanceled");

    loadingMore = false;
  }


  /**
   * Static so it holds no reference to a fragment instance except through LoaderArgs. All of its
   * fields come through the WidgetCallback setters, which must run before execution:
   * doInBackground dereferences args and onPostExecute uses the broadcast manager and action
   * strings.
   */
  public static class AsyncLoaderTask
    extends BackgroundTask<Void, Void, TidalResultCode>
    implements WidgetCallback
  {
    private int offset;
    private int limit;

    private LoaderArgs args;

    private TidalManager tidalManager;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager listener;
    private String successAction;
    private String errorAction;

    private String tidalError;
    private SectionResults results;


    /**
     * Runs the loader's loadResults with the stored offset, limit and extras; a TidalException
     * becomes its error code and message instead of propagating, leaving results unset.
     */
    @Override
    protected TidalResultCode doInBackground(Void... param)
    {
      TidalResultCode code = TidalResultCode.SUCCESS;
      try
      {
        results = args.getLoader().loadResults(tidalManager, offset, limit, args.getExtras());
      }
      catch (TidalException e)
      {
        code = e.getErrorEnum();
        tidalError = e.getError();
      }
      return code;
    }


    /**
     * On success, broadcasts the results under "ResultSet" together with a NoMoreData flag; on
     * failure, broadcasts the error code and message under the error action.
     */
    @Override
    protected void onPostExecute(TidalResultCode resultCode)
    {
      if (resultCode == TidalResultCode.SUCCESS)
      {
        Intent intent = new Intent();
        intent.setAction(successAction);
        intent.putExtra("ResultSet", results);

        boolean noMoreData;
        // For incremental runs, data is finished when the page reaches the server total or came
        // back empty: offset 50 with 20 tracks of 70 gives true, offset 0 with 50 of 70 gives
        // false. Non-incremental runs always report no more data.
        if (args.getExtras() instanceof Bundle && ((Bundle) args.getExtras()).getBoolean("is_incremental_execution", false))
        {
          int count = 0;
          Track[] items = results.getTrackResultSet().getTracks();
          if (items != null)
          {
            count += items.length;
          }
          int offset = results.getTrackResultSet().getOffset();
          noMoreData = !(offset + count != results.getTrackResultSet().getTotalNumberOfItems()) || count == 0;
        }
        else
        {
          noMoreData = true;
        }
        intent.putExtra("NoMoreData", noMoreData);
        listener.sendBroadcast(intent);
      }
      else
      {
        Intent intent = new Intent();
        intent.setAction(errorAction);
        intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", resultCode);
        intent.putExtra("com.solrovia.playfi.tidal.error_code", tidalError);
        listener.sendBroadcast(intent);
      }
    }


    /**
     * The base fragment configures the task through these setters: this one supplies the error
     * broadcast action.
     */
    @Override
    public void onTitleChanged(String value)
    {
      errorAction = value;
    }


    /**
     * Stores the page size passed to loadResults.
     */
    @Override
    public void onItemIdChanged(int value)
    {
      limit = value;
    }


    /**
     * Stores the starting offset passed to loadResults.
     */
    @Override
    public void onCountChanged(int value)
    {
      offset = value;
    }


    /**
     * Stores the success broadcast action.
     */
    @Override
    public void onMessageChanged(String value)
    {
      successAction = value;
    }


    /**
     * Receives the LoaderArgs built by getTaskArgument; the cast fails for any other type.
     */
    @Override
    public void onDataChanged(Object value)
    {
      args = (LoaderArgs) value;
    }


    /**
     * Stores the local broadcast manager used to deliver both success and error results.
     */
    @Override
    public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager value)
    {
      listener = value;
    }


    /**
     * Receives the TidalManager supplied by getTaskParam; the cast fails for any other type.
     */
    @Override
    public void onItemSelected(Object value)
    {
      tidalManager = (TidalManager) value;
    }
  }


}
