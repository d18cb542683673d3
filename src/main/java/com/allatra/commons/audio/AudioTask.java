package com.allatra.commons.audio;

import com.allatra.commons.LibCommonsCore;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * AudioCore's player for one key: preparePlayer takes the pool's player for the URL's type (a
 * ".bv" recording or a media file), which does the work until releasePlayer gives it back. Before
 * that it plays nothing.
 */
public class AudioTask implements AudioPlayer {
	private AudioPlayer player;

	void preparePlayer(String url) {
		player = LibCommonsCore.getAudioCore().getPlayerPool().get(url);
	}

	void releasePlayer() {
		if (player != null) {
			LibCommonsCore.getAudioCore().getPlayerPool().release(player);
			player = null;
		}
	}

	@Override
	public void loadFile(String filename) {
		if (player != null) player.loadFile(filename);
	}

	@Override
	public void loadAsset(String assetFilename) {
		if (player != null) player.loadAsset(assetFilename);
	}

	@Override
	public void play() {
		if (player != null) player.play();
	}

	@Override
	public void pause() {
		if (player != null) player.pause();
	}

	@Override
	public void stop() {
		if (player != null) player.stop();
	}

	@Override
	public void release() {
		if (player != null) player.release();
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public int getPosition() {
		return player != null ? player.getPosition() : 0;
	}

	@Override
	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	@Override
	public void setOnLoadFinish(Action1<Integer> callback) {
		if (player != null) player.setOnLoadFinish(callback);
	}

	@Override
	public void setOnFinish(Action1<Integer> callback) {
		if (player != null) player.setOnFinish(callback);
	}

	@Override
	public void setProgressListener(Action2<Integer, Integer> progressListener, Integer interval) {
		if (player != null) player.setProgressListener(progressListener, interval);
	}
}
