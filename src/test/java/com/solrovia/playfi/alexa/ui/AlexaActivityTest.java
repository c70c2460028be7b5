package com.solrovia.playfi.alexa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.alexa.AlexaGetLocaleLoader;
import com.solrovia.playfi.alexa.stereo.loader.CreateStereoPairLoader;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSkillDisabledFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSplashScreenFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerStereoSettingFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerTestFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerTipsFragment;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SSLSocketJNI;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Alexa screen as the app opens it (its activity from its intent), against the simulated
 * speakers and the Login with Amazon stand-in: a speaker is signed in and set up from its settings,
 * and signed out again; a signed-in speaker's language and sounds are set; the new speakers of a
 * setup are signed in one after the other, or skip the sign-in; the stereo setting opens the
 * settings of a speaker of the pair, and a pair of connected speakers is split and both are signed
 * out of their registration; a speaker is registered with the Alexa cloud (the
 * music-service stand-in server) as a connected speaker, and its tips and test screens are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaActivityTest {

	private ActivityController<AlexaActivity> controller;

	@Before
	public void discoverTheSpeakers() throws Exception {
		Speakers.discover();
		Speakers.joinZone("Kitchen", "Living Room");
	}

	@After
	public void closeTheScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Speakers.release();
	}

	private AlexaActivity open(Intent intent) {
		controller = Robolectric.buildActivity(AlexaActivity.class, intent).setup();
		return controller.get();
	}

	private Fragment shown() {
		controller.get().getSupportFragmentManager().executePendingTransactions();
		return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Waits for the list screen of that class to show a row of that title, and returns its position. */
	private int position(Class<? extends AbsDummyListFragment> screen, String title) throws Exception {
		Wait.until(() -> screen.isInstance(shown()) && ((AbsDummyListFragment) shown()).getListView() != null
				&& Screens.titles(((AbsDummyListFragment) shown()).getListView()).contains(title));
		ListView list = ((AbsDummyListFragment) shown()).getListView();
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof ListItem)
				|| !title.equals(String.valueOf(((ListItem) list.getAdapter().getItem(row)).getTitle()))) {
			row++;
		}
		return row;
	}

	private ListItem row(Class<? extends AbsDummyListFragment> screen, String title) throws Exception {
		int row = position(screen, title);
		return (ListItem) ((AbsDummyListFragment) shown()).getListView().getAdapter().getItem(row);
	}

	private void tap(Class<? extends AbsDummyListFragment> screen, String title) throws Exception {
		int row = position(screen, title);
		Screens.tap(((AbsDummyListFragment) shown()).getListView(), row);
	}

	private static void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs Alexa in on the Living Room speaker, as a sign-in from the app does. */
	private static PlayFiDevice2 signedInLivingRoom() throws Exception {
		PlayFiDevice2 livingRoom = Speakers.speaker("Living Room");
		new SSLSocketJNI().authorizeAlexaServiceProductNegotiation("127.0.0.3", "M10", "client", "code", true, 20);
		Wait.until(() -> signedIn(livingRoom));
		return livingRoom;
	}

	private static View find(View view, Class<? extends View> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean signedIn(PlayFiDevice2 speaker) throws Exception {
		return PlayFiController.getInstance().isAlexaRegistered(speaker);
	}

	@Test
	public void aSpeakerIsSignedInWithAmazonAndSetUpInTheChosenLanguage() throws Exception {
		PlayFiDevice2 livingRoom = Speakers.speaker("Living Room");
		AlexaActivity activity = open(new Intent());

		tap(AlexaFragment.class, "Living Room");
		tap(AlexaSettingsFragment.class, activity.getString(R.string.Alexa_Sign_In));
		Wait.until(() -> shown() instanceof AlexaSplashScreenFragment);
		activity.findViewById(R.id.button1).performClick();
		Wait.until(() -> shown() instanceof AlexaLanguageFragment);
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(AlexaLocales.languageNames.indexOf("Deutsch"));
		activity.findViewById(R.id.button1).performClick();

		Wait.until(() -> shown() instanceof AlexaThingsToTryFragment);
		assertTrue(signedIn(livingRoom));
		assertEquals("de-DE", new AlexaGetLocaleLoader(activity, livingRoom, -1).loadInBackground());
	}

	@Test
	public void aSignedInSpeakerIsSignedOut() throws Exception {
		PlayFiDevice2 livingRoom = signedInLivingRoom();
		AlexaActivity activity = open(new Intent());

		tap(AlexaFragment.class, "Living Room");
		tap(AlexaSettingsFragment.class, activity.getString(R.string.Alexa_Sign_Out));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Wait.until(() -> shown() instanceof AlexaFragment);
		assertFalse(signedIn(livingRoom));
	}

	@Test
	public void theLanguageOfASignedInSpeakerIsChanged() throws Exception {
		PlayFiDevice2 livingRoom = signedInLivingRoom();
		open(new Intent());

		tap(AlexaFragment.class, "Living Room");
		Wait.until(() -> shown() instanceof AlexaSettingsFragment && find(shown().getView(), Spinner.class) != null);
		Spinner spinner = (Spinner) find(shown().getView(), Spinner.class);
		assertEquals("English (United States)", spinner.getSelectedItem().toString());
		int italian = AlexaLocales.languageNames.indexOf("Italiano");
		spinner.setTag(true);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, italian, italian);

		Wait.until(() -> "it-IT".equals(PlayFiController.getInstance().getAlexaLocale(livingRoom)));
	}

	@Test
	public void theNotificationAndRequestSoundsAreSwitched() throws Exception {
		PlayFiDevice2 livingRoom = signedInLivingRoom();
		AlexaActivity activity = open(new Intent());
		PlayFiController speakers = PlayFiController.getInstance();
		assertTrue(speakers.isNotificationSoundsEnabled(livingRoom));

		tap(AlexaFragment.class, "Living Room");
		tap(AlexaSettingsFragment.class, activity.getString(R.string.Alexa_Sounds));
		assertTrue(row(AlexaSoundsFragment.class, activity.getString(R.string.Alexa_Notifications)).isChecked());
		tap(AlexaSoundsFragment.class, activity.getString(R.string.Alexa_Notifications));
		Wait.until(() -> !row(AlexaSoundsFragment.class, activity.getString(R.string.Alexa_Notifications)).isChecked());
		tap(AlexaSoundsFragment.class, activity.getString(R.string.Alexa_Request_Sound_Start));
		Wait.until(() -> row(AlexaSoundsFragment.class, activity.getString(R.string.Alexa_Request_Sound_Start)).isChecked());
		tap(AlexaSoundsFragment.class, activity.getString(R.string.Alexa_Request_Sound_End));
		Wait.until(() -> row(AlexaSoundsFragment.class, activity.getString(R.string.Alexa_Request_Sound_End)).isChecked());

		assertFalse(speakers.isNotificationSoundsEnabled(livingRoom));
		assertTrue(speakers.isRequestSoundStartEnabled(livingRoom) && speakers.isRequestSoundEndEnabled(livingRoom));
	}

	@Test
	public void theSetupOfNewSpeakersSkipsTheSignIn() throws Exception {
		Intent fromSetup = new Intent().putExtra(AlexaActivity.BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, true)
				.putExtra(AlexaActivity.BUNDLE_KEY_PLAYFI_SETUP_DEVICE_LIST, new ArrayList<>(Arrays.asList(Speakers.speaker("Living Room"))));
		AlexaActivity activity = open(fromSetup);
		Wait.until(() -> shown() instanceof AlexaSplashScreenFragment);

		shadowOf(activity).clickMenuItem(R.id.action_skip);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Wait.until(activity::isFinishing);
		assertEquals(activity.getString(R.string.Alexa_Success), ShadowToast.getTextOfLatestToast().toString());
	}

	@Test
	public void aSpeakerIsRegisteredAsAConnectedSpeakerAndTheTipsAreShown() throws Exception {
		MusicServiceServer.start();
		try {
			AlexaActivity activity = open(new Intent());
			broadcast(new Intent("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment")
					.putExtra(AlexaActivity.BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, Speakers.speaker("Kitchen")));
			Wait.until(() -> shown() instanceof AlexaConnectedSpeakerSplashScreenFragment);

			activity.findViewById(R.id.button1).performClick();
			Wait.until(() -> shown() instanceof AlexaConnectedSpeakerSkillDisabledFragment);
			Wait.until(() -> registered(Speakers.speaker("Kitchen")));

			broadcast(new Intent("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment"));
			Wait.until(() -> shown() instanceof AlexaConnectedSpeakerTipsFragment);
			broadcast(new Intent("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_test_fragment"));
			Wait.until(() -> shown() instanceof AlexaConnectedSpeakerTestFragment);
		} finally {
			MusicServiceServer.stop();
		}
	}

	private static boolean registered(PlayFiDevice2 speaker) throws Exception {
		return PlayFiController.getInstance().isConnectedSpeakerRegistered(speaker);
	}

	@Test
	public void theStereoPairOfTwoConnectedSpeakersIsSplitAndBothAreSignedOut() throws Exception {
		PlayFiDevice2 left = Speakers.speaker("Living Room");
		PlayFiDevice2 right = Speakers.speaker("Kitchen");
		MusicServiceServer.start();
		try {
			PlayFiController.getInstance().setEncryption(left);
			PlayFiController.getInstance().setEncryption(right);
			Wait.until(() -> registered(left) && registered(right));
			assertTrue(new CreateStereoPairLoader(RuntimeEnvironment.getApplication(), "Duo", left, right, left, right, new AtomicInteger(-1), -1).loadInBackground());
			Wait.until(() -> Speakers.speaker("Duo") != null);
			Speakers.joinZone("Duo");
			AlexaActivity activity = open(new Intent());

			tap(AlexaFragment.class, "Duo");
			Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(activity.getString(R.string.Alexa_Sign_Out_Successful), ShadowToast.getTextOfLatestToast().toString());
			Wait.until(() -> shown() instanceof AlexaFragment);
			assertFalse(registered(left) || registered(right));
			Wait.until(() -> Speakers.speaker("Duo") == null);
		} finally {
			MusicServiceServer.stop();
		}
	}

	@Test
	public void theStereoSettingOpensTheAlexaSettingsOfASpeakerOfThePair() throws Exception {
		PlayFiDevice2 left = Speakers.speaker("Living Room");
		PlayFiDevice2 right = Speakers.speaker("Kitchen");
		assertTrue(new CreateStereoPairLoader(RuntimeEnvironment.getApplication(), "Duo", left, right, left, right, new AtomicInteger(-1), -1).loadInBackground());
		Wait.until(() -> Speakers.speaker("Duo") != null);
		Speakers.joinZone("Duo");
		AlexaActivity activity = open(new Intent());

		tap(AlexaFragment.class, "Duo");
		assertTrue(row(AlexaConnectedSpeakerStereoSettingFragment.class, "2 (Right) ").isDisabled());
		tap(AlexaConnectedSpeakerStereoSettingFragment.class, "1 (Left) ");
		row(AlexaSettingsFragment.class, activity.getString(R.string.Alexa_Sign_In));
		assertEquals(0, ((AlexaSettingsFragment) shown()).mDeviceIndex);
	}

	@Test
	public void aSignInThatAmazonRefusesOrACloudThatCantBeReachedEndsWithAMessage() throws Exception {
		AlexaActivity activity = open(new Intent());
		String failed = activity.getString(R.string.Failed_To_Setup);
		System.setProperty("lwa.standin.outcome", "error");
		System.setProperty("playfi.alexa.url", "http://127.0.0.1:1/alexa");
		try {
			broadcast(new Intent("com.solrovia.playfi.alexa.ui.alexa_language_fragment")
					.putExtra(AlexaActivity.BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, Speakers.speaker("Living Room")));
			Wait.until(() -> shown() instanceof AlexaLanguageFragment);
			activity.findViewById(R.id.button1).performClick();
			Wait.until(() -> ShadowToast.getTextOfLatestToast() != null && failed.contentEquals(ShadowToast.getTextOfLatestToast()));
			assertTrue(shown() instanceof AlexaLanguageFragment);
			assertFalse(signedIn(Speakers.speaker("Living Room")));

			ShadowToast.reset();
			System.clearProperty("lwa.standin.outcome");
			broadcast(new Intent("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment")
					.putExtra(AlexaActivity.BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, Speakers.speaker("Kitchen")));
			Wait.until(() -> shown() instanceof AlexaConnectedSpeakerSplashScreenFragment);
			activity.findViewById(R.id.button1).performClick();
			Wait.until(() -> shown() instanceof AlexaFragment);
			assertEquals(failed, ShadowToast.getTextOfLatestToast().toString());
		} finally {
			System.clearProperty("lwa.standin.outcome");
			System.clearProperty("playfi.alexa.url");
		}
	}

	@Test
	public void theNewSpeakersOfASetupAreSignedInOneAfterTheOther() throws Exception {
		ArrayList<PlayFiDevice2> newSpeakers = new ArrayList<>(Arrays.asList(Speakers.speaker("Living Room"), Speakers.speaker("Kitchen")));
		AlexaActivity activity = open(new Intent().putExtra(AlexaActivity.BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, true)
				.putExtra(AlexaActivity.BUNDLE_KEY_PLAYFI_SETUP_DEVICE_LIST, newSpeakers));
		Wait.until(() -> shown() instanceof AlexaSplashScreenFragment);
		activity.findViewById(R.id.button1).performClick();
		Wait.until(() -> shown() instanceof AlexaLanguageFragment);
		activity.findViewById(R.id.button1).performClick();

		Wait.until(() -> shown() instanceof AlexaMultiSignInFragment);
		Fragment first = shown();
		activity.findViewById(R.id.button1).performClick();
		Wait.until(() -> shown() instanceof AlexaMultiSignInFragment && shown() != first);
		activity.findViewById(R.id.button1).performClick();

		Wait.until(() -> shown() instanceof AlexaThingsToTryFragment);
		assertTrue(signedIn(Speakers.speaker("Kitchen")) && signedIn(Speakers.speaker("Living Room")));
	}
}
