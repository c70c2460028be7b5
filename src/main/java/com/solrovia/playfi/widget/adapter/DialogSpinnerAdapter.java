/*
 * Adapts two parallel lists of ListItem into a GenericListAdapter that uses the album-art list
 * layout resolved from the current theme. Dropdown rows come from the superclass view of the main
 * items, while the collapsed view at each position shows the entry from mirrorItems. Both lists
 * must always have the same size. Each constructor and setItems check this and throw
 * IllegalStateException on a mismatch.
 */
package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.ListItem;

import java.util.List;

public class DialogSpinnerAdapter extends GenericListAdapter {
    /**
     * Holds the caller's list object itself, and updateItems clears and refills it in place rather
     * than replacing it.
     */
    private final List<ListItem> mirrorItems;

    public DialogSpinnerAdapter(Context context, List<ListItem> items, List<ListItem> mirrorItems) {
        super(context, items, AppSession.getThemeResourceId(context, R.attr.list_album_art), new PopupMenuCallbacks(), new DefaultPlaybackListener(), new GenericSpinnerCallbacks(), 1, false);
        this.mirrorItems = mirrorItems;
        // The check can only run after super(...), since a constructor must call super first. A
        // mismatch still throws before the adapter reaches the caller.
        validateListSizes(items, mirrorItems);
    }

    public DialogSpinnerAdapter(Context context, List<ListItem> items, List<ListItem> mirrorItems, GenericListAdapter.AdapterListener adapterListener) {
        super(context, items, AppSession.getThemeResourceId(context, R.attr.list_album_art), new PopupMenuCallbacks(), new NoOpPlaybackListener(), adapterListener, 1, false);
        this.mirrorItems = mirrorItems;
        validateListSizes(items, mirrorItems);
    }

    private void validateListSizes(List<ListItem> items, List<ListItem> mirrorItems) {
        if (mirrorItems.size() != items.size()) {
            throw new IllegalStateException("Both list must be of same size");
        }
    }

    public void setItems(List<ListItem> items, List<ListItem> mirrorItems) {
        // Validates before touching either list, so a size mismatch leaves both the items and the
        // mirrors unchanged.
        validateListSizes(items, mirrorItems);
        super.replaceItems(items);
        this.mirrorItems.clear();
        this.mirrorItems.addAll(mirrorItems);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Calls super.getView, not the override below, so dropdown rows never read mirrorItems.
        return super.getView(position, convertView, parent);
    }

    // The collapsed view shows the mirror item at the same position.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes mirrorItems directly, so it is in range only while both lists keep
        // equal sizes.
        return bindView(position, convertView, parent, mirrorItems.get(position), AppSession.PaddingSide.NONE);
    }
}
