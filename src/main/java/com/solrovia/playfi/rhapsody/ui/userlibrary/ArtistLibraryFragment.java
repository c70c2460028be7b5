/*
 * Lists the artists in the user's library through the paged base, with search and a fixed toolbar
 * title. It gives the base the navigation action that opens an artist's contents. Refresh clears
 * the loaded artists and reloads only when the fragment navigator reports the artists screen as
 * stale.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragment;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;

public class ArtistLibraryFragment extends BasePagedFragment implements RhapsodyFragment {

    @Override
    protected String getFragmentTag() {
        return "RhapsodyUserLibraryArtistsFragment";
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    /**
     * The base uses this action to open the contents of the chosen artist.
     */
    @Override
    protected String getArtistContentsAction() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_contents_fragment";
    }

    /**
     * Clearing the result set before reloading makes the list start again from its first page.
     */
    @Override
    public void refresh() {
        if (RhapsodySingleton.getInstance().getFragmentNavigator().shouldRefresh("MyMusicArtistsFragment", null)) {
            setResultSet((RhapsodyArtistResultSet) null);
            reloadListView();
        }
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return getResources().getString(R.string.Artists);
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    /**
     * The empty message is formatted with the lowercased artists word.
     */
    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        TextView emptyTextView = (TextView) layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyTextView.setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Artists).toLowerCase()));
        return emptyTextView;
    }
}
