package com.solrovia.playfi.surroundsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.surroundsound.rearchannel.OneRearSet;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Renaming a surround set: the name typed on the rename screen is sent with the first commit's
 * placeholder key, which the SDK's key check refuses (kept as is). The screen goes back to the
 * surround list as it does after any rename, and the set keeps its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelRenameScreenTest {

	/** Living Room and Kitchen made a set before each test, let go after it. */
	@Rule
	public final OneRearSet set = new OneRearSet();

	@Test
	public void aRefusedRenameGoesBackToTheListAndTheSetKeepsItsName() throws Exception {
		List<Intent> back = Broadcasts.collect("com.solrovia.playfi.spotify.pop_to_specified_tag");
		RearChannelRenameFragment fragment = RearChannelRenameFragment.newInstance(OneRearSet.set());
		ActivityController<AppCompatActivity> host = Screens.host(fragment, 0);

		fragment.nameField.setText("Cinema");
		fragment.nameField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		Wait.until(() -> !back.isEmpty());
		assertEquals("SurroundSoundListFragment", back.get(0).getStringExtra("com.solrovia.playfi.spotify.pop_tag_arg"));
		assertEquals("Living Room", OneRearSet.set().getSetupName());
		assertNull(Speakers.speaker("Cinema"));
		host.pause().stop().destroy();
	}
}
