package com.solrovia.playfi.speaker.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.linearlistview.LinearListView;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.mediabrowser.ui.tabs.SongsFragment;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.DeviceMusic;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The speaker module of the first screen while its zone plays: a tap on the module's header closes
 * its list and another opens it again; each speaker of the zone has a row whose menu shows the
 * speaker's info, and whose volume bar and mute button set that speaker's volume alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneModuleSpeakerRowsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<MainActivity> start;
	private ActivityController<AppCompatActivity> songs;

	/**
	 * Starts the first screen with a zone of two speakers, made active through the SDK as a speaker
	 * session makes it (the module's own connect is refused by the kept key check), and plays a
	 * song of the device on it.
	 */
	@Before
	public void playOnTheZone() throws Exception {
		start = SpeakerScreens.start("Kitchen", "Living Room");
		PlayFiController.getInstance().setZoneActive(Zone.ZONE_0);
		DeviceMusic.install();
		DeviceMusic.song(folder, "So What", "Miles Davis", "An Album", "3", 200000L, 256 * 1024);
		SongsFragment songList = new SongsFragment();
		songs = Screens.host(songList, R.style.AppTheme);
		Wait.until(() -> songList.getListView().getAdapter() != null && songList.getListView().getAdapter().getCount() == 2);
		Screens.tap(songList.getListView(), 1);
		Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
		songs.pause().stop().destroy();
		start.pause().resume();
		Wait.until(() -> row("Living Room") != null);
	}

	@After
	public void closeTheApp() {
		Speakers.stopPlayback();
		PlayFiController.getInstance().setZoneEnabled(Zone.ZONE_0, false);
		SpeakerScreens.stop(start);
	}

	/** @return the module's row of that speaker of the zone (a row with a menu), or null */
	private View row(String speaker) {
		LinearListView list = start.get().findViewById(R.id.speaker_static_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.text1);
			if (title != null && speaker.contentEquals(title.getText()) && list.getChildAt(i).findViewById(R.id.context_menu) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void theHeaderClosesAndOpensTheListWhoseMenuShowsASpeakersInfo() throws Exception {
		MainActivity activity = start.get();
		View holder = activity.findViewById(R.id.expand_collapse_view_holder);
		View expandIcon = activity.findViewById(R.id.expand_collapse_icon);

		activity.findViewById(R.id.header_view).performClick();
		Wait.until(() -> holder.getLayoutParams().height == 0);
		assertEquals(activity.getString(R.string.Expand), expandIcon.getContentDescription());
		activity.findViewById(R.id.header_view).performClick();
		Wait.until(() -> holder.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT);
		assertEquals(activity.getString(R.string.Collapse), expandIcon.getContentDescription());

		row("Kitchen").findViewById(R.id.context_menu).performClick();
		LinearListView list = activity.findViewById(R.id.speaker_static_list);
		((ModularListAdapter) list.getAdapter()).popupMenu.getMenu().performIdentifierAction(R.id.action_info, 0);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Kitchen", ((TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.startsWith(activity.getString(R.string.IP_Address) + ": 127.0.0.2\n"));
		info.dismiss();
	}

	@Test
	public void aSpeakersRowSetsAndMutesThatSpeakersVolume() throws Exception {
		PlayFiController controller = PlayFiController.getInstance();
		int kitchen = controller.getDeviceVolume(Speakers.speaker("Kitchen"));
		SeekBar bar = row("Living Room").findViewById(R.id.speaker_volume_seek_bar);
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Wait.until(() -> controller.getDeviceVolume(Speakers.speaker("Living Room")) == 40);
		assertEquals(kitchen, controller.getDeviceVolume(Speakers.speaker("Kitchen")));

		row("Living Room").findViewById(R.id.speaker_mute_button).performClick();
		Wait.until(() -> controller.isDeviceMuted(Speakers.speaker("Living Room")));
		assertEquals(kitchen, controller.getDeviceVolume(Speakers.speaker("Kitchen")));
		// the row shows the speaker muted: the muted image and a bar that can't be moved
		Wait.until(() -> ((ImageView) row("Living Room").findViewById(R.id.speaker_mute_button)).getDrawable().getLevel() == 1);
		assertFalse(row("Living Room").findViewById(R.id.speaker_volume_seek_bar).isEnabled());
		row("Living Room").findViewById(R.id.speaker_mute_button).performClick();
		Wait.until(() -> !controller.isDeviceMuted(Speakers.speaker("Living Room")));
		assertEquals(40, controller.getDeviceVolume(Speakers.speaker("Living Room")));
		Wait.until(() -> row("Living Room").findViewById(R.id.speaker_volume_seek_bar).isEnabled());
	}
}
