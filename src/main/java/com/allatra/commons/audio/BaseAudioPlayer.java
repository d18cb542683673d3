package com.allatra.commons.audio;

import android.os.Handler;
import android.os.Looper;

import com.allatra.commons.utils.timer.TimerActionTask;

import java.util.Timer;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Holds the callbacks and the progress timer; null callbacks are replaced by no-ops so they can be
 * called unconditionally.
 */
public abstract class BaseAudioPlayer implements AudioPlayer {
	/**
	 * Milliseconds between progress ticks.
	 */
	public static final int DEFAULT_PERIOD = 40;
	private final Handler mainHandler;
	private Action2<Integer, Integer> progressListener;
	boolean isReady = false;
	private Action1<Integer> onLoadFinish;
	private Action1<Integer> onFinish;
	private Timer timer;
	private int period = DEFAULT_PERIOD;

	BaseAudioPlayer() {
		onLoadFinish = (status) -> {
		};

		onFinish = (status) -> {
		};
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void release() {
		isReady = false;
	}

	@Override
	public void setOnLoadFinish(Action1<Integer> onLoadFinish) {
		this.onLoadFinish = onLoadFinish != null ? onLoadFinish : (status) -> {
		};
	}

	@Override
	public void setOnFinish(Action1<Integer> onFinish) {
		this.onFinish = onFinish != null ? onFinish : (status) -> {
		};
	}

	@Override
	public void setProgressListener(Action2<Integer, Integer> progressListener, Integer period) {
		this.progressListener = progressListener;
		this.period = period != null ? period : DEFAULT_PERIOD;

		startTimerIfNeeded();
	}

	void onPrepared(int status) {
		// isReady is set before the callback runs, so calling play() from inside it finds
		// the player ready.
		if (status == 0) isReady = true;
		onLoadFinish.call(status);
	}

	void onFinish(int status) {
		onFinish.call(status);
		stopTimer();
	}

	void startTimerIfNeeded() {
		// Only a player that is already playing starts the timer here. A timer from an earlier
		// play is cancelled first, so only one runs.
		if (isPlaying() && progressListener != null) {
			stopTimer();
			timer = new Timer();
			timer.schedule(new TimerActionTask(this::onProgress), 0, period);
		}
	}

	protected void stopTimer() {
		if (timer == null) return;
		timer.cancel();
		timer.purge();

	}

	private void onProgress() {
		// Ticks run on a Timer thread; the listener is called on the main thread and skipped if
		// playback stopped in the meantime.
		mainHandler.post(() -> {
			if (isPlaying() && progressListener != null) {
				progressListener.call(getPosition(), getDuration());
			}
		});
	}
}
