/*
 * Moves one speaker to its next track through the owner's player controller, with
 * nextTrackInProgress true while it runs. When skipping is allowed, it plays the next track only
 * if canPlayNext agrees. When skipping is not allowed, it turns on repeat for a playable source.
 * Without a controller it does nothing.
 */
package com.solrovia.playfi.sdk.controller;

class NextTrackTask implements Runnable
{
    final CommandSenderReceiverThread owner;

    NextTrackTask(CommandSenderReceiverThread owner)
    {
        this.owner = owner;
    }

    @Override public void run()
    {
        if (this.owner.playerController != null)
        {
            synchronized (this.owner.nextTrackInProgress)
            {
                // The flag is set here and cleared at the end, and both steps lock on the flag
                // object itself.
                this.owner.nextTrackInProgress.set(true);
            }

            if (this.owner.playerController.canSkip(this.owner.index))
            {
                boolean skip = this.owner.playerController.canPlayNext(this.owner.index);
                boolean next = false;
                if (skip)
                {
                    next = this.owner.playerController.playTrack(this.owner.index, true, false, true);
                }

                // skip and next are logged together so the two checks can be told apart.
                Logger.debug("sdk.commandsenderreceiver", (this.owner.index + "CommandSSLSenderReceiverThread - goToNextTrack Skip Track [" + skip + "], Next Track [" + next + "]"));
            }
            else
            {
                if (this.owner.playerController.isPlayable(this.owner.index))
                {
                    this.owner.playerController.setRepeat(this.owner.index, true);
                }
            }

            synchronized (this.owner.nextTrackInProgress)
            {
                this.owner.nextTrackInProgress.set(false);
            }
        }
    }
}
