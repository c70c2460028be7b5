/*
 * Calls next on the owner's player controller for the owner's speaker, marking nextInProgress true
 * during the call and false after it. Without a controller it does nothing.
 */
package com.solrovia.playfi.sdk.controller;

class ResumeTask implements Runnable
{
    final CommandSenderReceiverThread owner;

    ResumeTask(CommandSenderReceiverThread owner)
    {
        this.owner = owner;
    }

    @Override public void run()
    {
        if (owner.playerController != null)
        {
            synchronized (owner.nextInProgress)
            {
                owner.nextInProgress.set(true);
            }

            owner.playerController.next(owner.index);

            synchronized (owner.nextInProgress)
            {
                owner.nextInProgress.set(false);
            }
        }
    }
}
