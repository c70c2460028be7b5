package com.solrovia.playfi.preset.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The settings of a simulated speaker's hardware preset button: the screen shows the preset and
 * its modes, a tap turns shuffle on, and clearing the preset goes to the speaker and closes the
 * screen once the speaker has answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwarePresetSettingFragmentTest {

	private PlayFiController controller;
	private Context context;
	private Intent popped;

	@Before
	public void discoverTheSpeakers() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		SimulatedSpeakers.stop();
		SimulatedSpeakers.reset();
		SimulatedSpeakers.start(port);
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		System.setProperty("playfi.discovery.port", Integer.toString(port));
		context = RuntimeEnvironment.getApplication();
		ApplicationSingleton.getInstance().initialize(context);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		controller = PlayFiController.getInstance();
		controller.startSearch(context, null, false, 0, 1, 0);
		waitFor(() -> controller.getDefaultZoneDevices().size() == 4);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				popped = intent;
			}
		}, new IntentFilter("com.solrovia.playfi.spotify.pop_to_specified_tag"));
	}

	@After
	public void stopTheSpeakers() {
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private PlayFiDevice2 speaker(String name) {
		for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		return null;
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
		PlayFiDevice2 kitchen = speaker("Kitchen");
		HardwarePresetData preset = new HardwarePresetData(kitchen.getDeviceId(), 1, 2, "Tidal", "Jazz Radio", "", "", "", "",
				"", "", "", "", 30, 0, 0, 0, "", 0, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", kitchen);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", preset);
		HardwarePresetSettingFragment fragment = new HardwarePresetSettingFragment();
		fragment.setArguments(args);
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);

		assertNotNull(row(list, "Jazz Radio"));
		row(list, context.getString(R.string.Shuffle)).performClick();
		assertEquals(1, fragment.presetData.getShuffleMode());

		row(list, context.getString(R.string.Delete)).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> popped != null);
		assertNull(fragment.presetData);
		assertEquals("preset.ui.HardwarePresetFragment", popped.getStringExtra("com.solrovia.playfi.spotify.pop_tag_arg"));
	}
}
