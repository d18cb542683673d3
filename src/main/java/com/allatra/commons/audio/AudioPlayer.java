/*
 * Contract for a player that AudioCore drives by key: load from a file or an asset, control
 * playback, and report load, finish and periodic progress through callbacks with integer statuses.
 */
package com.allatra.commons.audio;

import rx.functions.Action1;
import rx.functions.Action2;

public interface AudioPlayer {

	void loadFile(String filename);

	void loadAsset(String assetFilename);

	void play();

	void pause();

	void stop();

	void release();

	boolean isPlaying();

	int getPosition();

	int getDuration();

	void setOnLoadFinish(Action1<Integer> callback);

	void setOnFinish(Action1<Integer> callback);

	void setProgressListener(Action2<Integer, Integer> progressListener, Integer interval);
}
