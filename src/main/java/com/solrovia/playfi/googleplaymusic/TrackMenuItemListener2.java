/*
 * Carries out popup menu choices for a single track in GooglePlayMusicSongsListFragment2. Each
 * choice is passed on to the fragment: add to a playlist, add to the queue through the fragment's
 * manager, or look up and open the artist or album. A toast appears when the lookup finds nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuItemListener2 implements PopupMenu.OnMenuItemClickListener {

	final GooglePlayMusicSongsListFragment2 fragment;
	final GooglePlayTrack track;

	TrackMenuItemListener2(final GooglePlayMusicSongsListFragment2 fragment, final GooglePlayTrack track) {
		this.fragment = fragment;
		this.track = track;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem menuItem) {
		// Item IDs not listed are ignored, and every path returns false.
		switch (menuItem.getItemId()) {
			case R.id.addToPlaylist:
				fragment.showTrackOptions(track);
				break;
			case R.id.addToQueue:
				fragment.googlePlayManager.addToQueue(track);
				break;
			case R.id.goToArtist:

				// open the artist
				final GooglePlayArtist artist = fragment.findArtistForTrack(track);
				// A null result means the fragment's lookup found no matching artist.
				if (artist != null) {
					fragment.openArtist(artist);
				} else {
					Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.goToAlbum:

				// open the album
				final GooglePlayAlbum album = fragment.findAlbumForTrack(track);

				if (album != null) {
					fragment.openAlbum(album);
				} else {
					// Appending to "" turns the resource text into a String for the toast.
					Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Album_Not_Found), Toast.LENGTH_SHORT).show();
				}
				break;
		}
		return false;
	}
}
