package com.solrovia.playfi.preset.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a simulated speaker's hardware preset button: the screen shows the preset and
 * its modes, a tap turns shuffle on, and clearing the preset goes to the speaker and closes the
 * screen once the speaker has answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwarePresetSettingFragmentTest {

	private Context context;
	private List<Intent> popped;

	@Before
	public void discoverTheSpeakers() throws Exception {
		Speakers.discover();
		context = RuntimeEnvironment.getApplication();
		popped = Broadcasts.collect("com.solrovia.playfi.spotify.pop_to_specified_tag");
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	private static View row(RecyclerView list, String title) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.text1);
			if (text != null && title.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void aPresetButtonsSettingsChangeAndItsClearReachesTheSpeaker() throws Exception {
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		HardwarePresetData preset = new HardwarePresetData(kitchen.getDeviceId(), 1, 2, "Tidal", "Jazz Radio", "", "", "", "",
				"", "", "", "", 30, 0, 0, 0, "", 0, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", kitchen);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", preset);
		HardwarePresetSettingFragment fragment = new HardwarePresetSettingFragment();
		fragment.setArguments(args);
		Screens.show(fragment);
		RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);

		assertNotNull(row(list, "Jazz Radio"));
		row(list, context.getString(R.string.Shuffle)).performClick();
		assertEquals(1, fragment.presetData.getShuffleMode());

		row(list, context.getString(R.string.Delete)).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> !popped.isEmpty());
		assertNull(fragment.presetData);
		assertEquals("preset.ui.HardwarePresetFragment", popped.get(0).getStringExtra("com.solrovia.playfi.spotify.pop_tag_arg"));
	}
}
