/*
 * Hosts the Spotify screens in one container. It starts with the connect screen or, when the
 * launch intent asks for it, with the speaker groups. Fragments change through local broadcasts
 * that SpotifyActivityReceiver turns into calls to the show methods here. Broadcasts that arrive
 * while the activity is not resumed are queued in pendingIntents and resent from onResume. The
 * receiver registered in onCreate is passed back to broadcastManager in onDestroy.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.ServiceGroup;

import java.util.ArrayList;

// Hosts the Spotify fragments and switches between them on local broadcasts.

public class SpotifyActivity extends PlayFiAppCompatActivityWithOptions {
   private LocalBroadcastManager broadcastManager;
   private BroadcastReceiver localReceiver;

   /**
    * Read by SpotifyActivityReceiver to decide whether to handle a broadcast or queue it.
    */
   boolean resumed;
   /**
    * Broadcasts held while the activity is paused; onResume resends them and then clears the list.
    */
   ArrayList<Intent> pendingIntents = new ArrayList<>();

   FragmentManager fragmentManager;

   @Override
   protected String getServiceName() {
      return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.SPOTIFY);
   }

   @Override
   protected ApplicationSingleton.ServiceType getServiceType() {
      return ApplicationSingleton.ServiceType.SPOTIFY;
   }

   @Override
   protected boolean isOptionsMenuEnabled() {
      return true;
   }

   @Override
   public void onBackPressed() {
      FragmentManager fm = fragmentManager;
      if (fm.getBackStackEntryCount() > 1) {
         fm.popBackStack();
      }
      else {
         // Otherwise the default back handling runs, and if it did not finish the activity, the
         // app moves to the main menu with this call named as the reason.
         super.onBackPressed();
         if (!isFinishing()) {
            transitionToMainMenu("super.onBackPressed()");
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.generic_activity_no_footer);

      initToolbar();

      ActionBar actionBar = getSupportActionBar();
      actionBar.setTitle("");

      fragmentManager = getSupportFragmentManager();

      // Fragments are added only on a fresh start; after recreation the fragment manager restores
      // them itself, so adding them here would duplicate them.
      if (savedInstanceState == null) {
         Bundle extras = getIntent().getExtras();
         boolean goToGroups = false;

         if (extras != null) {
            // Missing extras or a false flag lead to the connect screen.
            goToGroups = extras.getBoolean(ARG_LAUNCH_SPOTIFY_GROUPS);
         }

         if (goToGroups) {
            showGroupsFragment();
         }
         else {
            showConnectFragment();
         }
      }

      IntentFilter intentFilter = new IntentFilter();

      // These actions are exactly the cases that SpotifyActivityReceiver switches on.
      intentFilter.addAction("com.solrovia.playfi.spotify.spotify_groups_fragment");
      intentFilter.addAction("com.solrovia.playfi.spotify.spotify_group_name_fragment");
      intentFilter.addAction("com.solrovia.playfi.spotify.spotify_group_select_device_fragment");
      intentFilter.addAction(ACTION_SPOTIFY_POP_BACK_STACK);
      intentFilter.addAction(ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE);
      intentFilter.addAction(ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE);

      broadcastManager = LocalBroadcastManager.getInstance(this);
      localReceiver = new SpotifyActivityReceiver(this);
      broadcastManager.registerReceiver(localReceiver, intentFilter);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      broadcastManager.unregisterReceiver(localReceiver);
   }

   @Override
   protected void onPause() {
      super.onPause();
      resumed = false;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // resumed is set before the replay, so the receiver handles the resent intents instead of
      // queuing them again.
      resumed = true;

      for (Intent intent : pendingIntents) {
         broadcastManager.sendBroadcast(intent);
      }
      pendingIntents.clear();
   }

   // === PRIVATE METHODS ===
   private void showFragment(Fragment fragment, String tag) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      // Every screen goes into fragment_container, and the tag is also handed to the transaction.
      transaction.replace(R.id.fragment_container, fragment, tag);
      transaction.addToBackStack(tag);
      transaction.setTransition(0);
      transaction.commit();
   }

   final void showGroupsFragment() {
      SpotifyGroupFragment fragment = new SpotifyGroupFragment();
      showFragment(fragment, "SpotifyGroupsFragment");
   }

   private void showConnectFragment() {
      com.solrovia.playfi.spotify.ui.SpotifyConnectFragment fragment = new SpotifyConnectFragment();
      showFragment(fragment, "SpotifyConnectFragment");
   }

   void showGroupRenameFragment(ServiceGroup group) {
      RenameGroupFragment fragment = new RenameGroupFragment();

      // Add arguments.
      Bundle args = new Bundle();
      // Same key that SpotifyGroupFragment uses for the broadcast extra; a null group is stored as
      // it is.
      args.putSerializable("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg", group);
      fragment.setArguments(args);

      showFragment(fragment, "SpotifyGroupNameFragment");
   }

   void showGroupSelectDeviceFragment(String name, ServiceGroup group) {
      SpotifyGroupSelectDeviceFragment fragment = new SpotifyGroupSelectDeviceFragment();

      // Add arguments.
      Bundle args = new Bundle();
      args.putString("com.solrovia.playfi.spotify.spotify_group_name_string_arg", name);
      args.putSerializable("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg", group);
      fragment.setArguments(args);

      showFragment(fragment, "SpotifyGroupSelectDeviceFragment");
   }

   /**
    * Extras that the next transitionToMainMenu hands to the main menu; null for none.
    */
   private Bundle transitionExtras;

   public void setTransitionExtras(Bundle extras) {
      transitionExtras = extras;
   }

   /**
    * Goes back to the main menu with the extras set before, and closes this screen.
    *
    * @param reason why, for the log
    */
   public void transitionToMainMenu(String reason) {
      AppLog.log("SpotifyActivity", "transitionToMainMenu - " + reason);
      finishWithTransition(ActivityLauncher.TransitionType.ZOOM_OUT, transitionExtras);
   }

   // == Constants (Tags for fragments and extras for intents) ==
   public static final String ACTION_SPOTIFY_POP_BACK_STACK = "com.solrovia.playfi.spotify.spotify_pop_to_specified_tag";
   public static final String ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE = "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update";
   public static final String ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE = "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update_available";
   /**
    * Boolean launch extra read in onCreate; true opens the groups screen instead of the connect
    * screen.
    */
   public static final String ARG_LAUNCH_SPOTIFY_GROUPS = "com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean";
   public static final String EXTRA_POP_FRAGMENT_TAG = "com.solrovia.playfi.spotify.spotify_pop_tag";
}
