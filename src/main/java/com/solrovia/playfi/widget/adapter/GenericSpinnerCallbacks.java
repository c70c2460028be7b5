/*
 * Supplies an AdapterListener that refuses every query: enable, visibility, move, select, drag,
 * menu, edit, delete and text long click all answer false, and every event handler does nothing.
 * The only values that are not defaults are the tag string and the ALL padding side.
 * DialogSpinnerAdapter passes a new instance in its three-argument constructor, so a caller without its
 * own listener gets these answers.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.ListItem;

class GenericSpinnerCallbacks implements GenericListAdapter.AdapterListener {
    @Override
    public String getTag() {
        // The tag names a spinner adapter rather than this class, and it is the same for every
        // instance.
        return "GenericSpinnerAdapter";
    }

    @Override
    public boolean isItemEnabled(ListItem item, int position) {
        return false;
    }

    @Override
    public boolean isItemVisible(ListItem item, int position) {
        return false;
    }

    @Override
    public void onItemClick(ListItem item, int position, int type, long id) {
        //no-op
    }

    @Override
    public void onItemChecked(ListItem item, int position, CompoundButton checkBox, boolean checked) {
        //no-op
    }

    @Override
    public boolean canMoveItem(ListItem item, int position, int newPosition) {
        // Refuses every move, whatever the current and new positions are.
        return false;
    }

    @Override
    public boolean isItemSelectable(ListItem item, int position) {
        return false;
    }

    @Override
    public boolean canDragItem(ListItem item, int position, int menuId) {
        return false;
    }

    @Override
    public boolean canSelectItem(ListItem item, int position) {
        return false;
    }

    @Override
    public boolean canShowMenu(ListItem item, int position) {
        return false;
    }

    @Override
    public boolean onItemLongClick(ListItem item, int position, TextView button) {
        return false;
    }

    @Override
    public void onItemBound(ListItem item, int position) {
        //no-op
    }

    @Override
    public boolean canEditItem(ListItem item, int position) {
        return false;
    }

    @Override
    public boolean canDeleteItem(ListItem item, int position) {
        return false;
    }

    @Override
    public boolean onItemSelected(ListItem item, int position) {
        return false;
    }

    @Override
    public void onItemReleased(ListItem item, int position) {
        //no-op
    }

    @Override
    public AppSession.PaddingSide getMenuCallback() {
        // Despite the method name, the value is a padding side. It is ALL here, while
        // DialogSpinnerAdapter.getView passes NONE for its collapsed view.
        return AppSession.PaddingSide.ALL;
    }

    @Override
    public boolean overridesCountView() {
        return false;
    }

    @Override
    public boolean onItemTextClicked(ListItem item, int position, TextView text) {
        return false;
    }

    @Override
    public boolean onItemTextLongClick(ListItem item, int position, TextView text) {
        return false;
    }
}
