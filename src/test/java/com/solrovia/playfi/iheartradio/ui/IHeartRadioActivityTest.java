package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * IHeartRadioActivity opened as the app's service list opens it (phone state allowed), on a device
 * not yet set up for iHeartRadio, against the stand-in server: the sign-in screen comes first, and the account that
 * signs in there reaches the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioActivityTest {

    private ActivityController<? extends Activity> controller;
    private IHeartRadioActivity activity;

    @Before
    public void open() throws Exception {
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        MusicServiceServer.start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Class<?> screen = ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.IHEARTRADIO);
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class));
        controller.get().setTheme(R.style.Theme_IHeartRadio);
        activity = (IHeartRadioActivity) controller.setup().get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        IHeartRadioManager2.getInstance().logout();
        MusicServiceServer.stop();
    }

    private Fragment shown(String tag) throws Exception {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theSignInScreenLeadsToTheMainMenu() throws Exception {
        View signIn = shown("LoginFragment").getView();
        ((EditText) signIn.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) signIn.findViewById(R.id.password_edittext)).setText("iheartradio-secret");
        signIn.findViewById(R.id.button1).performClick();

        AbstractListFragment menu = (AbstractListFragment) shown("MainMenuFragment");
        Wait.until(() -> menu.getItemCount() > 0);
        assertEquals(8, menu.getItemCount());
    }
}
