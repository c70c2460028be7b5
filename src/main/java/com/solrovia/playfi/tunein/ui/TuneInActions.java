package com.solrovia.playfi.tunein.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInManager;

/**
 * The actions that the TuneIn rows start: playing a guide item on the current zone, and the
 * favourite toggle of the row menu.
 */
public class TuneInActions {

    private static final TuneInActions INSTANCE = new TuneInActions();

    private Context context;

    public static TuneInActions getInstance() {
        return INSTANCE;
    }

    public TuneInActions forContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * Plays the child on the current zone off the main thread, then opens Now Playing for a
     * station (or a podcast, for any other type) when the speaker accepted it.
     */
    public void openItem(final Child child, final String type, final LocalBroadcastManager broadcaster) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerError error = TuneInManager.getInstance().playChild(child,
                        ApplicationSingleton.getInstance().getCurrentZone());
                Intent intent = new Intent(error == PlayerError.NO_ERROR
                        ? ("Station".equals(type) ? "com.solrovia.playfi.tunein.launch_now_playing_station"
                                : "com.solrovia.playfi.tunein.launch_now_playing_podcast")
                        : "com.solrovia.playfi.tunein.playback_failed");
                broadcaster.sendBroadcast(intent);
            }
        }, "TuneInPlay").start();
    }

    /**
     * The TuneIn client offers no call that changes the favourites, so the toggle only tells the
     * user so.
     */
    public void toggleFavorite(Object anchor, Child child, boolean isFavorite, Context context) {
        Toast.makeText(context, context.getString(R.string.TuneIn_Favorites_Unavailable), Toast.LENGTH_SHORT).show();
    }
}
