/*
 * Routes the row actions of a GenericListAdapter to AbstractListFragment hooks. Most methods call
 * the hook of the same name with the same arguments, but a few map to hooks with other names: the
 * action button goes to onAudioCueClicked, the seek bar to onListItemSeekBarReleased, the counter
 * buttons to onIncrementPressed and onDecrementPressed, the text clicks to onItemValueClicked and
 * onItemLongClicked, and the row button to onItemSelected. The fragment keeps one instance and
 * hands it to each adapter it creates. Boolean hooks report whether the action was handled, and
 * the base versions return false.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class ItemActionBridge implements GenericListAdapter.AdapterListener {
    final AbstractListFragment owner;

    ItemActionBridge(final AbstractListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMoreSelected(ListItem listItem, int position) {
        return owner.onMoreSelected(listItem, position);
    }

    @Override
    public boolean onItemSwiped(ListItem listItem, int position, int direction) {
        return owner.onItemSwiped(listItem, position, direction);
    }

    @Override
    public boolean onEditSelected(ListItem listItem, int position) {
        return owner.onEditSelected(listItem, position);
    }

    @Override
    public boolean onAddToQueue(ListItem listItem, int position) {
        return owner.onAddToQueue(listItem, position);
    }

    @Override
    public boolean onReplaceQueue(ListItem listItem, int position) {
        return owner.onReplaceQueue(listItem, position);
    }

    @Override
    public void onItemDismissed(ListItem listItem, int position) {
        owner.onItemDismissed(listItem, position);
    }

    @Override
    public void onUnfavorited(ListItem listItem, int position) {
        owner.onUnfavorited(listItem, position);
    }

    @Override
    public String getTag() {
        // The adapter's tag is whatever the fragment's getFragmentTag returns.
        return owner.getFragmentTag();
    }

    @Override
    public boolean onFavorited(ListItem listItem, int position) {
        return owner.onFavorited(listItem, position);
    }

    @Override
    public boolean onItemMenuRequested(ListItem listItem, int position) {
        return owner.onItemMenuRequested(listItem, position);
    }

    @Override
    public boolean isMenuEnabled(ListItem listItem, int position) {
        // A row's menu is enabled only when the fragment's hasContextMenu (true by default,
        // through isContextMenuEnabled) and the interface's default isMenuEnabled both agree. The
        // fragment is asked first, so the default is skipped when it answers false.
        return owner.hasContextMenu() && GenericListAdapter.AdapterListener.super.isMenuEnabled(listItem, position);
    }


    @Override
    public boolean onPlayNow(ListItem listItem, int position) {
        return owner.onPlayNow(listItem, position);
    }

    @Override
    public boolean onShareViewShown(ListItem listItem, int position, TextView shareView) {
        return owner.onShareViewShown(listItem, position, shareView);
    }

    @Override
    public void onShareViewBound(ListItem listItem, int position, TextView shareView) {
        owner.onShareViewBound(listItem, position, shareView);
    }

    @Override
    public boolean onShareViewClicked(ListItem listItem, int position, TextView shareView) {
        return owner.onShareViewClicked(listItem, position, shareView);
    }

    @Override
    public boolean onItemReordered(ListItem listItem, int position, int newOrder) {
        return owner.onItemReordered(listItem, position, newOrder);
    }

    @Override
    public void onViewToggled(ListItem listItem, int position) {
        owner.onViewToggled(listItem, position);
    }

    @Override
    public ApplicationSingleton.PaddingSide getArtworkMode() {
        return owner.getArtworkMode();
    }

    @Override
    public boolean allowsMultiSelect() {
        // The fragment passes this through isMultiSelectEnabled to isSelectionEnabled, which
        // returns false, so the answer is false unless a screen overrides one of the three.
        return owner.allowsMultiSelect();
    }

    @Override
    public void onItemCheckedChanged(final ListItem listItem, final int position, final CompoundButton checkedView, final boolean isChecked) {
        owner.onItemCheckedChanged(listItem, position, checkedView, isChecked);
    }

    @Override
    public boolean isItemSelected(ListItem listItem, int position) {
        return owner.isItemSelected(listItem, position);
    }

    @Override
    public boolean onItemActionClicked(ListItem listItem, int position) {
        // The row's action button is treated as the audio cue button, and onAudioCueClicked
        // returns false unless it is overridden.
        return owner.onAudioCueClicked(listItem, position);
    }

    @Override
    public void onSpinnerItemSelected(ListItem listItem, int position, int spinnerPosition, long id) {
        owner.onSpinnerItemSelected(listItem, position, spinnerPosition, id);
    }

    @Override
    public boolean onItemSeekBarReleased(ListItem listItem, int position, int progress) {
        // onListItemSeekBarReleased hands the progress on to the three-argument onItemLongClick,
        // so a screen may override either name.
        return owner.onListItemSeekBarReleased(listItem, position, progress);
    }

    @Override
    public void onItemChildClick(ListItem listItem, int position, int childPosition, long id) {
        owner.onItemChildClick(listItem, position, childPosition, id);
    }

    @Override
    public void onCounterIncrease(ListItem listItem, int position) {
        // The handled flag is discarded. onIncrementPressed calls onRightArrow, then calls
        // onRightClick with the counter_text view, but only if the row is on screen and has that
        // view.
        owner.onIncrementPressed(listItem, position);
    }

    @Override
    public void onCounterDecrease(ListItem listItem, int position) {
        // Mirrors the increase: onLeftArrow runs first, then onLeftClick runs when the row's
        // counter text view is found.
        owner.onDecrementPressed(listItem, position);
    }

    @Override
    public void onCounterClicked(ListItem listItem, int position, TextView counterView) {
        // The fragment passes this on to its three-argument onItemClick, which does nothing by
        // default.
        owner.onCounterValueClicked(listItem, position, counterView);
    }

    @Override
    public boolean onItemTextClicked(ListItem listItem, int position, TextView view) {
        return owner.onItemValueClicked(listItem, position, view);
    }

    @Override
    public boolean onItemTextLongClicked(ListItem listItem, int position, TextView view) {
        // This reaches the TextView overload of onItemLongClicked, not the long click of the whole
        // row.
        return owner.onItemLongClicked(listItem, position, view);
    }

    @Override
    public void onItemButtonClicked(ListItem listItem, int position) {
        // The row's button reaches the two-argument onItemSelected, and its boolean result is not
        // used here.
        owner.onItemSelected(listItem, position);
    }
}
