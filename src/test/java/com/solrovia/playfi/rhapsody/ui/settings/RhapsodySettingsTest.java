/*
 * From the signed-in main menu, the test taps the settings row and checks that the first settings
 * item is the sign-out text. It then taps that item, presses the dialog's positive button, and
 * expects the login fragment to be shown and the API to be signed out. The looper is idled after
 * each tap so the dialog exists before its button is read. Pending fragment transactions are run
 * so that shown() sees the login.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.rhapsody.ui.login.LoginFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Signing out of Rhapsody from its settings screen, against the music-service stand-in: the
 * settings list the signed-in account, and confirming its sign-out row brings back the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySettingsTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void confirmingSignOutShowsTheLogin() throws Exception {
        RhapsodyActivity activity = screen.open();
        // The main menu's seventh row is Settings.
        RhapsodySettingsFragment settings = RhapsodyScreens.tapRow(activity, 6);
        Wait.until(() -> settings.getItemCount() > 0);
        // Index 0 of the titles is the first item after the headers, the same row that is tapped
        // next.
        assertEquals(activity.getString(R.string.Sign_Out), Screens.titles(settings.getListView()).get(0));

        Screens.tap(settings.getListView(), settings.getListView().getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog field is read only after the idle, when the tap has created the dialog.
        // Clicking its positive button is the step that signs out.
        settings.logoutDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals(LoginFragment.class, RhapsodyScreens.shown(activity).getClass());
        // Checks the API state as well as the screen, so showing the login alone would not pass.
        assertFalse(RhapsodyApi.getInstance().isSignedIn());
    }
}
