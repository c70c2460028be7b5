package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver is registered to receive a message indicating that a Activity which extends
 * {@link PlayFiActivityWithOptions} should exit.
 * {@link BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)} will
 * determine if the activity housing this receiver should finish if needed.
 *
 */
class CloseActivityReceiver extends BroadcastReceiver
{
    final PlayFiActivityWithOptions activity;

    /**
     * The receiver holds the activity it closes, and that activity's own root key decides which
     * broadcasts apply to it.
     */
    CloseActivityReceiver(final PlayFiActivityWithOptions activity)
    {
        this.activity = activity;
    }

    /**
     * Only the close_activity action is handled, and any other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        switch (action)
        {
            case "com.solrovia.playfi.action.close_activity":
            {
                String extra = intent.getStringExtra( "com.solrovia.playfi.extra.close_activity" );

                String serviceRootActivityKey = activity.getServiceRootActivityKey();

                AppLog.log("com.solrovia.playfi", activity.getLocalClassName() + " PlayFiApplicationConstants.CLOSE_ACTIVITY_BROADCAST_ACTION - extra " + extra + ", serviceRootActivityKey: " + serviceRootActivityKey + ", isFinishing(): " + activity.isFinishing());
                
                // Check to make sure sign out is going to the correct activity.
                if ( !activity.isFinishing() )
                {
                    // A non-null extra closes only the activity whose root key equals it exactly,
                    // so an activity with a null key is never closed by a keyed broadcast. A null
                    // extra closes every listening activity that is not already finishing.
                    if ( null != extra )
                    {
                        if ( null != serviceRootActivityKey )
                        {
                            if ( extra.contentEquals( serviceRootActivityKey ) )
                            {
                                activity.closeActivity( "com.solrovia.playfi.action.close_activity with non-NULL extra." );
                            }
                        }
                    }
                    else
                    {
                        activity.closeActivity( "com.solrovia.playfi.action.close_activity with NULL extra." );

                    }
                }
                
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
