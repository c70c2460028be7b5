package com.solrovia.playfi.linein.ui;

import android.app.Application;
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

	@Test
	public void theChosenSpeakersPlayTheSourcesLineIn() throws Exception {
		controller.registerListener(links);
		screen = Robolectric.buildActivity(LineInActivity.class).setup();
		Wait.until(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupFragment") != null);
		LineInSetupFragment setup = (LineInSetupFragment) screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupFragment");
		Wait.until(() -> setup.getView() != null);
		ListView list = setup.getView().findViewById(android.R.id.list);
		Wait.until(() -> Screens.titles(list).contains("Living Room"));
		Screens.tap(list, rowOf(list, "Living Room"));
		setup.getView().findViewById(R.id.button1).performClick();

		// the source speaker switches to its line-in and the chosen speaker is linked to it
		Wait.until(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupProgressFragment") != null);
		Wait.until(() -> controller.isLineInActive(Speakers.speaker("Kitchen")));
		Wait.until(() -> linked.contains("PF0002"));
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
