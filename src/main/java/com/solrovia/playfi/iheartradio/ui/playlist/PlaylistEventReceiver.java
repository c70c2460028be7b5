/*
 * Listens for playlist broadcasts on behalf of MyPlaylistDetailsFragment and updates that
 * fragment's shared state in place. Each action string maps to a small type code, which the second
 * switch handles. Tracks added to the shown playlist replace its track data and refresh the views,
 * and deleting the shown playlist re-broadcasts the intent as a pop request. A deleted track is
 * removed from the fragment's index-aligned curatedTracks, trackIds and stream item arrays before
 * the rows are rebuilt.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CuratedTracks;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;
import java.util.List;

class PlaylistEventReceiver extends BroadcastReceiver {

    final MyPlaylistDetailsFragment fragment;

    PlaylistEventReceiver(MyPlaylistDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The initial 0 is always overwritten; unknown actions become -1, which matches no case
        // and so does nothing.
        int type = 0;
        String tmp = intent.getAction();
            switch (tmp) {
                case "com.solrovia.playfi.iheartradio.delete_playlist_track_success":
                    type = 2;
                    break;
                case "com.solrovia.playfi.iheartradio.delete_playlist_success":
                    type = 1;
                    break;
                case "com.solrovia.playfi.iheartradio.add_to_playlist_success":
                    type = 0;
                    break;
                default:
                    type = -1;
                    break;
            }
            switch (type){
                case 0:
                    // Only a CuratedPlaylists extra whose id equals the shown playlist's id is
                    // applied; other playlists are ignored.
                    if((intent.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object") instanceof  CuratedPlaylists)) {
                        CuratedPlaylists curatedPlaylists = (CuratedPlaylists) intent
                                .getSerializableExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object");
                        if (curatedPlaylists != null && curatedPlaylists.getId().equals(fragment.playlistId)) {
                            fragment.trackIds = curatedPlaylists.getTrackIds();
                            fragment.curatedTracks = curatedPlaylists.getCuratedTracks();
                            ((ForYouViewModel) fragment.viewModel).streamingUrlInfo = null;

                            // The loaded stream items and the rows have just been dropped, so the
                            // reload shows the playlist's tracks once each.
                            fragment.resetList();
                            fragment.reloadData();

                        }
                    }
                    break;
                case 1:
                    tmp = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_id");
                    if (tmp != null && tmp.equals(fragment.playlistId)) {
                        // The same intent is reused with only its action changed, so its extras,
                        // including the playlist id, go along with the pop request.
                        intent.setAction("com.solrovia.playfi.iheartradio.pop_playlist_details_fragment");
                        fragment.getBroadcastManager().sendBroadcast(intent);
                    }
                    break;
                case 2:
                    // Runs only while the details fragment is on the stack and has stream items to
                    // filter.
                    if (FragmentStackManager.getInstance().getFragmentStack().contains("MyPlaylistDetailsFragment", null)
                            && fragment.getStreamingInfo() != null
                            && fragment.getStreamingInfo().getStreamItems() != null) {
                        String trackId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.track_id");
                        String playlistId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_id");

                        // Deletions for another playlist are ignored; the match uses the streaming
                        // info's playlist id.
                        if (!playlistId.equals(fragment.getStreamingInfo().getPlaylistId())) {
                            break;
                        }

                        List<CuratedTracks> deletedItems = new ArrayList<CuratedTracks>();
                        List<StreamItems> streamingInfo = new ArrayList<>();
                        List<Integer> trackIds = new ArrayList<>();

                        StreamItems[] streamItems = fragment.getStreamingInfo().getStreamItems();
                        if (streamItems != null) {
                            // The index walks streamItems, curatedTracks and trackIds together, so
                            // all three must stay aligned and be at least as long as streamItems.
                            for (int i = 0; i < streamItems.length; i++) {
                                // An entry is dropped only when both its track id and its stream
                                // unique id equal trackId. With trackId "7", ids "7"/"7" are
                                // dropped, while "7"/"9" are kept.
                                if (!fragment.curatedTracks[i].getId().equals(trackId)
                                        || !streamItems[i].getItemContent().getUniqueId().equals(trackId)) {
                                    streamingInfo.add(streamItems[i]);
                                    deletedItems.add(fragment.curatedTracks[i]);
                                    trackIds.add(fragment.trackIds[i]);
                                }
                            }
                        }

                        // The kept entries replace the fragment's arrays, and the playlist object
                        // and streaming info are then updated to match.
                        fragment.curatedTracks = deletedItems.toArray(new CuratedTracks[deletedItems.size()]);
                       fragment.trackIds = org.apache.commons.lang3.ArrayUtils.toPrimitive(trackIds.toArray
                               (new Integer[trackIds.size()]));

                        fragment.getCuratedPlaylist().setCuratedTracks(fragment.curatedTracks);
                        fragment.getCuratedPlaylist().setCuratedTracksCount(fragment.curatedTracks.length);

                        fragment.getStreamingInfo().setStreamItems(
                                streamingInfo.toArray(new StreamItems[streamingInfo.size()]));
                        fragment.getStreamingInfo().setItemsCount(streamingInfo.size() - 1);

                        // Rows are rebuilt from the filtered streaming info before the views
                        // refresh.
                        List<ListItem> data = new ArrayList<>(fragment.getItems2(fragment.getStreamingInfo()));

                        fragment.updateItems(data);
                        fragment.refreshHeader();
                    }

                    break;
            }
    }
}
