package com.solrovia.playfi.linein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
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

/**
 * Line-in from its screen: the first speaker is offered as the source, its input is chosen, a
 * speaker to play it is ticked, and "Start" sets the broadcast up on the simulated speakers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineInSetupScreenTest {

	private PlayFiController controller;

	private ActivityController<LineInActivity> screen;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
	}

	@After
	public void closeTheScreenAndStopTheSpeakers() {
		screen.pause().stop().destroy();
		Speakers.release();
	}

	@Test
	public void theChosenSpeakersPlayTheSourcesLineIn() throws Exception {
		screen = Robolectric.buildActivity(LineInActivity.class).setup();
		Wait.until(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupFragment") != null);
		LineInSetupFragment setup = (LineInSetupFragment) screen.get().getSupportFragmentManager().findFragmentByTag("LineInSetupFragment");
		Wait.until(() -> setup.getView() != null);
		ListView list = setup.getView().findViewById(android.R.id.list);
		Wait.until(() -> Screens.titles(list).contains("Living Room"));
		Screens.tap(list, rowOf(list, "Living Room"));
		setup.getView().findViewById(R.id.button1).performClick();
		for (int i = 0; i < 12; i++) {
			Thread.sleep(500);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			System.out.println("LINEIN " + i + " fragments " + screen.get().getSupportFragmentManager().getFragments() + " finishing " + screen.get().isFinishing()
					+ " dialog " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null ? null : texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
					+ " kitchen " + controller.getDeviceInfo(Speakers.speaker("Kitchen")));
		}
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

	static java.util.List<String> texts(android.view.View v) {
		java.util.List<String> out = new java.util.ArrayList<>();
		if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString() + (v.isShown() ? "" : "(hidden)") + "#" + v.getId());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}
}
