/*
 * Base for the edit progress screens: subclasses supply startOperation, which runs at the end of
 * onCreate after the base class has read its arguments. Failure and partial success show a toast
 * and then end the whole line-in flow, and success ends it without a toast.
 */
package com.solrovia.playfi.linein.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

public abstract class LineInEditProgressBaseFragment extends LineInProgressBaseFragment {

    @Override
    protected void onProgressFail() {
        Toast.makeText(themedContext, R.string.LineIn_Unable_Link_Unlink_Some_Speakers, Toast.LENGTH_SHORT).show();
        exitFlow(true);
    }

    @Override
    protected void onProgressPartialSuccess() {
        Toast.makeText(themedContext, R.string.LineIn_Unable_Link_Unlink_Some_Speakers, Toast.LENGTH_SHORT).show();
        exitFlow(true);
    }

    @Override
    protected void onProgressSuccess() {
        exitFlow(true);
    }

    /**
     * Asks the activity, through a broadcast, to pop back so the setup screen is on top.
     */
    protected final void popToSetupFragment() {
        Intent intent = new Intent();
        intent.setAction(LineInActivity.POP_TO_SPECIFIED_TAG);
        intent.putExtra(LineInActivity.POP_TAG, "LineInSetupFragment");
        broadcastManager.sendBroadcast(intent);
    }

    protected abstract void startOperation();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(tag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so session, output devices, controller and broadcastManager
        // are already set.
        startOperation();
    }
}
