/*
 * Runs LiveChannelPlaybackTask directly against MusicServiceServer and the speakers that
 * Speakers.discover finds, with SiriusXmManager signed in. Each test sets the task's inputs on the
 * manager: a selected channel and a queue holding the Kitchen speaker. It then executes the task
 * and waits for the completion callback. A local receiver records the success extra of each
 * on_live_playback_task_completed broadcast into results, so each test checks both the outcome and
 * that exactly one was sent.
 */
package com.solrovia.playfi.siriusxm.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A SiriusXM channel picked in a channel list plays on the stand-in speaker that the user chose;
 * with no channel picked the screens hear that playback failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveChannelPlaybackTaskTest {

    /**
     * Success flags from completion broadcasts, in arrival order. Comparing them as a string
     * checks both their count and their values.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Filled by the task's completion callback. runTask polls it to know the task has ended.
     */
    private final List<String> finished = new ArrayList<>();
    private LocalBroadcastManager broadcaster;
    private PlayFiDevice2 kitchen;
    private SiriusXmManager sxm;

    @Before
    public void signInWithSpeakers() throws Exception {
        MusicServiceServer.start();
        Speakers.discover();
        kitchen = Speakers.speaker("Kitchen");
        // PlayerManager is initialized with the application before any playback is requested.
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        sxm = SiriusXmManager.getInstance();
        sxm.login("listener@example.com", "siriusxm-secret");

        broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcaster.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast lacking the extra counts as false.
                results.add(intent.getBooleanExtra("com.solrovia.playfi.siriusxm.is_playback_successful", false));
            }
        }, new IntentFilter("com.solrovia.playfi.siriusxm.on_live_playback_task_completed"));
    }

    @After
    public void stopEverything() {
        // Clears the queue so the speaker set by a test is not left on the singleton manager for
        // later tests.
        sxm.setQueue(null, null);
        Speakers.release();
        MusicServiceServer.stop();
    }

    private void runTask() throws Exception {
        // The boolean argument is false in both tests. execute starts the task, and the wait on
        // finished returns once the callback has run.
        new LiveChannelPlaybackTask(broadcaster, false, () -> finished.add("done")).execute();
        Wait.until(() -> !finished.isEmpty());
    }

    @Test
    public void theChosenChannelPlaysOnTheChosenSpeaker() throws Exception {
        Category category = sxm.getCategories().getCategories()[0];
        Channel channel = sxm.getCategory(category.getKey()).getCategories()[0].getChannelInfoDataSet().getChannels()[0];
        // selectChannel and setQueue set the state the task works from, so both must come before
        // runTask.
        sxm.selectChannel(channel);
        sxm.setQueue(kitchen, Collections.singletonList(kitchen));

        runTask();

        assertEquals("[true]", results.toString());
        // The zone is read from the controller's active zone rather than assumed to be zone 0.
        Zone zone = PlayFiController.getInstance().getActiveZone();
        assertTrue(PlayFiController.getInstance().hasDeviceInZone(kitchen, zone));
        Wait.until(() -> PlayerManager.getInstance().isPlaying(zone));
        assertEquals(PlaybackSource.SIRIUSXM_RADIO, PlayerManager.getInstance().getPlaybackSource(zone));
    }

    @Test
    public void withNoChannelChosenPlaybackFails() throws Exception {
        // A null channel with a valid queue leaves the missing channel as the only difference from
        // the passing test.
        sxm.selectChannel(null);
        sxm.setQueue(kitchen, Collections.singletonList(kitchen));

        runTask();

        assertEquals("[false]", results.toString());
    }
}
