package com.solrovia.playfi.autodelaycalibration;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * A run of the auto delay calibration on a simulated speaker: the test tone is played to the
 * speaker and listened for with the phone's microphone; the delay found goes to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AutoDelayCalibrationRunTest.RealTimeSleep.class)
public class AutoDelayCalibrationRunTest {

	/**
	 * The run's waits (SystemClock.sleep: a second between pairing checks, five seconds of playing
	 * while recording) take their time, as on a phone, for the speaker and the microphone run in
	 * real time; the simulated clock moves on as well.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class RealTimeSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	private PlayFiController controller;

	private ActivityController<AppCompatActivity> host;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void stopTheSpeakers() {
		host.pause().stop().destroy();
		ShadowAudioRecord.clearSource();
		Speakers.release();
	}

	/** The microphone hears, in real time, one second of silence, with the test tone 0.1 s in when it is heard. */
	private static void microphoneHears(boolean tone) {
		short[] heard = new short[48000];
		if (tone) {
			short[] burst = SineWaveUtil.generateSineWave(500);
			System.arraycopy(burst, 0, heard, 4800, burst.length);
		}
		int[] position = new int[1];
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 48);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++, position[0]++) {
					data[offset + i] = position[0] < heard.length ? heard[position[0]] : 0;
				}
				return size;
			}
		});
	}

	/** Shows the screen, taps "Next" and then "Play Test Tone", and waits for the end of the run. */
	private TextView runCalibration() throws Exception {
		AutoDelayCalibrationProgressFragment fragment = AutoDelayCalibrationProgressFragment.newInstance(controller.getDefaultZoneDevices().get(0));
		host = Screens.host(fragment, 0);
		fragment.getView().findViewById(R.id.button1).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		fragment.getView().findViewById(R.id.button1).performClick();
		TextView title = fragment.getView().findViewById(R.id.textView);
		Wait.until(() -> !title.getText().toString().equals(host.get().getString(R.string.Listening_For_Test_Tone))
				&& !title.getText().toString().equals(host.get().getString(R.string.Running_Sync_Helper)));
		return title;
	}

	@Test
	public void theHeardToneGivesTheSpeakerItsDelay() throws Exception {
		microphoneHears(true);

		String shown = runCalibration().getText().toString();
		assertEquals(host.get().getString(R.string.Done_description, controller.getDefaultZoneDevices().get(0).getName()), shown);
	}

	@Test
	public void aToneThatIsNotHeardEndsInTheCalibrationFailure() throws Exception {
		microphoneHears(false);

		String shown = runCalibration().getText().toString();
		assertEquals(host.get().getString(R.string.Unable_To_Calibrate), shown);
	}
}
