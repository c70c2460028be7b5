/*
 * Shows AboutFragment after the speakers are discovered and Kitchen joins the zone, then reads the
 * titles of its list. The first row must start with the version label and a colon, and some row
 * must end with a dash and Kitchen. The test then finds the Licenses row, taps it and waits for
 * exactly one broadcast with the licences action.
 */
package com.solrovia.playfi.settings.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The about screen of the settings shows the app's version and the speakers of the zone, and its
 * licences row asks for the licences screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutFragmentTest {

	@Before
	public void aZone() throws Exception {
		Speakers.discover();
		Speakers.joinZone("Kitchen");
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	@Test
	public void theVersionAndTheSpeakersAreShownAndTheLicencesRowOpensThem() throws Exception {
		// Collection starts before the fragment is shown, so no broadcast sent during the show or
		// the tap is missed.
		List<Intent> asked = Broadcasts.collect("com.solrovia.playfi.settings.licenses_fragment");
		AboutFragment about = Screens.show(new AboutFragment());
		ListView list = about.getListView();

		List<String> titles = Screens.titles(list);
		// The list of titles is the assertion message, so a failure prints every row.
		assertTrue(titles.toString(), titles.get(0).startsWith(about.getString(R.string.Version) + ": "));
		assertTrue(titles.toString(), titles.stream().anyMatch(title -> title.endsWith(" - Kitchen")));

		// Rows that are not ListItem are skipped, and the loop stops at the first row whose title
		// equals the Licenses string.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof ListItem)
				|| !about.getString(R.string.Licenses).contentEquals(((ListItem) list.getAdapter().getItem(row)).getTitle())) {
			row++;
		}
		Screens.tap(list, row);
		// The wait polls until exactly one broadcast has been collected.
		Wait.until(() -> asked.size() == 1);
	}
}
