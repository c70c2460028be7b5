/*
 * Raises one error per music service through its SDK reporter, by a public method or reflectively
 * through report, and checks the screen that the app's listener opens. For each table row it first
 * raises the error with no activity in front and expects nothing started until an
 * AppCompatActivity is set up. It then raises the error again with that activity in front and
 * expects the row's activity at once, with the same extras the waiting start carried. Next it
 * builds that activity from the started intent, searches the latest toast and the shown dialogs
 * for the row's text, and expects no second start. Each reporter keeps its last error as singleton
 * state, so clearErrors runs around every test and between the phases. A second test broadcasts a
 * speaker's sign-in request locally and checks the sign-in activity or dialog that follows.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.login.AmazonCapricaLoginActivity;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.amazon.AmazonErrorManager;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerDataManager;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeManager2;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyManager;
import com.solrovia.playfi.sdk.siriusxm.ErrorManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorReporter;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.TidalSessionState;
import com.solrovia.playfi.sdk.tunein.TuneInEvent;
import com.solrovia.playfi.sdk.tunein.TuneInEventDispatcher;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerResultCode;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.soundmachine.ui.SoundMachineActivity;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tunein.ui.TuneInActivity;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The music services' errors, as each service's SDK reports them: while a screen is in front, the
 * error listener that the app (PlayFiApplication) registers opens the service's screen, which
 * shows the error's message once (the screen does not open again for the same error); an error
 * that comes while no screen is in front opens it with the next screen that comes to the front; a
 * speaker's sign-in request, which the app's login receiver hears, opens the service's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorListenersTest {

	/**
	 * A Runnable cannot throw checked exceptions, and the reflective reports throw them, so rows
	 * hold this type instead.
	 */
	private interface Raise {
		void run() throws Exception;
	}

	/** Calls the SDK's own (not public) report method, as the SDK's playback code does. */
	private static void report(Object reporter, String method, Object... args) throws Exception {
		// Only methods declared on the runtime class are searched, not inherited ones, and the
		// first whose name and argument count match is used; parameter types are not compared.
		for (Method m : reporter.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				// The report methods are not public, so invoke would throw IllegalAccessException
				// without this.
				m.setAccessible(true);
				// An exception thrown by the report method reaches the row wrapped in
				// InvocationTargetException.
				m.invoke(reporter, args);
				return;
			}
		}
		// A row whose method name and argument count match nothing fails with this exception.
		throw new NoSuchMethodException(method);
	}

	@Before
	public void noErrorYet() throws Exception {
		// Each test starts with the stub server running and no stored error left from an earlier
		// test waiting for the next screen.
		MusicServiceServer.start();
		clearErrors();
	}

	@After
	public void stopTheServer() throws Exception {
		// Errors are cleared before the server stops, mirroring the order in setup.
		clearErrors();
		MusicServiceServer.stop();
	}

	/**
	 * Resets the stored state of every reporter the table uses; for iHeartRadio that is its
	 * session and for TuneIn its last event rather than an error.
	 */
	private static void clearErrors() {
		AmazonErrorManager.getInstance().clearError();
		ErrorNotifier.getInstance().clearError();
		ErrorManager.getInstance().clearError();
		KKBoxErrorManager.getInstance().clearError();
		IHeartRadioManager.getInstance().clearSession();
		DeezerDataManager.getInstance().clearError();
		RhapsodyManager.getInstance().clearError();
		VtunerManager.getInstance().clearError();
		JukeManager2.getInstance().clearError();
		QobuzManager.getInstance().clearError();
		TidalSessionState.getInstance().clearError();
		TuneInEventDispatcher.getInstance().clearLastEvent();
		SoundMachineErrorReporter.getInstance().clearError();
		RadioDotComErrorManager.getInstance().clearError();
	}

	@Test
	public void eachServiceErrorOpensItsScreenWithItsMessage() throws Exception {
		// Every row reports on the same zone.
		Zone zone = Zone.ZONE_0;
		// The error string set here is the text the Amazon row expects the screen to show.
		com.solrovia.playfi.sdk.amazon.Error amazon = new com.solrovia.playfi.sdk.amazon.Error();
		amazon.setBrief("Amazon Music");
		amazon.setErrorString("This track is not available in your country.");
		com.solrovia.playfi.sdk.kkbox.models.Error kkbox = new com.solrovia.playfi.sdk.kkbox.models.Error();
		kkbox.setMessage("The KKBOX server did not answer.");
		// The class is loaded by name and its getInstance made accessible, because neither is
		// reachable directly from this package.
		Method radioService = Class.forName("com.solrovia.playfi.sdk.radiodotcom.RadioDotComService").getDeclaredMethod("getInstance");
		radioService.setAccessible(true);
		// getInstance is static, so invoke takes null as its target.
		Object radioDotCom = radioService.invoke(null);

		// Each row holds the raise, the activity it should open, and text the screen must show:
		// sometimes the error code's name, sometimes a message from the error object, sometimes a
		// fixed text.
		Object[][] rows = {
			{(Raise) () -> AmazonErrorManager.getInstance().handleError(amazon, zone), AmazonActivity.class, "This track is not available in your country."},
			{(Raise) () -> ErrorNotifier.getInstance().notifyError(PandoraResult.PLAYBACK_ERROR, "partner"), PandoraActivity.class, "Playback Failed"},
			{(Raise) () -> ErrorManager.getInstance().reportError(new SiriusXMException(SiriusXMErrorCode.SERVER_ERROR), zone), SiriusXmActivity.class, "SERVER_ERROR"},
			{(Raise) () -> report(KKBoxErrorManager.getInstance(), "setError", KKBoxErrorCode.CONNECTION_TIMEOUT, kkbox, zone), KKBoxActivity.class, "The KKBOX server did not answer."},
			{(Raise) () -> IHeartRadioManager.getInstance().setSession(IHeartRadioErrorCode.IHEARTRADIO_PLAYBACK_ERROR, zone), IHeartRadioActivity.class, "The station could not be played."},
			{(Raise) () -> report(DeezerDataManager.getInstance(), "setError", DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_FAILED, zone), DeezerActivity.class, "PLAYFI_DEEZER_REQ_ERROR_FAILED"},
			{(Raise) () -> report(RhapsodyManager.getInstance(), "setError", RhapsodyErrorCode.PLAYBACK_ERROR, zone), RhapsodyActivity.class, "Something went wrong with Rhapsody."},
			{(Raise) () -> report(VtunerManager.getInstance(), "reportError", VtunerResultCode.PLAYBACK_ERROR, zone), VtunerActivity.class, "PLAYBACK_ERROR"},
			{(Raise) () -> JukeManager2.getInstance().postError(JukeErrorCode.NETWORK_TIMEOUT, zone), JukeActivity.class, "NETWORK_TIMEOUT"},
			{(Raise) () -> report(QobuzManager.getInstance(), "setError", QobuzErrorCode.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION, zone), QobuzActivity.class, "PLAYFI_QOBUZ_PLAYBACK_RESTRICTION"},
			{(Raise) () -> report(TidalSessionState.getInstance(), "setError", TidalResultCode.NETWORK_TIMEOUT, "The stream could not be opened.", zone), TidalActivity.class, "The stream could not be opened."},
			{(Raise) () -> TuneInEventDispatcher.getInstance().postEvent(TuneInEvent.PLAYBACK_ERROR, zone), TuneInActivity.class, "PLAYBACK_ERROR"},
			{(Raise) () -> SoundMachineErrorReporter.getInstance().report(new SoundMachineException(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_NOT_FOUND, null, null), zone), SoundMachineActivity.class, "SoundMachine could not play this item."},
			// Radio.com's screen takes its now playing screens away for a playback error; it shows no message
			{(Raise) () -> report(radioDotCom, "reportError", zone), RadioDotComActivity.class, ""},
		};
		Application app = RuntimeEnvironment.getApplication();
		for (Object[] row : rows) {
			// The simple class name prefixes every assertion message so a failure names its row.
			String service = ((Class<?>) row[1]).getSimpleName();
			// with no screen in front (the app in the background) the error waits for the next screen;
			// Amazon's waits only while the zone plays Amazon
			((Raise) row[0]).run();
			// Idling the main looper runs the work the listener posted before the start is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			// No activity exists at this point, since the previous row destroyed its two, so
			// nothing should start.
			assertNull(service + " opened in the background", shadowOf(app).getNextStartedActivity());
			// Setting up an activity brings a screen to the front, which should start the service
			// screen the error was waiting with.
			ActivityController<AppCompatActivity> front = Robolectric.buildActivity(AppCompatActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			Intent pending = shadowOf(app).getNextStartedActivity();
			// The zone is not made to play Amazon here, so the Amazon row expects no waiting start
			// and every other row expects its own activity.
			assertEquals(service, row[1] == AmazonActivity.class ? null : ((Class<?>) row[1]).getName(),
					pending == null ? null : pending.getComponent().getClassName());
			// Clearing between phases keeps the second raise from finding the first error still
			// stored.
			clearErrors();

			// with a screen in front, the service's screen opens at once, with what the waiting error gave it
			((Raise) row[0]).run();
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertNotNull(service + " opened", opened);
			assertEquals(((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
			// For the Amazon row nothing waited, so there is nothing to compare with.
			if (pending != null) {
				// Intent does not compare by content, so both intents' extras are compared as maps
				// of text.
				assertEquals(service, extras(opened), extras(pending));
			}

			// Resetting toasts and dialogs lets shownText see only what this screen shows.
			ShadowToast.reset();
			ShadowDialog.reset();
			// The screen is built from the very intent that was started, so it receives the
			// error's extras.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), opened).setup();
			shadowOf(Looper.getMainLooper()).idle();
			String shown = shownText();
			// Every string contains the empty string, so the Radio.com row checks only that its
			// screen opens.
			assertTrue(service + " shows " + shown, shown.contains((String) row[2]));
			// Showing the error must not make the listener start the screen once more.
			assertNull(service + " opened again", shadowOf(app).getNextStartedActivity());

			// Both activities are destroyed so that the next row's first phase again has no screen
			// in front.
			screen.pause().stop().destroy();
			front.pause().stop().destroy();
			clearErrors();
		}
	}

	/**
	 * Values become text with String.valueOf, so two maps match when their keys and printed values
	 * match.
	 */
	private static Map<String, String> extras(Intent intent) {
		Map<String, String> extras = new HashMap<>();
		for (String key : intent.getExtras().keySet()) {
			extras.put(key, String.valueOf(intent.getExtras().get(key)));
		}
		return extras;
	}

	/** A speaker's sign-in request (as the player broadcasts it) opens the service's sign-in where the user is. */
	@Test
	public void aSpeakersSignInRequestOpensTheServicesSignIn() {
		Application app = RuntimeEnvironment.getApplication();
		// A screen is set up and the looper idled so the login receiver has a screen in front to
		// open from.
		ActivityController<AppCompatActivity> front = Robolectric.buildActivity(AppCompatActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// An Amazon source leads to the Caprica sign-in activity, flagged as a service login
		// request.
		signInRequest(PlaybackSource.AMAZON_TRACK);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(AmazonCapricaLoginActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("amazonCapricaServiceLoginRequest", false));
		// The username carried by the request is passed on to the sign-in.
		assertEquals("listener@example.com", opened.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra"));

		// Only the dialogs shown for the Pandora request should be searched.
		ShadowDialog.reset();
		signInRequest(PlaybackSource.PANDORA_MEDIA);
		// A Pandora source opens no activity; a dialog asks to re-enter the username and password.
		assertTrue(shownText(), shownText().contains(app.getString(com.dish.playfi.R.string.Please_Reenter_Username_And_Password)));
		// The login success notice is broadcast and handled before teardown; the test makes no
		// check of its effect.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.solrovia.playfi.sdk.player.caprica_sling_login_success_notification"));
		shadowOf(Looper.getMainLooper()).idle();
		front.pause().stop().destroy();
	}

	private static void signInRequest(PlaybackSource source) {
		// All extras share the request action's name plus a dot as their prefix.
		String extra = "com.solrovia.playfi.sdk.player.caprica_service_login_request.";
		Intent request = new Intent("com.solrovia.playfi.sdk.player.caprica_service_login_request")
				.putExtra(extra + "source_extra", source)
				.putExtra(extra + "username_extra", "listener@example.com")
				.putExtra(extra + "combo_device_id_extra", "combo-1")
				.putExtra(extra + "zone_extra", Zone.ZONE_0);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(request);
		// Idling runs the receivers before the caller checks what opened.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest toast and the texts of the dialogs that show. */
	private static String shownText() {
		// With no toast shown, String.valueOf turns the null text into "null", so the result is
		// never null.
		StringBuilder shown = new StringBuilder(String.valueOf(ShadowToast.getTextOfLatestToast()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown and later dismissed are skipped.
			if (dialog.isShowing()) {
				texts(dialog.getWindow().getDecorView(), shown);
			}
		}
		return shown.toString();
	}

	/**
	 * Walks the view tree depth first and appends each TextView's text after " | "; buttons are
	 * TextViews, so their labels are included.
	 */
	private static void texts(View view, StringBuilder into) {
		if (view instanceof TextView) {
			into.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
