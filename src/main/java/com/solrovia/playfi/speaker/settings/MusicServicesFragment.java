/*
 * Lets the user choose which music services are visible, holding the choices in a pending map
 * until Save. getDummyItems builds one checkbox row per service and seeds the map from the current
 * visibility the first time a type is seen. onServiceItemClick toggles an entry and rebuilds the
 * list, and ServicesSaveClickListener later writes the map back. The map and the count of enabled
 * entries are kept in step and saved together, and that count stops the last enabled service from
 * being unchecked.
 */
package com.solrovia.playfi.speaker.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicServicesFragment extends AbsDummyListFragment {
    ApplicationSingleton serviceManager;
    /**
     * Pending visibility per service type; it is package-visible so ServicesSaveClickListener can
     * read it on Save.
     */
    HashMap<ApplicationSingleton.ServiceType, Boolean> enabledServices;
    private List<SpeakerInfo> services;
    /**
     * Number of true values in enabledServices. It is raised when a new type is seeded as visible
     * or a click enables one, and lowered when a click disables one.
     */
    private int activeServiceCount;

    public void refreshList() {
        setListItems(getDummyItems());
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Select_Services_to_Display);
    }

    @Override
    protected Drawable getIcon() {

        Context context = getThemedContext();

        // mutate() gives this drawable its own state, so the tint applied below does not reach
        // other users of the same resource.
        Drawable drawable = ApplicationSingleton.resolveDrawable(getResources(), ApplicationSingleton.getThemeResourceId(context, R.attr.ic_arrow_back_small), R.drawable.ic_settings_music_services).mutate();
        Drawable d = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(d, ContextCompat.getColor(context, R.color.modular_menu_icon_color));
        return d;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(context, container, savedInstanceState);

        Button buttonDone = (Button) view.findViewById(R.id.button1);
        buttonDone.setText(R.string.Save);
        buttonDone.setOnClickListener(new ServicesSaveClickListener(this));
        return view;
    }

    @Override
    protected void saveState(Bundle state, String saveStateKeyPrefix) {
        super.saveState(state, saveStateKeyPrefix);
        // Map and count are saved together so that the restored count matches the restored map.
        state.putSerializable("mHashOfEnabledServices", enabledServices);
        state.putInt("mNumberOfActiveServices", activeServiceCount);
    }

    @Override
    protected void onItemClick(AdapterView<?> listView, View tview, int position, long id, ListItem item) {
        SpeakerInfo tSpeakerInfo = (SpeakerInfo) item.getTag();
        boolean tEnabled = enabledServices.get(tSpeakerInfo.getServiceType());
        AppLog.debug(logTag, "onItemClick() - mNumberOfActiveServices: " + activeServiceCount + ", currentEnabledState: " + tEnabled);
        // Unchecking is refused when only one service is enabled. With two enabled, the first
        // uncheck drops the count to 1; a second uncheck shows the toast and leaves the map
        // unchanged.
        if (tEnabled && activeServiceCount <= 1) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.At_least_one_music_service_must_be_selected, Toast.LENGTH_SHORT).show();
        } else {
            if (tEnabled) {
                activeServiceCount--;
            } else {
                activeServiceCount++;
            }
            enabledServices.put(tSpeakerInfo.getServiceType(), !tEnabled);
        }
        // The list is rebuilt even when the change is refused, so the checkbox is redrawn from the
        // unchanged map.
        refreshList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        serviceManager = ApplicationSingleton.getInstance();
        enabledServices = new HashMap<>();
        // The service list is fetched once here, and getDummyItems iterates it on every rebuild.
        services = serviceManager.getServiceInfos(false);
    }

    @Override
    protected void restoreState(Bundle state, String saveStateKeyPrefix) {
        super.restoreState(state, saveStateKeyPrefix);
        HashMap<ApplicationSingleton.ServiceType, Boolean> tempSavedHash = (HashMap<ApplicationSingleton.ServiceType, Boolean>) state.getSerializable("mHashOfEnabledServices");
        activeServiceCount = state.getInt("mNumberOfActiveServices");
        if (tempSavedHash != null) {
            // Restored entries keep getDummyItems from seeding those types again, so the count
            // read above is not incremented a second time for them.
            enabledServices.putAll(tempSavedHash);
        }
    }

    @Override
    protected int getThemeStyle() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected String getFragmentTag() {
        return "MusicServiceFragment";
    }

    @Override
    protected boolean hasFooterButton() {
        return true;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> data = new ArrayList<>();

        for (SpeakerInfo tSpeakerInfo : services) {
            ApplicationSingleton.ServiceType tServiceType = tSpeakerInfo.getServiceType();
            // Only a type not yet in the map is seeded from isServiceVisible and counted. For
            // services A visible, B hidden and C visible, the first build gives {A:true, B:false,
            // C:true} and a count of 2, and later builds change neither.
            if (!enabledServices.containsKey(tServiceType)) {
                boolean tEnabled = serviceManager.isServiceVisible(tServiceType);
                enabledServices.put(tServiceType, tEnabled);
                if (tEnabled) {
                    activeServiceCount++;
                }
            }
            ListItem item = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_CHECKBOX);
            item.setHint(tSpeakerInfo.getHint());
            item.setTitle((CharSequence) tSpeakerInfo.getDisplayName());
            item.setChecked(enabledServices.get(tServiceType));
            // onServiceItemClick reads this SpeakerInfo tag back to find the service type.
            item.setTag(tSpeakerInfo);
            data.add(item);
        }
        AppLog.debug(logTag, "getListDataSet() - mNumberOfActiveServices: " + activeServiceCount);
        return data;
    }
}
