/*
 * Shows a themed dialog listing TIDAL stream qualities from the lowest up to the maximum that
 * TidalManager allows, then sends the chosen one back to the target fragment. getItemsFor works
 * out the row count from the maximum's ordinal. onItemClick turns a row position back into a
 * quality by counting down from LOW, so the row order, the qualityLabels order and the enum order
 * are tied together. As in the settings list, nothing is loaded in the background.
 */
package com.solrovia.playfi.tidal.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalStreamQuality;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.SectionListBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stream qualities the user can pick, up to the highest one TidalManager allows, and returns the
 * chosen quality to the target fragment.
 */
public class StreamQualityDialogFragment extends SectionListBase {

    /**
     * Labels indexed by row position, lowest quality first; index i names the quality at ordinal
     * LOW.ordinal() - i.
     */
    private int[] qualityLabels = {R.string.Tidal_Wifi_Streaming_Quality_Normal, R.string.Tidal_Wifi_Streaming_Quality_High,
            R.string.Tidal_Wifi_Streaming_Quality_HiFi, R.string.Tidal_Wifi_Streaming_Quality_Master};
    private TidalManager tidalManager;

    @NonNull
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // A blank view serves as the empty view.
        return new View(inflater.getContext());
    }

    @Nullable
    @Override
    protected final Object getListData() {
        return new Object();
    }

    @Override
    protected final int getMenuId() {
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tidalManager = TidalManager.getInstance();
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Tidal_Logout_wifi_stream);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built with the same style that getThemeResId returns.
        return new AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    protected int getThemeResId() {
        return R.style.Tidal_AlertDialogStyle;
    }

    @Override
    protected void onSaveState(Bundle outState, String action) {
        // do nothing
    }

    @Override
    protected void onRestoreState(Bundle savedState, String action) {
        // do nothing
    }

    @Override
    protected final BackgroundTask2<Void, Void, ?> createTask(int id, int offset) {
        return null;
    }

    @Override
    protected final String getSuccessAction() {
        return "com.solrovia.widget.dummy_success";
    }

    @Override
    protected final String getFailAction() {
        return "com.solrovia.widget.dummy_fail";
    }

    @Override
    protected final void onLoadFailure(Intent intent) {
        // nothing is loaded, so there is no failure to handle
    }

    @Override
    protected final int getErrorLayoutId() {
        return 0;
    }

    @Override
    protected final int getResultCount(Intent intent) {
        return 0;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        Intent returnIntent = new Intent();
        // Row 0 gives LOW, and each later row gives the constant declared one place earlier; for
        // example, with LOW at ordinal 3, row 2 gives the constant at ordinal 1. The extra holds
        // that constant's getValue().
        returnIntent.putExtra("wifi_stream_quality", TidalStreamQuality.values()[TidalStreamQuality.LOW.ordinal() - position].getValue());
        Fragment targetFragment = getTargetFragment();
        // The result is delivered by calling onActivityResult directly, with the row position as
        // request code and RESULT_OK, before the dialog dismisses itself.
        targetFragment.onActivityResult(position, Activity.RESULT_OK, returnIntent);
        dismiss();
    }

    @Override
    protected String getFragmentTag() {
        return "TidalSettingsDialogFragment";
    }

    @NonNull
    @Override
    protected List<ListItem> getItemsFor(Object obj) {
        List<ListItem> videoItem = new ArrayList<>();
        // The row count is the number of constants minus the maximum's ordinal; with four
        // constants and a maximum at ordinal 2, 4 - 2 gives two rows, Normal and High.
        int qualityId = TidalStreamQuality.values().length - tidalManager.getMaxStreamQuality().ordinal();
        for (int i=0; i < qualityId; i++) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            // Row i takes qualityLabels[i], so the count must not exceed the four labels in the
            // array.
            item.setText(getResources().getString(qualityLabels[i]));
            videoItem.add(item);
        }

        return videoItem;
    }

}
