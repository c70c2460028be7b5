package com.solrovia.playfi.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dish.playfi.R;
import com.solrovia.playfi.dlna.ui.ContentFragment;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.dlna.ui.ServerSelectionFragment;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackServer;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.MediaServers;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The media servers' now playing screen, reached by tapping a track of a server: its controls
 * pause and resume the zone and set shuffle and repeat; its queue screen lists the tracks queued
 * with the one tapped, and a track tapped there plays; its next and previous buttons move through
 * the queue, and a next past its last track says the playlist ended; its bar let go at the track's
 * end with repeat one on plays the track again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DlnaNowPlayingScreensTest {

	private TrackServer servers;
	private ActivityController<DlnaMainActivity> screen;

	@Before
	public void aServerAndAZone() throws Exception {
		Speakers.connectZone("Kitchen");
		servers = MediaServers.start("Attic", "Cellar");
	}

	@After
	public void stopEverything() {
		screen.pause().stop().destroy();
		// the queue's modes outlive a test (the controls' test turns them on)
		DlnaServerManager.getInstance().setShuffle(false);
		DlnaServerManager.getInstance().setRepeatMode(RepeatMode.REPEAT_OFF);
		Speakers.stopPlayback();
		Speakers.release();
		servers.close();
	}

	/** Waits for the list screen of that type to show the title, taps it and gives the titles it showed. */
	private List<String> tapWhenShown(Class<? extends AbstractListFragment> type, String title) throws Exception {
		Wait.until(() -> type.isInstance(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				&& ((AbstractListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView() != null
				&& Screens.titles(((AbstractListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView()).contains(title));
		ListView list = ((AbstractListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
		List<String> titles = Screens.titles(list);
		SpeakerScreens.tap(list, title);
		return titles;
	}

	/** Opens the media servers' screen and taps the first track of a server, which opens the now playing screen. */
	private DlnaNowPlayingFragment playTheFirstTrack() throws Exception {
		screen = Robolectric.buildActivity(DlnaMainActivity.class).setup();
		tapWhenShown(ServerSelectionFragment.class, "Cellar");
		tapWhenShown(ContentFragment.class, "First");
		Wait.until(() -> DlnaServerManager.getInstance().isPlaying(Zone.ZONE_0)
				&& screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DlnaNowPlayingFragment);
		return (DlnaNowPlayingFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void theControlsPauseResumeShuffleAndRepeat() throws Exception {
		ViewGroup controls = playTheFirstTrack().getView().findViewById(R.id.now_playing_controls_holder);
		PlayerManager player = PlayerManager.getInstance();
		DlnaServerManager queue = DlnaServerManager.getInstance();
		// the screen's controls: repeat, previous, play/pause, next, shuffle
		PlayFiController speakers = PlayFiController.getInstance();
		controls.getChildAt(2).performClick();
		Wait.until(() -> player.isPaused(Zone.ZONE_0) && !speakers.isPlaying(Speakers.speaker("Kitchen")));
		controls.getChildAt(2).performClick();
		Wait.until(() -> player.isPlaying(Zone.ZONE_0) && speakers.isPlaying(Speakers.speaker("Kitchen")));

		controls.getChildAt(4).performClick();
		assertTrue(queue.isShuffleOn());
		controls.getChildAt(0).performClick();
		assertEquals(RepeatMode.REPEAT_ALL, queue.getRepeatMode());
	}

	@Test
	public void aTrackTappedInTheQueuePlaysOnTheZone() throws Exception {
		playTheFirstTrack();
		shadowOf(screen.get()).clickMenuItem(R.id.action_queue);
		assertEquals("[First, Second]", tapWhenShown(NowPlayingQueueFragment.class, "Second").toString());

		Wait.until(() -> "12".equals(DlnaServerManager.getInstance().getCurrentItemId().getItemId()));
		Wait.until(() -> "Second".equals(PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName()));
	}

	/**
	 * Runs the main looper past the player's event delay; true once the screen's skip task ended
	 * (the screen takes the next tap) and the zone's speaker plays the server's track of that id.
	 */
	private static boolean playsTrack(String id) {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) BackgroundTask2.THREAD_POOL_EXECUTOR;
		boolean tasksEnded = tasks.getCompletedTaskCount() == tasks.getTaskCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return tasksEnded && PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongURI().endsWith("/music/" + id + ".mp3")
				&& id.equals(DlnaServerManager.getInstance().getCurrentItemId().getItemId())
				&& PlayerManager.getInstance().isPlaying(Zone.ZONE_0) && PlayFiController.getInstance().isPlaying(Speakers.speaker("Kitchen"));
	}

	@Test
	public void nextAndPreviousMoveThroughTheQueueToItsEnd() throws Exception {
		ViewGroup controls = playTheFirstTrack().getView().findViewById(R.id.now_playing_controls_holder);
		ShadowToast.reset();
		controls.getChildAt(3).performClick();
		Wait.until(() -> playsTrack("12"));
		assertEquals("Second", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
		assertEquals(0, ShadowToast.shownToastCount());

		controls.getChildAt(3).performClick();
		Wait.until(() -> playsTrack("12") && ShadowToast.shownToastCount() > 0);
		assertEquals(screen.get().getString(R.string.Reached_the_end_of_the_playlist), ShadowToast.getTextOfLatestToast());

		controls.getChildAt(1).performClick();
		Wait.until(() -> playsTrack("11"));
		assertEquals("First", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
	}

	@Test
	public void theBarDraggedToTheEndWithRepeatOneOnPlaysTheTrackAgain() throws Exception {
		DlnaNowPlayingFragment nowPlaying = playTheFirstTrack();
		ViewGroup controls = nowPlaying.getView().findViewById(R.id.now_playing_controls_holder);
		controls.getChildAt(0).performClick();
		controls.getChildAt(0).performClick();
		assertEquals(RepeatMode.REPEAT_ONE, DlnaServerManager.getInstance().getRepeatMode());
		// the bar let go near the track's end asks the player for the next track (the track ends), which repeat one plays again
		SeekBar bar = nowPlaying.getView().findViewById(R.id.progressSeekBar);
		bar.setProgress(bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Wait.until(() -> playsTrack("11"));

		// the screen takes the next tap
		controls.getChildAt(0).performClick();
		controls.getChildAt(3).performClick();
		Wait.until(() -> playsTrack("12"));
	}
}
