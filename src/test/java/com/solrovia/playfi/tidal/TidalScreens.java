package com.solrovia.playfi.tidal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Tidal screen in a test: opened as the app's service list opens it, against the music-service stand-in. */
public final class TidalScreens {

    private TidalScreens() {
    }

    /**
     * Starts the app's core and the music-service stand-in, lets the lists bind the service that runs their loads and,
     * when a password is given, signs the listener in.
     */
    public static void start(String password) throws Exception {
        MusicServiceServer.start();
        Application application = RuntimeEnvironment.getApplication();
        // the app starts its core before any screen opens
        ApplicationSingleton.getInstance().initialize(application);
        Screens.bindLoaderService();
        TidalManager.getInstance().logout();
        if (password != null) {
            TidalManager.getInstance().login("listener@example.com", password);
        }
    }

    /** Opens the Tidal screen, the service's root screen in the app's service list. */
    public static ActivityController<TidalActivity> open() {
        @SuppressWarnings("unchecked")
        Class<TidalActivity> screen = (Class<TidalActivity>) ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.TIDAL);
        ActivityController<TidalActivity> controller = Robolectric.buildActivity(screen);
        controller.get().setTheme(R.style.Theme_Tidal);
        return controller.setup();
    }

    /** @return the fragment that the screen shows in its container, once its transactions ran */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F shown(TidalActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (F) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the item row (counted without the header rows) of the list screen shown and waits for the screen it opens. */
    public static <F extends Fragment> F tap(TidalActivity activity, int position) throws Exception {
        AbstractListFragment list = shown(activity);
        Screens.tap(list.getListView(), list.getListView().getHeaderViewsCount() + position);
        Wait.until(() -> shown(activity) != list);
        return shown(activity);
    }

    /** @return the list screen of the tab at that index of a tabbed screen, once it lists its rows */
    public static AbstractListFragment tab(Fragment tabbed, int index) throws Exception {
        String tag = "android:switcher:" + R.id.viewpager + ":" + index;
        Wait.until(() -> tabbed.getChildFragmentManager().findFragmentByTag(tag) != null);
        return loaded((AbstractListFragment) tabbed.getChildFragmentManager().findFragmentByTag(tag));
    }

    /** @return the list screen, once it lists its rows */
    public static AbstractListFragment loaded(AbstractListFragment list) throws Exception {
        Wait.until(() -> list.getItemCount() > 0);
        return list;
    }

    /** Types the user name and password into the sign-in form shown and signs in. */
    public static void fillSignInForm(String password) {
        shadowOf(Looper.getMainLooper()).idle();
        ServiceScreen.signIn(password);
    }

    /** Closes the screen (it lets go of its receivers), signs out and stops the stand-in. */
    public static void close(ActivityController<TidalActivity> controller) {
        controller.pause().stop().destroy();
        TidalManager.getInstance().logout();
        MusicServiceServer.stop();
    }
}
