package com.solrovia.playfi.linein.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Line-in from its screen: the first speaker is offered as the source with its one input, a
 * speaker to play it is ticked, and "Start" switches the source to its line-in and links the
 * ticked speaker to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineInSetupScreenTest {

	private PlayFiController controller;

	private ActivityController<LineInActivity> screen;

	/** The speakers that were linked to the source, as the controller reports them. */
	private final List<String> linked = new ArrayList<>();

	private final PairingEventListener links = (state, id, zone) -> {
		if (state == ControllerEvent.LINK_ATTEMPT_COMPLETE && zone == Zone.REDISTRIBUTION_ZONE) {
			linked.add(id);
		}
	};

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
	}

	@After
	public void closeTheScreenAndStopTheSpeakers() {
		screen.pause().stop().destroy();
		controller.unregisterListener(links);
		Speakers.release();
	}

	/** Opens the line-in screen and waits until it lists the speakers. */
	private LineInSetupFragment open() throws Exception {
		screen = Robolectric.buildActivity(LineInActivity.class).setup();
		Wait.until(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupFragment") != null);
		LineInSetupFragment setup = (LineInSetupFragment) screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupFragment");
		Wait.until(() -> setup.getView() != null);
		ListView list = setup.getView().findViewById(android.R.id.list);
		Wait.until(() -> Screens.titles(list).contains("Living Room"));
		return setup;
	}

	/** Taps "Start" and waits until the source plays its line-in on Living Room. */
	private void start(LineInSetupFragment setup) throws Exception {
		setup.getView().findViewById(R.id.button1).performClick();
		Wait.until(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupProgressFragment") != null);
		Wait.until(() -> controller.isLineInActive(Speakers.speaker("Kitchen")));
		Wait.until(() -> linked.contains("PF0002"));
	}

	/** Opens the line-in screen, ticks Living Room and starts the line-in there. */
	private void startOnLivingRoom() throws Exception {
		controller.registerListener(links);
		LineInSetupFragment setup = open();
		ListView list = setup.getView().findViewById(android.R.id.list);
		Screens.tap(list, rowOf(list, "Living Room"));
		start(setup);
	}

	@Test
	public void theChosenSpeakersPlayTheSourcesLineInAndAreKeptForItsNextLineIn() throws Exception {
		// the source speaker switches to its line-in and the chosen speaker is linked to it
		startOnLivingRoom();

		// the speakers restart, which ends the line-in; the screen opens again for the same source
		// with Living Room still chosen, so "Start" plays it there again
		screen.pause().stop().destroy();
		Speakers.release();
		controller = Speakers.discover();
		Wait.until(() -> !controller.isZoneActive(Zone.REDISTRIBUTION_ZONE) && !controller.isLineInActive(Speakers.speaker("Kitchen")));
		linked.clear();
		start(open());
	}

	@Test
	public void theSetupEndsOnceTheSourcesSessionHoldsTheChosenSpeakers() throws Exception {
		startOnLivingRoom();
		// the progress screen looks once a second for the source's session, as the speakers
		// announce it, with both speakers in it; finding it ends the line-in flow
		for (int second = 0; second < 20 && !screen.get().isFinishing(); second++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(screen.get().isFinishing());
	}

	/** @return the list position (header rows counted) of the row with that title */
	private static int rowOf(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListItem && ((ListItem) item).getTitle() != null && title.contentEquals(((ListItem) item).getTitle())) {
				return i;
			}
		}
		return -1;
	}
}
