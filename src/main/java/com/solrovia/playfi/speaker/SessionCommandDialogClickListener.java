/*
 * Carries out a speaker command chosen in a session dialog as soon as its button is clicked, with
 * no check that the speaker is online. Each command value maps to a SessionModule call, and the
 * selection and remote link cases rebuild the module's list items afterwards.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * <p>
 * Runs the chosen {@link SessionModule.SolroviaCommand} for the given speaker when the dialog button is clicked.
 */
class SessionCommandDialogClickListener implements DialogInterface.OnClickListener {
    final SessionModule sessionModule;
    final SessionModule.SolroviaCommand commandType;
    final PlayFiDevice2 speaker;

    /**
     * Takes the command before the speaker, the reverse of SessionCommandConfirmListener's
     * constructor, so callers must pass the arguments in this order.
     */
    SessionCommandDialogClickListener(SessionModule sessionModule, SessionModule.SolroviaCommand solroviaCommand,
            PlayFiDevice2 speaker) {
        this.sessionModule = sessionModule;
        this.commandType = solroviaCommand;
        this.speaker = speaker;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (commandType) {
            case SOLROVIA_STOP_REDISTRIBUTION:
                sessionModule.performStopRedistributionCommand(speaker, false);
                break;

            case SOLROVIA_PAIR_COMMAND:
            case SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL:
                // Both pair variants pass commandType through so performPairCommand can tell them
                // apart.
                sessionModule.performPairCommand(speaker, false, false, commandType);
                break;

            case SOLROVIA_LINK_COMMAND:
                sessionModule.performLinkCommand(speaker, false, false);
                break;

            case SOLROVIA_LINK_SPEAKER_SELECTION:
                // The selection set changes first, then the list is rebuilt from it.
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

            default:
                // The multiroom source and destination commands, among others, land here and do
                // nothing.
                break;
        }
    }

}
