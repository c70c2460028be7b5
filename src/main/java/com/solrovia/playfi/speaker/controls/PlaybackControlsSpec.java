package com.solrovia.playfi.speaker.controls;

/**
 * Which transport controls a music source offers on the speaker screens (previous, play/pause,
 * next) and the icon that each of them shows.
 */
public class PlaybackControlsSpec {

	private final boolean previous;
	private final boolean playPause;
	private final boolean next;
	private final int previousIconRes;
	private final int playPauseIconRes;
	private final int nextIconRes;

	public PlaybackControlsSpec(boolean previous, boolean playPause, boolean next, int previousIconRes, int playPauseIconRes,
			int nextIconRes) {
		this.previous = previous;
		this.playPause = playPause;
		this.next = next;
		this.previousIconRes = previousIconRes;
		this.playPauseIconRes = playPauseIconRes;
		this.nextIconRes = nextIconRes;
	}

	public boolean hasPrevious() {
		return previous;
	}

	public boolean hasPlayPause() {
		return playPause;
	}

	public boolean supportsNext() {
		return next;
	}

	public int getPreviousIconRes() {
		return previousIconRes;
	}

	public int getPlayPauseIconRes() {
		return playPauseIconRes;
	}

	public int getNextIconRes() {
		return nextIconRes;
	}
}
