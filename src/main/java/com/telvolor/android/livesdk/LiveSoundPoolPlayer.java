/*
 * Loads the correct and error clips into a SoundPool when constructed, then plays them by resource
 * id at half volume until release() drops the pool.
 */
package com.telvolor.android.livesdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/** Play short sound clips using SoundPool */
class LiveSoundPoolPlayer {
    private SoundPool mShortPlayer= null;
    /**
     * Maps each raw resource id to the sample id that SoundPool.load returned, so callers pass
     * resource ids rather than sample ids.
     */
    private HashMap mSounds = new HashMap();

    LiveSoundPoolPlayer(Context context) {

        // Up to 4 streams allowed at the same time
        mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSounds.put(R.raw.correct, mShortPlayer.load(context, R.raw.correct, 1));
        mSounds.put(R.raw.error, mShortPlayer.load(context, R.raw.error, 1));
    }

    void playShortResource(int id) {
        if (mShortPlayer != null) {
            int sound =(Integer) mSounds.get(id);
            mShortPlayer.play(sound, 0.5f, 0.5f, 0, 0, 1);
        }
    }

    void release() {
        // Cleanup
        mShortPlayer.release();
        mShortPlayer= null;
    }
}
