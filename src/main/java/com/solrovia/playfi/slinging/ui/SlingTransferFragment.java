/*
 * Shows the transfer of captured playback to another zone and its outcome. onCreate reads the
 * SlingData and Zone from the arguments, builds the presenter and registers one receiver for the
 * sign-in and dialog broadcasts. The first onResume with data shows the card and starts the
 * presenter, whose progress LiveData drives updateTransferProgress. A result of 100 or more marks
 * the card complete, and a negative result opens an error dialog whose button sends ACTION_EXIT.
 * While paused, the sign-in broadcasts collect in pendingIntents and are sent again on the next
 * resume.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.TransitionListenerAdapter;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;

import java.util.ArrayList;

/**
 * The transfer screen of SlingActivity: shows the card of what moves to the target zone, lets the
 * presenter hand it over, and shows completion (then leaves to the main screen) or the error. It
 * also shows the sign-in instructions and indication cards that a speaker may ask for; while it is
 * not resumed, the broadcasts for them wait in pendingIntents.
 */
public class SlingTransferFragment extends Fragment {

    /**
     * The exit broadcast sent after completion, after the transfer error dialog's button and after
     * a sign-in that did not complete.
     */
    static final String ACTION_EXIT = "com.solrovia.playfi.slinging.ui.exit_sling_activity";
    private static final String TRANSFER_DIALOG = "sling_transfer_dialog";
    private static final String INSTRUCTIONS_DIALOG = "sling_instructions_dialog";
    private static final String LOGIN_DIALOG = "sling_login_dialog";

    /**
     * Scrolls the screen's content to its end; none is set while the content is a single card.
     */
    interface ScrollHelper {
        void scrollToBottom();
    }

    final String tag = "SlingTransferFragment";
    boolean resumed;
    /**
     * Intents held back while the fragment is not resumed; onResume sends each one again through
     * the same broadcaster.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();
    SlingTransferPresenter presenter;
    ScrollHelper scrollHelper;

    private SlingData slingData;
    private Zone zone;
    private LocalBroadcastManager localBroadcaster;
    private CapricaLoginReceiver receiver;
    /**
     * Set once the card has been put up, so a later resume does not show it or start the transfer
     * again.
     */
    private boolean transferShown;
    /**
     * Read by finishLogin; it stays false until setLoginComplete(true) is called, so a sign-in
     * that ends without it leaves the activity.
     */
    private boolean loginComplete;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched here because onAttach runs before onCreate, which registers the receiver through
        // this broadcaster.
        localBroadcaster = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            slingData = (SlingData) args.getSerializable("extra_sling_data");
            zone = (Zone) args.getSerializable("extra_zone");
        }
        // Built even when the arguments are missing; onResume then never starts it because
        // slingData is null.
        presenter = new SlingTransferPresenter(slingData, zone);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.slinging.ui.caprica_login_activity");
        filter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown");
        filter.addAction("com.solrovia.playfi.sling_caprica_service_login_shown");
        filter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled");
        filter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_complete");
        filter.addAction("com.solrovia.playfi.slinging.ui.show_transfer_dialog");
        filter.addAction("com.solrovia.playfi.slinging.ui.show_instructions_dialog");
        filter.addAction("com.solrovia.playfi.slinging.ui.close_instructions_dialog");
        receiver = new CapricaLoginReceiver(this);
        // Registered for the whole life of the fragment, not only while resumed, so broadcasts
        // sent during a pause still arrive and can be held back; onDestroy unregisters it.
        localBroadcaster.registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the queued intents are sent again, so they are not held back a
        // second time.
        resumed = true;
        for (Intent intent : pendingIntents) {
            localBroadcaster.sendBroadcast(intent);
        }
        pendingIntents.clear();
        if (!transferShown && slingData != null) {
            showTransferDialog();
            presenter.onTransferDialogShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        localBroadcaster.unregisterReceiver(receiver);
    }

    LocalBroadcastManager getLocalBroadcaster() {
        return localBroadcaster;
    }

    void showTransferDialog() {
        // The tag lookup stops a second card when one is already attached, for example one
        // restored by the fragment manager.
        if (slingData == null || getFragmentManager() == null || getFragmentManager().findFragmentByTag(TRANSFER_DIALOG) != null) {
            return;
        }
        transferShown = true;
        Bundle args = new Bundle();
        // The source may be null when the stored source type is not recognised; see sourceOf.
        args.putSerializable("audio_content_source_enum", sourceOf(slingData));
        args.putString("title_text_string", slingData.getTitle());
        args.putString("sub_text_string", zone != null ? PlayFiController.getInstance().getZoneName(zone) : "");
        SlingDialogFragment dialog = new SlingDialogFragment();
        dialog.setArguments(args);
        // The card recolours itself when the transfer completes; the end of the transfer is handled here, not at the recolour's end.
        dialog.setTransitionListener(new TransitionListenerAdapter());
        dialog.show(getFragmentManager(), TRANSFER_DIALOG);
        // Observed with this fragment as the lifecycle owner, so values arrive only while it is
        // started, and the latest value comes when it becomes active again.
        presenter.getProgress().observe(this, new TransferDataObserver(this));
    }

    void updateTransferProgress(Integer percentage) {
        SlingDialogFragment dialog = getFragmentManager() == null ? null
                : (SlingDialogFragment) getFragmentManager().findFragmentByTag(TRANSFER_DIALOG);
        // A null value, or a card that has already gone, is ignored. The presenter's first value,
        // 0, matches neither branch and changes nothing.
        if (percentage == null || dialog == null) {
            return;
        }
        // For example, a result code of 0 from the speaker becomes 100 and takes this branch,
        // while any other code becomes -1 and takes the error branch.
        if (percentage >= 100) {
            dialog.showComplete();
            // Called directly with run(), so it runs now on the main thread instead of being
            // posted.
            new ScrollToBottomRunnable(this).run();
        } else if (percentage < 0) {
            dialog.showError();
            SlingDialogHelper.createTransferErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    localBroadcaster.sendBroadcast(new Intent(ACTION_EXIT));
                }
            }).show();
        }
    }

    /**
     * The transfer is done and shown: back to the main screen.
     */
    void onScrollComplete() {
        localBroadcaster.sendBroadcast(new Intent(ACTION_EXIT));
    }

    void showInstructionsDialog() {
        Bundle args = new Bundle();
        args.putString("title_text_string", slingData != null ? slingData.getTitle() : "");
        // The service of the pending sign-in request that the presenter keeps; it is null when no
        // request was set or after a cancel.
        args.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", presenter.loginSource);
        SlingDialogInstructionsFragment dialog = new SlingDialogInstructionsFragment();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), INSTRUCTIONS_DIALOG);
    }

    void dismissInstructions() {
        dismiss(INSTRUCTIONS_DIALOG);
    }

    /**
     * Shows the sign-in indication while the speaker signs in to the service.
     */
    void launchCapricaLogin() {
        dismissInstructions();
        Bundle args = new Bundle();
        args.putString("title_text_string", slingData != null ? slingData.getTitle() : "");
        SlingDialogLoginFragment dialog = new SlingDialogLoginFragment();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), LOGIN_DIALOG);
        // This fragment's own filter includes this action, so its receiver gets it as well.
        localBroadcaster.sendBroadcast(new Intent("com.solrovia.playfi.sling_caprica_service_login_shown"));
    }

    void dismissLoginDialog() {
        dismiss(LOGIN_DIALOG);
    }

    void setLoginComplete(boolean complete) {
        loginComplete = complete;
        AppLog.log(tag, "login complete: " + complete);
    }

    /**
     * A cancelled sign-in ends the transfer: back to the main screen.
     */
    void finishLogin() {
        // A sign-in flagged complete keeps the activity open.
        if (!loginComplete) {
            localBroadcaster.sendBroadcast(new Intent(ACTION_EXIT));
        }
    }

    private void dismiss(String dialogTag) {
        if (getFragmentManager() == null) {
            return;
        }
        Fragment dialog = getFragmentManager().findFragmentByTag(dialogTag);
        // findFragmentByTag returns null when no such dialog is shown, and the instanceof check
        // skips that case. dismissAllowingStateLoss still works after the state has been saved.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * PlaybackSource.fromValue is expected to throw on an unknown value; that is turned into null
     * here so that the card can still be shown.
     */
    private static PlaybackSource sourceOf(SlingData data) {
        try {
            return PlaybackSource.fromValue(data.getSourceType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
