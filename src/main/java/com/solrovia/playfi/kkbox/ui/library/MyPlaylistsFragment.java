/*
 * Configures the shared playlist list screen for the user's own KKBOX playlists, fetched page by
 * page from the session. Instead of an empty-message string it builds its own empty view. It asks
 * the PackageManager whether the KKBOX app can be launched, labels the view's button to match,
 * then attaches an IntentButtonClickListener that sends a kkbox_app action intent on click.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

public class MyPlaylistsFragment extends PlaylistListFragment {
    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_MY_PLAYLIST;
    }

    @Override
    protected KKBoxPlayRequest.PlaylistSortType getSortType() {
        return KKBoxPlayRequest.PlaylistSortType.MY_PLAYLIST;
    }

    @Override
    protected String getTagName() {
        return "MyPlaylistsFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return "My Playlists";
    }

    @Override
    protected PlaylistDataSet fetchPlaylists(int pageNumber, int pageSize) throws KKBoxException {
        // Forwards the paging arguments to the session unchanged, and a KKBoxException propagates
        // to the caller.
        return kkboxSession.getMyPlaylists(pageNumber, pageSize);
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.my_playlists_fail";
    }

    @Override
    protected String getPassAction() {
        return "com.solrovia.playfi.kkbox.my_playlists_pass";
    }

    @Override
    protected int getEmptyMessageResId() {
        // Returns -1 rather than a string resource id; the empty state here comes from
        // createEmptyView.
        return -1;
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    private void setupEmptyView(View emptyView) {
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable entry, and that null is what selects the button's label below.
        Intent intent = packageManager.getLaunchIntentForPackage(kkboxSession.getKKBoxPackageName());
        setupStartButton(emptyView, intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated without a parent or attachment; the favorite stations empty view uses the same
        // layout and kkbox_button id.
        View emptyView = layoutInflater.inflate(R.layout.kkbox_emptyview_playlists, null, false);
        setupEmptyView(emptyView);
        return emptyView;
    }

    // The button reads "Start" when the KKBOX app is installed and "Install" otherwise.
    private void setupStartButton(View emptyView, Intent intent) {
        final Button installButton = emptyView.findViewById(R.id.kkbox_button);
        final Intent buttonIntent = new Intent();
        if (intent != null) {
            installButton.setText(R.string.Start_KKBox);
            buttonIntent.setAction("com.solrovia.playfi.kkbox.kkbox_app");
        } else {
            installButton.setText(R.string.Install_KKBox);
            buttonIntent.setAction("com.solrovia.playfi.kkbox.kkbox_app");
        }

        IntentButtonClickListener listener = new IntentButtonClickListener(this, buttonIntent);
        installButton.setOnClickListener(listener);
    }
}
