package com.solrovia.playfi.pandora.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * State of PandoraActivity that outlives a configuration change: the actions that arrived while
 * the activity was in the background.
 */
public class PandoraSearchHolder extends ViewModel {

    /**
     * Intents to send again once PandoraActivity is resumed.
     */
    public List<Intent> pendingIntents = new ArrayList<>();
}
