package com.solrovia.playfi.qobuz.ui.widgets;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.ContainerInfo;

/**
 * What a track page load needs: the list that fetches the tracks (with its arguments), the
 * container the tracks come from, and the track to play once they are loaded.
 */
public class LoadParams {
    private AbsTracksFragment fragment;
    private ContainerInfo containerInfo;
    private int position;
    private boolean shuffled;

    public void setFragment(AbsTracksFragment fragment) {
        this.fragment = fragment;
    }

    public AbsTracksFragment getService() {
        return fragment;
    }

    /** The list's arguments, handed to its fetchTracks. */
    public Bundle getSettings() {
        return fragment.getArguments();
    }

    public void setContainerInfo(ContainerInfo containerInfo) {
        this.containerInfo = containerInfo;
    }

    public ContainerInfo getContainerInfo() {
        return containerInfo;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public boolean isShuffled() {
        return shuffled;
    }
}
