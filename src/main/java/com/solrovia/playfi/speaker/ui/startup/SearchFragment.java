/*
 * Drives the device search screen during startup. At first createView shows only progress; after
 * 3000 ms on the main thread it reveals the message text and the buttons. onSaveInstanceState
 * saves the current SearchState, whether the loader was started and whether the wait dialog was
 * open, and createView restores them, so a recreated view resumes where it was. The buttons
 * broadcast navigation actions or open a browser, and a loader with id 4000 runs the search. For
 * the DISH brand, an info menu item opens an instruction screen. onAttach must run before
 * createView, because it creates mainHandler and broadcastManager.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.TransitionManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.setup.networkupdate.NetworkUpdateViewModel;
import com.solrovia.playfi.widget.BaseFragment;

import java.io.File;

public class SearchFragment extends BaseFragment {

    ViewGroup mRootLayout;
    View mTextHolder;
    View mButtonHolder;
    TextView mTextView1;
    Button mButton1;
    Button mButton3;

    /**
     * SEARCH_PROGRESS_ONLY is the starting state before the delayed reveal; SEARCH_MESSAGE means
     * the text and buttons are shown.
     */
    enum SearchState {
        SEARCH_PROGRESS_ONLY,
        SEARCH_MESSAGE,
    }

    private Unbinder unbinder;
    private Handler mainHandler;

    private SearchState mSearchStateEnum;
    PlayFiController deviceManager;
    private ProgressDialog mPleaseWaitDialog;
    private LocalBroadcastManager broadcastManager;

    /**
     * Set once startSearchLoader has run, and saved so the loader is started again after
     * recreation.
     */
    boolean mSearchLoaderInitialized;
    private NetworkUpdateViewModel viewModel;

    /**
     * Kept in a field so onDestroyView can cancel this same instance; when it runs, it animates
     * the reveal.
     */
    private final Runnable showSearchMessageTask = () -> showSearchMessage(true);

    private void openAddDeviceScreen(){
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.settings.add_device_activity");
        broadcastManager.sendBroadcast(i);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling first stops the pending reveal from touching views that unbind is about to
        // clear.
        mainHandler.removeCallbacks(showSearchMessageTask);
        unbinder.unbind();
        // Dismissed here so the dialog does not outlive the view.
        if(mPleaseWaitDialog != null){
            mPleaseWaitDialog.dismiss();
            mPleaseWaitDialog = null;
        }
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.startup_fragment_search, parent, false);
        unbinder = ButterKnife.bind(this, view);

        // Restores the state written by onSaveInstanceState; on first creation the defaults below
        // apply.
        if (savedInstanceState != null) {
            mSearchLoaderInitialized = savedInstanceState.getBoolean("loader_initialized");
            mSearchStateEnum = (SearchState) savedInstanceState.getSerializable("search_state_enum");

            if (mSearchLoaderInitialized) {
                startSearchLoader();
            }

            // This key is only written when a dialog existed, so a missing key reads as false.
            boolean pleaseWaitDialogShowing = savedInstanceState.getBoolean("please_wait_dialog");

            AppLog.debug(logTag, "pleaseWaitDialogShowing: " + pleaseWaitDialogShowing);

            if(pleaseWaitDialogShowing)
                showProgressDialog();
        }

        // First creation, or a restore without a saved state, starts in the progress-only state.
        if (mSearchStateEnum == null)
            mSearchStateEnum = SearchState.SEARCH_PROGRESS_ONLY;

        AppLog.debug(getLogTag(), "mSearchStateEnum: " + mSearchStateEnum);

        switch (mSearchStateEnum) {
            case SEARCH_MESSAGE:
                // The message was already revealed before recreation, so it is shown at once, with
                // no animation or delay.
                showSearchMessage(false);
                break;
            default:
                // Example: a fresh screen waits 3000 ms, then showSearchMessageTask sets
                // SEARCH_MESSAGE and animates the reveal.
                mainHandler.postDelayed(showSearchMessageTask, 3000);
                break;
        }

        // The DTS video button is hidden every time the view is built.
        mButton3.setVisibility(View.GONE);

        return view;
    }

    void dismissProgressDialog(){
        if(mPleaseWaitDialog != null){
            mPleaseWaitDialog.dismiss();
            mPleaseWaitDialog = null;
        }
    }

    public void playFiDtsVideo(){
        // Both files must exist under the app's folder on external storage; otherwise the search
        // loader starts instead of the video dialog.
        File video = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getThemedContext().getPackageName() + "/playfi_video.mp4");
        File image = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getThemedContext().getPackageName() + "/playfi_image.png");
        if(video.exists() && image.exists()){
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
            getBroadcastManager().sendBroadcast(i);
        } else {
            startSearchLoader();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceManager = PlayFiController.getInstance();

        // Only the DISH brand gets the info options menu.
        if (AppBrand.brand == AlexaPartner.DISH){
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // Bound to the main looper, so the delayed reveal runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("loader_initialized", mSearchLoaderInitialized);
        outState.putSerializable("search_state_enum", mSearchStateEnum);

        // If no dialog was ever created, the key is left out.
        if (mPleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", mPleaseWaitDialog.isShowing());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(NetworkUpdateViewModel.class);
        // The observer is tied to this fragment's lifecycle and receives the view model's status
        // updates.
        viewModel.getCapricaAvailability().observe(this, new SearchStateObserver(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag, "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.generic_info_menu, menu);

        Context context = getThemedContext();

        MenuItem menuItem = menu.findItem(R.id.action_info);

        // mutate lets the tint apply to this icon without changing other users of the same
        // drawable.
        Drawable drawable  = DrawableCompat.wrap(menuItem.getIcon().mutate());
        // The tint colour is the theme's colorAccent, resolved from the themed context.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, ApplicationSingleton.getThemeResourceId(context, R.attr.colorAccent)));
        menuItem.setIcon(drawable);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id != R.id.action_info)
            return super.onOptionsItemSelected(item);
        // Open the info screen
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.speaker.ui.startup.dish_music_instruction_fragment");
        i.putExtra("com.solrovia.playfi.speaker.extra.close_current_fragment", true);
        broadcastManager.sendBroadcast(i);
        return true;
    }

    public void proceedToSetupState() {
        AppLog.debug(getLogTag(), "proceedToSetupState()");
        // Navigation happens only through the broadcast that openAddDeviceScreen sends.
        openAddDeviceScreen();
    }

    public void troubleshoot(){
        AppLog.debug(getLogTag(), "troubleshoot()");
        ApplicationSingleton.openBrowser(getActivity(), Uri.parse("https://www.support.example/support/trouble_shooting_1.html"));
    }

    /**
     * Search loader
     */
    private void startSearchLoader() {
        // The flag is set before initLoader, so a save during loading still restores the loader.
        mSearchLoaderInitialized = true;
        // initLoader reuses an existing loader with id 4000 instead of creating a new one, so
        // repeated calls do not start a second search loader.
        getLoaderManager().initLoader(4000, null, new SearchLoaderCallbacks(this));
    }

    final void startDeviceSearch() {
        deviceManager.setAlertOptions(new FoundDevicesListener(this));
    }

    /**
     * Transition viewGroup layout changes and apply to view
     */
    private void animateLayoutChange() {
        // Skipped when the fragment is not added. beginDelayedTransition captures the current
        // layout, so the visibility changes that follow are animated.
        if (isAdded()) {
            // Perform the auto transition on the root of the view
            TransitionManager.beginDelayedTransition(mRootLayout);
        }
    }

    final void showProgressDialog(){
        // The dialog is built once and reused on later calls. It cannot be cancelled with back,
        // and its key events go to SearchKeyListener.
        if(mPleaseWaitDialog == null){
            mPleaseWaitDialog = new ProgressDialog(getActivity());
            mPleaseWaitDialog.setIndeterminate(true);
            mPleaseWaitDialog.setCancelable(false);
            mPleaseWaitDialog.setOnKeyListener(new SearchKeyListener(this));
            mPleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }
        mPleaseWaitDialog.show();
    }

    final void popToModuleFragment(){
        Intent broadcastIntent = new Intent();
        // Names the ModuleFragment tag as the target of the pop action.
        broadcastIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        broadcastIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    /**
     * Records SEARCH_MESSAGE first, so a save after this point restores the revealed state;
     * repeated calls leave the same views visible.
     */
    private synchronized void showSearchMessage(boolean animate){
        mSearchStateEnum = SearchState.SEARCH_MESSAGE;
        // Find any other views and apply visibility changes
        if (animate) {
            animateLayoutChange();
        }
        mTextHolder.setVisibility(View.VISIBLE);
        mButtonHolder.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getLogTag() {
        return "SearchFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Modular;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
