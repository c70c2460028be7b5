/*
 * Tells how many speakers have a software update. Update opens the update screen through the
 * update_playfi_device_software_fragment broadcast, which MainActivity handles.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.widget.BaseFragment;

import java.util.List;

public class UpdateAvailableFragment extends BaseFragment {

    @Override
    protected String getLogTag() {
        return "UpdateAvailableFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Modular_Setup;
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the returned
        // view is attached by the caller.
        View view = LayoutInflater.from(context).inflate(R.layout.generic_setup_prompt_fragment, container, false);
        int count = 0;
        // Counts every device whose status is anything but NO_UPDATE, and a null list leaves the
        // count at 0. For example, three devices with one at NO_UPDATE give 2. The count is passed
        // twice to getQuantityString: once to pick the plural form and once to fill in the number.
        List<PlayFiDevice2> devices = PlayFiController.getInstance().getAllDevices();
        if (devices != null) {
            for (PlayFiDevice2 device : devices) {
                if (UpdateManager.getInstance().getUpdateStatus(device) != UpdateStatus.NO_UPDATE) {
                    count++;
                }
            }
        }
        ((TextView) view.findViewById(R.id.text1)).setText(getResources().getQuantityString(R.plurals.Updates_Available, count, count));
        // The shared prompt layout's next button is relabelled as the Update button.
        Button update = view.findViewById(R.id.next_button);
        update.setText(R.string.Update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string must match the receiver's filter exactly, because the fragment
                // itself does not navigate.
                getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment"));
            }
        });
        // The count is read only while the view is built, so status changes after that do not
        // change the text.
        return view;
    }
}
