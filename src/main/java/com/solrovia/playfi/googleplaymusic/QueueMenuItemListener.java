/*
 * Carries out popup menu choices for one row of the now-playing queue. It adds the track to a
 * playlist, opens its artist or album page by asking the fragment to look them up, or removes the
 * row at the stored position through the fragment's RemoveTrackTask.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class QueueMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final GooglePlayMusicNowPlayingQueueFragment fragment;
	final GooglePlayTrack track;
	/**
	 * The row's index in the queue, passed unchanged to RemoveTrackTask.
	 */
	final int position;

	QueueMenuItemListener(final GooglePlayMusicNowPlayingQueueFragment fragment, final GooglePlayTrack track, final int position) {
		this.fragment = fragment;
		this.track = track;
		this.position = position;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem menuItem) {
		// Handled items return true; any other ID returns false.
		switch (menuItem.getItemId()) {
			case R.id.addToPlaylist:
				fragment.showTrackDialog(this.track);
				return true;
			case R.id.goToArtist:
				// With a null track, the artist and album items do nothing but still return true.
				if (track != null) {

					// open the artist
					final GooglePlayArtist artist = fragment.findArtistForTrack(track);
					if (artist != null) {
						fragment.openArtistPage(artist);
					} else {
						Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			case R.id.goToAlbum:
				if (track != null) {

					// open the album
					final GooglePlayAlbum album = fragment.findAlbumForTrack(track);

					if (album != null) {
						fragment.openAlbumPage(album);
					} else {
						Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Album_Not_Found), Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			case R.id.removeFromQueue:
				// The new task is stored in the fragment's removeTask field before it runs with
				// the row position.
				fragment.removeTask = fragment.new RemoveTrackTask();
				fragment.removeTask.execute(position);
				return true;
		}
		return false;
	}
}
