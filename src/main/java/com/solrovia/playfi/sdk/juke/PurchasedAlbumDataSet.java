/*
 * Holds a page of PurchasedAlbum results as an array on top of DataSet. The setter keeps the
 * caller's array reference, and toString prints only that array.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class PurchasedAlbumDataSet extends DataSet implements Serializable 
{
	private static final long serialVersionUID = 2504190082026287226L;
	
	private PurchasedAlbum[] mPurchasedAlbums;
	
	public PurchasedAlbumDataSet()
    {
        
    }
	
	public PurchasedAlbum[] getPurchasedAlbums()
    {
        return mPurchasedAlbums;
    }

    public void setPurchasedAlbums(PurchasedAlbum[] purchased_albums)
    {
        mPurchasedAlbums = purchased_albums;
    }

		@Override
		public String toString() 
		{
			return "PurchasedAlbumDataSet{" +                
                    ", mPurchasedAlbums=" + Arrays.toString(mPurchasedAlbums) +
                    '}';
		}
}
