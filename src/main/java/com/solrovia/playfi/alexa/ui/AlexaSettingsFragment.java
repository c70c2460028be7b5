/*
 * Shows the Alexa settings list for the speaker or stereo pair passed in the fragment arguments,
 * or for one member of a stereo pair when an index is also given. onAttach reads the device and
 * index, then queries support, sign-in, partner, skill and speaker-setting flags from the device
 * and the PlayFiController singleton. getDummyItems turns those flags and the queried locale into
 * rows. The locale is read by a loader started in onActivityCreated, and choosing a new spinner
 * entry starts another loader; loader and dialog callback classes call back into the
 * package-private show, dismiss, toast and updateItems methods. Row clicks navigate by sending
 * local broadcasts that carry action strings and the device extras, rather than by replacing
 * fragments here.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This fragment is for the Alexa settings items.
 */
public class AlexaSettingsFragment extends AbsDummyListFragment {

    // Views
    private ProgressDialog mProgressDialog;

    // Data
    String[] mLocaleCodes;
    /**
     * Locale code last read from the device. Null means it is not yet known: the builders then
     * show a progress bar row in place of the language spinner, and startGetLocaleTask2 is allowed
     * to start its loader. It is kept across recreation by onSaveDataSet and onRestoreDataSet.
     */
    String mQueriedLocale;
    /** If unspecified, it's -1. */
    int mDeviceIndex;
    /**
     * Read from the arguments in onAttach. It is null only when that argument was missing; the
     * task starters that check it then show an error toast instead of loading.
     */
    PlayFiDevice2 mDevice;
    /**
     * This and the next two flags are assigned in onAttach only when no index is given, so they
     * stay false for an indexed member.
     */
    private boolean mHasSpeakerSetting;
    private boolean mHasPartner;
    private boolean mHasSkill;

    // Receivers, Listeners, and Managers
    private LocalBroadcastManager mBroadcastManager;
    /**
     * mIsSignedIn and mIsSupported decide which rows the builders emit. Both stay false for an
     * unindexed two-device stereo pair, which makes buildSettingsItems return an empty list.
     */
    private boolean mIsSignedIn;
    private boolean mIsSupported;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected String getFragmentTag() {
        return "AlexaSettingsFragment";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        CharSequence title;
        // For an indexed stereo pair, the index must fall inside the id list. For example, with
        // two ids, index 1 titles the screen with the second member's name, while index 2 or index
        // -1 falls back to the pair's own name. Without a device the generic Alexa string is used.
        if (mDevice != null) {
            if (mDeviceIndex != -1 && mDevice.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && mDevice.getDeviceIds().size() > mDeviceIndex) {
                // Use the name of the indexed device of the stereo pair
                title = mDevice.getNameFor(mDevice.getDeviceIds().get(mDeviceIndex));
            } else {
                title = mDevice.getName();
            }
        } else {
            Context appContext = getAppContext();
            title = appContext.getResources().getString(R.string.Amazon_Alexa);
        }
        return title;
    }

    @Override
    protected Drawable getIcon() {
        // Build the tinted settings icon.
        Context context = getThemedContext();
        int iconId = ApplicationSingleton.getAttributeResourceId(getAppContext(), R.attr.ic_arrow_back_small);
        Drawable icon = ApplicationSingleton.getDrawable(context, iconId, R.drawable.ic_settings_avs);
        // mutate gives this drawable its own state, so tinting it with the Alexa menu colour does
        // not tint other users of the same resource.
        icon = DrawableCompat.wrap(icon.mutate());
        int color = ContextCompat.getColor(getAppContext(), R.color.alexa_menu_icon_color);
        DrawableCompat.setTint(icon, color);
        return icon;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Initialize LocalBroadcastManager
        mBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Set the arguments
        Bundle bundle = getArguments();
        mDevice = (PlayFiDevice2) bundle.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        // A missing index defaults to -1, which targets the whole device rather than one member of
        // a stereo pair.
        mDeviceIndex = bundle.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);

        // Stop immediately if the device argument is missing.
        if (mDevice == null) {
            Context appContext = getHostActivity().getApplicationContext();
            Toast.makeText(appContext, R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            // navigateToMainMenu sends through mBroadcastManager, which is why the manager is
            // created before the arguments are read.
            navigateToMainMenu();
            // Returning here leaves mDevice null and every flag false. onCreate then skips the
            // locale observer, and startGetLocaleTask2 shows error 2031.
            return;
        }

        // A DeviceException from any query stops the ones after it. Flags assigned before the
        // failing call keep their values, and the rest stay false.
        try {
            PlayFiController controller = PlayFiController.getInstance();
            // With an index, only support and sign-in for that member are queried; the partner,
            // skill and speaker-setting flags keep their false defaults.
            if (mDeviceIndex != -1) {
                // Retrieve the Alexa support and sign-in status of the indexed speaker
                mIsSupported = mDevice.isAlexaSupportedAt(mDeviceIndex);

                mIsSignedIn = controller.isAlexaSignedInAt(mDevice, mDeviceIndex);
            } else {
                // An unindexed pair of exactly two devices queries only the partner, skill and
                // speaker-setting flags. Every other unindexed device, including a stereo pair
                // with a different id count, also queries support and sign-in.
                if (mDevice.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && mDevice.getDeviceIds().size() == 2) {
                    mHasPartner = mDevice.hasAlexaPartner();
                    mHasSkill = controller.hasAlexaSkill(mDevice);
                    mHasSpeakerSetting = controller.hasSpeakerSetting(mDevice);
                } else {
                    mIsSupported = mDevice.isAlexaSupported();
                    mIsSignedIn = controller.isAlexaSignedIn(mDevice);
                    mHasPartner = mDevice.hasAlexaPartner();
                    mHasSkill = controller.hasAlexaSkill(mDevice);
                    mHasSpeakerSetting = controller.hasSpeakerSetting(mDevice);
                }
            }
        } catch (PlayFiDevice2.DeviceException e) {
            // Keep every check false
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Always call the super implementation first.
        super.onCreate(savedInstanceState);

        // Supported locales are observed only for the whole device, with this fragment as the
        // lifecycle owner. The cast matches the class named by getViewModelClass.
        if (mDeviceIndex == -1 && mDevice != null) {
            LocaleViewModel viewModel = (LocaleViewModel) this.viewModel;
            viewModel.getSupportedLocales(mDevice).observe(this, new SupportedLocalesObserver(this));
        }
    }

    @Override
    protected void onSaveDataSet(Bundle outState, String savedStateKey) {
        AppLog.log(LOG_TAG, "onSaveDataSet " + this);

        // Save the queried locale.
        super.onSaveDataSet(outState, savedStateKey);
        // Saving the queried locale lets a recreated fragment skip the locale query, since
        // startGetLocaleTask2 only loads while it is null.
        outState.putString("queried_locale_key", mQueriedLocale);
    }

    @Override
    protected void onRestoreDataSet(Bundle savedInstanceState, String savedStateKey) {
        AppLog.log(LOG_TAG, "onRestoreDataSet " + this + ", savedInstanceState: " + savedInstanceState);

        // Retrieve the saved queried locale.
        super.onRestoreDataSet(savedInstanceState, savedStateKey);
        // Null when nothing was saved, which leaves the locale to be queried again.
        mQueriedLocale = savedInstanceState.getString("queried_locale_key", null);
        AppLog.log(LOG_TAG, "onRestoreDataSet - mQueriedLocale: [" + mQueriedLocale + "]");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.log(LOG_TAG, "onActivityCreated " + this);

        // Always call the super implementation first.
        super.onActivityCreated(savedInstanceState);

        // Start the loader tasks
        startGetLocaleTask2();
    }

    /**
     * Create the list items. 
     */
    @Override
    protected List<ListItem> getDummyItems() {

        // Build the appropriate items in the list
        List<ListItem> items;
        // An index selects the per-member list, which has no section headers; otherwise the full
        // list with headers is built.
        if (mDeviceIndex != -1) { // An indexed speaker of the device was given
            items = buildSoundSettingsItems();
        } else {
            items = buildSettingsItems();
        }

        return items;
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int ogPosition, long id, ListItem listItem) {
        // Tags are cast to String. Rows whose tags are not listed below, such as the language
        // spinner and the progress bar, do nothing on click. Header rows are built disabled.
        switch ((String) listItem.getTag()) {
            case "list_item_hide_orange_light":
                if (mDevice != null) {
                    // mDeviceIndex may be -1 here, which passes the whole device to the
                    // sound-setting task.
                    startSetSoundSettingTask(mDevice, mDeviceIndex);
                }
                break;
            case "list_item_sounds":
                // These intents reach only receivers registered with the same
                // LocalBroadcastManager inside this app process.
                Intent soundSettings = new Intent();
                soundSettings.setAction("com.solrovia.playfi.alexa.ui.alexa_sounds_fragment");
                soundSettings.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", mDevice);
                soundSettings.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", mDeviceIndex);
                mBroadcastManager.sendBroadcast(soundSettings);
                break;
            case "list_item_alexa_sign_in":
                AlexaPartner partner;
                // The per-member partner lookup is used only for an indexed member of a two-device
                // stereo pair; every other case resolves for the whole device.
                if (mDeviceIndex != -1 && mDevice.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && mDevice.getDeviceIds().size() == 2) {
                    partner = DeviceResolver.resolveDeviceAt(mDevice, mDeviceIndex);
                } else {
                    partner = DeviceResolver.resolveDevice(mDevice);
                }

                // A non-null partner sends the user to the partner screen with the partner object.
                // Otherwise the Alexa splash screen receives the device and index.
                if (partner != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment");
                    intent.putExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg", partner);
                    mBroadcastManager.sendBroadcast(intent);
                } else {
                    // Open the AlexaSplashScreenFragment
                    Intent splashScreen = new Intent();
                    splashScreen.setAction("com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment");
                    splashScreen.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", mDevice);
                    splashScreen.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", mDeviceIndex);
                    mBroadcastManager.sendBroadcast(splashScreen);
                }
                break;
            case "list_item_alexa_sign_out":
                // Show the sign out dialog
                showSignOutDialog();
                break;
            case "list_item_3pda_sign_in":
                // Open the connected speaker splash screen
                Intent splashScreen = new Intent();
                splashScreen.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment");
                splashScreen.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", mDevice);
                mBroadcastManager.sendBroadcast(splashScreen);
                break;
            case "list_item_3pda_sign_out":
                showRemoveRegistrationDialog();
                break;
            case "list_item_enable_playfi_skill":
                // Open the AlexaConnectedSpeakerSkillSettingsFragment
                Intent skillSettings = new Intent();
                skillSettings.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment");
                skillSettings.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", mDevice);
                mBroadcastManager.sendBroadcast(skillSettings);
                break;
            case "list_item_remote_voice_control_not_working":
                // Open the AlexaConnectedSpeakerTipFragment
                Intent tip = new Intent();
                tip.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment");
                mBroadcastManager.sendBroadcast(tip);
                break;
        }
    }

    @Override
    protected void onSpinnerItemSelected(ListItem listItem, int positionInList, int positionInSpinner, long id) {
        AppLog.log(LOG_TAG, "onSpinnerItemSelected - positionInList: " + positionInList + ", positionInSpinner: " + positionInSpinner);

        // Determine the locale code and start the task
        CharSequence localeName = LocaleData.localeNames.get(positionInSpinner);
        String localeCode = LocaleData.localeCodeMap.get(localeName);
        AppLog.log(LOG_TAG, "onSpinnerItemSelected - localeCode: " + localeCode);
        // The spinner's selection is preset to the index of mQueriedLocale, so reporting that same
        // selection maps back to the same code and starts nothing. Only a different locale name
        // that has a code starts the set task.
        if (localeCode != null && !localeCode.equals(mQueriedLocale)) {
            startSetLocaleTask2(localeCode);
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate casts this.viewModel to the class named here, so the two must match.
        return LocaleViewModel.class;
    }

    /*
     * Setup the items to be displayed.
     */
    private List<ListItem> buildSettingsItems() {
        final List<ListItem> items = new ArrayList<>();
        ListItem item;

        // The settings header, language row and Sounds row appear only when Alexa is supported and
        // signed in. The Alexa Voice Service header appears whenever Alexa is supported, followed
        // by sign-out when signed in, or by sign-in plus hide-orange-light when not. An
        // unsupported device gets an empty list.
        if (mIsSupported && mIsSignedIn) {
            // Build the settings section
            item = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
            item.setEnabled(false);
            item.setTitle((CharSequence) getStringValue(R.string.Alexa_Settings).toUpperCase(Locale.getDefault()));
            items.add(item);

            if (mQueriedLocale != null) {
                // Build the set language preference.
                // Construct the spinner adapter and determine the set default value
                CharSequence defaultItem = LocaleData.localeCodeMap.getNamesByCode().get(mQueriedLocale);
                // indexOf gives -1 when the queried code has no name in the map or that name is
                // not in localeNames.
                int indexOfDefault = LocaleData.localeNames.indexOf(defaultItem);
                AppLog.log(LOG_TAG, "Spinner - defaultItem: " + defaultItem + ", indexOfDefault: " + indexOfDefault);
                // The adapter wraps the same LocaleData.localeNames list that
                // onSpinnerItemSelected indexes by spinner position, so positions map to the same
                // names.
                ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(getAppContext(), android.R.layout.simple_spinner_item, LocaleData.localeNames);
                spinnerAdapter.setDropDownViewResource(R.layout.generic_select_dialog_singlechoice);

                item = new ListItem(ListItemLayout.LIST_ITEM_DIALOG_SPINNER);
                item.setSpinnerAdapter(spinnerAdapter);
                item.setSpinnerSelection(indexOfDefault);
                item.setTag((Object) "list_item_set_language");
                items.add(item);
            } else {
                // Build the progress bar
                item = new ListItem(ListItemLayout.LIST_ITEM_INDETERMINATE_PROGRESSBAR);
                item.setTag((Object) "list_item_progress_bar");
                items.add(item);
            }

            item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
            item.setTitle(getString(R.string.Alexa_Sounds));
            item.setShowArrow(true);
            item.setTag((Object) "list_item_sounds");
            items.add(item);
        }

        if (mIsSupported) {
            // Build the section for Alexa Voice Service
            item = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
            item.setEnabled(false);
            item.setTitle((CharSequence) getStringValue(R.string.Alexa_Voice_Service).toUpperCase(Locale.getDefault()));
            items.add(item);

            if (mIsSignedIn) {
                // Build the sign out item
                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getString(R.string.Alexa_Sign_Out));
                item.setSubtitle(getStringValue(R.string.Alexa_Sign_out_of_Alexa_Voice_Service_Message));
                item.setTag((Object) "list_item_alexa_sign_out");
                items.add(item);
            } else {
                // Build the sign in item
                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getString(R.string.Alexa_Sign_In));
                item.setSubtitle(getStringValue(R.string.Alexa_Sign_in_for_Alexa_Voice_Service_Message));
                item.setTag((Object) "list_item_alexa_sign_in");
                items.add(item);

                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getString(R.string.Alexa_Hide_Orange_Light));
                item.setSubtitle(getStringValue(R.string.Alexa_Hide_Orange_Light_Message));
                item.setTag((Object) "list_item_hide_orange_light");
                items.add(item);
            }
        }

        return items;
    }

    /*
     * Setup the items to be displayed for toggling sound settings.
     */
    private List<ListItem> buildSoundSettingsItems() {
        List<ListItem> items = new ArrayList<>();
        ListItem item;

        // Same conditions and rows as buildSettingsItems, minus the two section headers, for a
        // single indexed member.
        if (mIsSupported && mIsSignedIn) {
            if (mQueriedLocale != null) {
                // Get the default locale
                CharSequence defaultItem = LocaleData.localeCodeMap.getNamesByCode().get(mQueriedLocale);
                int indexOfDefault = LocaleData.localeNames.indexOf(defaultItem);
                AppLog.log(LOG_TAG, "Spinner - defaultItem: " + defaultItem + ", indexOfDefault: " + indexOfDefault);

                // Create the ArrayAdapter, passing in the list of locale names and the default index
                ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(getAppContext(), android.R.layout.simple_spinner_item, LocaleData.localeNames);
                spinnerAdapter.setDropDownViewResource(R.layout.generic_select_dialog_singlechoice);

                item = new ListItem(ListItemLayout.LIST_ITEM_DIALOG_SPINNER);
                item.setSpinnerAdapter(spinnerAdapter);
                item.setSpinnerSelection(indexOfDefault);
                item.setTag((Object) "list_item_set_language");
                items.add(item);
            } else {
                // Build the progress bar
                item = new ListItem(ListItemLayout.LIST_ITEM_INDETERMINATE_PROGRESSBAR);
                item.setTag((Object) "list_item_progress_bar");
                items.add(item);
            }

            item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
            item.setTitle(getString(R.string.Alexa_Sounds));
            item.setShowArrow(true);
            item.setTag((Object) "list_item_sounds");
            items.add(item);
        }

        if (mIsSupported) {
            if (mIsSignedIn) {
                // Build the sign out item
                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getString(R.string.Alexa_Sign_Out));
                item.setSubtitle(getStringValue(R.string.Alexa_Sign_out_of_Alexa_Voice_Service_Message));
                item.setTag((Object) "list_item_alexa_sign_out");
                items.add(item);
            } else  {
                // Build the sign in item
                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getString(R.string.Alexa_Sign_In));
                item.setSubtitle(getStringValue(R.string.Alexa_Sign_in_for_Alexa_Voice_Service_Message));
                item.setTag((Object) "list_item_alexa_sign_in");
                items.add(item);

                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(getString(R.string.Alexa_Hide_Orange_Light));
                item.setSubtitle(getStringValue(R.string.Alexa_Hide_Orange_Light_Message));
                item.setTag((Object) "list_item_hide_orange_light");
                items.add(item);
            }
        }

        return items;
    }

    /*
     * Sets the new items to display.
     */
    final void updateItems() {
        // Rebuilds the whole list from the current flags and mQueriedLocale, so the rows only
        // reflect a change to those fields after this runs.
        setItems(getDummyItems());
    }

    /*
     * Start the task to load the locale.
     */
    private void startGetLocaleTask2() {
        if (mDevice != null) {
            // Only query the locale if it has not been queried yet.
            if (mQueriedLocale == null) {
                // initLoader returns any existing loader with id 2031 instead of starting a new
                // query. The same number is shown as the error code when there is no device.
                getLoaderManager().initLoader(2031, null, new LocaleLoaderCallbacks(this));
            }
        } else {
            AppLog.logException(new Throwable("startGetLocaleTask() - mDevice was NULL!"));
            Toast.makeText(getHostActivity().getApplicationContext(), getFormattedString(R.string.Alexa_Error_Code, 2031), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Start the task to set the locale.
     */
    private void startSetLocaleTask2(String localeCode) {
        if (mDevice != null) {
            // Request the new locale be set.
            getLoaderManager().initLoader(2032, null, new SetLocaleLoaderCallbacks(this, localeCode));
        } else {
            AppLog.logException(new Throwable("startSetLocaleTask() - mDevice was NULL!"));
            Toast.makeText(getHostActivity().getApplicationContext(), getFormattedString(R.string.Alexa_Error_Code, 2032), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Start the task to sign out of Alexa Voice Service.
     */
    final void startSignOutAlexaTask2() {
        if (mDevice != null) {
            // Uses id 2030, the same id as startSignOutConnectedSpeakerTask2, so while a loader
            // with that id exists either call reuses it.
            getLoaderManager().initLoader(2030, null, new SignOutByIndexLoaderCallbacks(this));
        } else {
            AppLog.logException(new Throwable("startSignOutAlexaTask() - mDevice was NULL!"));
            Toast.makeText(getHostActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Start the task to sign out the connected speaker.
     */
    final void startSignOutConnectedSpeakerTask2() {
        if (mDevice != null) {
            getLoaderManager().initLoader(2030, null, new SignOutConnectedSpeakerLoaderCallbacks(this));
        } else {
            AppLog.logException(new Throwable("startSignOutConnectedSpeakerTask() - mDevice was NULL!"));
            Toast.makeText(getHostActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
        }
    }

    private void startSetSoundSettingTask(PlayFiDevice2 device, int index) {
        List<PlayFiDevice2> devices = new ArrayList<>();
        devices.add(device);
        // The device is wrapped in a one-element list for the list-based callbacks. The index may
        // be -1, which targets the whole device. There is no null check here because the click
        // handler checks mDevice first.
        getLoaderManager().initLoader(2033, null, new AlexaDeviceListLoaderCallbacks(this, devices, index));
    }

    /*
     * Show the sign out dialog.
     */
    private void showSignOutDialog() {
        // Get the activity context.
        Context context = getHostActivity();

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.Alexa_Sign_Out_of_AVS);
        dialog.setMessage(R.string.Alexa_Sign_Out_Message);
        dialog.setOnDismissListener(new SignOutListener(this));
        // Non-cancelable, so back presses and outside touches do not close it. The dismiss
        // listener runs after either button closes the dialog; the negative button has no listener
        // of its own.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.Alexa_Cancel, null);
        dialog.setPositiveButton(R.string.Alexa_Sign_Out, new AlexaDeviceOkDialogListener(this));
        dialog.show();
    }

    /*
     * Show the remove registration dialog.
     */
    private void showRemoveRegistrationDialog() {
        // Get the activity context.
        Context context = getHostActivity();

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.Alexa_Remove_Registration);
        dialog.setMessage(R.string.Alexa_Remove_Registration_Message);
        dialog.setOnDismissListener(new RemoveRegistrationListener(this));
        // Same dialog rules as the sign-out dialog: only the buttons close it, and the dismiss
        // listener runs after either one.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.Alexa_Cancel, null);
        dialog.setPositiveButton(R.string.Alexa_Sign_Out, new AlexaDeviceDialogListener(this));
        dialog.show();
    }

    /*
     * Show the progress dialog. 
     */
    final void showProgressDialog() {
        // One dialog is built lazily and reused while it exists. dismissProgressDialog clears the
        // field, so the next show builds a new dialog for the current host activity.
        if (mProgressDialog == null) {
            // Build a new progress dialog.
            mProgressDialog = new ProgressDialog(getHostActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            // Because the dialog is non-cancelable, key events go only to
            // ProgressDialogKeyListener.
            mProgressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
            mProgressDialog.setMessage(getStringValue(R.string.Please_Wait));
        }

        // Show the progress dialog.
        mProgressDialog.show();
    }

    /*
     * Dismiss the progress dialog. 
     */
    final void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // Dismiss the progress dialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /* Show a toast which displays the error code. */
    void showErrorCode(int errorCode) {
        Context appContext = getHostActivity().getApplicationContext();
        // The numeric code is inserted into the Alexa_Error_Code format string.
        Toast.makeText(appContext, getFormattedString(R.string.Alexa_Error_Code, errorCode), Toast.LENGTH_SHORT).show();
    }

    /* Show the locale error message. */
    final void showLocaleError() {
        Context appContext = getHostActivity().getApplicationContext();
        Toast.makeText(appContext, R.string.Alexa_Locale_Error, Toast.LENGTH_SHORT).show();
    }

    /* Show the locale changed message. */
    final void showLocaleChanged(String localeCode) {
        // A code with no name in the map yields null, and that null is what is passed into the
        // message format.
        CharSequence localeName = LocaleData.localeCodeMap.getNamesByCode().get(localeCode);
        Context appContext = getHostActivity().getApplicationContext();
        Toast.makeText(appContext, getFormattedString(R.string.Alexa_Locale_Changed, localeName), Toast.LENGTH_SHORT).show();
    }

    /* Send an error toast when attempting to sign out of Alexa Voice Service. */
    final void showSignOutError() {
        Context appContext = getHostActivity().getApplicationContext();
        Toast.makeText(appContext, R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
    }

    /* Send a success toast when signing out of Alexa Voice Service. */
    final void showSignOutSuccess() {
        Context appContext = getHostActivity().getApplicationContext();
        Toast.makeText(appContext, R.string.Alexa_Sign_Out_Successful, Toast.LENGTH_SHORT).show();
    }

    /* Send a success toast. */
    final void showSuccess() {
        Context appContext = getHostActivity().getApplicationContext();
        Toast.makeText(appContext, R.string.Alexa_Success, Toast.LENGTH_SHORT).show();
    }

    /*
     * Navigation methods.
     */

    /* Navigate to the main menu screen */
    private void navigateToMainMenu() {
        Intent navigateToMainMenu = new Intent();
        navigateToMainMenu.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        mBroadcastManager.sendBroadcast(navigateToMainMenu);
    }

    /* Pop back to the AlexaFragment */
    final void popToAlexaFragment() {
        Intent pop = new Intent();
        pop.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        // The fragment to pop back to is named by its tag string in this extra.
        pop.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        mBroadcastManager.sendBroadcast(pop);
    }

}
