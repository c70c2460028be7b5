/*
 * Passes a touch on a module's card to the speaker view only when expand/collapse is enabled and
 * this module is currently expanded. Touches in any other state are dropped.
 */
package com.solrovia.playfi.speaker;

import android.view.MotionEvent;
import android.view.View;

import com.solrovia.playfi.views.TouchableCardView;

class CardTouchListener implements TouchableCardView.TouchListener {
    final BaseModule owner;

    CardTouchListener(BaseModule baseModule) {
        owner = baseModule;
    }

    @Override
    public void onCardTouched(View view, MotionEvent motionEvent) {
        if (owner.moduleStore.isExpandCollapseEnabled()) {
            if (owner.moduleStore.isExpanded(owner.getModuleTag())) {
                owner.speakerView.onModuleTouched(owner.getModuleTag());
            }
        }
    }
}
