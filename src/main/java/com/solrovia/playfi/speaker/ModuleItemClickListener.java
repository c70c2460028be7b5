package com.solrovia.playfi.speaker;

import android.view.View;

import com.linearlistview.LinearListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.speaker.controls.ModularListAdapter;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;

/**
 * <p>
 * Listener for clicks on the LinearListView which is present in some of the {@link BaseModule}s.
 */
class ModuleItemClickListener implements LinearListView.OnItemClickListener {
    final BaseModule module;

    ModuleItemClickListener(BaseModule baseModule) {
        this.module = baseModule;
    }

    /**
     * item stays null when position is -1 or not below the adapter count. module.onItemClick is
     * still called in both cases, with that null item.
     */
    @Override
    public void onItemClick(LinearListView parent, View v, int position, long id) {
        SpeakerListItem item = null;
        if (position != -1) {
            // The adapter is cast to ModularListAdapter, so staticList must hold one.
            ModularListAdapter itemAdapter = (ModularListAdapter) module.staticList.getAdapter();

            int size = itemAdapter.getCount();
            AppLog.d("ModularUI - AbsModule", "onItemClick - position: " + position + ", size: " + size);
            if (size > position) {
                item = itemAdapter.getItem(position);
            }

        } else {
            AppLog.w("ModularUI - AbsModule", "onItemClick - " + position);
        }
        module.onItemClick(parent, v, position, id, item);
    }
}
