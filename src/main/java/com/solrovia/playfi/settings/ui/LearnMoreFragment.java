package com.solrovia.playfi.settings.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LearnMoreFragment extends AbsDummyListFragment {
    boolean loaderInitialized;
    private ProgressDialog pleaseWaitDialog;

    // Dismiss please wait dialog and set it to null
    final void dismissPleaseWaitDialog() {
        // Nulling the field makes the next showPleaseWaitDialog build a new dialog.
        if(pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    // Show the please wait dialog
    final void showPleaseWaitDialog() {
        // An existing dialog is reused, so repeated calls show one instance and never create a
        // second one.
        if(pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new PleaseWaitKeyListener(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }
        pleaseWaitDialog.show();
    }

    // Start the loader
    private void startLoader() {
        // The flag is set before the loader starts, so onSaveState records a load in progress
        // until onLoadFinished clears it. The id 4000 is shared with onLoadFinished.
        loaderInitialized = true;
        getLoaderManager().initLoader(4000, null, new LearnMoreLoaderCallbacks(this));
    }

    // Open up Play-Fi demo video set up for DTS
    private void playFiDtsVideo() {
        // Check if the files already exist
        File videoFile = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + requireContext().getPackageName() + "/playfi_video.mp4");
        // Both files under the app's external data directory must exist. If either is missing, the
        // loader runs and onLoadFinished sends the same broadcast.
        File imageFile = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + requireContext().getPackageName() + "/playfi_image.png");

        boolean bFilesExist = false;

        if(videoFile.exists() && imageFile.exists()) {
            bFilesExist = true;
        }

        // Play the video immediately
        if(bFilesExist) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
        // Files have not been unpacked
        // Initiate the loader
        else {
            // Start the loader
            startLoader();
        }

    }

    /**
     * Gets a {@link List<ListItem>} to be displayed.
     *
     * @return The List of ListItems to be displayed.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> items = new ArrayList<>();

        // Setup learn more items.
        ListItem toolTips = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT); {
            toolTips.setTitle(getResources().getString(R.string.Tutorial));
            // Only tag 0 is added here. Its click resets tips and pops back to ModuleFragment.
            toolTips.setTag(Integer.valueOf(0));
        } items.add(toolTips);

        return items;
    }

    /**
     * Gets the title for the list item.
     *
     * @return The CharSequence title to be displayed.
     */
    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Learn_More);
    }

    @Override
    protected Drawable getIcon() {
        Drawable icon = ApplicationSingleton.getThemedDrawable(getResources(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_learn_more).mutate();
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return icon;
    }

    /**
     * Override provided to dismiss the please wait dialog
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This does the same as dismissPleaseWaitDialog: the dialog is dismissed and the field
        // cleared.
        if(pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    @Override
    protected void onSaveState(Bundle outState, String tag) {
        super.onSaveState(outState, tag);
        outState.putBoolean("loader_initialized", loaderInitialized);
        // The dialog key is written only when a dialog object exists. On restore, a missing key
        // reads as false.
        if(pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
    }

    /**
     * Performs processing upon clicking a list item of the generated list.
     */
    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        int itemTag = (Integer) item.getTag();
        switch (itemTag) {
            case 0: {
                // Tips are reset first, then a local broadcast pops back to the fragment tagged
                // ModuleFragment.
                ApplicationSingleton.getInstance().resetWarningsAndTips();

                // Pop to the module screen.
                getActivity();
                Intent popIntent = new Intent("com.solrovia.playfi.spotify.pop_to_specified_tag");
                popIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
                getLocalBroadcastManager().sendBroadcast(popIntent);
                break;
            }

            // Kick off loading the files if required and start up the DTS video dialog fragment
            case 1: {
                // Gets the video and image file and if needed, unpack them
                playFiDtsVideo();
                break;
            }
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String tag) {
        super.onRestoreState(savedInstanceState, tag);

        // The loader restarts only if the saved flag was true, which holds from startLoader until
        // onLoadFinished.
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        // Loader was initialized. Restore its state
        if(loaderInitialized) {
            // Restart the loader
            startLoader();
        }

        // Check if please wait dialog was open
        boolean bPleaseWaitShowing = savedInstanceState.getBoolean("please_wait_dialog");
        AppLog.debug(logTag, "pleaseWaitDialogShowing: " + bPleaseWaitShowing);

        // If please wait dialog was showing, then show it. Can just reinstatiate one
        if(bPleaseWaitShowing) {
            // If a dialog already exists, showPleaseWaitDialog reuses it instead of creating
            // another.
            showPleaseWaitDialog();
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected String getFragmentTag() {
        return "LearnMoreFragment";
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
