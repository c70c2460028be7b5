/*
 * Adds a per-station popup menu to list fragments. onPrepareMenu disables the add-variety, delete
 * and rename entries that a station does not allow. onMenuItemClick turns the chosen entry into a
 * local broadcast carrying the station or its token, for another component to open the matching
 * screen or dialog. Settings and other singletons are fetched in onAttach, so the click handler
 * relies on the fragment being attached. Subclasses decide through isStationListing and
 * getDisplayMode whether a delete should also close Now Playing.
 */
package com.solrovia.playfi.pandora.ui.stations;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

public abstract class StationContextMenuBase extends AbstractListFragment {

    private ApplicationSingleton accountManager;
    private PlayerManager playerManager;
    /**
     * Fetched in onAttach; read on delete to learn which station is current.
     */
    private UserSettings settings;

    @Override
    protected boolean onMenuItemClick(final PopupMenu popupMenu, MenuItem item, ListItem listItem, int position) {
        PandoraStation pandoraStation;
        Intent intent;
        // Stays false for any other menu id, so the caller can pass unhandled items on.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.addVariety:
                handled = true;

                // An item whose data is not a station still counts as handled, but nothing is
                // sent.
                if (listItem.getData() instanceof PandoraStation) {
                    pandoraStation = (PandoraStation) listItem.getData();
                    intent = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
                    intent.putExtra("com.solrovia.playfi.pandora.extra.add_variety", true);
                    // Only the token travels with this request, not the whole station object as in
                    // rename and delete.
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station_token", pandoraStation.getStationToken());
                    getBroadcastManager().sendBroadcast(intent);
                }
                break;
            case R.id.rename:
                handled = true;
                if (listItem.getData() instanceof PandoraStation) {
                    pandoraStation = (PandoraStation) listItem.getData();
                    intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station", pandoraStation);
                    intent.setAction("com.solrovia.playfi.pandora.rename_station_dialog_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                break;
            case R.id.delete:
                handled = true;
                if (listItem.getData() instanceof PandoraStation) {
                    pandoraStation = (PandoraStation) listItem.getData();
                    String name = pandoraStation.getName();
                    intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station_name", name);
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station", pandoraStation);
                    // The pop-now-playing flag is set when the deleted station has the same id as
                    // the current station, in any orientation, or when this is the station listing
                    // in orientation 2. For example, deleting any station from the landscape
                    // listing sets the flag even if another station is current.
                    if ((settings.getCurrentStation() != null && settings.getCurrentStation().getStationId() != null
                            && settings.getCurrentStation().getStationId().equals(pandoraStation.getStationId()))
                            || (this.isStationListing() && this.getDisplayMode() == 2)) {
                        intent.putExtra("com.solrovia.playfi.pandora.pop_now_playing", true);
                    }
                    intent.setAction("com.solrovia.playfi.pandora.delete_station_dialog_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                break;
        }
        return handled;
    }

    @Override
    protected void onPrepareMenu(final PopupMenu menu, ListItem listItem, int position) {
        if (listItem.getData() instanceof PandoraStation) {
            PandoraStation pandoraStation = (PandoraStation) listItem.getData();
            // Entries are disabled rather than removed, so they stay visible; a null lookup means
            // the item's menu resource lacks that entry, and it is skipped.
            if (!pandoraStation.canAddVariety()) {
                MenuItem addVariety = menu.getMenu().findItem(R.id.addVariety);
                if (addVariety != null) {
                    addVariety.setEnabled(false);
                }
            }
            if (!pandoraStation.canDelete()) {
                MenuItem delete = menu.getMenu().findItem(R.id.delete);
                if (delete != null) {
                    delete.setEnabled(false);
                }
            }
            if (!pandoraStation.canRename()) {
                MenuItem rename = menu.getMenu().findItem(R.id.rename);
                if (rename != null) {
                    rename.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        settings = UserSettings.getInstance();
        playerManager = PlayerManager.getInstance();
        // All three lookups happen after super.onAttach, so the fragment is attached when they
        // run.
        accountManager = ApplicationSingleton.getInstance();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Pandora);
    }

    @Override
    protected void onMenuShown(PopupMenu popupMenu, ListItem listItem, int position) {
    }

    @Override
    protected boolean isContextMenuEnabled() {
        return true;
    }

    /**
     * False here; subclasses return true to get listing-only behavior, such as the orientation
     * check on delete and the auto-resume and empty-list handling in the loader.
     */
    protected boolean isStationListing() {
        return false;
    }

    /** How the screen is laid out: its orientation (2 is landscape, where the listing stands beside Now Playing). */
    protected int getDisplayMode() {
        return getResources().getConfiguration().orientation;
    }
}
