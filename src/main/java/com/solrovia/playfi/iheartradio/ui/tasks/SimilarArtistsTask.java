/*
 * Fetches the artists similar to one artist and sends a short subtitle naming at most three of
 * them, tagged with that artist id. doInBackground stores the data set in artists and returns
 * SUCCESS or the exception's error code, and onPostExecute turns that into the subtitle text. Two
 * tasks are equal when they share an artistId.
 */
package com.solrovia.playfi.iheartradio.ui.tasks;

import android.content.Intent;

import com.solrovia.playfi.sdk.iheartradio.ArtistDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.BackgroundTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * A task to load similar artists for an artist and broadcast up to three of their names.
 */
public class SimilarArtistsTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> implements Serializable {

    // <editor-fold desc="Private Members">

    private LocalBroadcastManager broadcastManager;
	private final long artistId;
    /**
     * Filled by doInBackground, then read by onPostExecute and by hashCode.
     */
    private ArtistDataSet artists;

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public SimilarArtistsTask(LocalBroadcastManager broadcastManager, long artistId) {
		super();
	
		this.broadcastManager = broadcastManager;
        this.artistId = artistId;
	}

    // </editor-fold>

    // <editor-fold desc="Overrides">

    @Override
    public boolean equals(Object o) {
        // Only artistId is compared; the loaded artists play no part in equality.
        return (o instanceof SimilarArtistsTask) && (this.artistId == ((SimilarArtistsTask)o).artistId);
    }

    @Override
    public int hashCode() {
        // Example: artistId 2 with no artists loaded gives 62. The id is cast to int first, so
        // only its low 32 bits count.
        return ((int) artistId)*31 + (artists != null ? artists.hashCode() : 0);
    }

    // </editor-fold>

    // <editor-fold desc="Parent Overrides">

	@Override
	protected IHeartRadioErrorCode doInBackground(Void... params) {

		IHeartRadioErrorCode error = IHeartRadioErrorCode.SUCCESS;
		
		try {
			artists = IHeartRadioManager2.getInstance().getSimilarArtists(artistId);
		} catch (IHeartRadioException e) {
			// On failure, artists keeps whatever value it had before, and the error code becomes
			// the result.
			error = e.getIHeartRadioErrorEnum();
		}
		return error;
	}
	
	@Override
	protected void onPostExecute(IHeartRadioErrorCode result) {

        StringBuilder similarArtists = new StringBuilder();
		if(result == IHeartRadioErrorCode.SUCCESS) {
			// A null data set or a null artist array counts as zero artists.
			int num = (artists != null && artists.getArtists() != null) ? artists.getArtists().length : 0;

			if(num > 0) {
                int i=0;
				// Example: with artists A, B, C and D, the loop appends "A, B, C, " and stops
				// after three names.
				while(i < num && i < 3) {
					similarArtists.append(artists.getArtists()[i++].getArtistName());
                    similarArtists.append(", ");
				}
                // Removes the final separator, turning "A, B, C, " into "A, B, C". The num > 0
                // guard ensures the builder holds at least two characters.
                similarArtists.delete(similarArtists.length() - 2, similarArtists.length());
			}
		}

        // Sent even on failure or when there are no artists, with an empty subtitle, so listeners
        // always get a reply for artistId.
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheart.similar_artist_update");
        i.putExtra("com.solrovia.playfi.iheartradio.list_item_subtitle", similarArtists.toString());
        i.putExtra("com.solrovia.playfi.iheartradio.content_id", artistId);
        broadcastManager.sendBroadcast(i);
	}

    // </editor-fold>
}
