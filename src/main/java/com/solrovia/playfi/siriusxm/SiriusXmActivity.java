package com.solrovia.playfi.siriusxm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.channels.ChannelsListFragment;
import com.solrovia.playfi.siriusxm.featured.CategoryShowsFragment;
import com.solrovia.playfi.siriusxm.featured.FeaturedFragment;
import com.solrovia.playfi.siriusxm.featured.ShowContentsFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByCategoryFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByChannelFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByGenreFragment;

/**
 * The SiriusXM screen: sign in when there is no session, then the featured screen; it opens the
 * pages that the lists ask for by broadcast, and shows an error that the SDK reported when it was
 * opened for one.
 */
public class SiriusXmActivity extends PlayFiAppCompatActivityWithOptions {

    private static final String PREFIX = "com.solrovia.playfi.siriusxm.";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().substring(PREFIX.length());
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
                case "on_load_failure":
                    Toast.makeText(context, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Now Playing (channel or episode): the action bar names what plays.
                    if (SiriusXmManager.getInstance().getNowPlayingTitle() != null) {
                        setTitle(SiriusXmManager.getInstance().getNowPlayingTitle());
                    }
                    break;
            }
            if (page != null) {
                page.setArguments(intent.getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page)
                        .addToBackStack(null).commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.SiriusXM_core);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"channels_list_fragment", "category_shows_fragment", "show_contents_fragment",
                "shows_by_category_fragment", "shows_by_channel_fragment", "shows_by_genre_fragment", "on_load_failure",
                "now_playing_channel_fragment", "now_playing_episode_fragment"}) {
            filter.addAction(PREFIX + action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        SiriusXMException error = (SiriusXMException) getIntent().getSerializableExtra("com.solrovia.playfi.sdk.siriusxm.exception");
        if (error != null && getIntent().getBooleanExtra("SiriusXmLaunchedGeneralErrorDialogExternally", false)) {
            Toast.makeText(this, error.getErrorEnum().name(), Toast.LENGTH_LONG).show();
        }
        if (savedInstanceState == null) {
            if (isSignedIn()) {
                showFeatured();
            } else {
                showSignIn();
            }
        }
    }

    private boolean isSignedIn() {
        try {
            return SiriusXmManager.getInstance().isLoggedIn();
        } catch (SiriusXMException e) {
            return false;
        }
    }

    private void showFeatured() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FeaturedFragment()).commit();
    }

    /**
     * The sign-in form takes the fragment container's place until the SDK accepts the account.
     */
    private void showSignIn() {
        final View form = getLayoutInflater().inflate(R.layout.siriusxm_sign_in, findViewById(R.id.fragment_container), false);
        ((android.view.ViewGroup) findViewById(R.id.fragment_container)).addView(form);
        form.findViewById(R.id.siriusxm_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = ((EditText) form.findViewById(R.id.siriusxm_username)).getText().toString();
                final String password = ((EditText) form.findViewById(R.id.siriusxm_password)).getText().toString();
                final Handler main = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SiriusXMErrorCode code = SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS;
                        try {
                            SiriusXmManager.getInstance().login(username, password);
                        } catch (SiriusXMException e) {
                            code = e.getErrorEnum();
                        }
                        final SiriusXMErrorCode result = code;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                                    ((android.view.ViewGroup) form.getParent()).removeView(form);
                                    showFeatured();
                                } else {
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

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.SIRIUSXM;
    }
}
