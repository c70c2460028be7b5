/*
 * Starts playback on the owner's speaker with loop processing and no skip, and does nothing when
 * the owner has no player controller.
 */
package com.solrovia.playfi.sdk.controller;

class PlayTask implements Runnable
{
    final CommandSenderReceiverThread owner;

    PlayTask(CommandSenderReceiverThread owner)
    {
        this.owner = owner;
    }

    @Override public void run()
    {
        if (owner.playerController != null)
        {
            owner.playerController.playTrack(owner.index, false, true, false);
        }
    }
}
