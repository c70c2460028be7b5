package com.solrovia.playfi.speaker;

/**
 * Forwards every remote-control callback to the owning module unchanged. Enabled states and volume
 * are read at call time and nothing is cached here.
 */
class RemoteControlAdapter implements RemoteControlView.RemoteControlCallbacks {

    final BaseModule owner;

    RemoteControlAdapter(BaseModule owner) {
        this.owner = owner;
    }

    @Override
    public void setVolume(int position) {
        // The position is passed on as-is. Any limit against getMaxVolume is left to the module.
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

}
