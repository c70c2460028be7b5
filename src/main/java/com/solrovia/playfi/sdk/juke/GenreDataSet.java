package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class GenreDataSet extends DataSet implements Serializable {
	
	private static final long serialVersionUID = 6877669581501553913L;
	
	
	/**
	 * 
	 * List of genres in this result.
	 * 
	 **/
	private Genre[] mGenres;
	
	/**
	 * @return the genres
	 */
	public Genre[] getGenres() {
		// Returns the stored array itself, not a copy, so edits made through it change this data
		// set.
		return mGenres;
	}
	
	/**
	 * @param aGenres the genres to set
	 */
	public void setGenres(Genre[] aGenres) {
		mGenres = aGenres;
	}

	@Override
	public String toString() {
		return "GenreDataSet{" +
				", mGenres=" + Arrays.toString(mGenres) +
				'}';
	}
}
