/*
 * Adapter callback object for the Line In setup list that forwards three callbacks to the owning
 * fragment and answers the rest with fixed values. View preparation goes to onItemPrepared, a long
 * click goes to onItemBound, and the drag query goes to onInfoButtonClicked, whose result decides
 * whether the item can be dragged. Selection, range selection, highlighting, menus, count view,
 * editing, text actions, moving, swiping, expanding and collapsing are all refused by returning
 * false.
 */
package com.solrovia.playfi.linein.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

/**
 * Listener for the Line In Setup List. Most of the callbacks are no-ops.
 */
class LineInSetupListListener implements GenericListAdapter.AdapterListener {

    /**
     * the fragment owner
     */
    final LineInSetupFragment owner;

    LineInSetupListListener(LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldSelectItem(ListItem item, int position) {
        return false;
    }

    @Override
    public boolean shouldSelectRange(ListItem item, int position, int topItemPosition) {
        return false;
    }

    @Override
    public boolean shouldHighlightItem(ListItem listItem, int position) {
        return false;
    }

    @Override
    public boolean shouldShowItemMenu(ListItem listItem, int position) {
        return false;
    }

    @Override
    public void onItemItemView(ListItem listItem, int position) {
        owner.onItemPrepared(listItem, position);
    }

    @Override
    public boolean onItemLongClick(ListItem listItem, int position) {
        owner.onItemBound(listItem, position);
        // Returns false regardless of what onItemBound did.
        return false;
    }

    @Override
    public boolean canItemBeDragged(ListItem listItem, int position) {
        // The owner's info-button handler runs on every drag query, and its return value is passed
        // straight through.
        return owner.onInfoButtonClicked();
    }

    @Override
    public void onItemStateChanged(ListItem listItem, int state, int position, long animationDuration) {
    }

    @Override
    public void onItemCheckedChanged(ListItem listItem, int position, CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public boolean overridesCountView() {
        return false;
    }

    @Override
    public String getTag() {
        // The fixed tag names the setup fragment rather than this class.
        return "LineInSetupFragment";
    }

    @Override
    public ApplicationSingleton.PaddingSide getMenuCallback() {
        // The padding side is always ALL.
        return ApplicationSingleton.PaddingSide.ALL;
    }

    @Override
    public boolean shouldEditItemText(ListItem listItem, int position, TextView textView) {
        return false;
    }

    @Override
    public void onItemTextChanged(ListItem listItem, int position, TextView textView) {
    }

    @Override
    public boolean shouldHandleTextAction(ListItem listItem, int position, TextView textView) {
        return false;
    }

    @Override
    public boolean shouldMoveItem(ListItem listItem, int position, int lastPosition) {
        return false;
    }

    @Override
    public void onItemSwiped(ListItem listItem, int position) {
    }

    @Override
    public boolean shouldSwipeItem(ListItem listItem, int position) {
        return false;
    }

    @Override
    public boolean shouldExpandItem(ListItem listItem, int position) {
        return false;
    }

    @Override
    public boolean shouldCollapseItem(ListItem listItem, int position) {
        return false;
    }
}
