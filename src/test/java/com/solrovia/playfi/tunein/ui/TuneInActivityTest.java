package com.solrovia.playfi.tunein.ui;

import static com.solrovia.playfi.testing.ServiceScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The TuneIn screens as TuneInActivity joins them, opened as the app's service list opens it,
 * against the stand-in server and speakers: a guide category leads to a station that plays on the
 * current zone; a search lists what it finds, and one that finds nothing says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TuneInActivityTest {

    private ActivityController<? extends Activity> controller;
    private TuneInActivity activity;

    @Before
    public void open() throws Exception {
        ServiceScreens.prepare();
        controller = ServiceScreens.open(ApplicationSingleton.ServiceType.TUNEIN, R.style.Theme_TuneIn);
        activity = (TuneInActivity) controller.get();
    }

    @After
    public void close() {
        ServiceScreens.close(controller);
    }

    /** @return the list shown now, once it is another than the one before and has its view */
    private AbstractListFragment shown(Fragment before) throws Exception {
        Wait.until(() -> {
            Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return top != before && top instanceof AbstractListFragment && top.getView() != null;
        });
        return (AbstractListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static AbstractListFragment loaded(AbstractListFragment list) throws Exception {
        Wait.until(() -> list.getItemCount() > 0);
        return list;
    }


    private AbstractListFragment search(String query) throws Exception {
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idle();
        // screens that earlier tests left open may show their own dialogs: the search dialog is the last one shown
        AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                dialog = (AlertDialog) shown;
            }
        }
        field(dialog.getWindow().getDecorView()).setText(query);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown(before);
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCategoryLeadsToAStationThatPlaysOnTheZone() throws Exception {
        AbstractListFragment root = loaded(shown(null));
        tap(root, "Electronic");
        AbstractListFragment genre = loaded(shown(root));

        tap(genre, "Electronic Radio");

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.TUNEIN_STATION, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        Wait.until(() -> "Electronic Radio".contentEquals(activity.getTitle()));
    }

    @Test
    public void aSearchListsWhatItFindsAndSaysWhenItFindsNothing() throws Exception {
        loaded(shown(null));
        AbstractListFragment found = loaded(search("Kaito"));
        assertTrue(Screens.titles(found.getListView()).contains("Kaito Mori FM"));

        AbstractListFragment nothing = search("zzzz");
        Wait.until(() -> nothing.getListView().getEmptyView() instanceof TextView && nothing.getListView().getEmptyView().isShown());
        assertEquals(0, nothing.getItemCount());
        assertEquals(activity.getString(R.string.No_Results_Found), ((TextView) nothing.getListView().getEmptyView()).getText().toString());
    }
}
