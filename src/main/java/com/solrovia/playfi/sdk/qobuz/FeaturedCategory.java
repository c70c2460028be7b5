/*
 * The request parameters of the Qobuz client: what to search, feature, list or report, each with
 * the value that goes into the request.
 */
package com.solrovia.playfi.sdk.qobuz;

public final class FeaturedCategory {

	/**
	 * Time servers asked for the date of a streaming report, from the setting
	 * "playfi.qobuz.timehosts" (comma-separated); without it the local clock is used.
	 */
	static final String[] hosts = System.getProperty("playfi.qobuz.timehosts", "").isEmpty()
			? new String[0] : System.getProperty("playfi.qobuz.timehosts").split(",");

	private FeaturedCategory() {
	}

	public enum FavoriteType {
		USER_FAVORITES_ARTISTS("artists"),
		USER_FAVORITES_ALBUMS("albums"),
		USER_FAVORITES_TRACKS("tracks"),
		USER_FAVORITES_PLAYLISTS("playlists");

		private final String value;

		FavoriteType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum FeaturedAlbumType {
		FEATURED_ALBUM_NEW_RELEASES("new-releases"),
		FEATURED_ALBUM_BEST_SELLERS("best-sellers"),
		FEATURED_ALBUM_EDITOR_PICKS("editor-picks"),
		FEATURED_ALBUM_MOST_STREAMED("most-streamed"),
		FEATURED_ALBUM_PRESS_AWARDS("press-awards");

		private final String value;

		FeaturedAlbumType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum FeaturedPlaylistType {
		FEATURED_PLAYLIST_EDITOR_PICKS("editor-picks");

		private final String value;

		FeaturedPlaylistType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum SearchType {
		SEARCH_CATALOG_ALL(""),
		SEARCH_CATALOG_ALBUMS("albums"),
		SEARCH_CATALOG_ARTISTS("artists"),
		SEARCH_CATALOG_PLAYLISTS("playlists"),
		SEARCH_CATALOG_TRACKS("tracks");

		private final String value;

		SearchType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** What a purchase list holds. */
	public enum ItemType {
		ALBUMS("albums"),
		TRACKS("tracks");

		private final String value;

		ItemType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum PurchaseType {
		ALBUMS("albums"),
		TRACKS("tracks");

		private final String value;

		PurchaseType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** What a playlist request brings along. */
	public enum ExtraType {
		EXTRA_TRACKS("tracks");

		private final String value;

		ExtraType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** What a playlist request brings along, as the preset screens name it. */
	public enum PlaylistFilter {
		EXTRA_TRACKS("tracks");

		private final String value;

		PlaylistFilter(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum PlaylistType {
		EXTRA_TRACKS("tracks");

		private final String value;

		PlaylistType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** Which of the user's playlists are listed. */
	public enum PlaylistFilterType {
		OWNER("owner"),
		SUBSCRIBER("subscriber"),
		ALL("owner,subscriber");

		private final String value;

		PlaylistFilterType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum SortOrder {
		ORDER_ASCENDING,
		ORDER_DESCENDING
	}

	public enum IntentType {
		INTENT_STREAMING(1),
		INTENT_DOWNLOAD(2);

		private final int value;

		IntentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ReportingType {
		START(1),
		END(2);

		private final int value;

		ReportingType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
