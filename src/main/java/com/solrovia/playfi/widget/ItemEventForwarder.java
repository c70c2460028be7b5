/*
 * Acts as the adapter's listener and hands each item event to a SectionListBase delegate, in most
 * cases through a single call under a different name. Its only state is the delegate, which is set
 * once in the constructor. Long click, collapse, expand and text click call delegate methods whose
 * results are not used, and always answer true. Every other callback that returns a boolean passes
 * on the delegate's answer.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

/**
 * Forwards all adapter item events to the owning {@link SectionListBase}.
 */
@SuppressWarnings({"RedundantIfStatement", "RedundantSuppression"})
class ItemEventForwarder implements GenericListAdapter.AdapterListener {

    // The target of every forwarded call. It is fixed for the life of this listener.
    final SectionListBase delegate;

    ItemEventForwarder(SectionListBase delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onItemClick(ListItem item, int pos) {
        // Click handling is left to the delegate. Whatever it returns is what the adapter gets as
        // the click result.
        return delegate.onItemClick(item, pos);
    }

    @Override
    public void onItemCheckedChanged(ListItem item, int pos, CompoundButton checkBox, boolean isChecked) {
        // Routed to onItemToggle. The CompoundButton is passed through so the delegate can read
        // or reset its state.
        delegate.onItemToggle(item, pos, checkBox, isChecked);
    }

    @Override
    public void onItemActionClick(ListItem item, int pos, int idx, long addon) {
        // The action index and the long addon value are passed on unchanged. Their meaning is
        // defined by the delegate.
        delegate.onItemAction(item, pos, idx, addon);
    }

    @Override
    public boolean onItemMove(ListItem item, int from, int to) {
        return delegate.onItemMove(item, from, to);
    }

    @Override
    public boolean onItemLongClick(ListItem item, int pos) {
        // Unlike a plain click, a long click is always reported as consumed, whatever the delegate
        // does with it.
        delegate.onItemLongPress(item, pos);
        return true;
    }

    @Override
    public boolean onItemSelected(ListItem item, int position) {
        return delegate.onItemSelect(item, position);
    }

    @Override
    public boolean onItemDeselected(ListItem item, int position) {
        return delegate.onItemDeselect(item, position);
    }

    @Override
    public void onItemDismiss(ListItem item, int position) {
        delegate.onItemDismiss(item, position);
    }

    @Override
    public void onItemBound(ListItem item, int pos) {
        delegate.onItemBound(item, pos);
    }

    @Override
    public String getTag() {
        // The adapter identifies this listener by the delegate's own tag.
        return delegate.getTag();
    }

    @Override
    public boolean overridesCountView() {
        // The adapter's count view is taken over exactly while the delegate is in multi-select
        // mode.
        return delegate.isMultiSelect();
    }

    @Override
    public boolean onItemChecked(ListItem item, int pos) {
        return delegate.onItemChecked(item, pos);
    }

    @Override
    public boolean onCollapseItem(ListItem item, int pos) {
        // Collapsing and expanding always report true after the delegate has been told.
        delegate.onItemCollapse(item, pos);
        return true;
    }

    @Override
    public boolean onExpandItem(ListItem item, int pos) {
        delegate.onItemExpand(item, pos);
        return true;
    }

    @Override
    public boolean onItemTextClicked(ListItem item, int pos, TextView view) {
        // A text click always counts as handled. A text long click, by contrast, returns the
        // delegate's own answer.
        delegate.onItemTextClick(item, pos, view);
        return true;
    }

    @Override
    public void onItemTextBound(ListItem item, int pos, TextView view) {
        delegate.onItemTextUpdate(item, pos, view);
    }

    @Override
    public boolean onItemTextLongClicked(ListItem item, int pos, TextView view) {
        return delegate.onItemTextLongClick(item, pos, view);
    }

    @Override
    public boolean onItemSeekBarReleased(ListItem item, int position, int progress) {
        // The adapter's seek bar release arrives at the delegate as onListItemSeekBarReleased,
        // with the final progress value.
        return delegate.onListItemSeekBarReleased(item, position, progress);
    }

    @Override
    public boolean onItemRangeChanged(ListItem item, int start, int count) {
        return delegate.onItemRangeChanged(item, start, count);
    }

    @Override
    public void onItemRemoved(ListItem item, int position) {
        delegate.onItemRemoved(item, position);
    }

    @Override
    public ApplicationSingleton.PaddingSide getMenuCallback() {
        // The adapter's menu callback is answered with the delegate's display filter, a
        // PaddingSide value.
        return delegate.getDisplayFilter();
    }
}
