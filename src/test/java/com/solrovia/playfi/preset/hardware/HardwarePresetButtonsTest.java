package com.solrovia.playfi.preset.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.lifecycle.LiveData;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.alexa.stereo.loader.CreateStereoPairLoader;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.viewmodel.HardwarePresetViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The hardware preset buttons of the simulated speakers, as the app opens their screens: in send
 * mode the hardware preset screen lists the speakers whose model has preset buttons, a tap on one
 * lists its buttons, and a tap on an empty button writes the preset to the speaker, which keeps it
 * there; the buttons of one speaker of a stereo pair are read back through the pair's side screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwarePresetButtonsTest {

	private ActivityController<MainActivity> start;

	@After
	public void closeTheApp() {
		SpeakerScreens.stop(start);
	}

	/** @return the hardware presets that the speaker reports, read as the preset screens read them */
	private static List<HardwarePresetData> readBack(String deviceId) throws Exception {
		LiveData<List<HardwarePresetData>> read = new HardwarePresetViewModel(RuntimeEnvironment.getApplication()).getPresets(deviceId);
		List<List<HardwarePresetData>> answers = new ArrayList<>();
		read.observeForever(answers::add);
		Wait.until(() -> !answers.isEmpty());
		return answers.get(0);
	}

	/** Writes a preset to the speaker's first button, as the button's settings screen writes it. */
	private static void storeOnFirstButton(PlayFiDevice2 speaker, String name) {
		PlayFiController.getInstance().configureDeviceExtended(speaker.getDeviceId(), 1, 0, "Tidal", name, "", "", "",
				"Tidal", name, "", "", "", 30, 0, 0, 0, "", new String[0], new String[0], 0);
	}

	@Test
	public void aPresetSentToAnEmptyButtonIsKeptByTheSpeaker() throws Exception {
		start = SpeakerScreens.start("Kitchen");
		MainActivity activity = start.get();
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		// the select screen lists the buttons of a speaker that reports presets
		storeOnFirstButton(kitchen, "Jazz Radio");
		Preset preset = new Preset(0L, PlaybackSource.DLNA_MEDIA, "Evening Songs", "", "Home Server", "item-7",
				"http://127.0.0.1/evening.mp3", "Home Server", "", Collections.singletonList("Kitchen"), Collections.singletonList(0),
				Collections.singletonList(false), true, "", null, null, null, 0, 0, "");
		Intent send = new Intent("com.solrovia.playfi.preset.hardware_preset_activity");
		send.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
		send.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", true);
		HardwarePresetFragment speakers = SpeakerScreens.open(activity, send, "preset.ui.HardwarePresetFragment");

		SpeakerScreens.tap(speakers.getListView(), "Kitchen");
		HardwarePresetSelectFragment buttons = SpeakerScreens.shown(activity, "preset.ui.HardwarePresetSelectFragment");
		ListView list = buttons.getListView();
		String empty = activity.getString(R.string.Hardware_Presets_Empty_Slot);
		assertEquals(Arrays.asList("Jazz Radio", empty, empty, empty), Screens.titles(list));

		Screens.tap(list, list.getHeaderViewsCount() + 1);
		Wait.until(() -> Screens.titles(list).get(1).equals("Evening Songs"));
		List<HardwarePresetData> kept = readBack(kitchen.getDeviceId());
		assertEquals(2, kept.size());
		assertEquals("Evening Songs", kept.get(1).getPresetName());
		assertEquals(2, kept.get(1).getSlot());
		assertEquals(PlaybackSource.DLNA_MEDIA.getName(), kept.get(1).getSourceName());
	}

	@Test
	public void theButtonsOfOneSpeakerOfAStereoPairAreReadBack() throws Exception {
		start = SpeakerScreens.start();
		MainActivity activity = start.get();
		PlayFiDevice2 left = Speakers.speaker("Den Left");
		PlayFiDevice2 right = Speakers.speaker("Den Right");
		assertTrue(new CreateStereoPairLoader(activity, "Den", left, right, left, right, new AtomicInteger(-1), -1).loadInBackground());
		Wait.until(() -> Speakers.speaker("Den") != null);
		storeOnFirstButton(right, "Morning News");
		HardwarePresetFragment speakers = SpeakerScreens.open(activity, new Intent("com.solrovia.playfi.preset.hardware_preset_activity"),
				"preset.ui.HardwarePresetFragment");

		SpeakerScreens.tap(speakers.getListView(), "Den");
		HardwarePresetStereoSelectFragment sides = SpeakerScreens.shown(activity, "preset.ui.HardwarePresetStereoSelectFragment");
		SpeakerScreens.tap(sides.getListView(), "Den Right (Right) ");
		HardwarePresetSelectFragment buttons = SpeakerScreens.shown(activity, "preset.ui.HardwarePresetSelectFragment");
		String empty = activity.getString(R.string.Hardware_Presets_Empty_Slot);
		assertEquals(Arrays.asList("Morning News", empty, empty, empty), Screens.titles(buttons.getListView()));
	}
}
