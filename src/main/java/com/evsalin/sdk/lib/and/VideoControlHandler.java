/*
 * Runs the video controls' timed work on the handler's thread: hiding the controls, and refreshing
 * the progress once per second while playback is visible.
 */
package com.evsalin.sdk.lib.and;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class VideoControlHandler extends Handler {

	/**
	 * A weak reference lets queued messages outlive the view without keeping it in memory.
	 */
	private final WeakReference viewRef;

	VideoControlHandler(final EvsalinVideoConView view) {
		viewRef = new WeakReference(view);
	}

	@Override
	public void handleMessage(Message msg) {
		int pos;
		EvsalinVideoConView view = (EvsalinVideoConView) viewRef.get();
		// Messages that arrive after the view is collected or its player is cleared are dropped.
		if (view == null || view.mediaPlayer == null) {
			return;
		}

		switch (msg.what) {
		case EvsalinVideoConView.FADE_OUT: // hide the controls
			view.hide();
			break;
		case EvsalinVideoConView.SHOW_PROGRESS: // refresh progress and reschedule on the next full second
			pos = view.updateProgress();
			if (!view.isDragging && view.isVisible && view.mediaPlayer.isPlaying()) {
				msg = obtainMessage(EvsalinVideoConView.SHOW_PROGRESS);
				// Aligns the next refresh to the next whole second, e.g. pos 3400 gives a 600 ms
				// delay. Refreshing stops while dragging, hidden or paused.
				sendMessageDelayed(msg, 1000 - (pos % 1000));
			}
			break;
		}
	}
}
