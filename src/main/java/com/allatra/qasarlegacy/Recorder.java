/*
 * Records 8 kHz mono 16-bit audio from the microphone, or from a WAV file path obtained from
 * mFileURL, and reports progress to a Handler. With recognition enabled, run BV32-encodes the
 * samples while the encoder watches for the end of speech. It falls back to raw PCM for non-silent
 * recordings of at most 1200 ms or with no BV32 output, then frames the audio with id, language
 * and grammar and sends it over a socket that the constructor opens and run reopens after
 * failures. The JSON reply gives an audio URL whose hash names the cache file that receives the
 * sent audio, and the reply itself is posted as QASAR_RESULT_MSG. With recognition disabled, run
 * only collects raw PCM and sends nothing. Set the options and call setRecording(true) before run;
 * RecStop from another thread ends the loop, and release frees the socket and encoder.
 */
package com.allatra.qasarlegacy;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.IOUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.filecache.CacheUtils;
import com.allatra.filecache.dto.CacheDirectoryDTO;
import com.allatra.libanalytics.AnalyticsCore;
import com.allatra.network.NetworkCore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps one socket and one encoder across recordings; each call to run performs a
 * single record, send and result cycle and then returns.
 */
public class Recorder implements Runnable {

    public static final String TAG = Recorder.class.getSimpleName();


    /**
     * Shared by all instances: the number of successful recognition replies, used to keep
     * averageASRTime as a running mean.
     */
    private static long countASRAttempts;

    /**
     * Running mean, over all instances, of the milliseconds from the first send attempt to a
     * non-empty reply.
     */
    private static long averageASRTime;


    /**
     * Handler message codes; error and status codes carry a status string in Message.obj, and
     * VOLUME_NOTIFY_MSG carries the level in arg1.
     */
    public static final int
            QASAR_RESULT_MSG = 1007,
            QASAR_RECOGNIZING_MSG = 1006,
            RECORDER_ERROR_MSG = 1005,
            QASAR_CONNECTION_ERROR_MSG = 1002,
            INIT_SUCCESS_MSG = 1001,
            NO_CONNECTION_ERROR_MSG = 1003,
            VOLUME_NOTIFY_MSG = 1004;


    public static final int
            QASAR_NO_ERROR = 0,
            QASAR_ERROR_CONNECT_FAILED = 1,
            QASAR_ERROR_NO_CONNECTION = 2;

    /**
     * Posted after a BV32 recording that produced audio, with arg1 the start and arg2 the end of
     * speech as reported by the encoder, or 0 and the PCM duration in milliseconds when PCM is
     * sent; the end is never below the start.
     */
    public static final int INFO_NOTIFY_MSG = 1008;


    /**
     * Last level from calculateVolume (clamped to 0..10000) or from the encoder; it is also
     * written from the helper threads that volumeNotify starts.
     */
    public volatile int volume;


    private String mTargetLanguage;

    private Handler mHandler;

    private boolean mDisableRecognition;

    private String mQasarId;

    /**
     * While true, the recording loop blocks in wait() on this instance before each read, so after
     * clearing it the instance must be notified for the loop to resume.
     */
    public boolean pleaseWait;

    /**
     * Controls the recording loop: run reads until this becomes false, so it must be set true
     * before run starts or nothing is read.
     */
    private volatile boolean isRecording;

    private AudioRecord recordInstance = null;

    private URL mRecordUrl;

    private String mGrammar;

    private long mLastSilenceTime;

    private volatile Socket mSocket;

    /**
     * Gain in percent applied to every sample; 100 leaves the samples untouched.
     */
    private int mMicVolume;

    private static final int frequency = 8000;

    private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    private static final int bytesPerSample = 2;

    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Recordings of at most this many milliseconds of PCM are sent as PCM instead of BV32; it is
     * also the default mic timeout.
     */
    private static final int BV32_MINIMAL_DURATION = 1200;

    /**
     * Socket read timeout in milliseconds, so a reply that does not arrive within 10 s ends the
     * attempt with an exception.
     */
    private static final int REC_TIMEOUT = 10000;

    /**
     * Samples per read when the input is a file; microphone reads always use 1024 samples.
     */
    private int mBufferSize;

    private int mMicTimeOut;

    /**
     * For file input only: true stops at end of file, false feeds zeros so the encoder can still
     * detect the end of speech.
     */
    private boolean mManualStop;

    /**
     * When set, run reads the next recording from this source instead of the microphone and clears
     * it, so each value serves exactly one run.
     */
    private String mFileURL;

    private final boolean mUseBV32;

    private final boolean mUseBV32TestServer;

    /**
     * Besides writing a WAV file, this lifts the 160000-byte cap on collected PCM.
     */
    private boolean mSavePCMToFile;

    private boolean mSaveBV32ToFile;

    private boolean mSaveJSONManifestToFile;

    private volatile boolean isCancelled;

    /**
     * While false, the socket opened in the constructor is reused between runs and closed only
     * after a failed attempt or by release.
     */
    private boolean OPEN_SOCKET_EVERY_RECOGNITION_ATTEMPT = false;

    /**
     * Null when recognition is disabled; only the BV32 branch of run, volumeNotifyBv32, RecStop
     * and release use it.
     */
    private BV32Encoder mBv32Encoder;

    private final boolean mCollectPCMData;


    /**
     * Posts exactly one message before returning (INIT_SUCCESS_MSG, QASAR_CONNECTION_ERROR_MSG or
     * NO_CONNECTION_ERROR_MSG), so the Handler must be ready when the object is built; url must be
     * non-null unless recognition is disabled.
     */
    public Recorder(Handler handler, String qasarId, URL url, String targetLanguage, boolean disableRecognition) {

        mUseBV32 = true;

        mUseBV32TestServer = false;

        mCollectPCMData = true;

        mSavePCMToFile = false;

        mSaveBV32ToFile = false;

        mSaveJSONManifestToFile = false;

        mDisableRecognition = false;

        isRecording = false;

        isCancelled = false;

        recordInstance = null;

        pleaseWait = false;

        volume = 0;

        mMicTimeOut = BV32_MINIMAL_DURATION;

        mLastSilenceTime = 0;

        mMicVolume = 100;

        mBufferSize = 1024;

        mManualStop = true;

        mFileURL = null;
        mHandler = handler;

        mDisableRecognition = disableRecognition;

        if (mDisableRecognition) {

            // run and the debug file name call methods on mGrammar, so it is given a non-null
            // value in this mode.
            mGrammar = "";

            SendMessage(INIT_SUCCESS_MSG, null);
        } else {
            mQasarId = qasarId;

            mRecordUrl = url;

            mTargetLanguage = targetLanguage;

            String server_IP = mRecordUrl.getHost();

            // A single preference switches on all three debug outputs: the BV32 file, the WAV file
            // and the JSON manifest.
            boolean savePcmToFile = PreferenceManager
                    .getDefaultSharedPreferences(CommonsCoreKt.getAppContext())
                    .getBoolean("SaveDebugASRAudio", false);

            mSaveJSONManifestToFile = savePcmToFile;

            mSaveBV32ToFile = savePcmToFile;

            mSavePCMToFile = savePcmToFile;

            // Created even when the socket fails, so a later run can still encode and then
            // reconnect while sending.
            mBv32Encoder = new BV32Encoder();
            mBv32Encoder.init();

            // A host equal to this marker value takes the no-connection path, just as having no
            // network does.
            if (NetworkCore.INSTANCE.isConnected() && !server_IP.equals("TEST_NO_CONNECTION_ERROR")) {
                if (OPEN_SOCKET_EVERY_RECOGNITION_ATTEMPT) {
                    SendMessage(INIT_SUCCESS_MSG, null);
                } else {
                    // ConnectSocket returns true on failure.
                    boolean bSocketError = ConnectSocket();

                    if (bSocketError) {

                        SendMessage(QASAR_CONNECTION_ERROR_MSG, "QASAR_CONNECTION_ERROR");
                    } else {

                        SendMessage(INIT_SUCCESS_MSG, null);
                    }
                }

            } else {

                SendMessage(NO_CONNECTION_ERROR_MSG, "NO_CONNECTION_ERROR");
            }
        }
    }

    /**
     * Returns true when the connection failed, leaving mSocket null; on success it sets the 10 s
     * read timeout. The Socket constructor connects at once and blocks until it succeeds or fails.
     */
    private boolean ConnectSocket() {

        boolean bSocketError = true;

        String server_IP = mRecordUrl.getHost();

        try {
            mSocket = new Socket(server_IP, mRecordUrl.getPort());

            if (mSocket != null) {

                Log.v("Allatra", "Connected to " + mSocket.getInetAddress() + ":" + mSocket.getPort());

                mSocket.setSoTimeout(REC_TIMEOUT);

                bSocketError = false;

            }
        } catch (UnknownHostException e) {

            e.printStackTrace();
            mSocket = null;
        } catch (IOException e) {

            e.printStackTrace();

            mSocket = null;
        }
        return bSocketError;
    }

    /**
     * The status string goes into Message.obj and is null when there is none.
     */
    private void SendMessage(final int message, final String status) {

        Message msg = mHandler.obtainMessage(message, status);

        mHandler.sendMessage(msg);
    }

    /**
     * For example, 50 halves every sample; changeVolume reads it on the recording thread.
     */
    public void setMicVolume(int volume) {

        mMicVolume = volume;
    }

    public void setBufferSize(int size) {

        mBufferSize = size;
    }

    public void setManualStop(boolean bManualStop) {

        mManualStop = bManualStop;
    }

    public void setFileURL(String url) {

        mFileURL = url;
    }

    public void setTargetLanguage(final String language) {

        mTargetLanguage = language;
    }

    public void setRecording(boolean isRecording) {

        this.isRecording = isRecording;
    }

    public boolean isRecording() {

        return isRecording;
    }

    /**
     * Must be non-null before run: it is compared with special grammar values, sent in the request
     * and used in debug file names.
     */
    public void setRecGrammar(String grammar) {

        mGrammar = grammar;
    }

    public void setMicTimeOut(final int iMicTimeOut) {

        mMicTimeOut = iMicTimeOut;
    }

    /**
     * Has effect only while recording. With keepResult false the run is marked cancelled and posts
     * QASAR_RECORDING_CANCELLED instead of sending; either way the loop exits at its next
     * isRecording check, after the read in progress.
     */
    public void RecStop(boolean keepResult) {

        if (isRecording()) {
            isCancelled = !keepResult;

            setRecording(false);

            if (mBv32Encoder != null) {

                mBv32Encoder.stop();
            }
        }
    }

    /**
     * Closing and nulling the socket makes the next send attempt reconnect through ConnectSocket.
     */
    private void closeSocket() {

        if (mSocket != null) {

            try {

                mSocket.close();
            } catch (IOException e) {

                e.printStackTrace();
            }

            mSocket = null;
        }
    }

    /**
     * Closes the socket and frees the encoder; an encoder failure is only logged.
     */
    public void release() {

        closeSocket();

        if (mBv32Encoder != null) {
            try {
                mBv32Encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from run's finally block, so the microphone is freed on every exit path; stop is
     * called only while the recorder is actually recording, and a RuntimeException from either
     * step is only logged.
     */
    public void TerminateRecording() {

        Log.v("Allatra", "Terminate recorder");

        if (recordInstance != null) {

            try {
                if (recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

                    recordInstance.stop();

                }
            } catch (RuntimeException e) {

                e.printStackTrace();
            }

            if (recordInstance != null) {

                try {

                    Log.v("Allatra", "Release audio recorder");

                    recordInstance.release();

                } catch (RuntimeException e) {

                    e.printStackTrace();

                }
            }

            recordInstance = null;
        }
    }

    /**
     * Computes the level of raw PCM bytes on a new thread and posts it as VOLUME_NOTIFY_MSG with
     * the level in arg1; each buffer read starts one such thread.
     */
    private synchronized void volumeNotify(final byte[] buffer, final int bytesRead) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                calculateVolume(buffer, bytesRead);

                Message msg = mHandler.obtainMessage(VOLUME_NOTIFY_MSG, null);

                msg.arg1 = volume;

                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Unlike volumeNotify, the encoder computes the level on the calling thread and stores it in
     * volume before the post, so only the message is sent from a new thread.
     */
    private synchronized void volumeNotifyBv32(final short[] buffer, final int bytesRead) {
        final int level = mBv32Encoder.calculateVolumeIntValue(buffer, bytesRead);

        volume = level;

        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = mHandler.obtainMessage(VOLUME_NOTIFY_MSG, null);

                msg.arg1 = level;

                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Mean square of the little-endian 16-bit samples, scaled by 0.25 / 10 * 0.166 / 6 and
     * rounded; because sum is an int, each += truncates. Example: 1024 bytes of samples all equal
     * to 1000 give each term 1000000 / 512 = 1953.125, a sum of 999936, and a level of about
     * 691.6, which becomes 692. A count of 0 becomes 1 so the divisor stays non-zero.
     */
    private int calculateVolume(byte[] buffer, int bytesRead) {

        int n = bytesRead;

        if (n == 0) n = 1;

        int sum = 0;
        double amplitude = 0;
        byte[] temp = new byte[2];

        for (int i = 0; i < n; i = i + 2) {
            temp[0] = buffer[i];
            temp[1] = buffer[i + 1];

            try {
                amplitude = ByteArrayToInt(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            sum += amplitude * amplitude / ((double) n / bytesPerSample);
        }

        double level = sum * 0.25;

        level /= 10;

        level *= 0.166; // 1 / 6

        level /= 6;

        volume = (int) level;

        // A fraction above .5 rounds up and exactly .5 rounds down; the result is then clamped to
        // 0..10000.
        if (level - volume > 0.5)

            volume++;

        if (volume > 10000)

            volume = 10000;

        if (volume < 0) volume = 0;

        return volume;
    }

    /**
     * Reads bb[0] as the low and bb[1] as the high byte, giving a little-endian signed 16-bit
     * value; for example {0x34, 0x12} gives 0x1234 = 4660, and {0x00, 0x80} gives -32768.
     */
    public static short ByteArrayToInt(byte[] bb) throws Exception {

        int shortLength = 2;

        short v = 0;

        for (int i = 0; i < shortLength; i++) {

            v += (bb[shortLength - 1 - i] & 0xff) << ((shortLength - 1 - i) * 8);
        }
        return v;
    }

    /**
     * Scales the first bytesRead samples (the count here is in samples) by mMicVolume percent
     * through a long, so 1000 at 50 becomes 500; the cast back to short keeps the low 16 bits.
     */
    private void changeVolume(short[] buffer, int bytesRead) {

        long temp;

        if (mMicVolume == 100) return;

        for (int i = 0; i < bytesRead; i++) {

            temp = (long) buffer[i] * mMicVolume / 100;
            buffer[i] = (short) temp;
        }
    }

    /**
     * Applies the same gain to little-endian byte pairs: {0xE8, 0x03} = 1000 at 50 gives 500,
     * written back as {0xF4, 0x01}. A trailing odd byte and a negative count leave the buffer
     * untouched.
     */
    private void changeVolume(byte[] buffer, int bytesRead) {

        long temp;

        if (mMicVolume == 100) return;

        for (int i = 0; i + 1 < bytesRead; i += 2) {

            temp = (long) (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)) * mMicVolume / 100;
            buffer[i] = (byte) temp;
            buffer[i + 1] = (byte) (temp >> 8);
        }
    }

    /**
     * Closing a ByteArrayOutputStream has no effect on its contents, so a closed stream can still
     * be read and written later in run.
     */
    private void closeOutputStream(ByteArrayOutputStream stream) {

        if (stream != null) {

            try {

                stream.close();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the audio as silence when the population standard deviation of the samples after the
     * 4-byte marker is below 500, or when fewer than 4 bytes exist. Example: samples alternating
     * +600 and -600 have a mean of 0 and a deviation of 600, so they are not silence.
     */
    private boolean detectSilence(ByteArrayOutputStream pcmOutputStream) {

        boolean result = false;

        if (pcmOutputStream.size() < 4) {

            return true;
        }

        // Skips the prefix marker that run writes and reads the rest as little-endian samples.
        ShortBuffer sb = ByteBuffer.wrap(pcmOutputStream.toByteArray(), 4, pcmOutputStream.size()-4).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();

        short buf[] = new short[sb.capacity()];

        sb.get(buf);

        float avg = 0;

        for (int j = 0; j < buf.length; j++) {

            avg += buf[j];
        }

        avg = avg / buf.length;

        float deviation = 0;

        for (int j = 0; j < buf.length; j++) {

            deviation += Math.pow((buf[j] - (double) avg), 2);
        }

        double sd = Math.sqrt(deviation / buf.length);

        Log.d("Recorder Recorder", "SD = " + sd);

        if (sd < 500) {

            result = true;
        }

        return result;
    }

    /**
     * Runs one full cycle and ends by posting at most one of RECORDER_ERROR_MSG or
     * QASAR_RESULT_MSG, with QASAR_RECOGNIZING_MSG before sending; a successful run in disabled
     * mode posts neither.
     */
    @Override
    public void run() {

        int minBufferSize = 0;

        int audioBufferSize = 8192;

        // With no server URL in recognition mode, run returns at once and posts nothing.
        if (mRecordUrl == null && !mDisableRecognition) {

            return;
        }

        boolean bFromFile = (mFileURL != null);

        boolean bRecordingError = false;

        String filePath = null;

        if (bFromFile) {

            // The source is resolved synchronously on this thread and then cleared, so the next
            // run uses the microphone unless a new source is set.
            filePath = NetworkCore.INSTANCE.getAsFileSync(mFileURL);

            setFileURL(null);
        }

        BufferedInputStream inputStream = null;

        ByteArrayOutputStream pcmOutputStream = new ByteArrayOutputStream();

        ByteArrayOutputStream audioDataOut = new ByteArrayOutputStream();

        // Holds the start time while recording and the recording duration afterwards
        long recordingStartTimeStamp = 0;

        int numberOfBytesRead;

        // Stays true unless the encoder detects the end of speech
        boolean bManualStop = true;

        int iRealAudioDuration = 0;

        // Reset so that a cancel from a previous run does not carry into this one.
        isCancelled = false;

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        byte[] buffer = null;

        // Bytes per read: 2048 (1024 samples, 128 ms at 8 kHz) from the microphone, or twice
        // mBufferSize from a file.
        int shortBuffMaxSize = 2 * ((bFromFile) ? mBufferSize : 1024);

        short[] shortBuffer = new short[shortBuffMaxSize / 2];

        Log.i("Recorder", "useBV32true");

        try {

            // This special grammar value forces the recording-error path.
            if (!mDisableRecognition && mGrammar.equals("TEST_RECORDING_ERROR")) {

                throw new IllegalArgumentException();
            }

            if (!bFromFile) {

                minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);

                // AudioRecord's internal buffer is at least 8192 bytes, or larger if the platform
                // minimum needs it.
                if (minBufferSize > audioBufferSize) {
                    audioBufferSize = minBufferSize;
                }

                recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, audioBufferSize);

            } else {

                inputStream = new BufferedInputStream(new FileInputStream(filePath));

                // Skips the 44-byte canonical WAV header so that only sample data is read.
                inputStream.skip(44);
            }

            // Disabled mode keeps raw PCM bytes in audioDataOut without encoding them.
            if (mDisableRecognition) {

                mLastSilenceTime = 0;

                buffer = new byte[shortBuffMaxSize];

                if (!bFromFile) {

                    recordInstance.startRecording();
                }

                while (isRecording) {

                    synchronized (this) {

                        while (pleaseWait) {

                            try {

                                wait();
                            } catch (Exception ex) {

                            }
                        }
                    }

                    numberOfBytesRead = bFromFile ? inputStream.read(buffer, 0, shortBuffMaxSize) : recordInstance.read(buffer, 0, shortBuffMaxSize);

                    changeVolume(buffer, numberOfBytesRead);

                    volumeNotify(buffer, numberOfBytesRead);

                    if (!mDisableRecognition) {

                        if (volume < 1667) {

                            if (mLastSilenceTime != 0 && System.currentTimeMillis() - mLastSilenceTime > mMicTimeOut) {
                                setRecording(false);
                            }
                        } else {

                            mLastSilenceTime = System.currentTimeMillis();
                        }
                    }

                    // A negative result (end of file or an AudioRecord error code) ends the loop
                    // before the write, which cannot take a negative length.
                    if (numberOfBytesRead < 0) {

                        break;
                    }

                    audioDataOut.write(buffer, 0, numberOfBytesRead);
                }
            } else {

                // The timeout goes to the encoder, which reports the end of speech through
                // getDetectFlag.
                mBv32Encoder.setMicTimeout(mMicTimeOut);

                mBv32Encoder.start();

                byte[] bv32Buffer = new byte[mBv32Encoder.getBufferSize()];

                if (bFromFile) {

                    buffer = new byte[shortBuffMaxSize];

                } else {

                    recordInstance.startRecording();
                }

                // 160000 samples of zero padding is 20 s at 8 kHz.
                final int MAX_ADDITIONAL_ZERO_DATA_SIZE_IN_SAMPLES = 160000;

                int numberOfSamplesRead;

                int endTime = 0;

                int iTotalAdditionalZeroDataSize = 0;

                recordingStartTimeStamp = System.currentTimeMillis();

                while (true) {

                    if (!isRecording) {

                        break;
                    }

                    // Pause recording

                    synchronized (this) {
                        while (pleaseWait) {
                            try {
                                wait();
                            } catch (Exception ex) {
                            }
                        }
                    }

                    if (!bFromFile) { // Read from microphone

                        // Reads samples, not bytes, into shortBuffer.
                        numberOfSamplesRead = recordInstance.read(shortBuffer, 0, shortBuffMaxSize / 2);

                        if (numberOfSamplesRead < 0) {

                            break;
                        }

                        changeVolume(shortBuffer, numberOfSamplesRead);

                    } else { // Read from file

                        // Stays -1 when the file is exhausted, which leads into the padding branch
                        // below.
                        numberOfSamplesRead = -1;

                        if (inputStream.available() > 0) {

                            numberOfBytesRead = inputStream.read(buffer, 0, shortBuffMaxSize);

                            if (numberOfBytesRead > 0) {

                                Log.d("Allatra BV32", "[TEST WARNING] numberOfBytesRead: " + numberOfBytesRead);

                                numberOfSamplesRead = numberOfBytesRead / 2;
                            }

                            // Converts the whole byte buffer into shortBuffer, whose length
                            // matches it exactly; entries past numberOfSamplesRead may hold
                            // earlier data but are not used.
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortBuffer);
                        }

                        // Pad with zero data after the end of file

                        if (numberOfSamplesRead <= 0) {

                            // mManualStop is the field set by setManualStop, not the local
                            // bManualStop that the manifest reports.
                            if (mManualStop) {

                                break;
                            } else { // Automatic stop

                                if (iTotalAdditionalZeroDataSize >= MAX_ADDITIONAL_ZERO_DATA_SIZE_IN_SAMPLES) { // The encoder never reported the end of speech

                                    Log.d("Allatra BV32", "[TEST WARNING] End of file reached. Max size of additional zero data reached: " + iTotalAdditionalZeroDataSize + " shorts");

                                    break;
                                }

                                // Each padded round adds one full buffer of zeros; with the
                                // default 1024 samples, the cap check breaks after 157 rounds (157
                                // * 1024 = 160768).
                                Arrays.fill(shortBuffer, (short)0);

                                numberOfSamplesRead = shortBuffMaxSize / 2;

                                iTotalAdditionalZeroDataSize += shortBuffMaxSize / 2;

                                Log.d("Allatra BV32", "[TEST WARNING] End of file reached. Adding zero data: " + iTotalAdditionalZeroDataSize + " shorts");
                            }
                        }
                    }

                    // Volume notification

                    volumeNotifyBv32(shortBuffer, numberOfSamplesRead);

                    // BV32 encoding and detect end of speech

                    int retCode = mBv32Encoder.encode(shortBuffer, numberOfSamplesRead, bv32Buffer, mBv32Encoder.getBufferSize());

                    // retCode is used as the number of BV32 bytes produced for this buffer.
                    audioDataOut.write(bv32Buffer, 0, retCode);

                    int detectFlag = mBv32Encoder.getDetectFlag();

                    // A flag above 1 is treated as the end of speech; if no BV32 output exists
                    // yet, the encoder is restarted and recording goes on instead.
                    if (detectFlag > 1) {

                        if (audioDataOut.size() <= 0) { //Prevent error from encoder, if not voices...

                            mBv32Encoder.stop();

                            mBv32Encoder.start();
                        }
                        else{

                            Log.d("Allatra BV32", "Detected end: " + detectFlag);

                            endTime = mBv32Encoder.getEndTime();

                            bManualStop = false;

                            // Clearing isRecording ends the loop at its next check, and this
                            // buffer's PCM is still collected below.
                            setRecording(false);

                            if (bFromFile) {

                                if (inputStream.available() > 0) {

                                    Log.d("Allatra BV32", "[TEST WARNING] Unexpected early end detected: " + detectFlag);
                                }
                            }
                        }
                    }

                    // PCM data is limited to 160000 bytes unless it is saved to a file
                    if (mSavePCMToFile || pcmOutputStream.size() < 160000) {

                        if (pcmOutputStream.size() == 0 && numberOfSamplesRead > 0) { // Prefix marker

                            // The marker 01 00 00 00 stays at the head of the PCM, so it counts
                            // toward the duration, is skipped by detectSilence and is part of any
                            // PCM that is sent or saved.
                            pcmOutputStream.write(0x01);

                            pcmOutputStream.write(0x00);

                            pcmOutputStream.write(0x00);

                            pcmOutputStream.write(0x00);
                        }

                        for (int i = 0; i < numberOfSamplesRead; i++) {

                            pcmOutputStream.write(shortBuffer[i] & 0xff);

                            pcmOutputStream.write((shortBuffer[i] >> 8) & 0xff);
                        }
                    }
                } // Read audio data loop end

                // Lets stop all and calculate durations

                if (bFromFile) {

                    inputStream.close();

                    inputStream = null;
                }

                Arrays.fill(shortBuffer, (short)0);

                int startTime = 0; // If no data then default value 0

                final int additionalEncoding = 8;

                // The output of eight encodes of a zeroed full buffer is appended to the BV32 data
                // before the start time is read.
                for (int i = 0; i < additionalEncoding; i++) {

                    int retCode = mBv32Encoder.encode(shortBuffer, shortBuffMaxSize / 2, bv32Buffer, mBv32Encoder.getBufferSize());

                    audioDataOut.write(bv32Buffer, 0, retCode);
                }

                if (audioDataOut.size() > 0) {

                    startTime = mBv32Encoder.getStartTime();

                    Log.d("Allatra BV32", " startTime:" + startTime + " endTime:" + endTime + " duration:" + (endTime - startTime));
                }

                mBv32Encoder.stop();

                // From here on this holds the wall time of the recording in milliseconds, which is
                // used only for analytics.
                recordingStartTimeStamp = System.currentTimeMillis() - recordingStartTimeStamp;

                // Example: 19204 PCM bytes (the marker plus 9600 samples) give 19204000 / 16000 =
                // 1200 ms, which is at the limit and selects the PCM path below.
                iRealAudioDuration = 1000 * pcmOutputStream.size() / (frequency * bytesPerSample); // Milliseconds

                if (endTime == 0) { // No end detected by the encoder

                    endTime = iRealAudioDuration;
                }

                Log.d("Allatra Recorder", "pcm audio duration: " + iRealAudioDuration);

                // Short recordings, or those with no BV32 output, are sent as PCM unless the PCM
                // is silence; when it is silent, audioDataOut keeps whatever BV32 bytes it had.
                if (iRealAudioDuration <= BV32_MINIMAL_DURATION || audioDataOut.size() == 0) { // Send PCM Data

                    closeOutputStream(audioDataOut);

                    if (!detectSilence(pcmOutputStream)) {

                        startTime = 0;

                        endTime = iRealAudioDuration;

                        Log.d("Allatra Recorder", "Sending pcm data instead of bv32:  startTime:" + startTime + " startTime:" + endTime + " duration:" + (endTime - startTime));

                        audioDataOut = new ByteArrayOutputStream();

                        // The PCM, marker included, replaces the BV32 data, with start 0 and end
                        // equal to the PCM duration.
                        audioDataOut.write(pcmOutputStream.toByteArray());
                    }
                }

                if (audioDataOut.size() > 0) {

                    if (endTime <= startTime) { // Check for errors

                        endTime = startTime;
                    }

                    // Send intermediate info with endpoint detection info

                    Log.d("Allatra Recorder", "Send notification: startTime:" + startTime + " startTime:" + endTime + " duration:" + (endTime - startTime));

                    Message msg = mHandler.obtainMessage(INFO_NOTIFY_MSG, null);

                    msg.arg1 = startTime;

                    msg.arg2 = endTime;

                    mHandler.sendMessage(msg);
                }

                // All is ok current record completed
            }

        } catch (IllegalArgumentException t) {

            t.printStackTrace();

            t.toString();

            // Any failure, including AudioRecord construction or opening the file, only sets this
            // flag; the rest of run reports it after cleanup.
            bRecordingError = true;

        } catch (IllegalStateException t) {

            t.printStackTrace();

            t.toString();

            bRecordingError = true;

        } catch (Exception ex) {

            ex.printStackTrace();

            ex.toString();

            bRecordingError = true;

        } finally {

            TerminateRecording();

            IOUtils.closeQuietly(inputStream);
        }

        // This grammar value empties the audio to force the no-speech outcome.
        if (!mDisableRecognition && mGrammar.equals("TEST_NO_SPEECH")) {

            audioDataOut.reset();
        }

        // These sizes, taken after recording ends, drive every outcome below.
        int audioDataSize = audioDataOut.size();

        int pcmDataSize = pcmOutputStream.size();

        // Save data for debug purposes

        String sDate = DateFormat.format("yyyy.MM.dd-kk_mm_ss", new Date()).toString();

        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Characters other than letters, digits, dot and hyphen become underscores, so the grammar
        // yes/no gives yes_no.
        String sFileSuf = sDate + "_" + mGrammar.replaceAll("[^a-zA-Z0-9.-]", "_");

        try {

            // Debug files go to external storage; any failure here is ignored and does not change
            // the result.
            if (mSaveBV32ToFile || mSavePCMToFile) {

                FileOutputStream fs;

                String stringToSave;

                String stringToFormat;

                // Saving BV32 as file

                if (mSaveBV32ToFile) {

                    stringToFormat = absolutePath + "/mic%s.bv";

                    stringToSave = String.format(stringToFormat, sFileSuf);

                    fs = new FileOutputStream(stringToSave);

                    try {

                        fs.write(audioDataOut.toByteArray(), 0, audioDataOut.size());

                        fs.flush();

                    } finally {

                        fs.close();
                    }

                    Log.d("Allatra BV32", "fileName=" + stringToSave + " bytes=" + audioDataOut.size());
                }

                // Saving PCM as file

                if (mSavePCMToFile) {

                    stringToFormat = absolutePath + "/mic%s.wav";

                    stringToSave = String.format(stringToFormat, sFileSuf);

                    fs = new FileOutputStream(stringToSave);

                    try {

                        DataOutputStream f = new DataOutputStream(fs);

                        try {

                            Log.d("Allatra Recorder", "Save WAV to file: " + stringToSave);

                            // WAV HEADER

                            f.writeBytes("RIFF"); // Chunk id

                            // DataOutputStream writes big-endian, so each numeric WAV field is
                            // byte-reversed into the little-endian order that WAV uses; the RIFF
                            // size is 36 header bytes plus the data.
                            f.writeInt(Integer.reverseBytes(36 + pcmOutputStream.size())); // Chunk Size

                            f.writeBytes("WAVE");// Format

                            f.writeBytes("fmt ");// Sub chunk 1 id

                            f.writeInt(Integer.reverseBytes(16));// Sub chunk 1 size

                            f.writeShort(Short.reverseBytes((short) 1));// Audio format (PCM - 1)

                            f.writeShort(Short.reverseBytes((short) 1));// Num channels

                            f.writeInt(Integer.reverseBytes(frequency));// Sample rate

                            // 8000 samples per second * 2 bytes = 16000 bytes per second.
                            f.writeInt(Integer.reverseBytes(16000));// Byte rate

                            f.writeShort(Short.reverseBytes((short) 2));// Block align

                            f.writeShort(Short.reverseBytes((short) 16));// Bits per sample

                            f.writeBytes("data");// Sub chunk 2 id

                            f.writeInt(Integer.reverseBytes(pcmOutputStream.size()));// Sub chunk 2 size

                            // Write data

                            f.write(pcmOutputStream.toByteArray(), 0, pcmOutputStream.size());

                            fs.flush();

                        } finally {

                            f.close();
                        }

                    } finally {

                        fs.close();
                    }

                    Log.d("Allatra BV32", "fileName=" + stringToSave + " bytes=" + pcmOutputStream.size());
                }
            }

        } catch (Exception e) {
        }

        // Recordings under 32 bytes are reported to analytics but still go on to recognition
        // unless they are empty.
        if (bRecordingError || isCancelled || audioDataSize < 32) {

            Map<String, String> item = new HashMap<>();

            item.put("bRecordingError", String.valueOf(bRecordingError));
            item.put("isCancelled", String.valueOf(isCancelled));
            item.put("audioData.size", String.valueOf(audioDataSize));
            // Stays 0 in disabled mode, since the timestamp is set only in the BV32 branch.
            item.put("system_duration", String.valueOf(recordingStartTimeStamp));
            item.put("recogniser_duration", String.valueOf(iRealAudioDuration));
            item.put("raw_data", audioDataOut.toString());

            AnalyticsCore.INSTANCE.trackEvent("ASR_recording_error", item);
        }

        // A recording error, or no data at all, gives RECORDING_ERROR; otherwise a cancel gives
        // QASAR_RECORDING_CANCELLED, and empty audio with some PCM gives NO_SPEECH.
        if (bRecordingError || isCancelled || audioDataSize == 0) {

            closeOutputStream(audioDataOut);

            closeOutputStream(pcmOutputStream);

            setRecording(false);

            if (!bRecordingError && (audioDataSize != 0 || pcmDataSize != 0)) {

                if (isCancelled) {

                    SendMessage(RECORDER_ERROR_MSG, "QASAR_RECORDING_CANCELLED");

                } else {

                    SendMessage(RECORDER_ERROR_MSG, "NO_SPEECH");
                }
            } else {

                SendMessage(RECORDER_ERROR_MSG, "RECORDING_ERROR");
            }

            return;
        }

        String recStringResult = "";

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (!mDisableRecognition) {

            SendMessage(QASAR_RECOGNIZING_MSG, null);

            boolean bPrepareRequestError = false;

            try {

                // Request frame: AUDIO, the id, the language and the grammar, each followed by
                // ;==;, then the audio length as a 4-byte big-endian int, then the audio bytes.
                DataOutputStream dataStuckbyte = new DataOutputStream(stream);

                dataStuckbyte.writeBytes("AUDIO;==;");

                dataStuckbyte.writeBytes(mQasarId + ";==;");

                dataStuckbyte.writeBytes(mTargetLanguage + ";==;");

                Log.v("Allatra", "Language: " + mTargetLanguage);

                dataStuckbyte.writeBytes(mGrammar + ";==;");

                Log.v("Allatra", "Grammar: " + mGrammar);

                dataStuckbyte.writeInt(audioDataSize); // Audio size

                dataStuckbyte.write(audioDataOut.toByteArray()); // Send audio

                dataStuckbyte.flush();

            } catch (IOException e) {

                bPrepareRequestError = true;
            }

            boolean bRecognitionSuccess = false;

            if (!bPrepareRequestError) {

                long startASRCallTimeStamp = System.currentTimeMillis();

                // Up to two attempts are made; a failed attempt closes the socket so that the
                // second one reconnects.
                for (int iAttempt = 0; iAttempt < 2; iAttempt++) { // Attempt could be made after reopening the socket

                    try {

                        Log.v("Allatra", "Sending data for recognition, attempt: " + (iAttempt + 1));

                        // These grammar values force a failed send.
                        if (mGrammar.equals("TEST_CONNECTION_ERROR") || mGrammar.equals("TEST_NO_CONNECTION_ERROR")) {

                            throw new IOException();
                        }

                        // A socket closed by an earlier failure, or never opened, is reopened
                        // here.
                        if (mSocket == null) {

                            Log.d("Allatra", "Socket is not connected when trying to send Qasar data. Trying to reconnect socket...");

                            if (ConnectSocket()) {

                                Log.d("Allatra", "Socket reconnecting failed");
                            }
                        }

                        if (mSocket == null || mSocket.isOutputShutdown()) {

                            Log.d("Allatra", "Socket is not opened or isOutputShutdown()==true, cannot send data");

                        } else {

                            Log.v("Allatra", "Start sending.. " + stream.size() + " bytes");

                            mSocket.getOutputStream().write(stream.toByteArray());

                            Log.v("Allatra", "Sent... receiving...");

                            if (mSocket == null || mSocket.isInputShutdown()) {

                                Log.d("Allatra", "Socket is not opened or isOutputShutdown()==true, cannot send data");

                            } else {

                                DataInputStream inStream = new DataInputStream(mSocket.getInputStream());

                                // DataInputStream.readLine turns each byte into one char, so
                                // re-encoding as ISO-8859-1 recovers the bytes, which are then
                                // decoded as UTF-8; a null line means the stream ended and counts
                                // as a failure.
                                String sLine = inStream.readLine();

                                recStringResult = (sLine == null) ? null : new String(sLine.getBytes("ISO-8859-1"), "UTF-8");

                                Log.v("Allatra", "Received: " + recStringResult);

                                // An empty line also counts as a failure and leads to the next
                                // attempt.
                                if (recStringResult != null && recStringResult.length() != 0) {

                                    bRecognitionSuccess = true;

                                    long q = System.currentTimeMillis() - startASRCallTimeStamp;

                                    // Running mean: a mean of 400 over 2 calls plus a new 700 ms
                                    // call gives (800 + 700) / 3 = 500. The time includes both
                                    // attempts, because the timestamp is taken before the loop.
                                    averageASRTime = (averageASRTime * countASRAttempts + q) / (countASRAttempts + 1);

                                    countASRAttempts++;

                                    Log.d(TAG, "ASR operation #" + countASRAttempts + ", time: " + q + " ms , averageTime: " + averageASRTime + " ms");

                                    break;
                                }
                            }
                        }

                    } catch (IOException e) {

                        e.printStackTrace();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    if (!bRecognitionSuccess) {

                        closeSocket();
                    }
                }
            }

            // A failure is reported as CONNECTION_ERROR when the network is up and
            // NO_CONNECTION_ERROR otherwise; the two special grammar values override the check.
            if (bPrepareRequestError || !bRecognitionSuccess) {

                closeOutputStream(audioDataOut);

                closeOutputStream(pcmOutputStream);

                closeOutputStream(stream);

                setRecording(false);

                boolean bConnected = NetworkCore.INSTANCE.isConnected();

                if (mGrammar.equals("TEST_CONNECTION_ERROR")) {

                    bConnected = true;

                } else if (mGrammar.equals("TEST_NO_CONNECTION_ERROR")) {

                    bConnected = false;
                }

                SendMessage(RECORDER_ERROR_MSG, bConnected ? "CONNECTION_ERROR" : "NO_CONNECTION_ERROR");

                return;
            }

            if (OPEN_SOCKET_EVERY_RECOGNITION_ATTEMPT) {

                closeSocket();
            }
        }

        try {

            // The manifest needs the reply to parse as a JSON array; if it does not, the exception
            // is ignored and the file is left empty.
            if (mSaveJSONManifestToFile) {

                String stringToFormat = absolutePath + "/mic%s.json";

                String sJsonFileFullName = String.format(stringToFormat, sFileSuf);

                OutputStream outputStream = new FileOutputStream(sJsonFileFullName);

                try {

                    JSONArray ja = new JSONArray(recStringResult);

                    JSONObject jo = new JSONObject();

                    jo.put("ASRGrammar", mGrammar);
                    jo.put("language", mTargetLanguage);
                    jo.put("response", ja);

                    // bManualStop is false only when the encoder detected the end of speech.
                    jo.put("manualStop", bManualStop);
                    jo.put("micTimeout", mMicTimeOut);
                    jo.put("bufferSize", shortBuffMaxSize / 2);
                    jo.put("audioDataSize", audioDataSize);
                    jo.put("pcmDataSize", pcmDataSize);

                    outputStream.write(jo.toString(4).getBytes());
                    outputStream.flush();

                } finally {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
        }

        if (!mDisableRecognition) {

            // Store data
            boolean bStoreError = false;
            boolean bParseError = false;
            boolean bExternalStore = false;
            DataOutputStream dataStuckByte = null;
            FileOutputStream fs = null;
            try {

                // These grammar values force the two storage errors.
                if (mGrammar.equals("TEST_PRIMARY_DATA_STORAGE_ERROR")) {

                    throw new IOException();
                }

                if (mGrammar.equals("TEST_SD_DATA_STORAGE_ERROR")) {

                    bExternalStore = true;

                    throw new IOException();
                }

                // An empty URL is a parse error, and #failed# stores nothing without being an
                // error; any other URL names the cache file by its hash, and that file receives
                // the sent audio.
                String userAudioUrl = getAudioUrlFromResponse(recStringResult);
                Log.d("Allatra BV32", "userAudioUrl=" + userAudioUrl);
                if (userAudioUrl.length() == 0) {

                    bParseError = true;

                } else if (!userAudioUrl.equals("#failed#")) {
                    final String fileName = StrUtils.getHash(userAudioUrl);
                    Log.d("Allatra BV32", "fileName=" + fileName);
                    CacheDirectoryDTO availableCacheDir = CacheUtils.INSTANCE.getAvailableCacheDir();
                    // Set before writing, so a failed write reports SD_DATA_STORAGE_ERROR for
                    // external storage and PRIMARY_DATA_STORAGE_ERROR otherwise.
                    bExternalStore = availableCacheDir.isExternal();
                    File file = new File(availableCacheDir.getFile(), fileName);
                    fs = new FileOutputStream(file);
                    dataStuckByte = new DataOutputStream(fs);
                    dataStuckByte.write(audioDataOut.toByteArray());
                    dataStuckByte.flush();
                    fs.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bStoreError = true;
            } finally {
                IOUtils.closeQuietly(dataStuckByte);
                IOUtils.closeQuietly(fs);
            }

            if (mGrammar.equals("TEST_RESPONSE_PARSING_ERROR")) {

                bParseError = true;
            }

            // A storage error takes precedence over a parse error in the reported reason.
            if (bStoreError || bParseError) {

                closeOutputStream(audioDataOut);

                closeOutputStream(pcmOutputStream);

                closeOutputStream(stream);

                setRecording(false);

                String sErrorReason = "RESPONSE_PARSING_ERROR";

                if (bStoreError) {

                    sErrorReason = "PRIMARY_DATA_STORAGE_ERROR";

                    if (bExternalStore) {

                        sErrorReason = "SD_DATA_STORAGE_ERROR";
                    }

                }

                SendMessage(RECORDER_ERROR_MSG, sErrorReason);

                return;
            }
        }

        // Recognition result notification

        if (!mDisableRecognition) {
            // The raw reply line goes to the caller in Message.obj.
            SendMessage(QASAR_RESULT_MSG, recStringResult);
        }

        // Free resources

        closeOutputStream(audioDataOut);

        closeOutputStream(pcmOutputStream);

        closeOutputStream(stream);

        setRecording(false);

        Log.v("Allatra", "Exit from the recording thread");
    }

    /**
     * The reply is a JSON array whose first element is the result array, and #failed# as its first
     * entry is returned as is. Otherwise, if the result has more than 6 entries, entry 6 is an
     * index n and the URL is the first string of element n + 1. Example: entry 6 equal to 1 in a
     * reply of 3 elements returns the first string of element 2. Any JSON error or missing piece
     * gives an empty string.
     */
    private String getAudioUrlFromResponse(final String recStringResult) {

        String audioUrl = "";

        try {

            JSONArray ja = new JSONArray(recStringResult);

            if (ja.length() > 0) { // Guard

                JSONArray jaRecognitionResult = ja.getJSONArray(0);
                int nResultSize = jaRecognitionResult.length();
                if (nResultSize > 0) { // Guard

                    String textResponse;

                    textResponse = jaRecognitionResult.optString(0, "");

                    if (textResponse.equals("#failed#")) {

                        audioUrl = textResponse;

                        return (audioUrl);
                    }
                }

                int iAudioNum = 0;

                nResultSize = jaRecognitionResult.length();

                if (nResultSize > 6) {
                    iAudioNum = jaRecognitionResult.getInt(6);

                    int nQasarResponseSize = ja.length();

                    if (nQasarResponseSize > iAudioNum + 1) {

                        JSONArray jaAudioUrl = ja.getJSONArray(iAudioNum + 1);
                        if (jaAudioUrl.length() > 0) {
                            audioUrl = jaAudioUrl.getString(0);
                        }
                    }
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return audioUrl;
    }
}
