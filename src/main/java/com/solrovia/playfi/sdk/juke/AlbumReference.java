package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing an album reference
 */
public class AlbumReference implements Serializable {
	/**
	 * Holds only ID and title, unlike the full Album. The fixed version keeps serialized
	 * references readable.
	 */
	private static final long serialVersionUID = 5547434312297082583L;

	/**
     * Album ID
     */
    private String mId;

    /**
     * Title
     */
    private String mTitle;

    /**
     * Gets the album's ID
     *
     * @return Album's ID
     */
    public String getId() {
        // Null until setId is called; no validation is done here.
        return mId;
    }

    /**
     * Gets the album's title
     *
     * @return Album's title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the album's ID
     *
     * @param id Album's ID to set
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Sets the album's title
     *
     * @param title Album's title to set
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public String toString() {
        return "AlbumReference{" +
                "mId='" + mId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
