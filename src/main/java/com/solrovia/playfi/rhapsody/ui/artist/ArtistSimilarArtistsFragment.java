/*
 * Lists the artists similar to one artist through BasePagedFragment. The base class calls
 * createLoadTask with an offset, and the SimilarArtistsLoader it returns fetches the artist's
 * similar-artist groups from rhapsodyService on a background thread and merges them into one
 * result set. In onPostExecute it reports the outcome as a local broadcast using
 * getLoadSuccessAction or getLoadFailAction. artistId and artistName come from the fragment
 * arguments in onCreate, and the loader reads artistId only when it runs.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.userlibrary.BasePagedFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodySimilarArtist;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * Fragment class that handles displaying the similar artists for an artist.
 */
public class ArtistSimilarArtistsFragment extends BasePagedFragment {

    private String artistId;
    private String artistName;

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new SimilarArtistsLoader( offset );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if( args != null ) {
            artistId = args.getString( "com.solrovia.playfi.rhapsody.extra.artist_id" );
            artistName = args.getString( "com.solrovia.playfi.rhapsody.extra.artist_name" );
        }
    }

    @Override
    protected String getItemClickAction() {
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    @Override
    protected int getHeaderTitleRes() {
        return R.string.Rhapsody_Similar_Artists;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected boolean isRelatedArtists() {
        return true;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_success";
    }

    @Override
    protected String getFragmentName() {
        return "RhapsodySimilarArtistsFragment";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * doInBackground returns SUCCESS or the error code taken from a RhapsodyException. The merged
     * artists are kept in resultSet so that onPostExecute, which runs on the main thread, can put
     * them into the broadcast.
     */
    private class SimilarArtistsLoader extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        private RhapsodyArtistResultSet resultSet;
        private final int offset;

        SimilarArtistsLoader( int offset ) { this.offset = offset; }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;

            try {
                // One request returns all four groups; the offset is not sent to the service and
                // only labels the result set.
                RhapsodySimilarArtist similarArtist = rhapsodyService.getSimilarArtist( artistId );
                if( similarArtist != null ) {
                    // Merge all related artist groups into one list
                    RhapsodyArtist[] rs1 = (RhapsodyArtist[])org.apache.commons.lang3.ArrayUtils.addAll( similarArtist.getContemporaries(), similarArtist.getFollowers() );
                    RhapsodyArtist[] rs2 = (RhapsodyArtist[])org.apache.commons.lang3.ArrayUtils.addAll( similarArtist.getInfluencers(), similarArtist.getRelated() );

                    RhapsodyArtistResultSet tempResultSet = new RhapsodyArtistResultSet();
                    // ArrayUtils.addAll returns a copy of the other array when one side is null,
                    // and null when both are, so a missing group is skipped rather than causing a
                    // failure. The final order is contemporaries, followers, influencers, then
                    // related.
                    tempResultSet.setArtists( (RhapsodyArtist[])org.apache.commons.lang3.ArrayUtils.addAll( rs1, rs2 ) );
                    tempResultSet.setOffset( offset );

                    resultSet = tempResultSet;
                }
            } catch( RhapsodyException e ) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute( RhapsodyErrorCode result ) {
            if( result == RhapsodyErrorCode.SUCCESS ) {
                Intent i = new Intent();
                i.setAction( getLoadSuccessAction() );
                i.putExtra( "ResultSet", resultSet );

                RhapsodyArtist[] artists = resultSet.getArtists();
                int numEntries = ( artists != null ) ? artists.length : 0;
                // A page counts as possibly followed by more only when exactly 20 artists arrived:
                // 20 leaves NoMoreData false, while 15, 0 or 25 all set it true.
                boolean noMoreData = 20 != numEntries;
                i.putExtra( "NoMoreData", noMoreData );

                getBroadcastManager().sendBroadcast( i );
            } else {
                Intent i = new Intent();
                i.setAction( getLoadFailAction() );
                // The failure broadcast carries only the error code and no result set.
                i.putExtra( "com.solrovia.playfi.rhapsody.extra.error_code", result );

                getBroadcastManager().sendBroadcast( i );
            }
        }
    }
}
