/*
 * The "open the app" button of the widget set-up when there are no presets yet: opens the app, so
 * that presets can be saved, and closes the set-up.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class OpenAppClickListener implements View.OnClickListener {

    final ChoosePresetFragment fragment;

    OpenAppClickListener(ChoosePresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            activity.startActivity(launch);
        }
        activity.finish();
    }
}
