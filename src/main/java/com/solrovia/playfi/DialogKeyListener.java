package com.solrovia.playfi;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener that swallows search key presses and dismisses the dialog on a back button press.
 * 
 */
class DialogKeyListener implements DialogInterface.OnKeyListener
{
    final MainActivity activity;

    DialogKeyListener(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returning true consumes the key: search is swallowed and back only dismisses the dialog. Any
     * other key returns false and gets default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            dialog.dismiss();
            return true;
        }
        else
            return false;
    }
}
