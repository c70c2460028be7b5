/*
 * Calls skip on the owner's player controller for the owner's speaker, with skipInProgress true
 * for the length of the call and false after it. Without a controller it does nothing.
 */
package com.solrovia.playfi.sdk.controller;

class RefreshTask implements Runnable
{
    final CommandSenderReceiverThread owner;

    RefreshTask(CommandSenderReceiverThread owner)
    {
        this.owner = owner;
    }

    @Override public void run()
    {
        if (owner.playerController != null)
        {
            synchronized (owner.skipInProgress)
            {
                owner.skipInProgress.set(true);
            }

            owner.playerController.skip(owner.index);

            synchronized (owner.skipInProgress)
            {
                owner.skipInProgress.set(false);
            }
        }
    }
}
