/*
 * Lets the user set the distance between the listener and one speaker of a surround setup, showing
 * a per-speaker header title and layered image above a single counter row. onCreate reads the
 * arguments written by newInstance, parses the stored distance and falls back to a per-speaker
 * default when none is usable. getDummyItems then builds the one row, whose DistanceHolder tag
 * carries that value to the click handlers. Increment and decrement taps post a
 * DelayedDistanceUpdate on the main-thread handler, and tapping the value opens a popup listing
 * distances 2 to 20. Queued updates are cancelled on arrow events and in onPause, and an open
 * popup is dismissed when the view is destroyed.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurroundSpeakerSetupPageFragment extends AbsDummyListFragment {

    // The fixed values for each panel
    private static Map<SpeakerType, Integer> TITLE_RES_BY_SPEAKER = new HashMap<>();
    /**
     * These lookup tables are keyed by displayDeviceType and read by onCreateView for the header.
     * Every speaker type the fragment is shown for needs an entry in each map, because each value
     * is unboxed into an int and a missing key would throw.
     */
    private static Map<SpeakerType, Integer> BASE_IMAGE_BY_SPEAKER = new HashMap<>();
    private static Map<SpeakerType, Integer> IMAGE_BY_SPEAKER = new HashMap<>();
    private static Map<SpeakerType, Integer> SELECT_IMAGE_BY_SPEAKER = new HashMap<>();

    static {
        TITLE_RES_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Front_Speaker);
        TITLE_RES_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Left_Speaker);
        TITLE_RES_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Right_Speaker);
        TITLE_RES_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Rear_Speaker);

        BASE_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_set_distance_base_image);
        BASE_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_base_image);
        BASE_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_base_image);
        BASE_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_base_image);

        IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_set_distance);
        IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_set_distance);
        IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_set_distance);
        IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_set_distance);

        // The front speaker has no select-speaker image, so -1 is stored in its place and passed
        // on to SurroundUtils.createLayerDrawable as the spot layer.
        SELECT_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, -1);
        SELECT_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_select_speaker);
        SELECT_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_select_speaker);
        SELECT_IMAGE_BY_SPEAKER.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_select_speaker);
    }

    SetupType setupType;
    SpeakerType deviceType;
    /**
     * Chooses the title, icon, header text and images, and the default distance. deviceType is
     * stored separately and is not used for any of these.
     */
    private SpeakerType displayDeviceType;
    private String distanceLabel;
    String distanceText;
    /**
     * Current distance. It starts as the parsed argument or the per-speaker default, and is
     * overwritten whenever applyDistanceDelayed accepts a new value.
     */
    int distanceValue;
    PlayFiDevice2 device;
    boolean rearProceedToSetupPreview;
    /**
     * Last runnable posted by applyDistanceDelayed, kept so cancelPendingUpdate and onPause can
     * remove it from handler.
     */
    private Runnable pendingUpdate;
    /**
     * Bound to the main looper, so posted updates run on the UI thread, where the value TextView
     * may be changed.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field so onDestroyView can dismiss a popup that is still showing.
     */
    ListPopupWindow popupWindow;

    @Override
    protected void onItemClick(ListItem item, int position, TextView valueView) {
        // The row tag is the DistanceHolder set in getDummyItems. It is handed to
        // DistancePopupItemListener together with minimum and the value view.
        DistanceHolder holder = (DistanceHolder)item.getTag();
        List<CharSequence> numbers = new ArrayList<>();
        int minimum = 2;
        int maximum = 20;
        Context context = valueView.getContext();

        Resources resources = getResources();
        // Builds 19 entries, 2 through 20 inclusive, each formatted by
        // SurroundUtils.formatDistance, so list position p stands for distance p + minimum.
        for(int i = minimum; i <= maximum; ++i) {
            numbers.add(SurroundUtils.formatDistance(i, resources));
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                context,
                R.layout.popup_list_item_text,
                numbers
        );

        popupWindow = new ListPopupWindow(context);
        popupWindow.setOnItemClickListener(new DistancePopupItemListener(this, minimum, holder, valueView));
        popupWindow.setModal(true);
        popupWindow.setAnchorView(valueView);
        popupWindow.setInputMethodMode(2);
        popupWindow.setAdapter(adapter);
        popupWindow.setWidth(ApplicationSingleton.getInstance().dpToPx(240));
        popupWindow.show();

        // Converts the stored distance to its list position by subtracting minimum. For example, a
        // distance of 6 gives position 4, the fifth entry.
        popupWindow.setSelection(holder.distance - minimum);
    }

    @Override
    protected boolean onLeftClick(ListItem item, int position, TextView valueView) {
        // The click is ignored while interaction is disabled, but true is returned either way, so
        // it still counts as handled.
        if(isInteractionEnabled()) {
            DistanceHolder holder = (DistanceHolder)item.getTag();
            applyDistance(holder, valueView, false);
        }
        return true;
    }

    @Override
    protected boolean onRightClick(ListItem item, int position, TextView valueView) {
        if(isInteractionEnabled()) {
            DistanceHolder holder = (DistanceHolder)item.getTag();
            applyDistance(holder, valueView, true);
        }
        return true;
    }

    @Override
    protected void onSpeakerItemSelected(AdapterView<?> parent, View view, int position, long id, ListItem item) { }

    /**
     * Always takes the delayed path with newValue -1, so the change itself is made by the posted
     * DelayedDistanceUpdate.
     */
    private void applyDistance(DistanceHolder holder, TextView valueView, boolean increment) {
        applyDistanceDelayed(holder, valueView, increment, true, -1);
    }

    /**
     * When delayed is true, only increment matters and newValue is ignored. When delayed is false,
     * newValue is written to distanceValue, the holder and the shown text only if
     * SurroundUtils.isValidChannelNumber accepts it; otherwise nothing changes.
     */
    void applyDistanceDelayed(DistanceHolder holder, TextView valueView, boolean increment, boolean delayed, int newValue) {
        if(delayed) {
            pendingUpdate = new DelayedDistanceUpdate(this, increment, holder, valueView);
            // The update runs on a later pass of the main looper rather than inline, so it can
            // still be removed before it runs.
            handler.post(pendingUpdate);

        } else if(SurroundUtils.isValidChannelNumber(newValue)) {
            distanceValue = newValue;
            holder.distance = newValue;
            valueView.setText(SurroundUtils.formatDistance(newValue, getResources()));
        }
    }

    /**
     * Removes only the runnable held in pendingUpdate, and only if it has not run yet.
     */
    void cancelPendingUpdate() {
        handler.removeCallbacks(pendingUpdate);
    }

    @Override
    protected boolean onLeftArrow(ListItem item, int position) {
        if(isInteractionEnabled()) {
            // An arrow event stops any queued increment or decrement before it is applied.
            cancelPendingUpdate();
        }
        return true;
    }

    @Override
    protected boolean onRightArrow(ListItem item, int position) {
        if(isInteractionEnabled()) {
            cancelPendingUpdate();

        }
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "RearChannelSpeakerDistanceSelectionFragment";
    }

    @Override
    protected CharSequence getTitle() {
        // The title and icon follow displayDeviceType, not deviceType.
        return getString(SurroundUtils.getSpeakerNameResId(displayDeviceType));
    }

    @Override
    protected Drawable getIcon() {
        int artRes = SurroundUtils.getSpeakerIconResId(displayDeviceType);

        // Combines the themed back-arrow art with the speaker icon, then mutates the result so the
        // tint below changes only this drawable instance.
        Drawable icon = ApplicationSingleton.combineArtDrawables(
                getResources(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                artRes
        ).mutate();

        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color ));

        return icon;
    }

    @Override
    protected boolean hasFooterButton() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // These keys must match the ones written in newInstance.
        setupType = (SetupType)args.getSerializable("SetupType");
        deviceType = (SpeakerType)args.getSerializable("DeviceType");
        displayDeviceType = (SpeakerType)args.getSerializable("DisplayDeviceType");
        device = (PlayFiDevice2)args.getSerializable("Device");
        distanceText = args.getString("Distance");
        // Must be read before parseDistance runs, because that method picks which dollar-separated
        // value to use based on this flag.
        rearProceedToSetupPreview = args.getBoolean("RearProceedToSetupPreview", false);
        distanceValue = parseDistance(distanceText);
        int defaultDistance = distanceValue;
        // -1 marks a missing distance. For example, null text gives 6 for a left or right surround
        // speaker, 10 for the front speaker and 3 for a stereo rear; any other speaker type keeps
        // -1.
        if(distanceValue == -1) {
            switch(displayDeviceType) {
                case SPEAKER_TYPE_FRONT_DEVICE: defaultDistance = 10; break;
                case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE: defaultDistance = 6; break;
                case SPEAKER_TYPE_SURROUND_STEREO_DEVICE: defaultDistance = 3; break;
            }
            distanceValue = defaultDistance;
        }
        // Resolved once here because getDummyItems uses it as the row title.
        distanceLabel = getString(R.string.Distance);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View panel = super.onCreateView(context, container, savedInstanceState);

        int titleText = TITLE_RES_BY_SPEAKER.get(displayDeviceType);
        int baseImage = BASE_IMAGE_BY_SPEAKER.get(displayDeviceType);
        int fullImage = IMAGE_BY_SPEAKER.get(displayDeviceType);
        int spotImage = SELECT_IMAGE_BY_SPEAKER.get(displayDeviceType);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.rearchannel_list_header_layout, null);
        // HeaderTouchListener receives this fragment and handles every touch on the header.
        header.setOnTouchListener(new HeaderTouchListener(this));

        TextView headerText = header.findViewById(R.id.header_text);
        headerText.setText(titleText);

        ImageView headerImage = header.findViewById(R.id.header_image);
        // Stacks the base, full and spot images chosen for displayDeviceType into one drawable.
        Drawable headerLayers = SurroundUtils.createLayerDrawable(context, baseImage, fullImage, spotImage, false);
        headerImage.setImageDrawable(headerLayers);

        ListView listView = getListView();
        // Added as a list header view, so the title and image scroll together with the counter
        // row.
        listView.addHeaderView(header);

        Button footerButton = panel.findViewById(R.id.button1);
        footerButton.setText(R.string.Next);
        // The Next tap is handled by NextButtonClickListener, which is given this fragment.
        footerButton.setOnClickListener(new NextButtonClickListener(this));

        return panel;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a queued distance update from running while the fragment is paused.
        handler.removeCallbacks(pendingUpdate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // popupWindow is null when the popup was never opened. It is cleared after dismissal, so a
        // later call does nothing.
        if(popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();
        // Builds the single row. Its subtitle shows the current distance, and its tag is a new
        // DistanceHolder that the click handlers read back.
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INC_DEC_COUNTERBOX);
        item.setTitle(distanceLabel);
        item.setSubtitle(SurroundUtils.formatDistance(distanceValue, getResources()));
        item.setTag(new DistanceHolder(distanceValue));
        items.add(item);
        return items;
    }

    /**
     * Packs every input into the argument bundle so onCreate can read it back, including after the
     * system recreates the fragment.
     */
    public static SurroundSpeakerSetupPageFragment newInstance(PlayFiDevice2 device, SpeakerType speakerType, SpeakerType displaySpeakerType, SetupType setupType,
                                                          String distance, boolean rearProceedToSetupPreview) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SetupType", setupType);
        bundle.putSerializable("DeviceType", speakerType);
        bundle.putSerializable("DisplayDeviceType", displaySpeakerType);
        bundle.putSerializable("Device", device);
        bundle.putString("Distance", distance);
        bundle.putBoolean("RearProceedToSetupPreview", rearProceedToSetupPreview);
        SurroundSpeakerSetupPageFragment fragment = new SurroundSpeakerSetupPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns -1 for null text, or when the wanted element of SurroundUtils.splitByDollar's list
     * does not exist. Element 0 is used, or element 1 when rearProceedToSetupPreview is true; text
     * without "$" is parsed whole, so "5" gives 5. A part that is not an integer throws
     * NumberFormatException.
     */
    private int parseDistance(String distanceText) {
        int distance = -1;
        if(distanceText != null) {

            if (distanceText.contains("$")) {

                List<String> distances = SurroundUtils.splitByDollar(distanceText);
                int relevantIndex = 0;
                if (rearProceedToSetupPreview) {
                    relevantIndex = 1;

                }

                if (relevantIndex < distances.size()) {
                    distance = Integer.valueOf(distances.get(relevantIndex));

                }

            } else {
                distance = Integer.valueOf(distanceText);

            }
        }
        return distance;
    }

    /**
     * Mutable box for the row's distance, shared through the row tag so the click handlers and
     * posted updates change the same value.
     */
    static class DistanceHolder {
        int distance;

        DistanceHolder(int distance) {
            this.distance = distance;
        }
    }
}
