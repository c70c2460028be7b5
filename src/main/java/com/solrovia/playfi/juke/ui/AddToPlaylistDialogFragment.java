/*
 * Shows a paged list of playlists, fetched by PlaylistLoadTask through
 * JukeManager.getFeaturedPlaylists, under a first row for creating a new playlist. Each loaded
 * page arrives as a local broadcast that the base list hands to onDataReceived, which appends it
 * to playlistDataSet, and then to getItemsFor, which turns it into rows. Picking a playlist runs
 * AddToPlaylistTask with the arguments read in onCreate and closes the dialog. Picking the first
 * row, or loading a page with no playlists, broadcasts a request for the create-playlist alert and
 * closes this dialog. jukeService is set in onAttach and must be in place before a load task runs.
 */
package com.solrovia.playfi.juke.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.tasks.AddToPlaylistTask;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.SectionListBase;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This dialog displays the users Rhapsody playlists in a paged listView for a user to add the track/album to.
 * </p>
 */
public class AddToPlaylistDialogFragment extends SectionListBase {


    /**
     * Set in onAttach and read by PlaylistLoadTask on its background thread.
     */
    private JukeManager jukeService;
    /**
     * Holds every playlist received so far, with pages appended in arrival order; it is saved and
     * restored through saveDataSet and restoreDataSet.
     */
    private PlaylistDataSet playlistDataSet;
    /**
     * Dialog title taken from the arguments, and also forwarded to the create-playlist alert.
     */
    private String name;
    /**
     * Read from the arguments and handed on unchanged, together with contextMenuType, to
     * AddToPlaylistTask and to the create-playlist alert.
     */
    private String commonId;
    private int contextMenuType;
    /**
     * Keeps the create-new row to a single copy, added with the first page, so later pages don't
     * repeat it.
     */
    private boolean createNewAdded;

    @Override
    protected Object getDataSet() {
        return playlistDataSet;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null or zero, so getTitle falls back to an empty
        // title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("com.solrovia.playfi.juke.extra.name");
            contextMenuType = bundle.getInt("com.solrovia.playfi.juke.extra.context_menu_type");
            commonId = bundle.getString("com.solrovia.playfi.juke.extra.common_id");
        }
    }

    @Override
    protected BaseTask<Void, Void, ?> createLoadTask(final int pOffset, final int pCount) {
        return new PlaylistLoadTask(pOffset, pCount);
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getOptionsMenuId() {
        return -1;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.Juke_DialogStyle;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.playlist_for_add_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.playlist_for_add_success";
    }

    @Override
    protected String getFragmentTag() {
        return "AddToPlaylistDialogFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return name != null ? name : "";
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Builds the dialog with the same style that getDialogStyle reports.
        return new AppCompatDialog(getActivity(), getDialogStyle());
    }

    @Override
    protected void onLoadFailure(Intent pIntent) {
        // Reuses the incoming intent with its extras and changes only its action before passing it
        // on.
        pIntent.setAction("com.solrovia.playfi.juke.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(pIntent);

    }

    /**
     * Opens the create playlist dialog when the loaded page holds no playlists.
     *
     * @param dataSet the data loaded received via the success intent action
     */
    @Override
    protected void onDataLoaded(Object dataSet) {
        // A missing playlist array and an empty one both leave nothing to pick, so the user goes
        // straight to creating a playlist, which also dismisses this dialog.
        if (dataSet instanceof PlaylistDataSet) {
            PlaylistDataSet newDataSet = (PlaylistDataSet) dataSet;
            if (newDataSet.getPlaylists() != null) {
                if (newDataSet.getPlaylists().length == 0) {
                    launchCreatePlaylistDialog();
                }
            } else {
                launchCreatePlaylistDialog();
            }
        }
    }

    @Override
    protected List<ListItem> getItemsFor(Object dataSet) {
        // Process data set
        if (!(dataSet instanceof PlaylistDataSet)) {
            // Only PlaylistDataSet is supported; any other type is a programming error.
            throw new IllegalStateException("getListDataSet invoked with a type other than PlaylistDataSet");
        }

        // Add new items
        final List<ListItem> items = new ArrayList<>();
        final Playlist[] playlistItems = ((PlaylistDataSet) dataSet).getPlaylists();
        // A null array counts as zero playlists, so only the create-new row can result from it.
        int playlistCount = playlistItems != null ? playlistItems.length : 0;

        // The create-new row goes in before the first page's playlists, so it sits at position 0,
        // which onListItemClick relies on.
        if (!createNewAdded) {
            final ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            item.setText(getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
            // The row carries a placeholder Playlist named like its label, so its data is a
            // Playlist, as it is for every other row.
            Playlist playlist = new Playlist();
            playlist.setName(getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
            playlist.setID("");
            item.setData(playlist);
            items.add(item);
            createNewAdded = true;
        }

        // Each playlist becomes one text row with the Playlist object as its data, in the order
        // the server returned.
        for (int i = 0; i < playlistCount; i++) {
            final String title = playlistItems[i].getName();
            final ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);

            item.setText(title);
            item.setData(playlistItems[i]);
            items.add(item);
        }
        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater pInflater) {
        TextView textView = (TextView) pInflater.inflate(R.layout.generic_emptyview_text, null, false);
        textView.setText(R.string.Rhapsody_Empty_Text_Message);
        return textView;
    }

    @Override
    protected void onListItemClick(final AdapterView<?> pParent,
                                   final View pView,
                                   final int pPosition,
                                   final long pId,
                                   final ListItem pItem) {
        // Position 0 holds the create-new row that getItemsFor adds.
        if (pPosition == 0) {
            launchCreatePlaylistDialog();
        } else {
            // only playlists can be added to
            if (pItem == null || pItem.getData() == null || !(pItem.getData() instanceof Playlist)) {
                return;
            }

            final Playlist positiveButtonItem = (Playlist) pItem.getData();

            // Runs AddToPlaylistTask with the chosen playlist's name and ID plus commonId and
            // contextMenuType; the flag is false here, while the create-playlist path in
            // AlertDialogClickListener passes true.
            new AddToPlaylistTask(positiveButtonItem.getName(), positiveButtonItem.getID(), commonId, false, contextMenuType, getBroadcastManager()).execute();
            // failures while dismissing are ignored
            try {
                // The task has already been started, so an exception from dismiss is swallowed and
                // doesn't affect it.
                dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int onDataReceived(Intent pIntent) {
        // ResultSet is the extra that PlaylistLoadTask.onPostExecute puts on the success intent.
        PlaylistDataSet pageDataSet = (PlaylistDataSet) pIntent.getSerializableExtra("ResultSet");
        if (playlistDataSet != null)/* after the first series of playlists have been displayed in the list append subsequent playlists, if applicable, as soon as they arrive.*/ {
            PlaylistDataSet mergedDataSet = new PlaylistDataSet();
            // ArrayUtils.addAll joins the old playlists and then the new ones into a new array,
            // and copies the other side if either is null. For example, 20 held plus a page of 5
            // gives 25.
            mergedDataSet.setPlaylists((Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(playlistDataSet.getPlaylists(), pageDataSet.getPlaylists()));
            playlistDataSet = mergedDataSet;
        } else {
            playlistDataSet = pageDataSet;
        }
        // Returns only this page's count, not the merged total; a null array counts as 0.
        return pageDataSet.getPlaylists() != null ? pageDataSet.getPlaylists().length : 0;
    }

    private void launchCreatePlaylistDialog() {
        // Broadcasts a CREATE_NEW_PLAYLIST alert request carrying name, commonId and
        // contextMenuType, so that alert can run AddToPlaylistTask for the same item, then closes
        // this dialog.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.juke.extra.name", name);
        intent.putExtra("com.solrovia.playfi.juke.extra.common_id", commonId);
        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", contextMenuType);
        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Create_New_Playlist));
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Juke_Save));
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        intent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertType.CREATE_NEW_PLAYLIST);
        intent.setAction("com.solrovia.playfi.juke.launch_alert_dialog_intent_action");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        dismiss();
    }

    @Override
    public void onAttach(final Context pContext) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(pContext);
        // Fetched here so it is ready before any task from createLoadTask runs.
        jukeService = JukeManager.getInstance();
    }

    @Override
    protected void saveDataSet(Bundle pBundle, String pKey) {
        // Stores the merged data set, so restoreDataSet brings back every page loaded so far.
        pBundle.putSerializable(pKey, playlistDataSet);
    }

    @Override
    protected void restoreDataSet(Bundle pBundle, String pKey) {
        playlistDataSet = (PlaylistDataSet) pBundle.getSerializable(pKey);
    }

    /**
     * Styles the dialog's button after the base view has been created.
     *
     * @see SectionListBase#onCreateView(android.content.Context, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    protected View onCreateView(Context pContext, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View view = super.onCreateView(pContext, pContainer, pSavedInstanceState);
        // button1 may be absent from the base layout, hence the null check.
        Button negativeButton = (Button) view.findViewById(R.id.button1);

        if (negativeButton != null) {
            // Colors the button, drops any text transformation such as all-caps, stretches it to
            // full width with the text at the end, and pads it by 30 pixels on top and 50 on the
            // right.
            negativeButton.setTextColor(ContextCompat.getColor(pContext, R.color.juke_material_colorAccent));
            negativeButton.setTransformationMethod(null);
            negativeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            negativeButton.setGravity(Gravity.END);
            negativeButton.setPadding(0, 30, 50, 0);
        }
        return view;
    }

    /**
     * Background task that loads a page of playlists.
     */
    private class PlaylistLoadTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /**
         * Index of the first playlist to fetch and how many to fetch, as the base list passes them
         * to createLoadTask.
         */
        private final int offset;
        private final int count;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if the call throws.
         */
        private PlaylistDataSet result;

        PlaylistLoadTask(final int pOffset, final int pCount) {
            super();
            this.offset = pOffset;
            this.count = pCount;
        }

        @Override
        protected JukeErrorCode doInBackground(final Void... voids) {
            JukeErrorCode error = JukeErrorCode.SUCCESS;

            try {
                // A JukeException is turned into its error code instead of propagating, so
                // onPostExecute can broadcast it.
                result = jukeService.getFeaturedPlaylists(offset, count);
            } catch (JukeException je) {
                error = je.getErrorEnum();
            }

            return error;
        }

        @Override
        protected void onPostExecute(final JukeErrorCode pJukeErrorCode) {

            if (pJukeErrorCode == JukeErrorCode.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // If the result confirmed we have no more playlists, set noMoreData flag
                int resultsCount = result != null ? result.getCount() : 0;
                // Loading is done when this page was empty, or when offset plus count reaches the
                // reported size. For example, offset 20, count 20 and size 40 give 40 == 40, so
                // NoMoreData is true. A null result gives a count of 0, which ends the check
                // before result is dereferenced.
                boolean noMoreData = resultsCount == 0 || resultsCount + result.getOffset() == result.getSize();

                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The failure broadcast carries only the error code.
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code", pJukeErrorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }

    }

}
