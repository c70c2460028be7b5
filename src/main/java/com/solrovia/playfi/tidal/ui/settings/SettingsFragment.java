/*
 * Builds a two-row TIDAL settings list from TidalManager: the Wi-Fi stream quality and sign-out.
 * TidalManager is fetched in onAttach and read again each time getItems2 builds the rows. Nothing
 * is loaded in the background, because createTask returns null and the load hooks do nothing. A
 * click turns the row index into a Position and hands a navigator intent either to the quality
 * picker or to a sign-out confirmation. A picked quality comes back through onActivityResult, is
 * stored in TidalManager and refreshes the first row's subtitle.
 */
package com.solrovia.playfi.tidal.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalStreamQuality;
import com.solrovia.playfi.tidal.ui.TidalDialogs;
import com.solrovia.playfi.tidal.ui.search.BaseGenreListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the TIDAL settings: the Wi-Fi stream quality and signing out.
 */
public class SettingsFragment extends BaseGenreListFragment {

    /**
     * Rows are mapped to actions by ordinal, so the order of these constants must match the order
     * in which getItems2 adds the rows.
     */
    enum Position {
        TIDAL_WIFI_STREAM_QUALITY_POSITION,
        TIDAL_LOG_OUT_POSITION;

        static Position fromPosition(int position) {
            // An index outside the constants throws ArrayIndexOutOfBoundsException from the
            // values() array.
            return Position.values()[position];
        }
    }

    /**
     * Holds the last quality read from or written to TidalManager; it is set in getItems2 and in
     * onActivityResult.
     */
    private TidalStreamQuality streamQuality;
    private TidalManager tidalManager;

    private void showLogoutDialog(String tidalUserName) {
        // The confirmation is not shown here. It is handed to the navigator as an intent whose
        // extras carry the title, message, both button texts and the LOGOUT task type.
        Intent alertDialogIntent = new Intent();
        alertDialogIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Sign_Out));
        // The message is the localized warning, a space, the user name and a question mark.
        alertDialogIntent.putExtra("alert_dialog_message", getResources().getString(R.string.Tidal_Logout_Warning_Message) + " " + tidalUserName + "?");
        // toUpperCase() without an argument uses the default locale.
        alertDialogIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Sign_Out).toUpperCase());
        alertDialogIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        alertDialogIntent.putExtra("alert_dialog_taskenum", TidalDialogs.TidalErrorType.LOGOUT);
        alertDialogIntent.setAction("com.solrovia.playfi.tidal.launch_alert_dialog_intent_action");
        getNavigator().navigate(alertDialogIntent);
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity has a support action bar, so other hosts keep their own
        // indicator.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.homeAsUpIndicator));
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    protected Object getListData() {
        // Returns a placeholder, because getItems2 ignores its argument.
        return new Object();
    }

    @NonNull
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the cast below requires the layout's root view to be a
        // TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        TextView emptyViewText = (TextView)emptyView;
        emptyViewText.setText(R.string.No_Settings);

        return emptyView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here, so every method that uses tidalManager needs the fragment to be attached
        // first.
        tidalManager = TidalManager.getInstance();
    }

    @Override
    protected CharSequence getTitle() {
        return requireContext().getResources().getString(R.string.Settings);
    }

    @Nullable
    @Override
    protected Drawable getNavigationIcon() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = requireContext().getTheme();
        // Passing true follows theme references, so resourceId ends up as the final drawable id of
        // the main icon.
        theme.resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int resMainIcon = typedValue.resourceId;

        // The themed back arrow and the main icon are joined into one navigation drawable.
        return ApplicationSingleton.combineArtDrawables(getResources(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), resMainIcon);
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
    protected BackgroundTask2<Void, Void, ?> createTask(int id, int offset) {
        // No background task exists; the rows come straight from getItems2.
        return null;
    }

    @Override
    protected String getSuccessAction() {
        // These action names are fixed, because no load ever runs to succeed or fail.
        return "com.solrovia.playfi.tidal.settings_dummy_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.settings_dummy_fail";
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // nothing is loaded, so there is no failure to handle
    }

    @Override
    protected int getResultCount(Intent intent) {
        return 0;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        // need to hide fragment dialog, if it's displayed
        if (getFragmentManager().findFragmentByTag("SettingsStreamQualityDialogFragment") != null) {
            // An open quality picker found under this tag is closed before the new click is
            // handled.
            DialogFragment fragmentDialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("SettingsStreamQualityDialogFragment");
            fragmentDialogFragment.dismiss();
        }

        // Row 0 is the stream quality and row 1 is sign-out, following the Position ordinals.
        Position positionEnum = Position.fromPosition(position);
        switch (positionEnum) {
            case TIDAL_LOG_OUT_POSITION:
                // Sign-out is offered only outside dev builds. The user name shown in the dialog
                // comes from this row's subtitle, which getItems2 fills from TidalManager.
                if (!ApplicationSingleton.isDevBuild() && item != null) {
                    showLogoutDialog(String.valueOf(item.getSubtitle()));
                }
                break;
            case TIDAL_WIFI_STREAM_QUALITY_POSITION:
                if (tidalManager.getMaxStreamQuality().ordinal() < TidalStreamQuality.LOW.ordinal()) { // there is nothing to choose when only LOW is allowed
                    Intent wifiStreamingIntent = new Intent();
                    wifiStreamingIntent.setAction("com.solrovia.playfi.tidal.show_wifi_streaming_fragment");
                    getNavigator().navigate(wifiStreamingIntent);
                }
                break;
        }
    }

    @Override
    protected String getFragmentTag() {
        return "TidalSettingsFragment";
    }

    @Override
    protected boolean prepareAdapter() {
        return true;
    }

    @Override
    protected int getMenuId() {
        return -1; // no menu
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @NonNull
    @Override
    protected List<ListItem> getItems2(Object obj) {
        // Rows are added in Position order: quality first, then sign-out.
        List<ListItem> settings = new ArrayList<>();

        ListItem wifiStreamQualityItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        wifiStreamQualityItem.setText(getResources().getString(R.string.Tidal_Logout_wifi_stream));
        // Read again on every build so the subtitle shows the current TidalManager value.
        streamQuality = tidalManager.getStreamQuality();
        wifiStreamQualityItem.setSubtitle(qualityLabel(streamQuality));
        settings.add(wifiStreamQualityItem);

        ListItem logoutStreamQualityItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        logoutStreamQualityItem.setText(getResources().getString(R.string.Tidal_Logout));
        // This subtitle is what onItemClick later passes to showLogoutDialog as the user name.
        logoutStreamQualityItem.setSubtitle(tidalManager.getUsername());
        settings.add(logoutStreamQualityItem);

        return settings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave the quality unchanged, and requestCode is not
        // checked.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Enum.valueOf needs the exact name of a TidalStreamQuality constant and throws
                // IllegalArgumentException for any other string.
                streamQuality = TidalStreamQuality.valueOf(bundle.getString("wifi_stream_quality"));
                tidalManager.setStreamQuality(streamQuality);

                // The existing row is updated in place and the list is notified, instead of
                // rebuilding all items.
                ListItem item = getItemAt(Position.TIDAL_WIFI_STREAM_QUALITY_POSITION.ordinal());
                if (item != null) {
                    item.setSubtitle(qualityLabel(streamQuality));
                    notifyItemsChanged(true);
                }
            }
        }
    }

    /**
     * Maps each of four qualities to its label; any other value, including null, gives an empty
     * string.
     */
    private String qualityLabel(TidalStreamQuality tidalStreamQuality) {
        if (tidalStreamQuality == TidalStreamQuality.HI_RES) {
            return getString(R.string.Tidal_Wifi_Streaming_Quality_Master);
        } else if (tidalStreamQuality == TidalStreamQuality.LOSSLESS) {
            return getString(R.string.Tidal_Wifi_Streaming_Quality_HiFi);
        } else if (tidalStreamQuality == TidalStreamQuality.HIGH) {
            return getString(R.string.Tidal_Wifi_Streaming_Quality_High);
        } else if (tidalStreamQuality == TidalStreamQuality.LOW) {
            return getString(R.string.Tidal_Wifi_Streaming_Quality_Normal);
        } else {
            return "";
        }
    }

    @Override
    protected int getColumnCount() {
        // The settings rows are laid out in a single column.
        return 1;
    }

}
