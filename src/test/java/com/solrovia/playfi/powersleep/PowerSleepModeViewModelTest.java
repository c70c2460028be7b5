/*
 * Drives PowerSleepModeViewModel against speakers found by Speakers.discover() and checks its
 * running flag, its completion broadcast and whether the controller still sees the device. Setup
 * registers a receiver that keeps the last completion intent in result. powerTo() clears result,
 * starts the mode change, waits for the broadcast, checks that the intent echoes the requested
 * on/off value and returns its success flag. The test turns one speaker off and then on again with
 * the same model, so each run starts only after the previous broadcast.
 */
package com.solrovia.playfi.powersleep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Power and sleep: the view model puts a simulated speaker into standby and wakes it again, and
 * reports each outcome with its broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerSleepModeViewModelTest {

	/**
	 * The controller that discovery returned, used to ask whether a device is reachable.
	 */
	private PlayFiController controller;
	/**
	 * The last completion broadcast; null means none has arrived since powerTo() cleared it.
	 */
	private Intent result;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result = intent;
			}
		}, new IntentFilter("com.solrovia.playfi.settings.model.power_sleep_mode_complete"));
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	private boolean powerTo(PowerSleepModeViewModel model, PlayFiDevice2 device, boolean on) throws Exception {
		// Cleared first, so the wait below cannot be satisfied by the previous call's broadcast.
		result = null;
		model.startPowerSleepMode(device, on);
		// Checked at once after starting: the change runs asynchronously, and the flag is set
		// before the call returns.
		assertTrue(model.isTaskRunning());
		Wait.until(() -> result != null);
		assertFalse(model.isTaskRunning());
		// The default is the opposite of the request, so a broadcast without the on/off extra
		// fails this check.
		assertTrue(on == result.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_on_or_off", !on));
		// A missing success extra reads as false, which counts as failure.
		return result.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_success", false);
	}

	@Test
	public void aSpeakerGoesToSleepAndWakesUp() throws Exception {
		PowerSleepModeViewModel model = new PowerSleepModeViewModel(RuntimeEnvironment.getApplication());
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");

		assertTrue(powerTo(model, kitchen, false));
		// After standby the controller no longer counts the speaker as available.
		assertFalse(controller.isDeviceAvailable(kitchen));

		assertTrue(powerTo(model, kitchen, true));
		assertTrue(controller.isDeviceAvailable(kitchen));
	}
}
