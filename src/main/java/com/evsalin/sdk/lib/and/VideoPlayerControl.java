/*
 * Playback control contract: start/pause, position, duration and buffering queries, seeking
 * permissions, and full-screen state.
 */
package com.evsalin.sdk.lib.and;

public interface VideoPlayerControl {
	void start();

	void pause();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int pos);

	boolean isPlaying();

	int getBufferPercentage();

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	boolean isFullScreen();

	void toggleFullScreen();
}
