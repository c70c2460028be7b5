/*
 * Lists the controller's Spotify service groups, one row per group with its speakers joined into a
 * label. The user can open, rename, create or delete a group from this list. Row clicks, menu
 * items and the footer button send intents whose actions SpotifyActivityReceiver turns into
 * fragment changes. A delete goes through a warning dialog first, then deleteGroup, which records
 * groupToDelete and loaderInitialized so that a saved and restored state restarts the delete. The
 * rows are rebuilt from the controller in Ea and whenever onSource reports a Spotify change, and
 * za drops all four dialogs, so saveListState records only the ones still alive.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.playfi.sdk.controller.SourceListener;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ResultLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//Main view of Spotify multi-room:

public class SpotifyGroupFragment extends AbsDummyListFragment implements SourceListener {
   static String logTag = "com.solrovia.playfi.spotify";

   /**
    * Loader id passed by deleteGroup, both for a new delete and when restoreListState restarts
    * one.
    */
   private static final int GROUP_DELETE_LOADER = 1002;

   /**
    * Bundle keys shared by saveListState and restoreListState; each dialog key holds whether that
    * dialog was showing.
    */
   private static final String GROUP_TO_DELETE = "group_to_delete";
   private static final String LOADER_INITIALIZED = "loader_initialized";
   private static final String PROGRESS_DIALOG = "please_wait_dialog";
   private static final String DELETE_WARNING_DIALOG = "delete_warning_dialog";
   private static final String DELETE_FAILED_DIALOG = "delete_failed_dialog";
   private static final String DELETE_FAILED_RETRY_DIALOG = "delete_failed_retry_dialog";

   /**
    * Key for the group behind the warning or retry dialog; both dialogs write to this same key.
    */
   private static final String ARG_DIALOG_SERVICE_GROUP = "dialog_service_group";

   private PlayFiController controller;

   /**
    * Group whose delete is under way; it is saved so that a restore can call deleteGroup for it
    * again.
    */
   private ServiceGroup groupToDelete;
   /**
    * Last list read from the controller in getDummyItems, or the filtered copy made in
    * restoreListState.
    */
   private ArrayList<ServiceGroup> serviceGroups;

   private ProgressDialog progressDialog;
   private AlertDialog deleteWarningDialog;
   private AlertDialog deleteFailedDialog;
   private AlertDialog deleteFailedRetryDialog;

   /**
    * Group last passed to showDeleteWarningDialog; saveListState stores it for either the warning
    * or the retry dialog.
    */
   private ServiceGroup dialogServiceGroup;

   /**
    * Set by deleteGroup; together with a non-null groupToDelete it tells restoreListState to
    * restart the delete.
    */
   boolean loaderInitialized;

   // === LIFECYCLE ===

   /**
    * Refreshes the list and registers for service group changes.
    */
   @Override
   public void onResume() {
      super.onResume();
      // getDummyItems also refreshes serviceGroups from the controller, so a list restored earlier
      // is replaced here.
      setItems(getDummyItems());
      controller.registerListener(this);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Adds this fragment as a listener through addListener, in addition to the registerListener
      // call in Ea; both calls use the controller set in c.
      controller.addListener(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Each dialog is dismissed and its field set to null; saveListState skips null dialogs, so
      // none of them is recorded as showing after this runs.
      if (progressDialog != null) {
         progressDialog.dismiss();
         progressDialog = null;
      }

      if (deleteWarningDialog != null) {
         deleteWarningDialog.dismiss();
         deleteWarningDialog = null;
      }

      if (deleteFailedDialog != null) {
         deleteFailedDialog.dismiss();
         deleteFailedDialog = null;
      }

      if (deleteFailedRetryDialog != null) {
         deleteFailedRetryDialog.dismiss();
         deleteFailedRetryDialog = null;
      }

   }

   // === LIFECYCLE REVERSIBLITY ===

   @Override
   public void onAttach(Context context) {
      AppLog.log(logTag, "onAttach this [" + this + "]");
      super.onAttach(context);

      // Ea, Da and getDummyItems all call methods on this field, so they would throw if it were
      // still null when they run.
      controller = PlayFiController.getInstance();
   }

   /**
    * Saves the group list, the pending delete and which dialogs are showing.
    */
   @Override
   protected void onSaveState(Bundle outState, String keyPrefix) {
      // The list goes under the caller's keyPrefix, while the pending delete and the dialog flags
      // use fixed keys.
      outState.putSerializable(keyPrefix, serviceGroups);
      outState.putSerializable(GROUP_TO_DELETE, groupToDelete);
      outState.putBoolean(LOADER_INITIALIZED, loaderInitialized);

      // A dialog's flag is written only when the dialog exists; a flag that was never written
      // reads back as false in restoreListState.
      if (deleteWarningDialog != null) {
         outState.putBoolean(DELETE_WARNING_DIALOG, deleteWarningDialog.isShowing());
         outState.putSerializable(ARG_DIALOG_SERVICE_GROUP, dialogServiceGroup);
      }

      if (deleteFailedDialog != null) {
         outState.putBoolean(DELETE_FAILED_DIALOG, deleteFailedDialog.isShowing());
      }

      if (deleteFailedRetryDialog != null) {
         outState.putBoolean(DELETE_FAILED_RETRY_DIALOG, deleteFailedRetryDialog.isShowing());
         // Writes the same key and the same field as the warning branch, so the group restored for
         // the retry dialog is the one showDeleteWarningDialog last set.
         outState.putSerializable(ARG_DIALOG_SERVICE_GROUP, dialogServiceGroup);
      }

      if (progressDialog != null) {
         outState.putBoolean(PROGRESS_DIALOG, progressDialog.isShowing());
      }
   }

   /**
    * Restores the group list, the pending delete and the dialogs that were showing.
    */
   @Override
   protected void onRestoreState(Bundle savedInstanceState, String keyPrefix) {
      ArrayList<ServiceGroup> list = new ArrayList<>();
      // Copies the saved list element by element and keeps only ServiceGroup entries; a missing or
      // non-ArrayList value gives an empty list.
      copyServiceGroups(savedInstanceState.getSerializable(keyPrefix), list);
      serviceGroups = list;

      groupToDelete = (ServiceGroup) savedInstanceState.getSerializable(GROUP_TO_DELETE);
      loaderInitialized = savedInstanceState.getBoolean(LOADER_INITIALIZED);

      // If I still have a loader running to some group delete, init it.
      if (loaderInitialized && groupToDelete != null) {
         AppLog.log(logTag, "onRestoreDataSet - DELETE for " + groupToDelete.getName());
         // deleteGroup sets loaderInitialized and groupToDelete again and hands the loader a new
         // callbacks object bound to this fragment instance.
         deleteGroup(groupToDelete);
      }

      // Each dialog reopens only when its saved flag was true; absent flags default to false.
      if (savedInstanceState.getBoolean(PROGRESS_DIALOG, false)) {
         showProgressDialog();
      }

      if (savedInstanceState.getBoolean(DELETE_WARNING_DIALOG, false)) {
         ServiceGroup group = (ServiceGroup) savedInstanceState.getSerializable(ARG_DIALOG_SERVICE_GROUP);
         // The warning dialog needs the group for its message, so it is skipped when no group was
         // saved.
         if (group != null) {
            showDeleteWarningDialog(group);
         }
      }

      if (savedInstanceState.getBoolean(DELETE_FAILED_DIALOG, false)) {
         showDeleteFailedDialog();
      }

      if (savedInstanceState.getBoolean(DELETE_FAILED_RETRY_DIALOG, false)) {
         ServiceGroup group = (ServiceGroup) savedInstanceState.getSerializable(ARG_DIALOG_SERVICE_GROUP);
         showDeleteRetryDialog(group);
      }

   }

   @Override
   protected final boolean hasContextMenu() {
      // Turns on the per-row menu whose clicks reach handleMenuItemClick.
      return true;
   }

   // === EMPTY LIST INFO ===

   @Override
   protected View createEmptyView(LayoutInflater inflater) {
      // Inflated without a parent; the cast below requires the root view of this layout to be a
      // TextView.
      View result = inflater.inflate(R.layout.generic_emptyview_text, null, false);
      TextView t = (TextView) result;
      t.setText(R.string.Spotify_Group_Create);
      return result;
   }

   // === LIST ITEM ACTIONS ===

   @Override
   protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
      String name = item.getTitle().toString();
      // The tag was set to the row's ServiceGroup in getDummyItems, and the title to that group's
      // name.
      ServiceGroup group = (ServiceGroup) item.getTag();

      Intent groupSelectDeviceIntent = new Intent();
      // SpotifyActivityReceiver matches this action and opens SpotifyGroupSelectDeviceFragment
      // with these two extras.
      groupSelectDeviceIntent.setAction("com.solrovia.playfi.spotify.spotify_group_select_device_fragment");
      groupSelectDeviceIntent.putExtra("com.solrovia.playfi.spotify.spotify_group_name_string_arg", name);
      groupSelectDeviceIntent.putExtra("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg", group);
      getBroadcastManager().sendBroadcast(groupSelectDeviceIntent);
   }

   @Override
   protected boolean onMenuItemClick(PopupMenu menu, MenuItem menuItem, ListItem item, int position) {
      ServiceGroup group = (ServiceGroup) item.getTag();
      // Rows without a group tag, and menu items other than delete and rename, return false.
      if (group != null) {
         int menuItemId = menuItem.getItemId();
         if (menuItemId == R.id.playlist_delete) {
            // Deletion starts only from the warning dialog; the group is passed in for both its
            // message and its Delete button's listener.
            showDeleteWarningDialog(group);
            return true;
         }
         else if (menuItemId == R.id.playlist_rename) {
            Intent renameIntent = new Intent();
            // Uses the same action as the footer's create button, but carries the group.
            renameIntent.setAction("com.solrovia.playfi.spotify.spotify_group_name_fragment");
            renameIntent.putExtra("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg", group);
            getBroadcastManager().sendBroadcast(renameIntent);
            return true;
         }
      }
      return false;
   }

   // === LAYOUTS, VIEWS, AND ACTIONBAR/FOOTER ===

   @Override
   protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {

      View v = super.onCreateView(context, container, savedInstanceState);

      FragmentActivity activity = getActivity();
      if (activity instanceof AppCompatActivity) {
         ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
         if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // ApplicationSingleton.combineArtDrawables combines the arrow from the theme's
            // ic_arrow_back_small attribute with spotify_ab_icon.
            android.graphics.drawable.Drawable icon = ApplicationSingleton.combineArtDrawables(getResources(),
                    ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                     R.drawable.spotify_ab_icon);
            actionBar.setIcon(icon);
         }
      }
      return v;
   }

   @Override
   protected int getThemeResId() {
      return R.style.Theme_Spotify;
   }

   @Override
   protected String getFragmentName() {
      // Matches the tag that SpotifyActivity.showGroupsFragment uses when it adds this fragment.
      return "SpotifyGroupsFragment";
   }

   @Override
   protected CharSequence getTitle() {
      Resources res = getResources();
      return res.getString(R.string.Spotify_Speaker_Groups);
   }

   @Override
   protected boolean hasFooterButton() {
      return true;
   }

   @Override
   protected void onFooterButtonClick(View v) {
      Intent intent = new Intent();
      intent.setAction("com.solrovia.playfi.spotify.spotify_group_name_fragment");
      // Unlike the rename menu item, this sends an explicit null group; SpotifyActivityReceiver
      // passes it unchanged to showGroupRenameFragment.
      intent.putExtra("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg", (Serializable)null);
      getBroadcastManager().sendBroadcast(intent);
   }

   // === REFRESHING ===

   @Override
   protected List<ListItem> getDummyItems() {
      // Builds the real rows from the controller's current Spotify groups and, as a side effect,
      // stores that list in serviceGroups.
      ArrayList<ListItem> theDummyItems = new ArrayList<ListItem>();

      // The cast requires the controller to return an ArrayList; any other List type would throw
      // ClassCastException here.
      serviceGroups = (ArrayList<ServiceGroup>) controller.getServiceGroups(ServiceGroup.ServiceGroupType.SPOTIFY);

      for (ServiceGroup g : serviceGroups) {
         ListItem group = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
         group.setTitle(g.getName());

         String label = "";

         List<PlayFiDevice2> devices = g.getDevices();
         // Joins the device display names with commas: devices Den and Patio give "Den, Patio",
         // and a group with no devices gets an empty label.
         if (devices.size() > 0) {
            label = label.concat(devices.get(0).getDisplayName());
            for (int i = 1; i < devices.size(); i++) {
               label = label.concat(", " + devices.get(i).getDisplayName());
            }
         }
         group.setLabel(label);

         group.setPadding(R.menu.playlist_rename_menu);
         // The group itself is stored as the tag that handleItemClick and handleMenuItemClick read
         // back.
         group.setTag(g);

         theDummyItems.add(group);
      }

      return theDummyItems;
   }

   //==== LOADERS ===

   static class GroupNegotiationLoader extends ResultLoader<NegotiationResultEnum> {
      private final ServiceGroup group;

      /**
       * Create a loader that will return the result of making a negotiate call on {@link PlayFiController}
       */
      GroupNegotiationLoader(Context context, ServiceGroup group) {
         super(context);
         this.group = group;
      }

      @Override
      public NegotiationResultEnum loadInBackground() {

         // FAIL_NOT_CONNECTED is the result returned whenever negotiateMode throws
         // DeviceException.
         NegotiationResultEnum result = NegotiationResultEnum.FAIL_NOT_CONNECTED;
         try {
            result = PlayFiController.getInstance().negotiateMode(group, 30);
         } catch (PlayFiDevice2.DeviceException de) {

         }

         return result;
      }

      @Override
      public String getLogTag() {
         return "SpotifyGroupDeleteAsyncTaskLoader";
      }
   }

   //==== DIALOGS ===

   final void dismissProgressDialog() {
      if (progressDialog != null) {
         progressDialog.dismiss();
         progressDialog = null;
      }
   }

   final void showProgressDialog() {
      // Closes any earlier progress dialog first, so progressDialog only ever holds one.
      dismissProgressDialog();

      ProgressDialog dialog = new ProgressDialog(getActivity());
      dialog.setMessage(getString(R.string.Please_Wait));
      dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      // Not cancelable, so the back key and outside touches do not close it; key events go to
      // PleaseWaitKeyListener.
      dialog.setCancelable(false);
      dialog.setOnKeyListener(new PleaseWaitKeyListener(this));

      progressDialog = dialog;
      progressDialog.show();
   }

   private void showDeleteWarningDialog(ServiceGroup group) {
      // An existing warning dialog is replaced rather than stacked.
      if (deleteWarningDialog != null) {
         deleteWarningDialog.dismiss();
         deleteWarningDialog = null;
      }

      Context context = getActivity();
      Resources res = context.getResources();
      // The message is the Delete string, a space, the group name and a question mark; for a group
      // named Kitchen it ends in " Kitchen?".
      String message = res.getString(R.string.Delete)
              + " " + group.getName() + "?";

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(message);
      builder.setMessage(R.string.Are_you_sure);
      builder.setCancelable(true);

      DeleteWarningDismissListener dismissListener = new DeleteWarningDismissListener(this);
      builder.setOnDismissListener(dismissListener);

      // The Delete button's listener is given this group directly, so it acts on the group chosen
      // here rather than on a field.
      RetryClickListener okListener = new RetryClickListener(this, group);
      builder.setPositiveButton(R.string.Delete, okListener);

      builder.setNegativeButton(android.R.string.cancel, null);

      // Recorded so that saveListState can restore this dialog for the same group.
      dialogServiceGroup = group;
      deleteWarningDialog = builder.create();
      deleteWarningDialog.show();
   }

   final void showDeleteFailedDialog() {
      if (deleteFailedDialog != null) {
         deleteFailedDialog.dismiss();
         deleteFailedDialog = null;
      }

      Context context = getActivity();

      // Shows the unresponsive-device message with only an OK button; dismissal is reported to
      // UnresponsiveDismissListener.
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.Unresponsive_PlayFi_Device);
      builder.setMessage(R.string.Please_Reboot_And_Try_Again);
      builder.setCancelable(true);

      UnresponsiveDismissListener dismissListener = new UnresponsiveDismissListener(this);
      builder.setOnDismissListener(dismissListener);

      builder.setPositiveButton(R.string.OK, null);

      deleteFailedDialog = builder.create();
      deleteFailedDialog.show();
   }

   void showDeleteRetryDialog(ServiceGroup group) {
      if (deleteFailedRetryDialog != null) {
         deleteFailedRetryDialog.dismiss();
         deleteFailedRetryDialog = null;
      }

      Context context = getActivity();

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.Unable_To_Delete);
      builder.setMessage(R.string.Please_Try_Again);
      builder.setCancelable(true);

      DeleteFailedDismissListener dismissListener = new DeleteFailedDismissListener(this);
      builder.setOnDismissListener(dismissListener);

      builder.setNegativeButton(R.string.Cancel, null);

      // The Try_Again button's listener is given the group; the Cancel button has no listener.
      CancelClickListener okListener = new CancelClickListener(this, group);
      builder.setPositiveButton(R.string.Try_Again, okListener);

      deleteFailedRetryDialog = builder.create();
      deleteFailedRetryDialog.show();
   }

   //==== LOADERS ===

   /**
    * Delete this group.
    */
   void deleteGroup(ServiceGroup group) {
      // Both fields are set before the loader starts, so a state saved in the middle of a delete
      // lets restoreListState call this method again.
      loaderInitialized = true;
      groupToDelete = group;
      getLoaderManager().initLoader(GROUP_DELETE_LOADER, null,
              new NegotiationLoaderCallbacks(this, group));
   }

   // === PRIVATE METHODS ===

   /*
    * Copies only the ServiceGroup entries of a restored list.
    */
   private void copyServiceGroups(Serializable source, ArrayList<ServiceGroup> target) {
      // Only an ArrayList source is copied, and elements that are not ServiceGroup are skipped;
      // for example, [g1, "x", g2] yields [g1, g2].
      if (source instanceof ArrayList) {
         int i = 0;
         while (i < ((List) source).size()) {
            Object obj = ((List) source).get(i);
            if (obj instanceof ServiceGroup) {
               target.add((ServiceGroup) obj);
            }
            i++;
         }
      }
   }

   // === CALLBACKS ===
   @Override
   public void onSource(ServiceGroup.ServiceGroupType type) {
      // Changes to other service types are ignored; a Spotify change rebuilds every row from the
      // controller.
      if (type == ServiceGroup.ServiceGroupType.SPOTIFY) {
         AppLog.d(logTag, "onServiceGroupChanged");
         setItems(getDummyItems());
      }
   }

}
