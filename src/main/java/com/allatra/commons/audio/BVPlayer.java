/*
 * Plays an audio file as 16-bit mono PCM at 8000 Hz through a streaming AudioTrack. Loading reads
 * the whole file and skips its first 4 bytes. If the first byte is 1, the rest is taken as
 * little-endian samples; otherwise the native JNI decoder decodes it block by block. The samples
 * are then cut into 256-sample chunks. play starts the track and a thread that writes those
 * chunks, and a notification marker at the sample count is tied to onPlayFinish. Statuses passed
 * on are 0 for success, 100 for a failed load and 101 for a refused or failed play.
 */
package com.allatra.commons.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.thinkit.libtmfe.test.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

public class BVPlayer extends BaseAudioPlayer {
	/**
	 * Encoded bytes per decode call; each block yields four samples per input byte, so 80 for a
	 * full block.
	 */
	private static final int CHUNK_SIZE = 20;
	/**
	 * Static, so every BVPlayer shares one decoder; each file's decode runs between mfeDecStart
	 * and mfeDecStop.
	 */
	private static JNI mVREngine = new JNI();
	/**
	 * Samples per write to the track.
	 */
	private final int CHUNK = 256;
	private final AudioTrack track;
	private boolean isPlaying;
	private boolean trackLoaded;
	private ArrayList<short[]> chunks = new ArrayList<>();
	private short[] allData;
	/**
	 * Volatile because doPlay reads it on the writer thread while play and release replace or
	 * clear it on other threads; a changed value tells the old writer loop to stop.
	 */
	private volatile Thread playerThread;

	public BVPlayer() {
		// getMinBufferSize gives the smallest streaming buffer for 8000 Hz mono 16-bit, and the
		// track uses exactly that size.
		int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Streaming, so the player thread writes samples after play() starts the track.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
	}

	@Override
	public void loadFile(String filename) {
		short[] previousData = allData;
		loadFromFile(new File(filename));
		// On failure loadFromFile has already reported 100 and leaves allData unchanged, so
		// success shows as a new array and is reported once with 0.
		if (allData != previousData) onPrepared(0);
	}

	@Override
	public void loadAsset(String assetFilename) {
		short[] previousData = allData;
		loadFromFile(new File(assetFilename));
		if (allData != previousData) onPrepared(0);
	}

	@Override
	public void play() {
		// A second play while playing is refused with 101 rather than restarting.
		if (!isReady || isPlaying()) {
			onFinish(101);
		} else {
			try {
				// trackLoaded is set when a writer pass ends; from then on the track is stopped
				// before each new play.
				if (trackLoaded) {
					track.stop();
				}
				track.play();
				isPlaying = true;
			} catch (Exception e) {
				onFinish(101);
			}
			// Writing happens off the caller's thread because streaming writes block until the
			// track has room.
			playerThread = new Thread(this::doPlay);
			playerThread.start();
		}
	}

	@Override
	public void pause() {
		if (!isPlaying()) return;
		track.pause();
		isPlaying = false;
	}

	@Override
	public void stop() {
		track.stop();
		isPlaying = false;
	}

	@Override
	public void release() {
		super.release();
		if (isPlaying()) stop();
		interruptPlayerThread();
		track.release();
		trackLoaded = false;
		allData = null;
		chunks = new ArrayList<>();
	}

	@Override
	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public int getPosition() {
		// Example: a head position of 16000 gives 16000 / 4 / 2 = 2000.
		return (track.getPlaybackHeadPosition() / 4 / 2);
	}

	@Override
	public int getDuration() {
		// allData is null before a load and after release, so this needs loaded data.
		return allData.length / 4 / 2;
	}

	private void interruptPlayerThread() {
		if (playerThread != null) {
			playerThread.interrupt();
			playerThread = null;
		}
	}

	private void onPlayFinish(AudioTrack track) {
		isPlaying = false;
		onFinish(0);
		interruptPlayerThread();
	}

	private void doPlay() {
		for (short[] chunk : chunks) {
			// Stops once release or onPlayFinish has cleared playerThread, or a later play has
			// replaced it.
			if (playerThread != Thread.currentThread()) break;
			if (isPlaying()) {
				track.write(chunk, 0, chunk.length);
			}
		}
		// Set even when the loop broke early.
		trackLoaded = true;
	}

	private void loadFromFile(File file) {
		byte bytes[];
		try (FileInputStream fis = new FileInputStream(file)) {
			// read all data to a byte array
			bytes = new byte[(int) file.length()];
			fis.read(bytes);
		} catch (IOException exc) {
			Timber.e("Exception while reading file " + exc);
			onPrepared(100);
			return;
		}
		// An empty file is reported as a failed load, the same as a read error.
		if (bytes.length == 0) {
			onPrepared(100);
			return;
		}
		// check if compressed
		if (bytes[0] == (byte) 1) {
			// all data as uncompressed 16 bit shorts
			ShortBuffer buffer =
					ByteBuffer.wrap(bytes, 4, bytes.length - 4).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			// The capacity is (length − 4) / 2 samples, so a 10-byte file gives 3.
			allData = new short[buffer.capacity()];
			buffer.get(allData);
		} else {
			mVREngine.mfeDecStart(0);
			byte tmpb[] = new byte[CHUNK_SIZE];
			short tmps[] = new short[CHUNK_SIZE * 8];
			// Decoding yields four samples per encoded byte, so this is the exact total. Example:
			// 47 bytes leave 43 after the first 4, read as blocks of 20, 20 and 3 that yield 80,
			// 80 and 12 samples, 172 in all.
			allData = new short[(bytes.length - 4) * 4];
			int srci = 4;
			int dsti = 0;
			while (srci < bytes.length) {
				// find the length of the next block
				int cpylen = CHUNK_SIZE;
				// The last block may be shorter than 20 bytes, and only cpylen × 4 samples of its
				// output are copied.
				if ((bytes.length - srci) < cpylen) cpylen = (bytes.length - srci);
				// copy the encoded block
				System.arraycopy(bytes, srci, tmpb, 0, cpylen);
				// update input position
				srci += cpylen;
				// decode the block
				mVREngine.mfeDecRun(tmpb, tmps, 0);
				// copy decoded uncompressed 16 bit shorts to the concatenation store
				for (int i = 0; i < (cpylen * 4); i++) {
					allData[dsti++] = tmps[i];
				}
			}
			mVREngine.mfeDecStop(0);
		}
		// Reached only after data was read, since the error paths return before it.
		prepare();
	}

	private void prepare() {
		// Ceiling division: 600 samples give 2 full chunks plus one of 88, so 3 chunks.
		int chunksNumber = allData.length / CHUNK;
		if (allData.length % CHUNK != 0) {
			chunksNumber++;
		}

		// Chunks are appended to the existing list; release is what replaces it with an empty one.
		for (int i = 0; i < chunksNumber; i++) {
			if (i != chunksNumber - 1) {
				chunks.add(ArrayUtils.subarray(allData, i * CHUNK, (i + 1) * CHUNK));
			} else {
				chunks.add(ArrayUtils.subarray(allData, i * CHUNK, allData.length));
			}
		}
		// The marker is counted in frames, and with mono 16-bit audio one sample is one frame, so
		// it sits at the last sample.
		track.setNotificationMarkerPosition(allData.length);
		track.setPlaybackPositionUpdateListener(new OnMarkerReachedListener(this::onPlayFinish));
	}
}
