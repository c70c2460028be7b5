/*
 * Keeps the fragment's empty placeholder in step with the module holder. Adding a child hides the
 * placeholder once the holder has any child, and removing one shows it again when the holder
 * becomes empty.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.AppLog;

class ModuleHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    final ModuleFragment fragment;

    ModuleHierarchyListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // The count is taken from the fragment's holder, not from the parent argument.
        int childCount = fragment.moduleHolder.getChildCount();
        AppLog.log("ModularUI", "mModuleHolder - onChildViewAdded: " + childCount);
        if(childCount > 0) {
            fragment.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        int childCount = fragment.moduleHolder.getChildCount();
        AppLog.log("ModularUI", "mModuleHolder - onChildViewRemoved: " + childCount);
        if(childCount == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
