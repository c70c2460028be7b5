/*
 * Starts the real app screen against simulated speakers on the loopback interface and checks what
 * it shows. The setup picks a free UDP port, restarts the simulator on it and points discovery at
 * it through system properties. Each test builds MainActivity through Robolectric and, because
 * discovery and fragment changes arrive later, polls with waitFor while draining the main looper.
 * The tests read the screen by walking the view tree with texts and find. When the
 * playfi.start.png property is set, the first test also draws the screen to a PNG file.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start: the app (PlayFiApplication, from the manifest) launches MainActivity, which starts the
 * SDK, finds the simulated speakers and shows them on its speaker screen.
 *
 * It is also the start command (README): it prints what the screen shows, and with
 * -Dplayfi.start.png=FILE it writes a picture of it (drawn by Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startTheSpeakers() throws Exception {
		int port;
		// Binding to port 0 lets the OS pick a free port; the socket is closed on leaving the
		// block so the simulator can bind the same port.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		// Stopping and resetting first clears any simulator left running or changed by an earlier
		// test before it starts on the new port.
		SimulatedSpeakers.stop();
		SimulatedSpeakers.reset();
		SimulatedSpeakers.start(port);
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		System.setProperty("playfi.discovery.port", Integer.toString(port));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's shadow WifiManager hands this DhcpInfo to any code that asks for it, in
		// place of a real network's.
		Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		Speakers.onHomeWifi();
		SpeakerScreens.returningUser();
	}

	@After
	public void stopTheSpeakers() {
		// The controller's search is stopped before the simulator goes away, so it is not left
		// searching for speakers that are gone.
		PlayFiController.getInstance().stopSearch();
		SimulatedSpeakers.stop();
	}

	@Test
	public void startsOnTheSpeakerScreenWithTheSpeakersOfTheNetwork() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ModuleFragment"));
		waitFor(() -> texts(activity.getWindow().getDecorView()).toString().contains("Kitchen"));

		List<String> shown = texts(activity.getWindow().getDecorView());
		System.out.println("The screen shows: " + shown);
		for (String speaker : new String[] {"Kitchen", "Living Room", "Den Left", "Den Right"}) {
			assertTrue(shown.toString(), shown.toString().contains(speaker));
		}
		String png = System.getProperty("playfi.start.png");
		if (png != null) {
			View root = activity.getWindow().getDecorView();
			// Android's createBitmap rejects a width or height of 0, which an unlaid-out decor
			// view can report, so each side is at least 1 pixel.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void theSettingsMenuOpensTheSettingsAndTheMusicServicesToShow() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Shadows.shadowOf(activity).clickMenuItem(com.dish.playfi.R.id.action_settings);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment") != null);
		// Idling once more after the fragment is found lets its transaction finish, so isVisible
		// is checked on a shown fragment.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment").isVisible());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Music Services"));

		View row = find(activity.getWindow().getDecorView(), "Music Services");
		// find returns the TextView inside a row; climbing until the parent is the AdapterView
		// gives the row itself, which performItemClick needs with its position and id.
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		List<String> services = texts(activity.getWindow().getDecorView());
		System.out.println("Music services show: " + services);
		assertTrue(services.toString(), services.contains("Select Services to Display") && services.contains("iHeartRadio"));
	}

	/** The shown text view of that text, or null. */
	private static View find(View view, String text) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the characters only, so a styled CharSequence with the same text
		// matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the non-empty texts of the shown TextViews in depth-first, parent-before-child
	 * order; a hidden view drops its subtree.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop checks the condition at least once and fails with "timed out" if it is still
		// false after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round runs the posted main-thread work, then sleeps 20 ms so background threads
			// can progress before the next check.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
