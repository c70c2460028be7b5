/*
 * Receives the Spotify local broadcasts for SpotifyActivity and turns each action into a fragment
 * change, a back-stack pop or a move to the main menu. While the activity is not resumed, it only
 * queues the intent, and onResume resends the queue, so no action runs against a paused activity.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solrovia.playfi.sdk.controller.ServiceGroup;

/**
 * Listens for a local broadcast intent to change the displayed fragment.
 */

class SpotifyActivityReceiver extends BroadcastReceiver {
   final SpotifyActivity activity;

   SpotifyActivityReceiver(SpotifyActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      //SpotifyActivity is not in front
      if (!activity.resumed) {
         // The whole intent is kept so that the replay still carries its extras.
         activity.pendingIntents.add(intent);
         return;
      }

      String action = intent.getAction();
      // The action is always one of those in SpotifyActivity's filter, so it is not null; any
      // action without a case has no effect.
      switch (action) {
         case "com.solrovia.playfi.spotify.spotify_groups_fragment":
            activity.showGroupsFragment();
            break;
         case "com.solrovia.playfi.spotify.spotify_group_name_fragment":
            ServiceGroup renameGroup = (ServiceGroup) intent.getSerializableExtra("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg");
            // A null group, as sent by the footer's create button, is passed through unchanged.
            activity.showGroupRenameFragment(renameGroup);
            break;
         case "com.solrovia.playfi.spotify.spotify_group_select_device_fragment":
            String name = intent.getStringExtra("com.solrovia.playfi.spotify.spotify_group_name_string_arg");
            ServiceGroup editGroup = (ServiceGroup) intent.getSerializableExtra("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg");
            activity.showGroupSelectDeviceFragment(name, editGroup);
            break;
         case SpotifyActivity.ACTION_SPOTIFY_POP_BACK_STACK: {
            String tag = intent.getStringExtra(SpotifyActivity.EXTRA_POP_FRAGMENT_TAG);
            FragmentManager fm = activity.fragmentManager;
            // Uses the same check as SpotifyActivity.onBackPressed before popping to the tag.
            if (fm.getBackStackEntryCount() > 1) {
               fm.popBackStack(tag, 0);
            }
            break;
         }
         case SpotifyActivity.ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE: {
            // The extras are set before transitionToMainMenu is called, and that call is given a
            // label naming this action.
            Bundle args = new Bundle();
            args.putBoolean("com.solrovia.playfi.StartUpdate", true);
            activity.setTransitionExtras(args);
            activity.transitionToMainMenu(ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_INTENT_ACTION);
            break;
         }
         case SpotifyActivity.ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE: {
            // Same steps as the update case, but with the UpdateAvailable flag and its own label.
            Bundle args = new Bundle();
            args.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
            activity.setTransitionExtras(args);
            activity.transitionToMainMenu(ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE_INTENT_ACTION);
            break;
         }
      }
   }

   private static final String ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE_INTENT_ACTION = "SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE_INTENT_ACTION";
   private static final String ACTION_SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_INTENT_ACTION = "SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_INTENT_ACTION";


}
