/*
 * Turns a .bv file into 16-bit mono samples and plays them at 8000 Hz through a streaming
 * AudioTrack. loadFile reads the file and either copies the samples directly or runs them through
 * the native decoder. prepare then splits the samples into 256-sample chunks and sets an end
 * marker that posts a finish message to the owner's Handler. playOrPause starts or pauses the
 * track, and a writer thread feeds it chunks until paused or out of data. nextChunk, trackLoaded
 * and writer are shared between these threads under the object's lock.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.thinkit.libtmfe.test.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class BVPlayer {

    /**
     * Compressed bytes passed per decoder call. Each byte yields 4 samples, so a full block gives
     * 80.
     */
    private static final int CHUNK_SIZE = 20;
    private static JNI mVREngine = new JNI();

    AudioTrack track = null;
    private short[] allData;
    Context context = null;
    Handler handler = null;

    boolean isPlaying = false;

    /**
     * Samples per write to the track.
     */
    private final int CHUNK = 256;
    ArrayList<short[]> chunks = new ArrayList<short[]>();

    File file = null;

    public BVPlayer(Context context,Handler handler)
    {
        this.context = context;
        this.handler = handler;
        init();
    }

    private void init()
    {
        // Streaming mode with the minimum buffer means track.write blocks until the track has
        // room.
        int minBufSize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                AudioTrack.MODE_STREAM);
    }

    public void loadFile(File file)
    {
        this.file=file;
        FileInputStream fin = null;
        byte[] rawTTSData=null;

        try {
            fin = new FileInputStream(file);
            // The whole file is held in memory, and its length is cast to int.
            rawTTSData = new byte[(int) file.length()];
            fin.read(rawTTSData);
        } catch (IOException e) {
            Log.e("Allatra BV32","Exception while reading file " + e);
            return;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    // failure to close is ignored
                }
            }
        }

        if (rawTTSData.length == 0) {
            return;
        }

        int INHEADER_LENGTH=4;

        // A first header byte of 1 marks the bytes after the 4-byte header as little-endian
        // samples, so a 1004-byte file gives 500 samples.
        if(rawTTSData[0] == 1)
        {
            ByteBuffer byteBuffer = ByteBuffer.wrap(rawTTSData, INHEADER_LENGTH, rawTTSData.length - INHEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
            if (shortBuffer != null)
            {
                allData = new short[shortBuffer.capacity()];
                shortBuffer.get(allData);
            }
        }else{
            // Any other first byte means compressed data. The decoder is started before the block
            // loop and stopped after it.
            mVREngine.mfeDecStart(0);

            byte adpcm[]=new byte[CHUNK_SIZE];
            short pcm[]= new short[160];
            // Each compressed byte after the header yields 4 samples, so 1004 bytes give 4000.
            short allPCM[] = new short[(rawTTSData.length-INHEADER_LENGTH)*4];
            int nSizeToProcess=0;
            int nAdpcmPos=0;
            int samplesDecoded=0;

            for(nAdpcmPos=INHEADER_LENGTH;nAdpcmPos<rawTTSData.length;nAdpcmPos+=CHUNK_SIZE)
            {
                // The last block may be short. With 1010 bytes there are 50 full blocks, and then
                // 6 bytes yield 24 samples. The rest of adpcm still holds the previous block, but
                // only nSizeToProcess*4 samples are kept.
                nSizeToProcess = ((rawTTSData.length-nAdpcmPos) >= CHUNK_SIZE) ? CHUNK_SIZE : (rawTTSData.length-nAdpcmPos);
                System.arraycopy( rawTTSData, nAdpcmPos, adpcm, 0, nSizeToProcess );
                mVREngine.mfeDecRun(adpcm, pcm, 0);
                for(int i=0;i<(nSizeToProcess*4);i++)
                {
                    allPCM[samplesDecoded]=pcm[i];
                    samplesDecoded++;
                }
            }
            mVREngine.mfeDecStop(0);

            allData =allPCM;
        }

        prepare();
    }

    public void play()
    {
        playOrPause();
    }

    public void pause()
    {
        playOrPause();
    }

    /**
     * play() and pause() both toggle, so calling play() while playing pauses. A start after a pause
     * carries on from the next unwritten chunk; a start after the end, stop() or a new load begins
     * again at the first chunk.
     */
    public void playOrPause() {
        Log.i("BVPlayer","Playing: " + isPlaying);
        if (isPlaying) {
            track.pause();
            isPlaying = false;
        } else {
            synchronized (this) {
                if(trackLoaded) {
                    track.stop();
                    trackLoaded = false;
                    nextChunk = 0;
                }
                track.play();
                isPlaying = true;
                if (writer == null) {
                    writer = new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    doPlay();
                                }
                            }
                    );
                    writer.start();
                }
            }
        }
    }
    /**
     * For 600 samples: 600/256 gives 2 with 88 left over, so there are 3 chunks covering 0-256,
     * 256-512 and 512-600.
     */
    private void prepare()
    {
        int nChunk = (allData.length/CHUNK);

        if((allData.length%CHUNK) != 0)
            nChunk++;

        chunks.clear();
        // Setting trackLoaded makes the next start stop the track and begin again at chunk 0.
        trackLoaded = true;

        for(int i=0;i< nChunk;i++)
        {
            if(i!=nChunk-1)
            {
                chunks.add(subArray(allData,i*CHUNK,(i+1)*CHUNK));
            }else
            {
                chunks.add(subArray(allData,i*CHUNK,allData.length));
            }
        }

        // The marker is set at the total frame count, which for mono is the sample count, so it
        // fires once all data has played.
        track.setNotificationMarkerPosition(allData.length);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPeriodicNotification(AudioTrack audioTrack) {

            }

            @Override
            public void onMarkerReached(AudioTrack audioTrack) {
                // After the end, trackLoaded is set again so that a replay starts from the first
                // chunk.
                isPlaying = false;
                trackLoaded = true;
                Log.d("BVPlayer", "Audio track end of file reached...");
                Message m = handler.obtainMessage(AudioPlayer.BV32_AUDIO_FINISH_MSG, null);
                handler.sendMessage(m);
            }
        });
    }

    public void stop()
    {
        track.stop();
        isPlaying = false;
        trackLoaded = true;
    }

    public int getPosition()
    {
        // Frames at 8000 Hz divided by 8 give milliseconds, so 16000 frames are 2000 ms.
        return track.getPlaybackHeadPosition()/8;
    }

    public int getDuration()
    {
        return allData.length/8;
    }

    /*
    * doPlay : Plays the audio from BV-32 , called in a separate thread.
    * */
    private void doPlay()
    {
        // Runs on the writer thread and exits when paused or when all chunks are written, clearing
        // writer so the next start spawns a new thread.
        while(true) {
            short[] chunk;
            synchronized (this) {
                if(!isPlaying || nextChunk >= chunks.size()) {
                    writer = null;
                    return;
                }
                chunk = chunks.get(nextChunk++);
            }
            // The write happens outside the lock, since it can block, so that playOrPause can
            // still take the lock meanwhile.
            track.write(chunk, 0, chunk.length);
        }
    }

    public boolean isPlaying()
    {
        // Both the flag and the track's own play state must agree before the player counts as
        // playing.
        if(isPlaying && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            return true;
        else
            return false;
    }

    /**
     * Copies orig from index i up to but not including j.
     */
    private short[] subArray(short[] orig,int i,int j)
    {
        short[] data = new short[j-i];
        for(int k=i;k<j;k++)
        {
            data[k-i]=orig[k];
        }
        return data;
    }

    public void release()
    {
        track.release();
    }

    private boolean trackLoaded=false;
    private int nextChunk = 0;
    private Thread writer = null;
}
