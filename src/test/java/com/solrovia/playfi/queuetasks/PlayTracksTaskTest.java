/*
 * Runs PlayTracksTask with an empty item array under Robolectric and checks how it reports the
 * failure. A receiver registered on the local broadcast manager collects the now-playing failure
 * intents, and the lambda handed to the task collects the PlayerError it reports. The task is
 * started with execute and awaited with get. The main looper is then idled so that broadcasts and
 * callbacks posted to the main thread arrive before the assertions.
 */
package com.solrovia.playfi.queuetasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.dlna.DlnaErrorEnum;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlayerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayTracksTaskTest {

    /** Playing no tracks fails with the DLNA error, which the failure intent and the callback carry. */
    @Test
    public void playingNoTracksSendsTheFailureWithItsDlnaError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // Final so that the anonymous receiver can add to it; every delivered intent is kept, so a
        // second failure broadcast would make the size check fail.
        final List<Intent> failures = new ArrayList<>();
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                failures.add(intent);
            }
        }, new IntentFilter("com.solrovia.playfi.dlna.now_playing_failure"));
        final List<PlayerError> results = new ArrayList<>();

        // An empty ItemId array is the no-items case; the callback keeps only the error and
        // ignores the name, path and art.
        PlayTracksTask task = new PlayTracksTask(new ItemId[0], broadcasts,
                (error, name, path, art) -> results.add(error), false, true);
        task.execute(0);
        // get() blocks until the background work ends, but anything the task posts to the main
        // thread waits for the idle below.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        // The exception itself travels as a serializable extra. Its enum, not a numeric code,
        // identifies the error, and the numeric code extra must be absent.
        DlnaException error = (DlnaException) failures.get(0).getSerializableExtra("com.solrovia.playfi.dlna.extras.error_code_enum");
        assertEquals(DlnaErrorEnum.NO_ITEMS, error.getErrorEnum());
        assertFalse(failures.get(0).hasExtra("com.solrovia.playfi.dlna.extras.error_code"));
        // The default is false, so this passes only if the task put true in the extra.
        assertTrue(failures.get(0).getBooleanExtra("com.solrovia.playfi.dlna.extras.clear_queue_on_failure_boolean", false));
        assertEquals(1, results.size());
        // Any error other than NO_ERROR passes; the test does not pin which one.
        assertTrue(results.get(0) != PlayerError.NO_ERROR);
    }
}
