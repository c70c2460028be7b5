/*
 * Builds the About settings screen as a list of ListItems: one app info row, one row per device
 * UUID in zone 0, extra rows for home theater channels, then three selectable rows for privacy
 * policy, terms and licenses. onAttach must run before the list is built, because it sets the
 * controller, the broadcaster, the debuggable flag and the version strings; onCreate caches the
 * surround labels that channel rows use. getDummyItems reads all of this state and is called again
 * by the refresh menu item, so the rows reflect the controller at that moment. Each row's tag
 * holds an Integer type that onListItemClick reads back to choose which local broadcast to send.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ConnectionType;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class to display the app info.
 */
public class AboutFragment extends AbsDummyListFragment {

    /* -----------------------------------------------------
     * Item types, stored as the tag of each list item
     * ----------------------------------------------------- */

    private static final int ITEM_TYPE_INFO = 1;
    /**
     * Only this type and the next two trigger a broadcast in onListItemClick; ITEM_TYPE_INFO rows
     * are not selectable and fall to the default case.
     */
    private static final int ITEM_TYPE_LICENSE_INFO = 2;
    private static final int ITEM_TYPE_PRIVACY_POLICY = 3;
    private static final int ITEM_TYPE_TERMS_AND_CONDITIONS = 4;

    /**
     * Set in onAttach from the package versionName, or "???" when the package lookup fails.
     */
    private String appVersion;
    /**
     * Holds the last line read from the PLAYFI_VERSION.txt asset in onAttach; stays null if the
     * asset is empty or cannot be read.
     */
    private String playFiVersion;
    /**
     * True when the app carries FLAG_DEBUGGABLE; selects layouts with a fourth subtitle that holds
     * partner/product/module text.
     */
    private boolean debuggable;
    /**
     * Fetched in onAttach; getDummyItems dereferences it, so the list must not be built before the
     * fragment is attached.
     */
    private PlayFiController deviceController;
    private LocalBroadcastManager localBroadcaster;
    /**
     * These three labels are filled in onCreate and name the home theater channel rows built in
     * getDummyItems.
     */
    private String leftSurroundLabel;
    private String rightSurroundLabel;
    private String rearSpeakerLabel;

    @Override
    protected String getScreenName() {
        return "AboutFragment";
    }

    /* -----------------------------------------------------
     * Dummy List adapter methods
     * ----------------------------------------------------- */

    /**
     * Method that creates the list item objects and passes them back
     *
     * @return The list of objects
     */
    @Override
    protected List<ListItem> getDummyItems() {
        // Rows are added in display order: app info, each device row followed by its channel rows,
        // then privacy policy, terms and licenses.
        List<ListItem> dummyList = new ArrayList<>();

        //Version Number
        ListItem versionItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT);
        versionItem.setTitle((CharSequence) (getResources().getString(R.string.Version) + ": " + appVersion));

        //Copyright Info
        String copyright = "";

        switch (AppBrand.current) {
            case DEFINITIVE:
                copyright = String.format(this.getString(R.string.Copyright_License), getString(R.string.Definitive_Technology));
                break;

            case POLK_OMNI:
                copyright = String.format(this.getString(R.string.Copyright_License), getString(R.string.Polk_Audio));
                break;

            default:
                break;
        }

        String copyrightFormatter = getResources().getString(R.string.Copyright);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        versionItem.setSubtitle(String.format(copyrightFormatter, String.valueOf(year)) + copyright + " " + getResources().getString(R.string.All_Rights_Reserved) + ".");

        //IP Address
        String ipAddress = deviceController.getLocalIpAddress();

        // A null local address is shown as "???" instead of the word null.
        if (ipAddress == null) {
            ipAddress = "???";
        }
        versionItem.setSubtitle2((CharSequence) (getResources().getString(R.string.IP_Address) + ": " + ipAddress));

        versionItem.setSelectable(false);

        // Every row built here gets an Integer tag, which onListItemClick relies on when it
        // unboxes the tag.
        versionItem.setTag(Integer.valueOf(ITEM_TYPE_INFO));
        dummyList.add(versionItem);

        //Device(s) Info
        List<PlayFiDevice2> controllableDeviceList = deviceController.getDevices(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // A null device list simply yields no device rows; the info and link rows are still added.
        if (controllableDeviceList != null) {
            //Setting up Device info
            for (PlayFiDevice2 device : controllableDeviceList) {

                //Iterate through each device
                if (device != null) {

                    //Iterate through each UUID for that device
                    for (String UUID : device.getUuids()) {

                        // One row is made per UUID, so a device holding two UUIDs (such as a
                        // stereo pair) produces two rows.
                        ListItem listItem;
                        if (debuggable) {
                            listItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT);
                        } else {
                            listItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT);
                        }
                        listItem.setSelectable(false);
                        listItem.setTag(Integer.valueOf(ITEM_TYPE_INFO));

                        // Only the SPEAKER role is titled as a speaker; any other role, including
                        // null, is titled as a receiver.
                        if (DeviceRole.SPEAKER == (device.getRole(UUID))) {
                            listItem.setTitle((CharSequence) (getString(R.string.PlayFi) + " " + getString(R.string.Speaker) + " - " + device.getName(UUID)));
                        } else {
                            listItem.setTitle((CharSequence) (getString(R.string.PlayFi) + " " + getString(R.string.Receiver) + " - " + device.getName(UUID)));
                        }

                        String modelName = device.getPartner(UUID);
                        // The int array is passed to buildCapabilityString as its channelMap and
                        // the capabilities text as its channelName.
                        int[] channelMap = deviceController.getMcuVersionCode(UUID);
                        String channelName = deviceController.getCapabilities(UUID);
                        // isPrimary is true here, so for the two decoded brands the capability
                        // text is cut at "MCU" before the decoded MCU version is appended.
                        String capability = this.buildCapabilityString(modelName, channelMap, channelName, true, null, device.getHardwareVersion());

                        String additionalInfo = device.getAdditionalInfo();
                        // Empty extra info adds nothing; otherwise it is joined after the
                        // connection text with ", ". A null value would throw here.
                        if (additionalInfo.length() == 0) {
                            additionalInfo = "";
                        } else {
                            additionalInfo = ", " + additionalInfo;
                        }

                        listItem.setSubtitle(this.getConnectionInfo(device, UUID) + additionalInfo);
                        listItem.setSubtitle2(capability);
                        // substring(6) drops the first six characters of the UUID for display, so
                        // the UUID needs at least six characters.
                        listItem.setSubtitle3(getString(R.string.IP_Address) + ": " + deviceController.getIpAddress(UUID) + ", " + getString(R.string.ID) + ": " + UUID.substring(6));

                        if (debuggable) {
                            // The module string fills the optional third argument, so device rows
                            // show a Module part when it is non-null.
                            listItem.setSubtitle4(this.buildDebugInfo(modelName, device.getProduct(UUID), device.getModule(UUID)));
                        }
                        dummyList.add(listItem);

                        // Channel rows are added inside the UUID loop, so a home theater device
                        // with several UUIDs repeats its channel rows after each of its rows.
                        if (device instanceof HomeTheaterConfig) {

                            HomeTheaterConfig homeTheaterConfig = (HomeTheaterConfig) device;

                            // In a two-rear setup both the left and right channels are labelled as
                            // rear speakers instead of left or right surround.
                            final boolean isTwoRearSetup = HomeTheaterConfig.SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP == homeTheaterConfig.getSetupType();

                            for (ChannelInfo channelInfo : homeTheaterConfig.getChannels()) {

                                //Constructing the zone name
                                String zoneNameStr = null;

                                // Example: LEFT_CHANNEL in a two-rear setup gets the rear speaker
                                // label, otherwise the left surround label; any channel not listed
                                // keeps null and gets no row.
                                switch (channelInfo.getChannel()) {
                                    case LEFT_CHANNEL:
                                        zoneNameStr = isTwoRearSetup ? rearSpeakerLabel : leftSurroundLabel;

                                        break;
                                    case RIGHT_CHANNEL:
                                        zoneNameStr = isTwoRearSetup ? rearSpeakerLabel : rightSurroundLabel;

                                        break;
                                    case REAR_CHANNEL:
                                        zoneNameStr = rearSpeakerLabel;

                                        break;
                                    default:
                                        break;
                                }

                                if (zoneNameStr != null) {
                                    // Arguments line up with createChannelItem's parameters: the
                                    // channel name becomes the title model, the MCU version code
                                    // becomes channelMap, and the master name and zone label fill
                                    // the subtitle.
                                    listItem = this.createChannelItem(
                                            channelInfo.getName(),
                                            channelInfo.getCapabilities(),
                                            channelInfo.getMcuVersionCode(),
                                            channelInfo.getId(),
                                            channelInfo.getProduct(),
                                            channelInfo.getPartner(),
                                            homeTheaterConfig.getMasterName(),
                                            zoneNameStr,
                                            channelInfo.getMcuVersion(),
                                            channelInfo.getHardwareVersion()
                                    );
                                    dummyList.add(listItem);
                                }
                            }
                        }
                    }
                }
            }
        }

        //Privacy Policy
        ListItem privacyPolicy = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT);
        // The three link rows are selectable and tagged with their own types so clicks can be told
        // apart.
        privacyPolicy.setTitle(getResources().getString(R.string.Privacy_Policy));
        privacyPolicy.setSelectable(true);
        privacyPolicy.setTag(Integer.valueOf(ITEM_TYPE_PRIVACY_POLICY));
        dummyList.add(privacyPolicy);

        //Terms and Conditions
        ListItem termsAndConditions = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT);
        termsAndConditions.setTitle(getResources().getString(R.string.Terms_and_Conditions));
        termsAndConditions.setSelectable(true);
        termsAndConditions.setTag(Integer.valueOf(ITEM_TYPE_TERMS_AND_CONDITIONS));
        dummyList.add(termsAndConditions);

        //License Info
        ListItem licenseInfo = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT);
        licenseInfo.setTitle(getResources().getString(R.string.Licenses));
        licenseInfo.setSelectable(true);
        licenseInfo.setTag(Integer.valueOf(ITEM_TYPE_LICENSE_INFO));
        dummyList.add(licenseInfo);

        return dummyList;
    }

    /* -----------------------------------------------------
     * Fragment lifecycle methods
     * ----------------------------------------------------- */

    /**
     * Method that is called when the menu needs to be created.
     *
     * @param menu     The menu to add to
     * @param inflater The inflater to inflate with
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Logs the fragment instance so menu creation can be traced per instance.
        AppLog.info(logTag, "onCreateOptionsMenu [" + this + "]");

        // The inflated menu supplies the action_refresh item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.generic_refresh_menu, menu);
    }

    /**
     * Method that is called when a menu item is selected.
     *
     * @param item The selected item
     * @return true to consume, otherwise false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than refresh is left to the base class.
        if (item.getItemId() != R.id.action_refresh) {
            return super.onOptionsItemSelected(item);
        }

        Activity activity = getActivity();
        // Rebuilds the whole list, querying the controller again for devices, addresses and
        // capabilities.
        setListItems(getDummyItems());
        Toast.makeText(activity.getApplicationContext(), R.string.Refreshed, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Lifecycle event called when the fragment is attached to its context.
     *
     * @param context The context to attach to
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The controller is a shared instance, not owned by this fragment.
        deviceController = PlayFiController.getInstance();
        localBroadcaster = LocalBroadcastManager.getInstance(context);

        Activity activity = getActivity();
        PackageManager manager = activity.getPackageManager();
        String appPackage = activity.getPackageName();

        try {
            // The compound &= writes the masked value back into the returned ApplicationInfo's
            // flags before the test; the result is nonzero only when FLAG_DEBUGGABLE is set. On an
            // exception debuggable keeps its current value, false for a new fragment.
            debuggable = 0 != (manager.getApplicationInfo(appPackage, 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
            AppLog.error(logTag, "Error: " + e);
        }

        try {
            // versionName is shown in the info row title.
            appVersion = manager.getPackageInfo(appPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            appVersion = "???";
            AppLog.error(logTag, "NameNotFoundException: " + nnfe);
        }

        try {
            // The loop overwrites playFiVersion with each line read, so only the last line is
            // kept; an IOException is logged and leaves the value as it was.
            InputStream is = activity.getApplicationContext().getAssets().open("PLAYFI_VERSION.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = reader.readLine();

            while (line != null) {
                AppLog.debug(logTag, "get PlayFi Version: " + line);
                playFiVersion = line;
                line = reader.readLine();
            }

            reader.close();
            is.close();

        } catch (IOException e) {
            AppLog.error(logTag, "IOException when trying to get PlayFiVersion");
        }
    }

    /**
     * Lifecycle event fired when the fragment is created
     *
     * @param savedInstanceState The saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callbacks, and so the refresh action, are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        // Labels are resolved once here rather than on each list build.
        leftSurroundLabel = getString(R.string.Left_Surround);
        rightSurroundLabel = getString(R.string.Right_Surround);
        rearSpeakerLabel = getString(R.string.Rear_Speaker);
    }

    /**
     * Getter for the fragment title
     *
     * @return The fragment title
     */
    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.About);
    }

    /**
     * Getter for the fragment icon
     *
     * @return the icon
     */
    @Override
    protected Drawable getIcon() {
        // mutate() gives this drawable its own state, so the tint applied below does not change
        // other users of the same drawable resource.
        Drawable drawable = DrawableCompat.wrap(ApplicationSingleton.getThemedDrawable(getResources(), ApplicationSingleton.resolveAttribute(requireContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_about).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));

        return drawable;
    }

    /**
     * Inflate the view for the fragment based on layout XML
     */
    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates the view and list view first; getListView relies on that.
        View view = super.createView(context, container, savedInstanceState);

        ListView listView = getListView();
        // Removing the divider leaves the row layouts to provide their own spacing.
        listView.setDivider(null);

        //For scroll header
        View listFragmentHeader = getLayoutInflater().inflate(R.layout.about_fragment_brandable_list_header, null);
        // The header is added as not selectable; since onListItemClick receives the ListItem
        // itself, the offset the header adds to positions does not matter there.
        listView.addHeaderView(listFragmentHeader, null, false);

        TextView nameHeader = (TextView) view.findViewById(R.id.textview_brandable_name);
        // The app name is inserted into the application-name format string for the header text.
        String appName = String.format(getResources().getString(R.string.App_Name_Application), getResources().getString(R.string.App_Name));
        nameHeader.setText(appName);

        return view;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_About;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.about_fragment_brandable_list;
    }

    @Override
    protected boolean usesBrandableLayout() {
        return true;
    }

    /* -----------------------------------------------------
     * Private helper methods
     * ----------------------------------------------------- */

    private String buildDebugInfo(String modelName, String hardwareVersion) {
        // Passes null for the module, so the result has only the Partner and Product parts;
        // channel rows use this form.
        return buildDebugInfo(modelName, hardwareVersion, null);
    }

    /**
     * Example: ("A", "B", "C") gives "Partner: A, Product: B, Module: C". The second argument is
     * printed after "Product:", and callers pass the product value there.
     */
    private String buildDebugInfo(String modelName, String hardwareVersion, String mcuVersion) {

        String info = "Partner: " + modelName + ", Product: " + hardwareVersion;

        if (mcuVersion != null) {
            info += ", Module: " + mcuVersion;
        }

        return info;
    }

    private String getConnectionInfo(PlayFiDevice2 device, String UUID) {

        String connectionString;

        ConnectionType connType;

        // For a stereo pair with exactly two UUIDs the entry keyed by this UUID is chosen; if no
        // key matches, connType stays null and an empty string is returned.
        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getUuids().size() == 2) {

            connType = null;

            for (Map.Entry<String, ConnectionType> entry : device.getConnectionTypes().entrySet()) {

                if (entry.getKey().equals(UUID)) { //Ensuring that the appropriate connection type is selected
                    connType = entry.getValue();

                    break;
                }
            }
        } else {

            // Otherwise the first entry in the map's iteration order is used; an empty map makes
            // next() throw NoSuchElementException.
            connType = device.getConnectionTypes().entrySet().iterator().next().getValue();

        }

        //The address of the speaker with this UUID
        String ipAddress = deviceController.getIpAddress(UUID);

        connectionString = "";

        // No connection type means no connection text at all, not even the address.
        if (connType == null) {
            return connectionString;
        }

        // Example: WIRELESS_5_G gives "<WiFi label>: <address> (5GHz)". Wired rows omit the
        // address, and OTHER_NETWORK_TYPE shows only the type's own label.
        switch (connType) {
            case WIRELESS_5_G:
                connectionString += getString(R.string.WiFi_Connection);
                connectionString += ": ";
                connectionString += ipAddress;
                connectionString += " (5GHz)";
                break;
            case WIRELESS_2_4_G:
                connectionString += getString(R.string.WiFi_Connection);
                connectionString += ": ";
                connectionString += ipAddress;
                connectionString += " (2.4GHz)";
                break;
            case WIRED:
                connectionString += getString(R.string.Wired_Connection);
                break;
            case OTHER_NETWORK_TYPE:
                connectionString += connType.getLabel();
                break;
            default:
                break;
        }

        return connectionString;
    }

    /**
     * Method that handles each list item selection based on their types
     * @param parent   The AdapterView that is the container where the click occurred
     * @param v        The view of the item clicked
     * @param position The list index of the item clicked
     * @param id       The id of the item.
     * @param theItem  The list item clicked
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id, ListItem theItem) {
        // Unboxing assumes the tag is a non-null Integer, which holds for every row getDummyItems
        // builds.
        int itemType = (Integer) theItem.getTag();

        Intent intent;

        // Each link type sends an intent with only an action string through the app-local
        // broadcaster; info rows do nothing.
        switch (itemType) {
            case ITEM_TYPE_LICENSE_INFO:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.licenses_fragment");
                localBroadcaster.sendBroadcast(intent);
                break;
            case ITEM_TYPE_PRIVACY_POLICY:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.privacy_policy");
                localBroadcaster.sendBroadcast(intent);
                break;
            case ITEM_TYPE_TERMS_AND_CONDITIONS:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.terms_and_conditions");
                localBroadcaster.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    private ListItem createChannelItem(String model,
                                       String capabilities,
                                       int[] channelMap,
                                       String ID,
                                       String product,
                                       String partner,
                                       String masterName,
                                       String zoneName,
                                       String mcuVersion,
                                       String hardwareVersion) {

        ListItem listItem;
        // Debug builds use the layout with a fourth subtitle for the debug text.
        if (debuggable) {
            listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT);
        } else {
            listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT);
        }

        listItem.setSelectable(false);
        listItem.setTag(Integer.valueOf(ITEM_TYPE_INFO));
        // Channel rows are always titled as speakers, regardless of role.
        listItem.setTitle((CharSequence) (getString(R.string.PlayFi) + " " + getString(R.string.Speaker) + " - " + model));

        // isPrimary is false, so the text is not trimmed at "MCU", and when no MCU version is
        // decoded the passed mcuVersion is appended instead.
        String capability = this.buildCapabilityString(partner, channelMap, capabilities, false, mcuVersion, hardwareVersion);

        // The Connected_to_Master format takes the master name first and the zone label second.
        listItem.setSubtitle(String.format(getString(R.string.Connected_to_Master), masterName, zoneName));
        listItem.setSubtitle2("CAP: " + capability);
        // As with device rows, the ID needs at least six characters for substring(6).
        listItem.setSubtitle3(getString(R.string.ID) + ": " + ID.substring(6));

        if (debuggable) {
            // The two-argument form is used, so channel debug text carries no Module part.
            listItem.setSubtitle4(this.buildDebugInfo(partner, product));
        }
        return listItem;
    }

    /**
     * Method that formats the string for each MCU version based on the brand
     *
     * @return constructed string with MCU value
     * */
    private String buildCapabilityString(String partner, int[] channelMap, String channelName, boolean isPrimary, String relativeMCUVersion, String hardwareVersion) {

        String mcuStr = null;
        String capabilityStr = channelName;

        boolean constructed = false;

        // Only Definitive and Polk partners decode the MCU code; every other brand goes straight
        // to the fallback below.
        switch (ApplicationSingleton.getBrandForPartner(partner)) {
            case DEFINITIVE:
            case POLK_OMNI:

                if (channelMap != null) {
                    if (channelMap.length == 2) {
                        // A first element of 128 or more marks a decodable code. Example: {131, 7}
                        // gives "MCU: 3.007", the minor part padded to three digits.
                        if (channelMap[0] >= 128) {

                            AppLog.debug(logTag, "temp (1): " + capabilityStr);

                            if (isPrimary) {
                                // For primary rows everything from "MCU" onward is removed before
                                // the decoded value is added; this needs a non-null text that
                                // contains "MCU", since indexOf returning -1 makes substring
                                // throw.
                                capabilityStr = capabilityStr.substring(0, capabilityStr.indexOf("MCU"));

                                AppLog.debug(logTag, "temp (2): " + capabilityStr);
                            }

                            mcuStr = ("MCU: ") + (channelMap[0] - 128) + ".";
                            mcuStr += String.format(Locale.getDefault(), "%03d", channelMap[1]);
                            constructed = true;
                            // The MCU text is joined without a separating space, directly after
                            // the trimmed capability text.
                            capabilityStr = capabilityStr.concat(mcuStr);

                            AppLog.debug(logTag, "temp (3): " + capabilityStr);

                        }
                    }
                }

                break;
            default:
                break;
        }

        // Fallback only for secondary rows with a known MCU version, joined with a leading space.
        if (!constructed) {
            //Secondary speakers show the MCU version passed in
            if (!isPrimary && relativeMCUVersion != null) {
                capabilityStr += " MCU: " + relativeMCUVersion;
            }
        }

        // hardwareVersion must be non-null; an empty value adds no HW part.
        if (hardwareVersion.length() > 0) {
            capabilityStr += " HW: " + hardwareVersion;
        }

        return capabilityStr;
    }
}
