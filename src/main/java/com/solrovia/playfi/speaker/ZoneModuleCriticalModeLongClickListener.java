/*
 * Long-press handler that shows a short toast with the critical listening mode message. It returns
 * true, so the long press is consumed and no click follows it.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;

class ZoneModuleCriticalModeLongClickListener implements View.OnLongClickListener {

    final ZoneModule owner;

    ZoneModuleCriticalModeLongClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(owner.context.getApplicationContext(), R.string.Critical_Listening_Mode, Toast.LENGTH_SHORT).show();

        return true;
    }

}
