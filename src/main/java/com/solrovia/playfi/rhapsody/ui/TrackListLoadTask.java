/*
 * Loads one page in the background and broadcasts it. The WidgetCallback setters must all be
 * called before the task runs. load() then picks one RhapsodyApi call from the list kind in params
 * and keeps the page in resultSet. onPostExecute turns the returned error code into one broadcast,
 * sent under the success action or the failure action.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.List;

/**
 * Loads a page of a Rhapsody track list, of the kind that its {@link TrackListParams} name, and
 * broadcasts it under the list's success action ("ResultSet", "NoMoreData"), or the error code
 * under its failure action. The track lists create it by its class and set it up through the
 * {@link WidgetCallback} calls.
 */
public class TrackListLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> implements WidgetCallback {

    /**
     * These fields are set only through the WidgetCallback calls below, whose names differ from
     * the values they set. Title is the failure action, message is the success action, data is the
     * params, event is the broadcaster, item is the API, count is the offset and item id is the
     * page size.
     */
    private RhapsodyApi rhapsodyApi;
    private LocalBroadcastManager broadcaster;
    private TrackListParams params;
    private String successAction;
    private String failureAction;
    private int offset;
    private int limit;
    /**
     * Written by doInBackground and read by onPostExecute, and in both only on success.
     */
    private RhapsodyTrackResultSet resultSet;

    @Override
    protected RhapsodyErrorCode doInBackground(Void... nothing) {
        try {
            // Only a RhapsodyException becomes an error code; any other exception is not caught
            // here.
            resultSet = load();
        } catch (RhapsodyException e) {
            return e.getErrorEnum();
        }
        return RhapsodyErrorCode.SUCCESS;
    }

    private RhapsodyTrackResultSet load() throws RhapsodyException {
        // A null content type loads the user library, the same as the default branch.
        ContentType type = params.getContentType() != null ? params.getContentType() : ContentType.USER_LIBRARY;
        String id = params.getExtraValue();
        switch (type) {
            case SEARCH:
                // The query is passed in its string form, so a null parameter becomes the text
                // "null".
                return rhapsodyApi.searchTracks(String.valueOf(params.getParameter()), offset, limit);
            case TOP:
                return rhapsodyApi.getTopTracks(offset, limit);
            case GENRE:
                // The extra value is the id for the genre, artist, album and playlist lists; the
                // other kinds ignore it.
                return rhapsodyApi.getGenreTracks(id, offset, limit);
            case ARTIST:
                return rhapsodyApi.getArtistTracks(id, offset, limit);
            case ALBUM:
                return rhapsodyApi.getAlbumTracks(id, offset, limit);
            case PLAYLIST:
                return rhapsodyApi.getPlaylistTracks(id, offset, limit);
            case FAVORITE:
                return rhapsodyApi.getFavoriteTracks(offset, limit);
            case QUEUE:
                // The play queue is held by the client: it comes as one page.
                List<RhapsodyTrack> queue = rhapsodyApi.getPlayQueue();
                RhapsodyTrackResultSet queued = new RhapsodyTrackResultSet();
                // Any offset past zero gets an empty page. For example, 30 queued tracks with
                // limit 20 fill the first page, and since 30 is not below 20 one more load
                // follows, which returns 0 tracks and ends the list.
                queued.setTracks(offset == 0 ? queue.toArray(new RhapsodyTrack[0]) : new RhapsodyTrack[0]);
                return queued;
            default:
                return rhapsodyApi.getUserLibraryTracks(offset, limit);
        }
    }

    @Override
    protected void onPostExecute(RhapsodyErrorCode result) {
        Intent intent = new Intent();
        if (result == RhapsodyErrorCode.SUCCESS) {
            intent.setAction(successAction);
            intent.putExtra("ResultSet", resultSet);
            // With limit 20, a page of 20 asks for another load, while a page of 7 or a null array
            // ends the list. With limit 0, an empty non-null page does not end it.
            RhapsodyTrack[] tracks = resultSet.getTracks();
            // A page shorter than the page size is the last one.
            intent.putExtra("NoMoreData", tracks == null || tracks.length < limit);
        } else {
            intent.setAction(failureAction);
            // On failure resultSet is not read; the error code goes as the enum value under the
            // error extra.
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
        }
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onTitleChanged(String failureAction) {
        this.failureAction = failureAction;
    }

    @Override
    public void onMessageChanged(String successAction) {
        this.successAction = successAction;
    }

    @Override
    public void onDataChanged(Object params) {
        this.params = (TrackListParams) params;
    }

    @Override
    public void onEventReceived(LocalBroadcastManager broadcastManager) {
        broadcaster = broadcastManager;
    }

    @Override
    public void onItemSelected(Object controller) {
        rhapsodyApi = (RhapsodyApi) controller;
    }

    @Override
    public void onCountChanged(int offset) {
        this.offset = offset;
    }

    @Override
    public void onItemIdChanged(int pageSize) {
        limit = pageSize;
    }
}
