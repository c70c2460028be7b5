package com.solrovia.playfi.speaker.stereo;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

/**
 * Internal helper class for StereoNameFragment. Handles the enter key in the name field.
 */
class StereoNameKeyListener implements View.OnKeyListener {
    /* The fragment that can respond to changes when keys are pressed */
    final StereoNameFragment fragment;

    /**
     * Instantiates a new Stereo name key listener.
     *
     * @param fragment the fragment
     */
    StereoNameKeyListener(StereoNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter key pressed
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
            String name = fragment.nameEditText.getText().toString().trim();

            AppLog.log("StereoNameFragment - ", "onKey - name: " + name + ", mbLoaderInitialized: " + fragment.loaderInitialized);

            // loaderInitialized stops a second Enter from starting another create or rename while
            // one is running. The callbacks clear it in onLoadFinished. While a request runs,
            // Enter shows the Enter_Name toast.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(name) && !fragment.loaderInitialized) {
                fragment.loaderInitialized = true;

                if (fragment.renameDevice != null) {
                    fragment.newName = name;
                    fragment.renameStereoPair(name, fragment.renameDevice);
                } else {
                    if (fragment.leftDevice != null && fragment.rightDevice != null) {
                        fragment.newName = name;
                        fragment.createStereoPair(name, fragment.leftDevice, fragment.rightDevice);
                    }
                }
            } else {
                // If no text has been entered yet
                Toast.makeText(fragment.getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
            }

            // consume event
            return true;
        }

        // Other keys are not consumed, so the EditText still receives normal typing.
        return false;
    }
}
