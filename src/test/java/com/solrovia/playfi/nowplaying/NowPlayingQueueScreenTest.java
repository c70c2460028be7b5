package com.solrovia.playfi.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The queue screen of the media servers' now playing screen: it lists the tracks queued with the
 * one tapped, and a track tapped in it plays on the zone's speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NowPlayingQueueScreenTest {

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
		Speakers.stopPlayback();
		Speakers.release();
		servers.close();
	}

	private <F extends AbstractListFragment> F tapWhenShown(Class<F> type, String title) throws Exception {
		Wait.until(() -> type.isInstance(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				&& ((AbstractListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView() != null
				&& Screens.titles(((AbstractListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView()).contains(title));
		F shown = type.cast(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		SpeakerScreens.tap(shown.getListView(), title);
		return shown;
	}

	@Test
	public void aTrackTappedInTheQueuePlaysOnTheZone() throws Exception {
		screen = Robolectric.buildActivity(DlnaMainActivity.class).setup();
		tapWhenShown(com.solrovia.playfi.dlna.ui.ServerSelectionFragment.class, "Cellar");
		tapWhenShown(com.solrovia.playfi.dlna.ui.ContentFragment.class, "First");
		Wait.until(() -> DlnaServerManager.getInstance().isPlaying(Zone.ZONE_0)
				&& screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DlnaNowPlayingFragment);

		shadowOf(screen.get()).clickMenuItem(R.id.action_queue);
		NowPlayingQueueFragment queue = tapWhenShown(NowPlayingQueueFragment.class, "Second");
		ListView list = queue.getListView();
		assertEquals("[First, Second]", Screens.titles(list).toString());

		Wait.until(() -> "12".equals(DlnaServerManager.getInstance().getCurrentItemId().getItemId()));
		Wait.until(() -> "Second".equals(PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName()));
	}
}
