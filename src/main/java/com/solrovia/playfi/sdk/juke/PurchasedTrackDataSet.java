/*
 * Holds a page of PurchasedTrack results as an array on top of DataSet. The setter keeps the
 * caller's array reference, and toString prints only that array.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class PurchasedTrackDataSet extends DataSet implements Serializable 
{
	private static final long serialVersionUID = 6784475766052543676L;
	
	private PurchasedTrack[] mPurchasedTracks;
	
	public PurchasedTrackDataSet()
    {
        
    }
	
	public PurchasedTrack[] getPurchasedTracks()
    {
        return mPurchasedTracks;
    }

    public void setPurchasedTracks(PurchasedTrack[] purchasedTracks)
    {
        mPurchasedTracks = purchasedTracks;
    }

		@Override
		public String toString() 
		{
			return "PurchasedTrackDataSet{" +                
                    ", mPurchasedTracks=" + Arrays.toString(mPurchasedTracks) +
                    '}';
		}
}
