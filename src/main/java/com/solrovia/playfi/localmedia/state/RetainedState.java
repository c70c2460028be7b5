package com.solrovia.playfi.localmedia.state;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * What the media browser keeps across a restart of its activity: the requests (screens to show)
 * that arrived while the activity was not resumed, handled when it resumes.
 */
public class RetainedState extends ViewModel {
    public final ArrayList<Intent> pendingIntents = new ArrayList<>();
}
