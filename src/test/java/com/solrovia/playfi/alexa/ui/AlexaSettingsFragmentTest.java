package com.solrovia.playfi.alexa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A speaker's Alexa settings: a speaker with Alexa built in and not signed in offers the sign-in,
 * which opens the sign-in's splash screen for that speaker; a speaker without Alexa offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaSettingsFragmentTest {

	private PlayFiController controller;
	private Context context;
	private Intent opened;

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
				opened = intent;
			}
		}, new IntentFilter("com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment"));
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

	private AlexaSettingsFragment settingsOf(PlayFiDevice2 device) {
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
		AlexaSettingsFragment fragment = new AlexaSettingsFragment();
		fragment.setArguments(args);
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListItem && ((ListItem) item).getTitle() != null) {
				titles.add(((ListItem) item).getTitle().toString());
			}
		}
		return titles;
	}

	@Test
	public void aSpeakerWithAlexaOffersTheSignInWhichOpensItsSplashScreen() throws Exception {
		PlayFiDevice2 livingRoom = speaker("Living Room");
		AlexaSettingsFragment fragment = settingsOf(livingRoom);
		ListView list = fragment.getListView();
		waitFor(() -> titles(list).contains(context.getString(R.string.Alexa_Sign_In)));

		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof ListItem)
				|| !context.getString(R.string.Alexa_Sign_In).contentEquals(((ListItem) list.getAdapter().getItem(row)).getTitle())) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(livingRoom, opened.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg"));
	}

	@Test
	public void aSpeakerWithoutAlexaOffersNoSettings() throws Exception {
		AlexaSettingsFragment fragment = settingsOf(speaker("Kitchen"));
		assertEquals("[]", titles(fragment.getListView()).toString());
	}
}
