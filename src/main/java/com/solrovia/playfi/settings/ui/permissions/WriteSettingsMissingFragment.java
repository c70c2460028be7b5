/*
 * Shows the missing-write-settings message with an OK button. When the button is pressed, a local
 * broadcast asks PermissionsActivity to leave for the main menu.
 * WriteSettingsMissingFragment_ViewBinding fills the view fields during createView, and Ba()
 * releases them.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;

public class WriteSettingsMissingFragment extends BaseFragment {

    /**
     * Package-private so WriteSettingsMissingFragment_ViewBinding can assign and clear it
     * directly.
     */
    TextView mTextView;

    Button mButton;

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in createView, so this release expects the view to have been
        // created first.
        unbinder.unbind();
    }

    @Override
    protected String getLogTag() {
        return "WriteSettingsMissingFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.generic_fragment_text_button, container, false);

        unbinder = ButterKnife.bind(this, view);

        mTextView.setText(R.string.Runtime_Permission_Write_Settings_Missing);
        mButton.setText(android.R.string.ok);

        return view;

    }

    public void errorAcknowledged() {

        Intent intent = new Intent();
        intent.setAction(PermissionsReceiver.ACTION_TRANSITION_TO_MAIN_MENU);
        // PermissionsReceiver maps this action to transitionToMainMenu on the hosting activity.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

}
