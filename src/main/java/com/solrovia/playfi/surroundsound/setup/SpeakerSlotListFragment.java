/*
 * Abstract list fragment for surround setup that shows one row per speaker type the subclass
 * supports and tracks the device and distance string assigned to each slot. A row click builds an
 * intent with that slot's type and distance plus every slot's device and hands it to the
 * navigator. Results return through onRearSpeakerSelected and assignDevice, which keep each device
 * in at most one slot and then rebuild the rows, the header image and the Done button. initState
 * must run first because it sets supportedTypes, which nearly every method iterates. Assignments
 * survive recreation through saveState and restoreState, and controller events clear devices that
 * leave the default zone.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the main selection fragment for surround setup. It determines which slots will be displayed.
 * It does not perform on-screen setup, launching new fragments to configure specific speakers.
 */
public abstract class SpeakerSlotListFragment extends AbsDummyListFragment implements PairingEventListener, RearSetupResultHandler {
    /**
     * Default title resource for an unassigned row, per type; used when getCustomLabelRes returns
     * -1.
     */
    private static Map<SpeakerType, Integer> setupTitleRes = new HashMap<>();
    /**
     * Default name resource that prefixes an assigned row's title; used when getCustomNameRes
     * returns -1.
     */
    private static Map<SpeakerType, Integer> speakerNameRes = new HashMap<>();
    /**
     * Saved-state Bundle keys for each slot's device, shared by saveState and restoreState so a
     * value written under a key is read back under the same key.
     */
    private static Map<SpeakerType, String> bundleDeviceKeys = new HashMap<>();
    /**
     * Saved-state Bundle keys for each slot's distance string, paired the same way as
     * bundleDeviceKeys.
     */
    private static Map<SpeakerType, String> bundleDistanceKeys = new HashMap<>();

    static {
        setupTitleRes.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Set_Front);
        setupTitleRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Set_Surround_Left);
        setupTitleRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Set_Surround_Right);
        setupTitleRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Set_Surround_Rear);

        speakerNameRes.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Front);
        speakerNameRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Left);
        speakerNameRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Right);
        speakerNameRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Rear);

        bundleDeviceKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, "FrontDevice");
        bundleDeviceKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, "LeftDevice");
        bundleDeviceKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, "RightDevice");
        bundleDeviceKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, "RearDevice");

        bundleDistanceKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, "FrontDistance");
        bundleDistanceKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, "LeftDistance");
        bundleDistanceKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, "RightDistance");
        bundleDistanceKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, "RearDistance");
    }

    /**
     * Package-visible intent extra keys; launchSpeakerSetup stores every slot's device under
     * these.
     */
    static Map<SpeakerType, String> deviceArgKeys = new HashMap<>();
    /**
     * Package-visible intent extra keys for each slot's distance string, kept alongside
     * deviceArgKeys.
     */
    static Map<SpeakerType, String> distanceArgKeys = new HashMap<>();

    static {
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, "com.solrovia.playfi.surround_sound.front_device_serializable_arg");
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, "com.solrovia.playfi.surround_sound.left_device_serializable_arg");
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, "com.solrovia.playfi.surround_sound.right_device_serializable_arg");
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, "com.solrovia.playfi.surround_sound.rear_device_serializable_arg");

        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, "com.solrovia.playfi.surround_sound.front_distance_string_arg");
        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, "com.solrovia.playfi.surround_sound.left_distance_string_arg");
        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, "com.solrovia.playfi.surround_sound.right_distance_string_arg");
        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, "com.solrovia.playfi.surround_sound.rear_distance_string_arg");
    }

    /**
     * Set once in initState from the subclass and never null or empty afterwards; its order is the
     * order of the list rows.
     */
    List<SpeakerType> supportedTypes;
    /**
     * Latest drawable per slot, rebuilt by buildSpeakerLayers; onPause resets any that are
     * TransitionDrawables.
     */
    Map<SpeakerType, Drawable> speakerDrawables = new HashMap<>();
    /**
     * Also serves as the Handler target for refreshTask; its tag is reset to false on pause, on
     * resume and on every header rebuild.
     */
    ImageView headerImage;
    /**
     * initState puts a null entry for every supported type, so a null value means the slot is
     * empty.
     */
    Map<SpeakerType, PlayFiDevice2> assignedDevices = new HashMap<>();
    /**
     * Either a single integer string or two integers joined by "$" (see buildSpeakerItem); null
     * while the slot is empty.
     */
    Map<SpeakerType, String> assignedDistances = new HashMap<>();
    /**
     * Registered for events in onResume and removed in onPause, so onStateChanged runs only while
     * the fragment is resumed.
     */
    private final PlayFiController deviceController = PlayFiController.getInstance();
    /**
     * Posted 1000 ms after each resume and removed on pause, so it never fires while the fragment
     * is paused.
     */
    Runnable refreshTask = new RefreshTask(this);
    /**
     * Assigned in createContentView; updateDoneButton dereferences it, so it cannot run before the
     * content view exists.
     */
    private Button doneButton;

    /**
     * Returns true as soon as one supported slot holds a device, and false when every slot is
     * empty.
     */
    private boolean anyDeviceAssigned() {
        for (SpeakerType speakerType : supportedTypes) {
            if (assignedDevices.get(speakerType) != null)
                return true;
        }
        return false;
    }

    /**
     * Called after any change to the assignments so that the rows, the header layers and the Done
     * button all reflect the same state.
     */
    private void refreshState() {
        setItems(getDummyItems());
        updateHeaderImage(getThemedContext());
        updateDoneButton();
    }

    /**
     * Done is visible only when every supported slot has a device. A single empty slot hides it
     * with GONE, so the button takes no space.
     */
    private void updateDoneButton() {
        boolean allAssigned = true;
        for (SpeakerType speakerType : supportedTypes) {
            if (assignedDevices.get(speakerType) == null) {
                allAssigned = false;
                break;
            }
        }
        doneButton.setVisibility(allAssigned ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels the pending refresh and rewinds the pulse animations so that each resume starts from
     * the first frame. It also unregisters from the controller, mirroring onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        headerImage.removeCallbacks(refreshTask);
        headerImage.setTag(false);
        for (SpeakerType speakerType : supportedTypes) {
            Drawable drawable = speakerDrawables.get(speakerType);
            // Only empty slots get TransitionDrawables (see getSpeakerDrawable), so only those are
            // rewound.
            if (drawable instanceof TransitionDrawable)
                ((TransitionDrawable) drawable).resetTransition();
        }

        deviceController.removeAlert(this);
    }

    /**
     * Recomputes Done for the current assignments, schedules refreshTask after one second and
     * registers for controller events, which onPause undoes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDoneButton();
        headerImage.setTag(false);
        headerImage.postDelayed(refreshTask, 1000);

        deviceController.setAlertOptions(this);
    }

    /**
     * Builds one row per supported type in supportedTypes order. The method is final, so
     * subclasses change a row only through the label and name hooks.
     */
    @Override
    protected final List<ListItem> getDummyItems() {
        final List<ListItem> items = new ArrayList<>();
        for (SpeakerType speakerType : supportedTypes) {
            PlayFiDevice2 assignedDevice = assignedDevices.get(speakerType);
            String distance = assignedDistances.get(speakerType);
            ListItem item = buildSpeakerItem(speakerType, assignedDevice, distance, SurroundUtils.getSpeakerIconResId(speakerType), getSetupTitleRes(speakerType), getSpeakerNameRes(speakerType));
            items.add(item);
        }

        return items;
    }

    @Override
    protected final CharSequence getTitleText() {
        return getString(R.string.Surround_Setup);
    }

    /**
     * Resolves the themed back-arrow drawable, then tints a mutated, wrapped copy; mutate keeps
     * the tint from spreading to other users of the same drawable state.
     */
    @Override
    protected final Drawable getNavigationIcon() {
        Drawable themedDrawable = ApplicationSingleton.getThemedDrawable(getContext(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound);

        final Drawable navArrowDrawable = DrawableCompat.wrap(themedDrawable.mutate());
        DrawableCompat.setTint(navArrowDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));

        return navArrowDrawable;
    }

    /**
     * Replaces the whole header drawable with freshly built layers, so the pulse state matches the
     * current assignments.
     */
    private void updateHeaderImage(Context context) {
        headerImage.setImageDrawable(buildSpeakerLayers(context));
        headerImage.setTag(false);
    }

    /**
     * A return of -1 from getCustomNameRes selects the default map entry; a type missing from the
     * map would unbox null and throw NullPointerException.
     */
    private int getSpeakerNameRes(SpeakerType speakerType) {
        final int customNameRes = getCustomNameRes(speakerType);
        return (customNameRes == -1 ? speakerNameRes.get(speakerType) : customNameRes);
    }

    /**
     * Writes every supported slot, including empty ones as null, so restoreState gets a value back
     * for each key.
     */
    @Override
    protected void saveState(Bundle state, String listTag) {
        for (SpeakerType speakerType : supportedTypes) {
            String deviceKey = bundleDeviceKeys.get(speakerType);
            PlayFiDevice2 device = assignedDevices.get(speakerType);
            state.putSerializable(deviceKey, device);

            String distanceKey = bundleDistanceKeys.get(speakerType);
            String distanceString = assignedDistances.get(speakerType);
            state.putString(distanceKey, distanceString);
        }

        super.saveState(state, listTag);
    }

    /**
     * Fails fast when the subclass supplies no types. It then seeds a null entry per slot before
     * calling super, so later code sees every slot present.
     */
    @Override
    public void initState(Bundle args) {
        supportedTypes = getSupportedSpeakerTypes();
        if (supportedTypes == null || supportedTypes.size() == 0)
            throw new IllegalStateException("Supported Types Mandatory");

        for (SpeakerType speakerType : supportedTypes) {
            assignedDevices.put(speakerType, null);
            assignedDistances.put(speakerType, null);
        }

        super.initState(args);
    }

    /**
     * Same -1 fallback rule as getSpeakerNameRes, using getCustomLabelRes and the default title
     * map.
     */
    private int getSetupTitleRes(SpeakerType speakerType) {
        final int customLabelRes = getCustomLabelRes(speakerType);
        return (customLabelRes == -1 ? setupTitleRes.get(speakerType) : customLabelRes);
    }

    /**
     * A null item is ignored. The item's data is the SpeakerType set in buildSpeakerItem, and the
     * slot's current distance (null if empty) goes to the setup screen.
     */
    @Override
    protected final void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item != null) {
            final SpeakerType speakerType = (SpeakerType) item.getData();
            launchSpeakerSetup(speakerType, assignedDistances.get(speakerType));
        }
    }

    @Override
    public void onRearSpeakerSelected(SpeakerType speakerType, PlayFiDevice2 device, String distance) {
        assignDevice(speakerType, device, distance);
    }

    /**
     * Keeps a device in at most one slot: any other slot holding an equal device is cleared, with
     * its distance, before the new assignment. For example, with front=A, assigning A to left
     * leaves front empty and left=A. The device must be non-null because equals is called on it.
     */
    public final void assignDevice(SpeakerType speakerType, PlayFiDevice2 device, String distance) {
        for (SpeakerType uSpeakerType : supportedTypes) {
            if (!(uSpeakerType == speakerType)) {
                if (device.equals(assignedDevices.get(uSpeakerType))) {
                    assignedDevices.put(uSpeakerType, null);
                    assignedDistances.put(uSpeakerType, null);
                }
            }
        }

        assignedDevices.put(speakerType, device);
        assignedDistances.put(speakerType, distance);
        refreshState();
    }

    /**
     * Every supported type needs a drawable resource, and -1 throws. Empty slots get a pulsing
     * transition and assigned slots a static drawable; both are stored in speakerDrawables.
     */
    private LayerDrawable buildSpeakerLayers(Context context) {
        // create layers for each speaker
        for (SpeakerType speakerType : supportedTypes) {
            int drawableRes = getSpeakerDrawableRes(speakerType);
            if (drawableRes == -1)
                throw new IllegalStateException("Speaker Resource Needed for [" + speakerType + "]");

            final PlayFiDevice2 playFiDevice2 = assignedDevices.get(speakerType);
            final Drawable drawable = getSpeakerDrawable(context, drawableRes, playFiDevice2);

            speakerDrawables.put(speakerType, drawable);
        }

        // bundle up all layers
        Drawable[] layers = new Drawable[1 + supportedTypes.size()];
        // The subclass background is layer 0. The speaker layers follow in the HashMap's iteration
        // order rather than supportedTypes order.
        layers[0] = ContextCompat.getDrawable(context, getBackgroundRes());
        int counter = 1;
        for (Drawable layer : speakerDrawables.values()) {
            layers[counter] = layer;
            counter++;
        }

        return new LayerDrawable(layers);
    }

    /**
     * Ignored while the fragment is not added. Only device discovery and network changes matter
     * here, and only when some slot is assigned. Each assignment whose device is missing from the
     * default zone is cleared, and the UI refreshes only if something was cleared.
     */
    @Override
    public void onStateChanged(ControllerEvent event, String id, Zone zone) {
        if (!isAdded())
            return;

        switch (event) {
            default:
                break;

            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED: {
                if (anyDeviceAssigned()) {
                    boolean stateChanged = false;
                    final List<PlayFiDevice2> defaultZoneDevices = deviceController.getDefaultZoneDevices();
                    for (SpeakerType speakerType : supportedTypes) {
                        PlayFiDevice2 device = assignedDevices.get(speakerType);
                        if (isStaleDevice(device, defaultZoneDevices)) {
                            assignedDevices.put(speakerType, null);
                            assignedDistances.put(speakerType, null);
                            stateChanged = true;
                        }
                    }

                    if (stateChanged)
                        refreshState();
                }
            } break;
        }
    }

    /**
     * An empty slot is never stale. A null zone list makes every assigned device stale, and
     * membership relies on the device's equals.
     */
    private boolean isStaleDevice(final PlayFiDevice2 device, final List<PlayFiDevice2> defaultZoneDevices) {
        return device != null && (defaultZoneDevices == null || !defaultZoneDevices.contains(device));
    }

    /**
     * Reads each slot back by its key; a missing key yields null, which leaves that slot empty.
     */
    @Override
    protected void restoreState(Bundle state, String listTag) {
        for (SpeakerType speakerType : supportedTypes) {
            String deviceKey = bundleDeviceKeys.get(speakerType);
            PlayFiDevice2 device = (PlayFiDevice2) state.getSerializable(deviceKey);
            assignedDevices.put(speakerType, device);

            String distanceKey = bundleDistanceKeys.get(speakerType);
            String distanceString = state.getString(distanceKey);
            assignedDistances.put(speakerType, distanceString);
        }

        super.restoreState(state, listTag);
    }

    /**
     * Inflates the header into its own view with no parent so it can be added to the list as a
     * header row. This needs supportedTypes from initState, because the header image is built
     * here. It also binds doneButton from the footer layout's button1.
     */
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // create content view
        View contentView = super.createContentView(context, container, savedInstanceState);

        // configure custom list header - header is loaded into its own view so it can be passed to the list later
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = layoutInflater.inflate(R.layout.rearchannel_list_header_layout, null);
        final TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
        headerText.setText(R.string.Select_A_Speaker_Position_To_Setup_Speaker);

        headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        updateHeaderImage(context);

        ImageView pressHeaderImage = (ImageView) headerView.findViewById(R.id.press_header_image);
        pressHeaderImage.setImageResource(getPressHeaderImageRes());

        // add touch listeners to the header text and image
        final View headerImageContainer = headerView.findViewById(R.id.header_image_container);
        // Both header touch listeners hold this fragment so they can act on it.
        headerText.setOnTouchListener(new HeaderTextTouchListener(this));
        headerImageContainer.setOnTouchListener(new HeaderImageTouchListener(this));

        // add header to list
        getListView().addHeaderView(headerView);

        // configure done button
        doneButton = contentView.findViewById(R.id.button1);
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(new DoneClickListener(this));

        return (contentView);
    }

    /**
     * Compares only the red, green and blue channels and ignores alpha; each channel difference
     * must be at most threshold. For example, 0xFF102030 against 0xFF152530 differs by 5, 5 and 0,
     * so threshold 5 matches and threshold 4 does not.
     */
    protected final boolean colorsMatch(int targetColor, int currentColor, int threshold) {
        return (Math.abs(Color.red(targetColor) - Color.red(currentColor)) <= threshold
                && Math.abs(Color.green(targetColor) - Color.green(currentColor)) <= threshold
                && Math.abs(Color.blue(targetColor) - Color.blue(currentColor)) <= threshold);
    }

    /**
     * An assigned slot shows a check mark, the title "Name: device name" and a distance subtitle.
     * An empty slot shows its setup title and speaker icon with no subtitle. An assigned slot must
     * have a non-null numeric distance, or contains or Integer.valueOf throws.
     */
    private ListItem buildSpeakerItem(SpeakerType speakerType, PlayFiDevice2 assignedDevice, String distance, int speakerIconResId, int setupTitleRes, int speakerNameRes) {
        ListItemLayout layout;
        String title;
        String subtitle = null;
        int drawable;
        if (assignedDevice != null) {
            layout = ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT;
            drawable = R.drawable.ic_settings_check_mark; // use the check mark icon to indicate something is set
            title = getString(speakerNameRes) + ": " + assignedDevice.getDisplayName();
            // A "$" marks a left/right pair. For example, "120$150" becomes "Left: <120
            // formatted>, Right: <150 formatted>".
            if (distance.contains("$")) {
                final List<String> distances = SurroundUtils.splitByDollar(distance);
                String leftDistance = getString(R.string.Left) + ": ";
                leftDistance += SurroundUtils.formatDistance(Integer.valueOf(distances.get(0)), getResources());
                // Built on top of leftDistance, so the final subtitle holds both halves.
                String rightDistance = leftDistance + ", " + getString(R.string.Right) + ": ";
                rightDistance += SurroundUtils.formatDistance(Integer.valueOf(distances.get(1)), getResources());
                subtitle = rightDistance;
            } else {
                subtitle = getString(R.string.Distance) + " " + SurroundUtils.formatDistance(Integer.valueOf(distance), getResources());
            }
        } else {
            layout = ListItemLayout.LIST_ITEM_ART_TEXT;
            title = getString(setupTitleRes);
            drawable = speakerIconResId;
        }

        final ListItem listItem = new ListItem(layout);
        listItem.setIconRes(drawable);
        listItem.setTitle((CharSequence) title);
        listItem.setSubtitle(subtitle);
        // onItemClicked reads this value back to learn which slot was tapped.
        listItem.setData(speakerType);

        return listItem;
    }

    /**
     * Renders the press image through its drawing cache, copies the result and disables the cache
     * again, then returns the ARGB pixel at x, y in that image's coordinates. Bitmap.getPixel
     * throws IllegalArgumentException when x or y falls outside the bitmap.
     */
    int samplePressedColor(View headerImageContainer, int x, int y) {
        ImageView pressHeaderImage = (ImageView) headerImageContainer.findViewById(R.id.press_header_image);
        pressHeaderImage.setDrawingCacheEnabled(true);
        Bitmap pressedImage = Bitmap.createBitmap(pressHeaderImage.getDrawingCache());
        pressHeaderImage.setDrawingCacheEnabled(false);

        return pressedImage.getPixel(x, y);
    }

    /**
     * Empty slots get a pulse transition, which onPause rewinds; assigned slots get the plain
     * drawable.
     */
    private static Drawable getSpeakerDrawable(Context context, int drawableRes, PlayFiDevice2 playFiDevice2) {
        if (playFiDevice2 == null) {
            return SurroundUtils.createPulseTransition(context, drawableRes);
        } else {
            return ContextCompat.getDrawable(context, drawableRes);
        }
    }

    /**
     * Sends the tapped type, the setup type and that slot's distance. RearReceiverDevice is true
     * only for a rear type when the subclass has a rear receiver. Every slot's device, null
     * included, goes under deviceArgKeys, and the navigator receives the intent by its action.
     */
    void launchSpeakerSetup(SpeakerType speakerType, String distance) {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.select_speaker_setup_fragment");
        intent.putExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg", speakerType);
        intent.putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", getSetupType());
        intent.putExtra("com.solrovia.playfi.surround_sound.distance_string_arg", distance);
        intent.putExtra("RearReceiverDevice", isRearSpeakerType(speakerType) && hasRearReceiver());
        intent.putExtra("RearDeviceCount", getRearDeviceCount());

        for (SpeakerType uSpeakerType : supportedTypes) {
            String deviceKey = deviceArgKeys.get(uSpeakerType);
            PlayFiDevice2 device = assignedDevices.get(uSpeakerType);
            intent.putExtra(deviceKey, device);
        }

        getNavigator().navigate(intent);
    }

    /**
     * Bottom layer of the header image.
     */
    protected abstract int getBackgroundRes();

    /**
     * Image placed in the press_header_image view, which samplePressedColor reads pixels from.
     */
    protected abstract int getPressHeaderImageRes();

    @Override
    protected final int getThemeRes() {
        return R.style.Theme_RearChannel;
    }

    /**
     * Sent as the RearDeviceCount extra on every setup launch.
     */
    protected abstract int getRearDeviceCount();

    /**
     * Returning -1 keeps the default title from setupTitleRes.
     */
    protected int getCustomLabelRes(SpeakerType speakerType) {
        return -1;
    }

    /**
     * Passed to the setup screen on every launch.
     */
    protected abstract SetupType getSetupType();

    /**
     * Returning -1 keeps the default name from speakerNameRes.
     */
    protected int getCustomNameRes(SpeakerType speakerType) {
        return -1;
    }

    /**
     * Must be non-null and non-empty, or initState throws; defines the rows and slots.
     */
    protected abstract List<SpeakerType> getSupportedSpeakerTypes();

    /**
     * Must not return -1 for any supported type, or buildSpeakerLayers throws.
     */
    protected abstract int getSpeakerDrawableRes(SpeakerType speakerType);

    /**
     * Combined with isRearSpeakerType to form the RearReceiverDevice extra.
     */
    protected abstract boolean hasRearReceiver();

    protected abstract boolean isRearSpeakerType(SpeakerType speakerType);

    protected abstract SpeakerType getSpeakerTypeAt(int headerViewsCount);

    /**
     * The layout must contain R.id.button1, which createContentView binds as the Done button.
     */
    @Override
    protected final int getLayoutRes() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    /**
     * Must stay true, because createContentView always binds and configures the footer button.
     */
    @Override
    protected final boolean hasFooterButton() {
        return true;
    }
}
