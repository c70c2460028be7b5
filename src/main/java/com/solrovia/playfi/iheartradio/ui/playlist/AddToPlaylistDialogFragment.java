/*
 * Lets the user pick a target playlist for the track ids passed in the fragment arguments, with a
 * leading "create new playlist" row ahead of the user's curated playlists. The overridden hooks
 * supply the load: createLoadTask builds a FetchCuratedPlaylistsTask, which calls
 * IHeartRadioManager2 off the main thread and broadcasts a success or failure action. mergeResult
 * folds a ResultSet extra into userCollection, and getItemsFor turns a collection into rows.
 * Choosing a real playlist starts an AddToPlaylistTask. Choosing the first row, or loading a
 * collection without playlists, broadcasts a create-playlist request carrying the same track ids.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.iheartradio.ui.DialogType;
import com.solrovia.playfi.iheartradio.ui.tasks.AddToPlaylistTask;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.Error;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.UserCollectionInfo;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.SectionListBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that allows a user to select a playlist for an operation.
 */

public class AddToPlaylistDialogFragment extends SectionListBase {

    /**
     * Holds the collection built up across merged pages. getData returns it, and saveState and
     * restoreState persist it under the caller's tag.
     */
    private UserCollectionInfo userCollection;

    /**
     * Read from the arguments in onCreate and left null when no arguments exist. It is forwarded
     * as is, both to AddToPlaylistTask and in the create-playlist request.
     */
    private int trackIds[];

    /**
     * Assigned in onAttach. FetchCuratedPlaylistsTask reads it in doInBackground, so a load must
     * not start before attach.
     */
    private IHeartRadioManager2 service;

    /**
     * Makes getItemsFor add the create-new row only once per fragment instance, on the first
     * collection it builds. This keeps that row at position 0, where onListItemClick expects it.
     */
    private boolean placeholderAdded = false;

    @Override
    public void onAttach(Context activity) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
        service = IHeartRadioManager2.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            trackIds = args.getIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");
    }

    /**
     * Returns the {@link UserCollectionInfo} held by this fragment.
     */
    @Override
    protected Object getData() {
        return userCollection;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Add_To_Playlist);
    }

    /**
     * Style for the dialog.
     */
    @Override
    protected int getDialogStyle() {
        return R.style.IHeartRadio_AlertDialogStyle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getActivity(), getDialogStyle());
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id, ListItem li) {

        // Position 0 is the placeholder row, so it is tested before the tag check. The
        // placeholder's tag is also a CuratedPlaylists, with an empty id, and would otherwise pass
        // that check.
        if (position == 0) {
            launchCreatePlaylistDialog();
        } else if (li != null && li.getTag() != null && li.getTag() instanceof CuratedPlaylists) {
            // Other rows carry their loaded playlist as tag. Its name and id, the track ids and
            // the broadcast manager go to AddToPlaylistTask, which is given the application
            // context rather than this fragment.
            CuratedPlaylists playlist = (CuratedPlaylists)li.getTag();

            //Actually add the tracks
            new AddToPlaylistTask(getActivity().getApplicationContext(), playlist.getName(), playlist.getId(),
                        trackIds, false, getBroadcastManager()).execute();
            // Any exception thrown by Wa() here is caught and dropped; the add task has already
            // been started by then.
            try {
                    dismiss();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Broadcasts the alert-dialog action with the track ids, this fragment's name as parent and
     * the create-playlist dialog type, then calls getListView(). It is reached both from a click on row 0
     * and from onDataLoaded when the collection has no playlists.
     */
    private void launchCreatePlaylistDialog() {

        Intent intent = new Intent("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", trackIds);
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment",
                "AddToPlaylistDialogFragment");
        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.DialogTypeId.CREATE_PLAYLIST_DIALOG.getValue());

        getBroadcastManager().sendBroadcast(intent);
        dismiss();
    }

    /**
     * Fetches the List of playlists from the server
     *
     */
    private class FetchCuratedPlaylistsTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        /**
         * Page coordinates passed unchanged to getUserCollection.
         */
        private final int pageIndex;
        private final int pageSize;
        /**
         * Filled only when the service throws; sent with the failure broadcast.
         */
        private Error[] errors;
        /**
         * Kept apart from the outer userCollection; the result is delivered by broadcast and
         * merged later through mergeResult.
         */
        private UserCollectionInfo result;

        FetchCuratedPlaylistsTask(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... voids) {
            IHeartRadioErrorCode error = IHeartRadioErrorCode.SUCCESS;

            try {
                // Only IHeartRadioException is caught. It becomes the returned error code plus its
                // error array.
                result = service.getUserCollection(pageIndex, pageSize, "published", true, "");
            } catch (IHeartRadioException e) {
                error = e.getIHeartRadioErrorEnum();
                errors = e.getErrors();
            }
            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            // The action chosen here decides the outcome. Success carries the collection under
            // ResultSet, the key mergeResult reads back, while failure carries the error code and
            // the error array.
            Intent intent = new Intent();
            if (result == IHeartRadioErrorCode.SUCCESS) {
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", this.result);
                // NoMoreData is set on every successful result, whatever number of playlists came
                // back.
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
            }
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int pageIndex, int pageSize) {
        // Each call returns a fresh task for the requested page and size.
        return new FetchCuratedPlaylistsTask(pageIndex, pageSize);    }

    /**
     * Sends an intent when a load operation fails
     *
     * @param extrasIntent The intent to send broadcast with.
     */
    @Override
    protected void sendLoadFailure(Intent extrasIntent) {
        // Reuses the caller's intent, so its existing extras go out under the generic load-failure
        // action.
        extrasIntent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(extrasIntent);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.playlist_for_add_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.playlist_for_add_success";
    }

    @Override
    protected String getFragmentName() {
        return "AddToPlaylistDialogFragment";
    }

    /**
     * Transforms the data into a List of {@link ListItem} describing the data in
     * a format the fragment can use to present list data to the user.
     *
     * @param data The list of data to build the list.
     * @return The list of service data items in the format for consumption by the parent.
     */
    @Override
    protected List<ListItem> getItemsFor(Object data) {
        // Only UserCollectionInfo is handled; any other type falls through to the
        // IllegalStateException below.
        if (data instanceof UserCollectionInfo) {

            List<ListItem> listData = new ArrayList<>();
            int attachCount = 0;
            UserCollectionInfo userCollection = (UserCollectionInfo) data;
            CuratedPlaylists[] playlists = userCollection.getCuratedPlaylists();

            // A null playlists array counts as zero, so only the placeholder, if not yet added, is
            // returned.
            if (playlists != null) {
                attachCount = playlists.length;
            }
            if(!placeholderAdded) {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                // The placeholder gets a CuratedPlaylists tag named with the same localized
                // create-new text and an empty id, so its tag has the same shape as those of real
                // rows.
                item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
                Playlists playlist = new CuratedPlaylists();
                playlist.setName(getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
                playlist.setId("");
                item.setTag(playlist);
                listData.add(item);
                placeholderAdded = true;
            }

            if (attachCount > 0) {

                // Real playlists follow in the order the server returned, each tagged with its own
                // object for onListItemClick.
                for (Playlists p : playlists) {
                    String playlistName1 = p.getName();
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    item.setTitle((CharSequence) playlistName1);
                    item.setTag(p);
                    listData.add(item);
                }
            }
            return listData;
        }

        throw new IllegalStateException("getListDataSet invoked with a type other than UserCollectionInfo");
    }

    /**
     * Opens the create playlist dialog when the loaded collection has no playlists.
     *
     * @param data The loaded data.
     */
    @Override
    protected void onDataLoaded(Object data) {
        // Null and empty playlist arrays both trigger the create-playlist request, so a user with
        // no playlists goes straight to creating one. Data of any other type is ignored.
        if(data instanceof UserCollectionInfo) {
            UserCollectionInfo userCollection = (UserCollectionInfo) data;
            if(userCollection.getCuratedPlaylists() != null) {
                if(userCollection.getCuratedPlaylists().length == 0) {
                    launchCreatePlaylistDialog();
                }
            } else {
                launchCreatePlaylistDialog();
            }
        }

    }

    /**
     * Save the state of this fragment.
     *
     * @param state The state to record and store.
     * @param tag   The tag used when saving this fragment.
     */
    @Override
    protected void saveState(Bundle state, String tag) {
        // Stored as Serializable under the caller's tag; restoreState reads it back with the same
        // tag and cast.
        state.putSerializable(tag, userCollection);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Rhapsody_Empty_Text_Message);
        return emptyView;
    }

    /**
     * Restore the state of this fragment.
     *
     * @param savedInstanceState The state to restore.
     * @param tag                The tag used when saving this fragment.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState, String tag) {
        userCollection = (UserCollectionInfo) savedInstanceState.getSerializable(tag);
    }

    /**
     * Merges the intent result into the current data set.
     *
     * @param intent The intent to merge.
     * @return The number of items in the page of data.
     */
    @Override
    protected int mergeResult(Intent intent) {

        // A missing or differently typed ResultSet counts as zero items and leaves userCollection
        // untouched.
        if (intent.getSerializableExtra("ResultSet") instanceof UserCollectionInfo) {

            UserCollectionInfo result = (UserCollectionInfo) intent.getSerializableExtra("ResultSet");
            // For later pages, the held playlists and the new page's playlists are passed to the
            // helper, and its result becomes the playlists of a new UserCollectionInfo. Only that
            // field is set on the new object.
            if (this.userCollection != null) {
                UserCollectionInfo newList = new UserCollectionInfo();
                CuratedPlaylists collection[] = (CuratedPlaylists[])
                        org.apache.commons.lang3.ArrayUtils.addAll(userCollection.getCuratedPlaylists(), result.getCuratedPlaylists());
                newList.setCuratedPlaylists(collection);
                userCollection = newList;
            } else {
                // The first page is adopted as is.
                userCollection = result;
            }
            // The count comes from the new page alone, not from the merged total. For example, a
            // second page reporting 20 playlists returns 20 even when 40 are now held.
            return result.getCuratedPlaylistsCount();
        } else {
            return 0;
        }
    }

    @Override
    protected int getDefaultSelection() {
        return -1;
    }

    /**
     * Return the page size to retrieve at a time from the server.
     */
    @Override
    protected int getPageSize() {
        return 20;
    }

}
