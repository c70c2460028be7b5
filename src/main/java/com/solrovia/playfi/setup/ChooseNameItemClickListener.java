/*
 * Maps a tap in the name chooser list to a name. Positions 0 to 18 apply a preset room name from
 * string resources through the activity's applyDeviceName. Position 19 opens the custom name page
 * for the same device, and any other position does nothing.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

/**
 * Keyed only on list position, so the order of these cases must match the order of rows in the
 * chooser's list; inserting a row shifts every later name.
 */
class ChooseNameItemClickListener implements AdapterView.OnItemClickListener {

	final SetupChooseNameActivity activity;	

	ChooseNameItemClickListener( SetupChooseNameActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onItemClick ( AdapterView<?> parent, View v, int position, long id ) {
		// A list item was clicked.
		AppLog.debug( "SetupCustomNameActivity", "A list item was clicked."  );

		switch( position ) {
		case 0: {
			// The name text comes from the app's resources, so it follows the device's current
			// locale.
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Bathroom ) );
			break;
		}

		case 1: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Bedroom ) );
			break;
		}

		case 2: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Dining_Room ) );
			break;
		}

		case 3: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Entry_Hall ) );
			break;
		}

		case 4: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Family_Room ) );
			break;
		}

		case 5: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Garage ) );
			break;
		}

		case 6: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Garden ) );
			break;
		}

		case 7: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Guest_Room ) );
			break;
		}

		case 8: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Hallway ) );
			break;
		}

		case 9: {
			// For example, a tap on the tenth row, position 9, applies the Rename_Default_Kitchen
			// string.
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Kitchen ) );
			break;
		}

		case 10: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Library ) );
			break;
		}

		case 11: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Living_Room ) );
			break;
		}

		case 12: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Master_Bedroom ) );
			break;
		}

		case 13: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Nursery ) );
			break;
		}

		case 14: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Office ) );
			break;
		}

		case 15: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Patio ) );
			break;
		}

		case 16: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Pool ) );
			break;
		}

		case 17: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Porch ) );
			break;
		}

		case 18: {
			activity.applyDeviceName( activity.getResources().getString( R.string.Rename_Default_Portable ) );
			break;
		}

		// The custom name page is started from the clicked view's context for a result with
		// request code 0, and it receives the same device id the chooser holds.
		case 19: {
			Intent intent = new Intent( v.getContext(), SetupCustomNameActivity.class );

			// If came from volume page, send along information to start that activity when complete
			if ( activity.renameFromVolumePage ) {
				intent.putExtra( "renameSpeakersFromVolumePage", true );
			}
			intent.putExtra( "theIDOfTheDeviceToRename", activity.deviceId );

			activity.startActivityForResult( intent, 0 );
			break;
		}
		// Positions past 19 fall through to here and are ignored.
		default:

			break;
		}

	}


}
