/*
 * Loads one page of a Deezer track list in the background, from the container that the list's
 * TrackListOptions name (an artist's page: the artist with his top tracks and albums, the charts, the user's MP3s, a playlist, the play queue or a
 * search), and broadcasts the page as "ResultSet" under the list's success action, or the list's
 * failure action when nothing came back. The list hands its values in through WidgetCallback.
 */
package com.solrovia.playfi.deezer.ui.browse;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.WidgetCallback;

import java.io.Serializable;

/**
 * The WidgetCallback methods are used as plain setters whose names don't match their use.
 * onTitleChanged sets the failure action, onMessageChanged the success action, onDataChanged the
 * TrackListOptions, onEventReceived the broadcaster, onItemSelected the DeezerManager,
 * onCountChanged the offset, and onItemIdChanged the limit. All must be called before the task
 * runs, because doInBackground and onPostExecute read these fields as they are then.
 */
public class TrackLoaderTask extends BackgroundTask<Void, Void, DeezerErrorCode> implements WidgetCallback {

    private DeezerManager deezerManager;
    private LocalBroadcastManager broadcaster;
    private TrackListOptions options;
    private String successAction;
    private String failureAction;
    private int offset;
    private int limit;
    private Serializable result;

    @Override
    protected DeezerErrorCode doInBackground(Void... voids) {
        // Falls back to the shared DeezerManager when onItemSelected handed none in.
        DeezerManager manager = deezerManager != null ? deezerManager : DeezerManager.getInstance();
        if (options == null || options.getContainerType() == null) {
            return DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_FAILED;
        }
        // The paging inputs are used unevenly. ARTIST ignores offset and limit and always passes
        // 0. QUEUE ignores both, SEARCH uses only limit, and CHARTS, MP3 and PLAYLIST use both. A
        // type with no case leaves result untouched, which is null unless it was set by an earlier
        // run of this object, and so reports failure.
        switch (options.getContainerType()) {
            case ARTIST:
                result = manager.getArtistPage(options.getContainerId(), 0);
                break;
            case CHARTS:
                result = manager.getTopTracks(offset, limit);
                break;
            case MP3:
                result = manager.getTracks(offset, limit);
                break;
            case PLAYLIST:
                result = manager.getPlaylistTracks(options.getPlaylistId(), offset, limit);
                break;
            case QUEUE:
                result = manager.getTrackDataSet();
                break;
            case SEARCH:
                result = manager.searchTracks(options.getQuery(), limit);
                break;
            default:
                break;
        }
        // Success depends only on a non-null result, so an empty page still counts as success.
        return result != null ? DeezerErrorCode.PLAYFI_DEEZER_SUCCESS : DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_FAILED;
    }

    @Override
    protected void onPostExecute(DeezerErrorCode code) {
        // Without a broadcaster the result is dropped and no listener learns of it.
        if (broadcaster == null) {
            return;
        }
        Intent intent = new Intent();
        if (code == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
            intent.setAction(successAction);
            intent.putExtra("ResultSet", result);
            // Starts true, so a result that is not a TrackDataSet (such as the artist page) always
            // marks the list as finished.
            boolean last = true;
            if (result instanceof TrackDataSet) {
                TrackDataSet tracks = (TrackDataSet) result;
                int count = tracks.getTracks() != null ? tracks.getTracks().size() : 0;
                // For example, offset 50 plus 25 tracks against a total of 75 gives 75 >= 75, so
                // it is the last page. Offset 0 with 25 of 100 gives false, so another page may be
                // asked for. An empty page stops paging whatever the total says.
                last = count == 0 || tracks.getOffset() + count >= tracks.getTotal();
            }
            intent.putExtra("NoMoreData", last);
        } else {
            intent.setAction(failureAction);
            // The enum goes in as a Serializable extra, so a receiver reads it back with
            // getSerializableExtra.
            intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", code);
        }
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onTitleChanged(String title) {
        failureAction = title;
    }

    @Override
    public void onMessageChanged(String message) {
        successAction = message;
    }

    @Override
    public void onDataChanged(Object dataSet) {
        options = (TrackListOptions) dataSet;
    }

    @Override
    public void onEventReceived(LocalBroadcastManager broadcastManager) {
        broadcaster = broadcastManager;
    }

    @Override
    public void onItemSelected(Object item) {
        deezerManager = (DeezerManager) item;
    }

    @Override
    public void onCountChanged(int newCount) {
        offset = newCount;
    }

    @Override
    public void onItemIdChanged(int id) {
        limit = id;
    }
}
