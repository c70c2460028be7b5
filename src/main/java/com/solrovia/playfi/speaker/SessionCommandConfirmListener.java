/*
 * Carries out a speaker command chosen in a session dialog once the user confirms it, but only
 * while the speaker is still online; for an offline speaker the click does nothing. Each command
 * value is routed to the matching SessionModule call, and the selection and remote link cases also
 * rebuild the module's list items afterwards.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * <p>
 * Runs the chosen {@link SessionModule.SolroviaCommand} for the given speaker when the dialog button is clicked,
 * but only if the speaker is still online.
 */
class SessionCommandConfirmListener implements DialogInterface.OnClickListener {
    final SessionModule sessionModule;
    final PlayFiDevice2 speaker;
    final SessionModule.SolroviaCommand commandType;

    SessionCommandConfirmListener(SessionModule sessionModule, PlayFiDevice2 device,
            SessionModule.SolroviaCommand solroviaCommand) {
        this.sessionModule = sessionModule;
        this.speaker = device;
        this.commandType = solroviaCommand;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Checked when the button is clicked, not when the dialog was built, since the speaker can
        // go offline in between.
        if (sessionModule.isOnline(speaker)) {
            switch (commandType) {
                case SOLROVIA_STOP_REDISTRIBUTION:
                    sessionModule.performStopRedistributionCommand(speaker, false);
                    break;

                case SOLROVIA_PAIR_COMMAND:
                // Both pair variants share one call and pass commandType on, so performPairCommand
                // can tell them apart.
                case SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL:
                    sessionModule.performPairCommand(speaker, false, false, commandType);
                    break;

                case SOLROVIA_LINK_COMMAND:
                    sessionModule.performLinkCommand(speaker, false, false);
                    break;

                case SOLROVIA_LINK_SPEAKER_SELECTION:
                    // Selection cases change selectedDevices and then rebuild the list items so
                    // the change appears.
                    sessionModule.selectedDevices.add(speaker);
                    sessionModule.setListItems(sessionModule.buildListItems());
                    break;

                case SOLROVIA_UNLINK_SPEAKER_SELECTION:
                    sessionModule.selectedDevices.remove(speaker);
                    sessionModule.setListItems(sessionModule.buildListItems());
                    break;

                case SOLROVIA_UNLINK_COMMAND:
                    sessionModule.performUnlinkCommand(speaker, false);
                    break;

                case SOLROVIA_STOP_REMOTE_SESSION_COMMAND:
                    // This command does not use the speaker.
                    sessionModule.sendStopRemoteSessionCommand(true);
                    break;

                case SOLROVIA_REMOTE_LINK_COMMAND:
                    sessionModule.remoteLinkDevice(speaker);
                    sessionModule.setListItems(sessionModule.buildListItems());
                    break;

                case SOLROVIA_REMOTE_UNLINK_COMMAND:
                    sessionModule.remoteUnlinkDevice(speaker);
                    sessionModule.setListItems(sessionModule.buildListItems());
                    break;

                case SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND:
                    // The two multiroom cases are handled only by this listener, not by
                    // SessionCommandDialogClickListener.
                    sessionModule.performSetAsMultiroomSourceSpeaker(speaker);
                    break;

                case SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND:
                    sessionModule.performSetAsMultiroomDestinationSpeaker(speaker);
                    break;

                default:
                    // Any other command value is ignored.
                    break;
            }
        }
    }

}
