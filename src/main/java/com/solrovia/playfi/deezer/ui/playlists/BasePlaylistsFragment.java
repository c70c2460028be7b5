/*
 * Base list screen for Deezer playlists. Subclasses supply fetchPage; PlaylistPageTask runs it on
 * a worker thread and broadcasts the page, or its error code, on the subclass's success or fail
 * action. appendPage merges each received page into playlistData, and getData hands that to
 * getItems2, which builds the rows. Tapping a playlist broadcasts a request to open its contents,
 * and the context menu's delete entry broadcasts a request for a confirmation dialog. playlistData
 * is also written to and read back from the saved instance state.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.deezer.ui.DeezerDialogTask;
import com.solrovia.playfi.deezer.ui.browse.DeezerContextMenu;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BasePlaylistsFragment extends DeezerContextMenu {

    protected PlaylistDataSet playlistData;
    protected DeezerManager deezerService;

    private String deleteSuccessText;

    // Methods inherited from Fragment
    @Override public void onAttach(Context context) {
	    AppLog.log(TAG, "onAttach this [" + this + "]");
	    
	    super.onAttach(context);
        // The service and the delete text are fetched on attach, so subclasses can use
        // deezerService in fetchPage once the fragment is attached.
        deezerService = DeezerManager.getInstance();

        deleteSuccessText = getString(R.string.Was_Successfully_Deleted);
	}

    // Methods inherited from DeezerContextMenu
	@Override protected boolean onContextMenuItem(PopupMenu parent, MenuItem menuItem, ListItem item,
			int itemPosition) {
		// Only rows backed by a Playlist are handled; header rows carry no data and fall through
		// to false.
		if (!(item.getData() instanceof Playlist)) {
			return false;
		}

		Playlist playlist = (Playlist)item.getData();
		if (menuItem.getItemId() == R.id.deletePlaylist) {
			// Nothing is deleted here. It requests a yes/no alert tagged DELETE_PLAYLIST and
			// attaches the Playlist object so the dialog's handler knows which playlist to delete.
			Intent intent = new Intent("com.solrovia.playfi.deezer.launch_alert_dialog");
			intent.putExtra("alert_dialog_title", getResources()
					.getString(R.string.Delete_Playlist));

			String message = String.format(getString(R.string.Playlist_Deleted_Message),
					playlist.getPlaylistTitle());
			intent.putExtra("alert_dialog_message", message);
			intent.putExtra("alert_dialog_positive_button_text", getResources()
					.getString(R.string.Yes).toUpperCase());
			intent.putExtra("alert_dialog_negative_button_text", getResources()
					.getString(R.string.No));
			intent.putExtra("alert_dialog_task_enum",
					DeezerDialogTask.AlertTaskType.DELETE_PLAYLIST);
			intent.putExtra("com.solrovia.playfi.deezer.extra.playlist_object", playlist);
			getLocalBroadcaster().sendBroadcast(intent);
			return true;
		}

		return false;
	}

    /**
     * Subclasses can override this to change the message shown when the list is empty.
     */
    protected int getEmptyText() {
		return R.string.Tidal_No_Playlist;
	}

	protected int getContextMenuResId() {
		return R.menu.deezer_playlist_menu;
	}

	@Override protected void onLoadFailure(Intent intent) {
	    Toast.makeText(getActivity(), "Load failure...", Toast.LENGTH_SHORT).show();
	}

    @Override protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item)  {
		// Header rows have no data, so taps on them are ignored.
		if (item != null && item.getData() != null) {
			Object data = item.getData();
			if (data instanceof Playlist) {
				Playlist playlist = (Playlist) data;

				Bundle bundle = new Bundle();
				bundle.putSerializable("com.solrovia.playfi.deezer.extra.playlist_object", playlist);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setAction("com.solrovia.playfi.deezer.playlist_contents_fragment");
				getLocalBroadcaster().sendBroadcast(intent);
			}
		}
	}

    /**
     * Builds rows in display order. A FavoritePlaylistDataSet with a favorite playlist, two own
     * playlists and no friends' playlists gives a favorite row, a My Playlists header and two
     * rows. Its own and friends' lists must be non-null, because isEmpty is called on them. Any
     * other data set becomes a flat list marked FRIEND, so its rows get no context menu.
     */
    @Override protected List<ListItem> getItems2(Object data) {
		ArrayList<ListItem> playlists = new ArrayList<>();

		if (data instanceof PlaylistDataSet) {
			PlaylistDataSet dataSet = (PlaylistDataSet) data;
			if (dataSet instanceof FavoritePlaylistDataSet) {
				FavoritePlaylistDataSet favoriteDataSet = (FavoritePlaylistDataSet) dataSet;

				Playlist favoritePlaylist = favoriteDataSet.getFavoritePlaylist();
				if (favoritePlaylist != null) {
					addPlaylistItem(favoritePlaylist, playlists, PlaylistSource.FAVORITE);
				}

				List<Playlist> myPlaylists = favoriteDataSet.getMyPlaylists();
				if (!myPlaylists.isEmpty()) {
					playlists.add(createHeaderItem(R.string.My_Playlists));
					addPlaylists(myPlaylists, playlists, PlaylistSource.MY);
				}

				List<Playlist> friendPlaylists = favoriteDataSet.getFriendsPlaylists();
				if (!friendPlaylists.isEmpty()) {
					playlists.add(createHeaderItem(R.string.Friends_Playlists));
					addPlaylists(friendPlaylists, playlists, PlaylistSource.FRIEND);
				}
			} else {
				if (dataSet.getPlaylists() != null && !dataSet.getPlaylists().isEmpty()) {
					addPlaylists(dataSet.getPlaylists(), playlists, PlaylistSource.FRIEND);
				}
			}
		}

		return playlists;
	}

    /**
     * Returns how many playlists this page added, and 0 if the result is not a PlaylistDataSet.
     * When data already exists, a new set takes checksum, limit, offset and total from the newest
     * page and keeps the old list with the page's items appended. For example, 20 held plus a page
     * of 20 at offset 20 gives 40 items with offset 20, and the method returns 20.
     */
    @Override protected int appendPage(Intent intent) {
	    int addedCount = 0;
        boolean correctType = intent.getSerializableExtra("ResultSet")
                instanceof PlaylistDataSet;
		if (correctType) {
            PlaylistDataSet dataPage =
                    (PlaylistDataSet) intent.getSerializableExtra("ResultSet");

            if (playlistData != null) {
                PlaylistDataSet combined = new PlaylistDataSet();
                combined.setChecksum(dataPage.getChecksum());
                combined.setLimit(dataPage.getLimit());
                combined.setOffset(dataPage.getOffset());
                combined.setTotal(dataPage.getTotal());

                // Appends to the existing list in place, so both lists must be non-null and the
                // held one must be modifiable.
                playlistData.getPlaylists().addAll(dataPage.getPlaylists());
                combined.setPlaylists(playlistData.getPlaylists());
                playlistData = combined;
            } else {
                playlistData = dataPage;
            }

            addedCount = dataPage.getPlaylists() != null ? dataPage.getPlaylists().size() : 0;
        }

		return addedCount;
	}

    /**
     * No row is preselected.
     */
    @Override protected int getDefaultSelection() {
		return AdapterView.INVALID_POSITION;
	}

    @Override protected Object getData() {
		return playlistData;
	}

    @Override protected View createEmptyView(LayoutInflater inflater) {
		TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getEmptyText());
		return emptyView;
	}

	/**
	 * restoreState reads the same key back and casts it, so the value stored here must be a
	 * PlaylistDataSet or null.
	 */
	@Override protected void saveState(Bundle outState, String key) {
		outState.putSerializable(key, playlistData);
	}

    @Override protected void restoreState(Bundle savedInstanceState, String key) {
		playlistData = (PlaylistDataSet) savedInstanceState.getSerializable(key);
	}

    @Override protected int getThemeResId() {
		return R.style.Theme_Deezer;
	}

    /**
     * Playlists are requested 20 per page.
     */
    @Override protected int getPageSize() {
        return 20;
    }

    /**
     * Each page request becomes a PlaylistPageTask for the given page index.
     */
    @Override protected BackgroundTask2<Void, Void, ?> createPageTask(int index, int internalIndex) {
		return new PlaylistPageTask(index);
	}

    // Internal implementation methods
    private ListItem createHeaderItem(int strResId) {
        // A header row that cannot be selected, titled with the string uppercased in the default
        // locale, and with no data attached, so the click and context-menu handlers skip it.
        ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
        header.setTitle(getString(strResId).toUpperCase(Locale.getDefault()));
        header.setSelectable(false);
        return header;
    }

    private void addPlaylists(List<Playlist> playlists, ArrayList<ListItem> items, PlaylistSource source) {
        for (Playlist playlist : playlists) {
            addPlaylistItem(playlist, items, source);
        }
    }

    /**
     * The favorite playlist is always titled Favorite Tracks. A track count of -1 means no
     * subtext, and any other count picks a plural form, e.g. 1 gives the singular. Only rows from
     * the MY section get a context menu, so only the user's own playlists offer delete.
     */
    private void addPlaylistItem(Playlist playlist, ArrayList<ListItem> items, PlaylistSource source) {
        ListItem item;
        String title = playlist.getPlaylistTitle();
        if (source == PlaylistSource.FAVORITE) {
            title = getString(R.string.Favorite_Tracks);
        }

        String subtext = null;
        int noOfTracks = playlist.getNoOfTracks();
        if (noOfTracks != -1) {
            subtext = getResources().getQuantityString(R.plurals.Tracks, noOfTracks, noOfTracks);
        }

        if (source == PlaylistSource.FAVORITE || source == PlaylistSource.FRIEND) {
            if (subtext == null)
                item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
            else
                item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT);
        } else {
            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            item.setContextMenuResId(getContextMenuResId());
        }

        item.setTitle(title);
        if (subtext != null)
            item.setSubtext(subtext);

        String artUrl = playlist.getCoverMedium();
        item.setImageUrl(artUrl);
        item.setData(playlist);
        items.add(item);
    }

    /**
     * The section a playlist row belongs to; it decides the title override and whether the row
     * gets a context menu.
     */
    enum PlaylistSource {
        FAVORITE,
        MY,
        FRIEND
    }

    /**
     * Fetches one page for the subclass; a DeezerException thrown here becomes a fail broadcast
     * through PlaylistPageTask.
     */
    protected abstract PlaylistDataSet fetchPage(int page) throws DeezerException;

    // AsyncTasks
    // ========================================================================================================
    	
	private class PlaylistPageTask extends BackgroundTask<Void, Void, DeezerErrorCode> {
        private final int pageIndex;

        PlaylistPageTask(int index) {
			this.pageIndex = index;
		}

		/** The playlist page that we fetched */
		protected PlaylistDataSet page;

		/**
		 * Stores the fetched page in a field for onResult; if fetchPage throws, page stays null
		 * and the exception's enum is returned.
		 */
		@Override
		protected DeezerErrorCode runInBackground(Void... params) {
			DeezerErrorCode errorCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;

			try {
				page = fetchPage(pageIndex);
			} catch (DeezerException de) {
				errorCode = de.getErrorEnum();
			}

			return errorCode;
		}

		@Override
		protected void onResult(DeezerErrorCode result) {
			// The success branch reads page, so it relies on fetchPage having returned a non-null
			// set.
			if (result == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
				Intent intent = new Intent();
				intent.setAction(getSuccessAction());
				intent.putExtra("ResultSet", page);

				int numberOfItems = 0;
				if (page.getPlaylists() != null) {
					numberOfItems = page.getPlaylists().size();
				}
				// Ends paging for favorite sets, empty pages, a zero total, or when offset plus
				// count reaches the total. For example, offset 20 with 15 items and total 35 ends,
				// while offset 0 with 20 items and total 35 keeps paging.
				boolean reachedEnd = page instanceof FavoritePlaylistDataSet || numberOfItems == 0
						|| page.getTotal() == 0 || numberOfItems + page.getOffset() == page.getTotal();
				intent.putExtra("NoMoreData", reachedEnd);

				getLocalBroadcaster().sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction(getFailAction());
				// The fail broadcast carries the DeezerErrorCode enum as its only extra.
				intent.putExtra("com.solrovia.playfi.deezer.extra.error_code", result);
				getLocalBroadcaster().sendBroadcast(intent);
			}
		}
	}
}
