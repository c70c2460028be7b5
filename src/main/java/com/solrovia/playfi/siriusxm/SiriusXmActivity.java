/*
 * Hosts the SiriusXM pages in one fragment container and routes navigation through local
 * broadcasts: pages send prefixed actions, and the receiver turns each into a new page on the back
 * stack, a dialog, a toast or a title change. onCreate registers the receiver, shows any SDK error
 * it was started with, and on a first start puts up either the featured page or a sign-in form
 * made of plain views. Sign-in, favourite changes and playback run on worker threads and report
 * back through a main-thread Handler or broadcasts; the options menu opens sections only while a
 * session exists.
 */
package com.solrovia.playfi.siriusxm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMBufferType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.siriusxm.browse.EpisodeItem;
import com.solrovia.playfi.siriusxm.channels.ChannelCategoriesFragment;
import com.solrovia.playfi.siriusxm.channels.ChannelsListFragment;
import com.solrovia.playfi.siriusxm.favorites.FavoritesMainFragment;
import com.solrovia.playfi.siriusxm.featured.CategoryShowsFragment;
import com.solrovia.playfi.siriusxm.featured.FeaturedFragment;
import com.solrovia.playfi.siriusxm.featured.ShowContentsFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByCategoryFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByChannelFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByGenreFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsMenuFragment;
import com.solrovia.playfi.siriusxm.settings.SiriusXmSettingsFragment;
import com.solrovia.playfi.siriusxm.ui.PlayerActions;

/**
 * The SiriusXM screen: sign in when there is no session, then the featured screen; it opens the
 * pages that the lists ask for by broadcast, and shows an error that the SDK reported when it was
 * opened for one.
 */
public class SiriusXmActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Starts every action this activity registers and the dialog extra keys; it is 29 characters
     * long, which onReceive strips.
     */
    private static final String PREFIX = "com.solrovia.playfi.siriusxm.";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only registered actions arrive here, and all of them start with PREFIX, e.g.
            // "com.solrovia.playfi.siriusxm.on_load_failure" becomes "on_load_failure".
            String action = intent.getAction().substring(PREFIX.length());
            // Stays null for the dialog, toast and title branches, which push no page.
            Fragment page = null;
            switch (action) {
                case "channels_list_fragment":
                    page = new ChannelsListFragment();
                    break;
                case "category_shows_fragment":
                    page = new CategoryShowsFragment();
                    break;
                case "show_contents_fragment":
                    page = new ShowContentsFragment();
                    break;
                case "shows_by_category_fragment":
                    page = new ShowsByCategoryFragment();
                    break;
                case "shows_by_channel_fragment":
                    page = new ShowsByChannelFragment();
                    break;
                case "shows_by_genre_fragment":
                    page = new ShowsByGenreFragment();
                    break;
                case "recommended_shows_channels_fragment":
                    page = new FeaturedFragment();
                    break;
                case "generic_dialog_fragment":
                    // The extras carry the dialog type and the channel or episode that
                    // showPlayerDialog reads.
                    showPlayerDialog(intent.getExtras());
                    break;
                case "on_load_failure":
                    // setFavorite sends this same action when a favourite change fails, so its
                    // failures also end in this toast.
                    Toast.makeText(context, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Now Playing (channel or episode): the action bar names what plays.
                    if (SiriusXmManager.getInstance().getNowPlayingTitle() != null) {
                        setTitle(SiriusXmManager.getInstance().getNowPlayingTitle());
                    }
                    break;
            }
            // Only the seven page actions set page.
            if (page != null) {
                // The page gets the broadcast's whole extras as its arguments, so the sender's
                // extras are the page's input.
                page.setArguments(intent.getExtras());
                // Replacing with a back stack entry lets Back return to the page that sent the
                // broadcast.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page)
                        .addToBackStack(null).commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout provides fragment_container, which every transaction and the sign-in form
        // use.
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();
        setTitle(R.string.SiriusXM_core);
        IntentFilter filter = new IntentFilter();
        // An action that has a case in onReceive but is missing from this list never reaches the
        // receiver; the last two names have no case of their own and land in its default branch.
        for (String action : new String[] {"channels_list_fragment", "category_shows_fragment", "show_contents_fragment",
                "shows_by_category_fragment", "shows_by_channel_fragment", "shows_by_genre_fragment",
                "recommended_shows_channels_fragment", "generic_dialog_fragment", "on_load_failure",
                "now_playing_channel_fragment", "now_playing_episode_fragment"}) {
            filter.addAction(PREFIX + action);
        }
        // Registered for the activity's whole life and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The cast passes for null, so a start without the extra leaves error null.
        SiriusXMException error = (SiriusXMException) getIntent().getSerializableExtra("com.solrovia.playfi.sdk.siriusxm.exception");
        // The error alone is not enough: the flag must also be set. The toast shows the code's
        // enum name, e.g. INVALID_CREDENTIALS.
        if (error != null && getIntent().getBooleanExtra("SiriusXmLaunchedGeneralErrorDialogExternally", false)) {
            Toast.makeText(this, error.getErrorEnum().name(), Toast.LENGTH_LONG).show();
            // Cleared once shown.
            com.solrovia.playfi.sdk.siriusxm.ErrorManager.getInstance().clearError();
        }
        // On recreation the fragment manager restores the pages itself, so the first page is
        // chosen only on a first start.
        if (savedInstanceState == null) {
            if (isSignedIn()) {
                showFeatured();
            } else {
                showSignIn();
            }
        }
    }

    /**
     * Any SDK exception counts as signed out, so a failing session check leads to the sign-in form
     * instead of escaping.
     */
    private boolean isSignedIn() {
        try {
            return SiriusXmManager.getInstance().isLoggedIn();
        } catch (SiriusXMException e) {
            return false;
        }
    }

    private void showFeatured() {
        // No back stack entry: this page is the root, so Back from it leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FeaturedFragment()).commit();
    }

    /**
     * The sign-in form takes the fragment container's place until the SDK accepts the account.
     */
    private void showSignIn() {
        // Inflating with attachToRoot false gives the form layout params from the container;
        // addView then attaches it.
        final View form = getLayoutInflater().inflate(R.layout.siriusxm_sign_in, findViewById(R.id.fragment_container), false);
        ((android.view.ViewGroup) findViewById(R.id.fragment_container)).addView(form);
        form.findViewById(R.id.siriusxm_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read here on the main thread, before the worker starts, because
                // views must not be touched from another thread.
                final String username = ((EditText) form.findViewById(R.id.siriusxm_username)).getText().toString();
                final String password = ((EditText) form.findViewById(R.id.siriusxm_password)).getText().toString();
                // The result is posted through this main-looper Handler so the form and the toast
                // are handled on the UI thread.
                final Handler main = new Handler(Looper.getMainLooper());
                // Each tap starts its own named thread, so login runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts at success; only a thrown exception replaces it, so a login that
                        // returns normally counts as signed in.
                        SiriusXMErrorCode code = SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS;
                        try {
                            SiriusXmManager.getInstance().login(username, password);
                        } catch (SiriusXMException e) {
                            code = e.getErrorEnum();
                        }
                        // Copied into a final local so the posted Runnable can capture it.
                        final SiriusXMErrorCode result = code;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                                    ((android.view.ViewGroup) form.getParent()).removeView(form);
                                    showFeatured();
                                } else {
                                    // Wrong credentials get a readable message; any other code is
                                    // shown by its enum name.
                                    Toast.makeText(SiriusXmActivity.this, result == SiriusXMErrorCode.INVALID_CREDENTIALS
                                            ? getString(R.string.SiriusXm_Invalid_Credentials) : result.name(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, "SiriusXmSignIn").start();
            }
        });
    }

    /**
     * The player dialogs that the lists ask for (generic_dialog_fragment): add or remove a favourite
     * channel or show, start something else although a paused position is lost, a filter that
     * hides everything, and sign out.
     */
    private void showPlayerDialog(final Bundle extras) {
        // dialog_type holds the enum's ordinal: a missing key reads as 0 and picks the first
        // declared constant, and reordering the enum changes what a sent number means.
        final PlayerActions.ChannelDialogType type = PlayerActions.ChannelDialogType.values()[
                extras.getInt(PREFIX + "dialog_type")];
        // Either extra may be absent and then reads as null; the handlers below check which one is
        // set.
        final Channel channel = (Channel) extras.getSerializable(PREFIX + "channel_metadata");
        final EpisodeItem episodeItem = (EpisodeItem) extras.getSerializable(PREFIX + "show_episode_info");
        // Every branch but INVALID_FILTERS keeps this Cancel button, which only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setNegativeButton(R.string.Cancel, null);
        switch (type) {
            case CHANNEL_FAVORITE:
            case REMOVE_FROM_FAVORITE:
                // One branch serves both: the type picks the message and whether setFavorite adds
                // (true for CHANNEL_FAVORITE) or removes.
                builder.setMessage(type == PlayerActions.ChannelDialogType.CHANNEL_FAVORITE
                        ? R.string.SiriusXm_Add_Favorite : R.string.SiriusXm_Remove_Favorite);
                builder.setPositiveButton(R.string.OK, (dialog, which) -> setFavorite(channel, episodeItem,
                        type == PlayerActions.ChannelDialogType.CHANNEL_FAVORITE));
                break;
            case PAUSE_POINT_LOST:
                builder.setMessage(R.string.SiriusXm_Pause_Point_Lost);
                builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                    // Rebuilt with the two keys that startBuffering reads, channel_metadata and
                    // episode.
                    Bundle params = new Bundle();
                    params.putSerializable(PREFIX + "channel_metadata", channel);
                    params.putSerializable(PREFIX + "episode", episodeItem != null ? episodeItem.getEpisode() : null);
                    // A set channel wins: it plays as CHANNEL_BUFFER, and the episode is played
                    // only when no channel came with the dialog.
                    SiriusXmPlaybackHelper.getInstance().startBuffering(LocalBroadcastManager.getInstance(this), params,
                            channel != null ? SiriusXMBufferType.CHANNEL_BUFFER : SiriusXMBufferType.EPISODE);
                });
                break;
            case INVALID_FILTERS:
                // A fresh builder drops the Cancel button, leaving one OK that only dismisses.
                builder = new AlertDialog.Builder(this).setMessage(R.string.SiriusXm_Invalid_Filters).setPositiveButton(R.string.OK, null);
                break;
            default:
                // Every type not named above gets the sign-out dialog.
                builder.setMessage(R.string.Logout);
                builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                    // The session is reset before the activity closes.
                    SiriusXmManager.getInstance().resetSession();
                    finish();
                });
                break;
        }
        builder.show();
    }

    /**
     * Adds or removes the channel (or the episode row's show) from the favourites off the main
     * thread; a removal is announced so that the favourites lists reload.
     */
    private void setFavorite(final Channel channel, final EpisodeItem episodeItem, final boolean favorite) {
        // Obtained on the main thread and captured by the worker, which only sends broadcasts.
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LikeInfo like = new LikeInfo();
                like.setLiked(favorite);
                // A channel wins over the episode row when both are set.
                if (channel != null) {
                    like.setAssetId(channel.getChannelId());
                    like.setAssetType(AssetType.CHANNEL);
                } else if (episodeItem != null && episodeItem.getShow() != null && episodeItem.getShow().getShow() != null) {
                    like.setAssetId(episodeItem.getShow().getShow().getGuid());
                    like.setAssetType(AssetType.SHOW);
                } else {
                    // With nothing to like, no request is sent and no broadcast goes out.
                    return;
                }
                try {
                    SiriusXmManager.getInstance().sendLike(like);
                    // Only a successful removal is announced; a successful add sends nothing.
                    if (!favorite) {
                        // The action follows the same channel-first choice as the like itself.
                        broadcaster.sendBroadcast(new Intent(channel != null ? PREFIX + "remove_favorite_channel_success"
                                : PREFIX + "remove_favorite_show_success"));
                    }
                } catch (SiriusXMException e) {
                    // Any failure, add or remove, reuses on_load_failure, which this activity's
                    // receiver turns into the load-failure toast.
                    broadcaster.sendBroadcast(new Intent(PREFIX + "on_load_failure"));
                }
            }
        }, "SiriusXmFavorite").start();
    }

    /**
     * The SiriusXM sections: featured, channels by category, shows, favourites and settings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.siriusxm_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for items this menu does not define.
        Fragment section = null;
        int id = item.getItemId();
        if (id == R.id.siriusxm_menu_featured) {
            section = new FeaturedFragment();
        } else if (id == R.id.siriusxm_menu_channels) {
            section = new ChannelCategoriesFragment();
        } else if (id == R.id.siriusxm_menu_shows) {
            section = new ShowsMenuFragment();
        } else if (id == R.id.siriusxm_menu_favorites) {
            section = new FavoritesMainFragment();
        } else if (id == R.id.siriusxm_menu_settings) {
            section = new SiriusXmSettingsFragment();
        }
        // Unknown items, and every item while signed out, go to the base class, so no section
        // opens over the sign-in form.
        if (section == null || !isSignedIn()) {
            return super.onOptionsItemSelected(item);
        }
        // Back returns to the page the section replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, section).addToBackStack(null).commit();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the LocalBroadcastManager would keep
        // the receiver, and through it the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.SIRIUSXM;
    }
}
