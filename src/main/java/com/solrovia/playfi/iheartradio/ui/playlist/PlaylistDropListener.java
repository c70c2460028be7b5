/*
 * Handles a drag-and-drop in the edit list by moving one stream item within the fragment's
 * streaming info, rebuilding the displayed rows and flagging the playlist as altered so that Save
 * sends the new order.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlaylistDropListener implements DragSortListView.DropListener {

    final MyPlaylistDetailsEditFragment fragment;

    PlaylistDropListener(MyPlaylistDetailsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        AppLog.log(fragment.logTag, "onDrop - from: " + from + ", to: " + to);
        // Both indices must fall inside the current stream item array; an out-of-range drop
        // changes nothing.
        if(from >=0 && from <fragment.getStreamingInfo().getStreamItems().length
                && to >=0 && to < fragment.getStreamingInfo().getStreamItems().length){
            StreamItems[] streamItems = fragment.getStreamingInfo().getStreamItems();
            List<StreamItems> data = new ArrayList<>();
            Collections.addAll(data,streamItems);
            // Remove then insert shifts the items in between. With [A,B,C,D], from 1 to 3 gives
            // [A,C,D] and then [A,C,D,B].
            StreamItems track = data.remove(from);

            data.add(to, track);
            fragment.getStreamingInfo().setStreamItems(data.toArray(new StreamItems[data.size()]));
            fragment.getStreamingInfo().setItemsCount(data.size());
            fragment.getStreamingInfo().setPlaylistId(fragment.playlistId);
            fragment.getStreamingInfo().setPlaylistName(fragment.playlistName );
            data.clear();

            fragment.updateItems(fragment.getItems2(fragment.getStreamingInfo()));
            // Marks the edit as unsaved; onOptionsItemSelected checks this to decide between
            // saving and simply closing.
            fragment.isAltered = true;
        }
    }
}
