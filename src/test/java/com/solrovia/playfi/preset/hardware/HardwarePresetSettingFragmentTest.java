/*
 * Hosts HardwarePresetSettingFragment for one preset button of the discovered Kitchen speaker,
 * taps rows of its RecyclerView and checks what the speaker then reports. The fragment gets the
 * device and a HardwarePresetData through its arguments. Rows are found by row(), which lays the
 * list out so that its children exist, and the speaker's state is read back through
 * HardwarePresetViewModel. The order of the steps matters: pausing the screen writes the button,
 * resuming brings the screen back before the delete, and confirming the delete dialog empties the
 * button, after which a pop broadcast closes the screen.
 */
package com.solrovia.playfi.preset.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.viewmodel.HardwarePresetViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a simulated speaker's hardware preset button: the screen shows the preset and
 * its modes, a tap turns shuffle on, leaving the screen writes the button to the speaker (which
 * reports it back as the preset screens read it), and clearing the preset empties the button and
 * closes the screen once the speaker has answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwarePresetSettingFragmentTest {

	/**
	 * The application context, used to look up the row titles from string resources.
	 */
	private Context context;
	/**
	 * Pop broadcasts collected since setup; the first one marks that the screen has been closed.
	 */
	private List<Intent> popped;

	@Before
	public void discoverTheSpeakers() throws Exception {
		Speakers.discover();
		context = RuntimeEnvironment.getApplication();
		// Collecting starts before any fragment exists, so no pop broadcast is missed.
		popped = Broadcasts.collect("com.solrovia.playfi.spotify.pop_to_specified_tag");
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	/**
	 * Returns the on-screen row whose text1 matches title exactly, or null if no laid-out child
	 * has it.
	 */
	private static View row(RecyclerView list, String title) {
		// Runs pending main-thread work first, so the list reflects the latest data before it is
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		// A RecyclerView creates no children until it is measured and laid out, so this gives it a
		// fixed 480 by 2000 pixel size.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Only the children the layout created are searched, so a row that does not fit in 2000
		// pixels is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.text1);
			if (text != null && title.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** @return the hardware presets that the speaker reports, read as the preset screens read them */
	private static List<HardwarePresetData> readBack(String deviceId) throws Exception {
		// A fresh view model on each call, so the result comes from the speaker and not from data
		// already held.
		LiveData<List<HardwarePresetData>> read = new HardwarePresetViewModel(RuntimeEnvironment.getApplication()).getPresets(deviceId);
		List<List<HardwarePresetData>> answers = new ArrayList<>();
		// observeForever() needs no lifecycle owner, so the test can observe without a started
		// screen.
		read.observeForever(answers::add);
		Wait.until(() -> !answers.isEmpty());
		// The first value delivered is taken as the speaker's answer.
		return answers.get(0);
	}

	@Test
	public void aPresetButtonsSettingsAreWrittenToTheSpeakerReadBackAndCleared() throws Exception {
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		// The speaker's id, the Tidal source, the name "Jazz Radio" and a volume of 30 with the
		// other modes at 0, which are the values checked after the write.
		HardwarePresetData preset = new HardwarePresetData(kitchen.getDeviceId(), 1, 2, "Tidal", "Jazz Radio", "", "", "", "",
				"", "", "", "", 30, 0, 0, 0, "", 0, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", kitchen);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", preset);
		HardwarePresetSettingFragment fragment = new HardwarePresetSettingFragment();
		fragment.setArguments(args);
		// Puts the fragment on screen inside a host activity, which the test later pauses, resumes
		// and destroys.
		ActivityController<AppCompatActivity> screen = Screens.host(fragment, 0);
		RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);

		assertNotNull(row(list, "Jazz Radio"));
		// A single tap on the Shuffle row sets the fragment's shuffle mode from 0 to 1.
		row(list, context.getString(R.string.Shuffle)).performClick();
		assertEquals(1, fragment.presetData.getShuffleMode());

		// leaving the screen writes the button to the speaker, which reports it back
		screen.pause();
		// The speaker now reports one preset, carrying the values written from the fragment,
		// including the shuffle change.
		List<HardwarePresetData> stored = readBack(kitchen.getDeviceId());
		assertEquals(1, stored.size());
		assertEquals("Jazz Radio", stored.get(0).getPresetName());
		assertEquals("Tidal", stored.get(0).getSourceName());
		assertEquals(1, stored.get(0).getSlot());
		assertEquals(30, stored.get(0).getVolumeLevel());
		assertEquals(1, stored.get(0).getShuffleMode());
		// Resumed before the delete, so the fragment is active again when its rows are tapped.
		screen.resume();

		// Delete asks for confirmation first; the change happens only when the dialog's positive
		// button is pressed.
		row(list, context.getString(R.string.Delete)).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The pop broadcast is sent only after the speaker has answered the clear, so waiting for
		// it orders the checks below.
		Wait.until(() -> !popped.isEmpty());
		// Clearing drops the fragment's preset data.
		assertNull(fragment.presetData);
		// The pop goes back to the screen tagged as the hardware preset list.
		assertEquals("preset.ui.HardwarePresetFragment", popped.get(0).getStringExtra("com.solrovia.playfi.spotify.pop_tag_arg"));
		// The speaker reports no presets once its only button is emptied.
		assertTrue(readBack(kitchen.getDeviceId()).isEmpty());
		// Ends the host's lifecycle fully, so the fragment does not stay alive after the test.
		screen.pause().stop().destroy();
	}
}
