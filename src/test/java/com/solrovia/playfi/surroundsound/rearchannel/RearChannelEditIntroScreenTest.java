package com.solrovia.playfi.surroundsound.rearchannel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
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
 * The surround edit screen of a one-rear set: it shows the distances and the rear level that the
 * speakers report, and its distance row opens the distance screen for the set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelEditIntroScreenTest {

	/** Living Room and Kitchen made a set before each test, let go after it. */
	@Rule
	public final OneRearSet set = new OneRearSet();

	@Test
	public void theSetsDistancesAndLevelAreShownAndTheDistanceRowOpensTheirScreen() throws Exception {
		PlayFiController.getInstance().setDeviceDistances(OneRearSet.rearChannel().getFullId(), "4");
		PlayFiController.getInstance().setDeviceLevels(OneRearSet.rearChannel().getFullId(), "-3");
		Wait.until(() -> "4".equals(OneRearSet.rearChannel().getDistance()) && "-3".equals(OneRearSet.rearChannel().getLevel()));
		List<Intent> opened = Broadcasts.collect("com.solrovia.playfi.surround_sound.edit_distance_fragment");

		RearChannelEditIntroFragment fragment = RearChannelEditIntroFragment.newInstance(OneRearSet.set());
		ActivityController<AppCompatActivity> host = Screens.host(fragment, 0);
		assertEquals("Rear: 4 FT (1.3M)", fragment.getItemAt(1).getSubtitle2());
		assertEquals("Rear: -3", fragment.getItemAt(3).getSubtitle());

		// the distance row's Edit button
		ListView list = fragment.getListView();
		list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition()).findViewById(R.id.button1).performClick();
		Wait.until(() -> !opened.isEmpty());
		assertEquals(OneRearSet.set().getId(),
				((HomeTheaterConfig) opened.get(0).getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg")).getId());
		host.pause().stop().destroy();
	}
}
