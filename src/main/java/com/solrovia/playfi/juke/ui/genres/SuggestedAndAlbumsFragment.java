/*
 * Lists albums for one genre: suggested albums or all albums, depending on the album type in its
 * arguments. onCreate reads the genre id and the type, fetchAlbums picks the matching manager
 * call, and the type is built into the success and failure action names. That way two instances in
 * one pager broadcast under different actions.
 */
package com.solrovia.playfi.juke.ui.genres;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.browse.AbstractAlbumListFragment;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;

public class SuggestedAndAlbumsFragment
        extends AbstractAlbumListFragment {

    private String genreId;
    private AlbumType albumType;

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit)
            throws JukeException {

        // Genre is required in order to fetch albums
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(genreId)) {
            if (albumType == AlbumType.SUGGESTED) {
                return jukeManager.getAlbumsByGenre(genreId, offset, limit);
            } else if (albumType == AlbumType.ALBUMS) {
                return jukeManager.getAlbums(genreId, offset, limit);
            } else {
                return null;
            }
        }

        return null;
    }

    @Override
    protected String getFailureAction() {
        // A null album type is concatenated as 'null', giving an action that still differs from
        // those of both album tabs.
        return "com.solrovia.playfi.juke.ui.genres.albums_" + albumType + "_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.genres.albums_" + albumType + "_success";
    }

    @Override
    protected String getFragmentTag() {
        return "JukeSuggestedAndAlbumsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            genreId = bundle.getString("com.solrovia.playfi.juke.extra.genre_id");
            albumType = (AlbumType) bundle.getSerializable("com.solrovia.playfi.juke.extra.album_type");
        }
    }

    @Override
    protected boolean canShuffle() {
        return true;
    }

}
