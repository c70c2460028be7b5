/*
 * Adapts a module to the header view's callback interface, mostly by forwarding each call to the
 * owner method of the same name. A few callbacks are mapped onto other owner methods, and live
 * updates are hard-wired on. Every value is read from the owner at the moment it is asked for, so
 * the header always sees the module's current volume and control state.
 */
package com.solrovia.playfi.speaker;

class RemoteControlAdapter implements ModuleHeaderView.HeaderCallbacks {

    final BaseModule owner;

    RemoteControlAdapter(BaseModule owner) {
        this.owner = owner;
    }

    @Override
    public void setVolume(int position) {
        owner.setVolume(position);
    }

    @Override
    public boolean isVolumeEnabled() {
        return owner.isVolumeEnabled();
    }

    @Override
    public boolean isPlayPauseEnabled() {
        return owner.isPlayPauseEnabled();
    }

    @Override
    public boolean isNextEnabled() {
        return owner.isNextEnabled();
    }

    @Override
    public boolean isPreviousEnabled() {
        return owner.isPreviousEnabled();
    }

    @Override
    public void onPlayPauseClicked() {
        owner.onPlayPauseClicked();
    }

    @Override
    public boolean isPaused() {
        return owner.isPaused();
    }

    @Override
    public ThemeUtils.BackgroundMode getBackgroundMode() {
        return owner.getBackgroundMode();
    }

    @Override
    public int getMaxVolume() {
        return owner.getMaxVolume();
    }

    @Override
    public void onNextClicked() {
        owner.onNextClicked();
    }

    @Override
    public void onPreviousClicked() {
        owner.onPreviousClicked();
    }

    @Override
    public int getVolume() {
        return owner.getVolume();
    }

    @Override
    public boolean isMasterVolumeSupported() {
        return owner.isMasterVolumeSupported();
    }

    @Override
    public boolean isMuteLocked() {
        return owner.isMuteLocked();
    }

    @Override
    public boolean isPlayfiButtonVisible() {
        return owner.isPlayfiButtonVisible();
    }

    @Override
    public boolean isVolumeBlocked() {
        return owner.isVolumeBlocked();
    }

    /**
     * The header's collapsible query is answered by the owner's isCollapsible.
     */
    @Override
    public boolean isHeaderCollapsible() {
        return owner.isCollapsible();
    }

    /**
     * Master volume reports the owner's ordinary getVolume; no separate master value is read here.
     */
    @Override
    public int getMasterVolume() {
        return owner.getVolume();
    }

    @Override
    public int getSavedVolume() {
        return owner.getSavedVolume();
    }

    /**
     * Muted progress reuses the saved volume, so the value shown while muted equals
     * getSavedVolume.
     */
    @Override
    public int getMutedProgress() {
        return owner.getSavedVolume();
    }

    @Override
    public void unmute() {
        owner.unmute();
    }

    @Override
    public void onVolumeSynced() {
        owner.onVolumeSynced();
    }

    @Override
    public void onMuteToggled() {
        owner.onMuteToggled();
    }

    @Override
    public void onPlayfiButtonClicked() {
        owner.onPlayfiButtonClicked();
    }

    /**
     * A control click runs the same owner handler as the dedicated button click.
     */
    @Override
    public void onControlClicked() {
        owner.onPlayfiButtonClicked();
    }

    @Override
    public void onHeaderColorChanged(int primaryColor) {
        owner.onHeaderColorChanged(primaryColor);
    }

    /**
     * Always true, whatever the owner's state.
     */
    @Override
    public boolean isLiveUpdateEnabled() {
        return true;
    }

}
