/*
 * Shared browse state for the SoundMachine screens, with all three fields null until first set.
 * setBrowseState writes the request type, genre id and title together under one lock, and each
 * getter reads under that same lock. Separate getter calls can still straddle an update. Password
 * reset and username lookups are forwarded to SoundMachineFacade.
 */
package com.solrovia.playfi.sdk.soundmachine;

/**
 * What the SoundMachine screens browse now: the request type, the genre and the title shown.
 */
public class SoundMachineSession {

    private static final SoundMachineSession INSTANCE = new SoundMachineSession();
    private String requestType;
    private String genreId;
    private String actionBarTitle;

    public static SoundMachineSession getInstance() {
        return INSTANCE;
    }

    public synchronized void setBrowseState(String requestType, String genreId, String actionBarTitle) {
        this.requestType = requestType;
        this.genreId = genreId;
        this.actionBarTitle = actionBarTitle;
    }

    public synchronized String getRequestType() {
        return requestType;
    }

    public synchronized String getGenreId() {
        return genreId;
    }

    public synchronized String getActionBarTitle() {
        return actionBarTitle;
    }

    public void resetPassword(String username) throws com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException {
        SoundMachineFacade.getInstance().resetPassword(username);
    }

    public String getUsername() {
        return SoundMachineFacade.getInstance().getUsername();
    }
}
