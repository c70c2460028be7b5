package com.solrovia.playfi.surroundsound;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.surroundsound.rearchannel.OneRearSet;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The surround sound list: a set of the speakers is listed under its name with its speakers, and
 * tapping it opens its edit screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurroundSoundListScreenTest {

	/** Living Room and Kitchen made a set before each test, let go after it. */
	@Rule
	public final OneRearSet set = new OneRearSet();

	@Test
	public void theSetIsListedWithItsSpeakersAndOpensItsEditScreen() throws Exception {
		List<Intent> opened = Broadcasts.collect("com.solrovia.playfi.surround_sound.edit_intro_fragment");
		SurroundSoundListFragment fragment = SurroundSoundListFragment.newInstance(false);
		ActivityController<AppCompatActivity> host = Screens.host(fragment, 0);
		assertEquals(1, fragment.getItemCount());
		assertEquals("Living Room", fragment.getItemAt(0).getTitle().toString());
		assertEquals("Living Room, Kitchen", fragment.getItemAt(0).getSubtitle().toString());

		Screens.tap(fragment.getListView(), fragment.getListView().getHeaderViewsCount());
		Wait.until(() -> !opened.isEmpty());
		assertEquals(OneRearSet.set().getId(),
				((HomeTheaterConfig) opened.get(0).getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg")).getId());
		host.pause().stop().destroy();
	}
}
