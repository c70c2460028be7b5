/*
 * Steps one speaker back a track through the owner's player controller, with
 * previousTrackInProgress true while it runs. When skipping is allowed and canPlayNext is true, it
 * calls playPrevious with the task's flag as loopProcessing. When skipping is not allowed, it
 * turns on repeat for a playable source.
 */
package com.solrovia.playfi.sdk.controller;

class PreviousTrackTask implements Runnable
{
    final CommandSenderReceiverThread owner;
    final boolean flag;

    PreviousTrackTask(CommandSenderReceiverThread owner,
                      boolean flag)
    {
        this.owner = owner;
        this.flag = flag;
    }

    @Override public void run()
    {
        if (this.owner.playerController != null)
        {
            synchronized (this.owner.previousTrackInProgress)
            {
                this.owner.previousTrackInProgress.set(true);
            }

            if (this.owner.playerController.canSkip(this.owner.index))
            {
                // The same canPlayNext test as in NextTrackTask gates the step back here.
                boolean skip = this.owner.playerController.canPlayNext(this.owner.index);
                boolean previous = false;
                if (skip)
                {
                    previous = this.owner.playerController.playPrevious(this.owner.index, this.flag);
                }

                Logger.debug("sdk.commandsenderreceiver", (this.owner.index + "CommandSSLSenderReceiverThread - goToPreviousTrack Skip Track [" + skip + "] Previous Track [" + previous + "]"));
            }
            else
            {
                if (this.owner.playerController.isPlayable(this.owner.index))
                {
                    this.owner.playerController.setRepeat(this.owner.index, true);
                }
            }

            synchronized (this.owner.previousTrackInProgress)
            {
                this.owner.previousTrackInProgress.set(false);
            }
        }
    }
}
