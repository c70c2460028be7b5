/*
 * Creates a new playlist, or adds tracks to an existing one, through IHeartRadioManager2, then
 * shows a toast and invalidates the playlist fragments. doInBackground calls createPlaylist when
 * createNew is set, and otherwise addTracksToPlaylist when trackIds is non-null and f_2.d accepts
 * playlistId. onPostExecute then reads the returned playlist and any errors captured from a thrown
 * exception.
 */
package com.solrovia.playfi.iheartradio.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.FragmentTransaction;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.BackgroundTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;

/**
 * This task will add a track or multiple tracks to an existing or new playlist.
 */
public class AddToPlaylistTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

    // <editor-fold desc="Private Members">

	private final IHeartRadioManager2 service;
	/**
	 * Held weakly. If the context is gone by onPostExecute, the toasts are skipped, but
	 * invalidation and the broadcast still happen.
	 */
	private final WeakReference<Context> contextRef;
	/**
	 * Resolved from the context's resources in the constructor, so both messages are ready even if
	 * the weak reference is cleared later.
	 */
	private final String createdMessage, addedMessage;
	
	private String playlistName;
	private String playlistId;
    private final int[] trackIds;
	private final boolean createNew;
	/**
	 * Set only from a thrown exception; onPostExecute builds its message from the first entry.
	 */
	private com.solrovia.playfi.sdk.iheartradio.Error[] errors;
	
	private final LocalBroadcastManager broadcastManager;
    /**
     * Stays null when neither branch in doInBackground runs, and then nothing is broadcast.
     */
    private CuratedPlaylists playlist;
	
	// </editor-fold>

	// <editor-fold desc="Public Methods">
	
	public AddToPlaylistTask(Context context, String newPlaylistName, String playlistId, int[] trackIds,
			boolean createNew, LocalBroadcastManager broadcastManager) {
		
		super();
		
		contextRef = new WeakReference<Context>(context);
		Resources res = context.getResources();
		createdMessage = res.getString(R.string.IHeartRadio_Playlist_Created);
		addedMessage = res.getString(R.string.IHeartRadio_Song_Added_To_Playlist);
		
		service = IHeartRadioManager2.getInstance();
		
		this.playlistName = newPlaylistName;
		this.playlistId = playlistId;
		this.trackIds = trackIds;
		this.createNew = createNew;
		this.broadcastManager = broadcastManager;
	}
	
	// </editor-fold>

	// <editor-fold desc="Parent Overrides">

	@Override
	protected IHeartRadioErrorCode doInBackground(Void... params) {
		
		IHeartRadioErrorCode response = IHeartRadioErrorCode.SUCCESS;
		
		try {
		
			// createNew takes precedence: playlistId is ignored whenever a new playlist is made.
			if(createNew)
				playlist = service.createPlaylist(playlistName, trackIds);
			
			else if(trackIds != null && StringUtils.isNotEmpty(playlistId)) {
				playlist = service.addTracksToPlaylist(playlistId, trackIds);
			}
		}
		catch(IHeartRadioException e) {
			response = e.getIHeartRadioErrorEnum();
			errors = e.getErrors();
		}
		
		// When neither branch runs, the result is still SUCCESS with no playlist, so the success
		// toast shows but nothing is broadcast.
		return response;
	}
	

	@Override
	protected void onPostExecute(IHeartRadioErrorCode result) {
		
		Context context = contextRef.get();
		
		if(result == IHeartRadioErrorCode.SUCCESS) {
			if(context != null) {
				// The created message is used only for a new playlist with no tracks; any call
				// with tracks, new or existing, shows the added message.
				if(createNew && trackIds == null)
					Toast.makeText(context, createdMessage, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, addedMessage, Toast.LENGTH_SHORT).show();
			}

			FragmentTransaction transaction = FragmentStackManager.getInstance().getTransaction();
			// Both playlist screens are invalidated on every success, whichever branch ran.
			transaction.invalidate("MyPlaylistsFragment", null);
            transaction.invalidate("MyPlaylistDetailsFragment", null);

			if(broadcastManager != null && playlist != null) {
				Intent intent = new Intent("com.solrovia.playfi.iheartradio.add_to_playlist_success");
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlist);
				broadcastManager.sendBroadcast(intent);
			}
		}
		else {
			if(context != null) {
				// Defaults to the error code's string form when no detail from errors passes
				// f_2.d.
				String errorMessage = "" + result;
				if(errors != null) {
					// The first error's description is tried first, then the first entry of its
					// message array.
					if(StringUtils.isNotEmpty(errors[0].getDescription())) {
						errorMessage = errors[0].getDescription();
					}
					else if(StringUtils.isNotEmpty(errors[0].getMessageArray()[0])) {
						errorMessage = errors[0].getMessageArray()[0];
					}
				}
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// </editor-fold>
}
