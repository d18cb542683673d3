/*
 * Hands out audio players by file type and takes them back for reuse. Paths ending in .bv get a
 * BVPlayer and all others get a NativeAudioPlayer, each kind drawn from its own list.
 */
package com.allatra.commons.audio;

import java.util.ArrayList;
import java.util.List;

public class PlayerPool {
    private List<NativeAudioPlayer> nativePool;
    private List<BVPlayer> bvPool;

    public PlayerPool() {
        nativePool = new ArrayList<>();
        bvPool = new ArrayList<>();
    }

    public AudioPlayer get(String path) {
        final AudioPlayer player;
        if (isBVFile(path)) {
            player = getBVPlayer();
        } else {
            player = getNativePlayer();
        }
        return player;
    }

    /**
     * Any player that is not a BVPlayer is cast to NativeAudioPlayer, so only those two kinds may
     * be returned here; the pool neither resets nor releases them.
     */
    public void release(AudioPlayer player) {
        if (player instanceof BVPlayer) {
            bvPool.add((BVPlayer) player);
        } else {
            nativePool.add((NativeAudioPlayer) player);
        }
    }

    private AudioPlayer getBVPlayer() {
        AudioPlayer player;
        // A pooled player is reused only when the list holds two or more; with zero or one a new
        // BVPlayer is built, so a single returned player stays in the list.
        if (bvPool.size() > 1) {
            player = bvPool.get(0);
            bvPool.remove(player);
        } else {
            player = new BVPlayer();
        }
        return player;
    }

    private AudioPlayer getNativePlayer() {
        AudioPlayer player;
        if (nativePool.size() > 1) {
            player = nativePool.get(0);
            nativePool.remove(player);
        } else {
            player = new NativeAudioPlayer();
        }
        return player;
    }

    private boolean isBVFile(String path) {
        // The match is case-sensitive, so "a.BV" gets a native player.
        return path.endsWith(".bv");
    }
}
