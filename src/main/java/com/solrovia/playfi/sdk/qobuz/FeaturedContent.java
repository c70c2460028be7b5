/*
 * The featured album and playlist sections of the discover screen, as its headers name them.
 */
package com.solrovia.playfi.sdk.qobuz;

public final class FeaturedContent {

	private FeaturedContent() {
	}

	public enum FeaturedAlbumType {
		FEATURED_ALBUM_NEW_RELEASES,
		FEATURED_ALBUM_BEST_SELLERS,
		FEATURED_ALBUM_EDITOR_PICKS,
		FEATURED_ALBUM_MOST_STREAMED,
		FEATURED_ALBUM_PRESS_AWARDS
	}

	public enum FeaturedPlaylistType {
		FEATURED_PLAYLIST_EDITOR_PICKS
	}
}
