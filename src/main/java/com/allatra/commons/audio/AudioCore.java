/*
 * Keeps audio players by integer key and drives them for a caller that only passes keys and
 * AudioPojo descriptions. load sets up a player for a URL and wires the pojo's callback ids to the
 * player's events. It then fetches the audio: network URLs are downloaded to a file first, and
 * other paths are loaded directly. Results flow back through two listeners, status codes as
 * (callback id, status) and progress as JSON text. play, pause, stop and release do nothing for an
 * unknown key.
 */
package com.allatra.commons.audio;

import android.util.SparseArray;
import android.webkit.URLUtil;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.bridge.pojo.AudioPojo;
import com.allatra.commons.bridge.pojo.AudioProgressPojo;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.network.FileFromUrlTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

public class AudioCore {

	private final PlayerPool playerPool;
	/**
	 * SparseArray keys are ints, so the Integer keys are unboxed and a null key throws.
	 */
	private final SparseArray<AudioPlayer> players;
	/**
	 * Both listeners start as no-ops and never become null, so reportResult calls them without
	 * checks.
	 */
	private Action2<Integer, Integer> intResultListener;
	private Action1<String> strResultListener;

	public AudioCore() {
		intResultListener = (key, value) -> {
		};

		strResultListener = (json) -> {
		};

		players = new SparseArray<>();
		playerPool = new PlayerPool();
	}

	public void registerPlayer(Integer audioKey, AudioPlayer player) {
		players.put(audioKey, player);
	}

	public boolean isPlayerAvailable(Integer audioKey) {
		return players.get(audioKey) != null;
	}

	public AudioPlayer getPlayer(Integer audioKey) {
		return players.get(audioKey);
	}

	public void unregisterPlayer(Integer audioKey) {
		players.remove(audioKey);
	}

	public PlayerPool getPlayerPool() {
		return playerPool;
	}

	public void create(Integer audioKey, AudioPojo pojo) {
		// An existing player is left as it is.
		if (isPlayerAvailable(audioKey)) return;
		createPlayer(audioKey);
	}

	public void load(final Integer audioKey, final AudioPojo pojo) {
		AudioPlayer player;
		// A reused player is released and reset before the new load. The cast requires the player
		// under this key to be an AudioTask, as createPlayer makes, while registerPlayer accepts
		// any AudioPlayer.
		if (isPlayerAvailable(audioKey)) {
			player = getPlayer(audioKey);
			player.release();
			releasePlayer((AudioTask) player);
		} else {
			player = createPlayer(audioKey);
		}

		// Callbacks are wired before loading starts, so load results reach the current pojo's ids.
		preparePlayer((AudioTask) player, pojo.url);
		prepareCallbacks(player, pojo);

		// Only http and https URLs count as network URLs; anything else is treated as an asset
		// path.
		if (URLUtil.isNetworkUrl(pojo.url)) {
			loadFromWeb(player, pojo);
		} else {
			player.loadAsset(pojo.url);
		}
	}

	public void play(final Integer audioKey) {
		if (isPlayerAvailable(audioKey)) {
			getPlayer(audioKey).play();
		}
	}

	public void pause(final Integer audioKey) {
		if (isPlayerAvailable(audioKey)) {
			getPlayer(audioKey).pause();
		}
	}

	public void stop(final Integer audioKey) {
		if (isPlayerAvailable(audioKey)) {
			getPlayer(audioKey).stop();
		}
	}

	public void release(final Integer audioKey) {
		if (isPlayerAvailable(audioKey)) {
			getPlayer(audioKey).release();
		}
	}

	/**
	 * A null argument restores a no-op listener instead of storing null.
	 */
	public void registerResultListeners(Action2<Integer, Integer> intResultListener,
										Action1<String> strResultListener) {
		this.intResultListener = intResultListener;
		this.strResultListener = strResultListener;

		if (intResultListener == null) {
			this.intResultListener = (key, value) -> {
			};
		}

		if (strResultListener == null) {
			this.strResultListener = (json) -> {
			};
		}
	}

	private void loadFromWeb(final AudioPlayer player, final AudioPojo pojo) {
		// The download runs inside map on an io thread once subscribe() is called. On success the
		// saved file path goes to player.loadFile; on failure the error code goes to the
		// load-finish callback id, if the pojo has one.
		Observable.just(pojo)
				  .observeOn(Schedulers.io())
				  .map((loaded) -> FileFromUrlTask.with(LibCommonsCore.getGlobalContext(), loaded.url)
												  .setOnLoaded((context, file) -> player.loadFile(file))
												  .setOnError((code, message) -> {
													  if (loaded.loadFinishCallback != null) {
														  reportResult(loaded.loadFinishCallback, code);
													  }
												  })
												  .load())
				  .observeOn(AndroidSchedulers.mainThread())
				  .subscribe();
	}

	private AudioTask createPlayer(Integer audioKey) {
		AudioTask player = new AudioTask();
		players.put(audioKey, player);
		return player;
	}

	private void preparePlayer(final AudioTask player, final String url) {
		player.preparePlayer(url);
	}

	private void releasePlayer(final AudioTask player) {
		player.releasePlayer();
	}

	private void prepareCallbacks(AudioPlayer player, final AudioPojo pojo) {
		// Each missing callback is set to null, so ids from a previous load on a reused player
		// stop receiving results.
		if (pojo.loadFinishCallback != null) {
			player.setOnLoadFinish(status -> reportResult(pojo.loadFinishCallback, status));
		} else {
			player.setOnLoadFinish(null);
		}

		if (pojo.finishCallback != null) {
			player.setOnFinish(status -> reportResult(pojo.finishCallback, status));
		} else {
			player.setOnFinish(null);
		}

		if (pojo.progressCallback != null) {
			// One progress object is reused for each load: every tick overwrites position and
			// duration and sends it as JSON with the pojo's progress callback id.
			final AudioProgressPojo progressPojo = new AudioProgressPojo();
			progressPojo.callback = pojo.progressCallback;

			player.setProgressListener((position, duration) -> {
				progressPojo.position = position;
				progressPojo.duration = duration;
				reportResult(StorageUtils.toJson(progressPojo));
			}, pojo.progressInterval);
		} else {
			// A null period makes the player fall back to its default of 40 ms.
			player.setProgressListener(null, null);
		}
	}

	/**
	 * Example: callback id 7 with status 0 reaches the int listener as (7, 0).
	 */
	private void reportResult(final int sessionKey, final int result) {
		intResultListener.call(sessionKey, result);
	}

	private void reportResult(final String json) {
		strResultListener.call(json);
	}
}
