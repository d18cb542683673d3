/*
 * Records 8 kHz mono 16-bit PCM from the microphone on its own thread and reports to a Handler.
 * setRecording(true) must come before run, because the capture loop continues only while
 * isRecording is set; another thread ends it with stopRecording or setRecording(false). Each read
 * of up to 2048 bytes is scaled by the mic volume, measured into a 0 to 10000 level posted as
 * VOLUME_NOTIFY_MSG, and then appended. After release, run posts RECORDING_SUCCESS, with the bytes
 * in getRecordedAudio, or an error code.
 */
package com.allatra.platformapi.voiceprint;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VoicePrintRecorder implements Runnable{
	public static final int VOLUME_NOTIFY_MSG = 1001;
	public static final int	RECORDER_ERROR_MSG = 1002;
	public static final int	RECORDER_RESULT_MSG = 1003;
	

	/**
	 * These flags are written by the caller's thread and read by the recording loop.
	 */
	private volatile boolean isRecording = false;
	private volatile boolean isCancelled = false;
	private static final int frequency = 8000;
	private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private AudioRecord recordInstance = null;
	
	private static final String TAG = "VoicePrintRecorder";

	public volatile int volume = 0;
	private int mMicVolume = 100;
	private byte[] recordedAudio = null;
	private Handler mHandler;
	
	public VoicePrintRecorder(Handler handler) {
		mHandler = handler;
	}
	
	private void SendMessage(int msg, String arg) {
		Message m = mHandler.obtainMessage(msg, arg);
		mHandler.sendMessage(m);
	}
	
	public void setMicVolume(int volume) {
		mMicVolume = volume;
	}
	
	public void setRecording(boolean isRecording) {
		if (isRecording) {
			isCancelled = false;
		}
		this.isRecording = isRecording;
	}
	
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * The cancel flag is set before isRecording drops, so run sees it once the loop exits and
	 * reports RECORDING_CANCELLED instead of keeping the audio.
	 */
	public void stopRecording(boolean isCancelled) {
		if(!isRecording()) {
			return;
		}
		this.isCancelled = isCancelled;
		setRecording(false);
	}
	
	public byte[] getRecordedAudio() {
		return recordedAudio;
	}
	
	/**
	 * stop and release are guarded separately, so a RuntimeException from stop still lets release
	 * run; the field is cleared, so a second call does nothing.
	 */
	public void TerminateRecording(){
		if(recordInstance != null)
        {
            try
            {
                if(recordInstance.getRecordingState()== AudioRecord.RECORDSTATE_RECORDING)
                	recordInstance.stop();
            } catch(RuntimeException e) {
            	e.printStackTrace();
            }

            if(recordInstance != null) {
	            try {
	            	recordInstance.release();
	            }catch(RuntimeException e){
	        		e.printStackTrace();
	            }
            }
            recordInstance = null;
        }
	}
	
	private void volumeNotify(byte[] buffer, int bufferReadResult) {
	    this.calculateVolume(buffer, bufferReadResult);
	    Message m = mHandler.obtainMessage(VOLUME_NOTIFY_MSG, null);
	    m.arg1 = volume;
        mHandler.sendMessage(m);
	}
	
	/** Returning range of value: 0 to 10000 */
	private int calculateVolume(byte[] audioData, int bufferReadResult)
	{
	    
	    int average = 0;

	    // A zero-length read becomes 1 so the divisor stays nonzero; a negative read skips the
	    // loop and gives level 0.
	    if (bufferReadResult == 0)
	        bufferReadResult = 1;
	    byte[] audioChannel = new byte[2];
        short sampleVal=0;
        
	    for (int i = 0 ; i < bufferReadResult ; i += 2) {
	    	audioChannel[0] = audioData[i];
	    	audioChannel[1] = audioData[i+1];
	        try {
				sampleVal = ByteArrayToInt(audioChannel);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        average = (int) (average + sampleVal * sampleVal / (bufferReadResult/2.0));
	    }
	    // average is the mean squared sample, truncated at each step. For a 2048-byte read where
	    // every sample is 1000, each step adds 976, so average is 999424, ratio is about 691.27
	    // and the level is 691.
	    double ratio = average*0.25/10*0.166/6;
	    volume = (int) ratio;
	    
	    // This rounds up only when the fraction exceeds 0.5.
	    if(ratio-volume>0.5) volume = volume +1;
	    if(volume > 10000) volume = 10000;
	    if(volume < 0) volume = 0;
	    
	    return volume;
	}

	/** Reads a little-endian 16-bit sample */
	public static short ByteArrayToInt(byte[] buffer)
	        throws Exception
	    {
		short i = 0;
		for (int j = 0; j < 2; j++)
		{
		   // k runs 1 then 0, so buffer[1] is shifted up 8 bits and buffer[0] added: {0x34, 0x12}
		   // gives 0x1234, and {0xFF, 0xFF} wraps through the short cast to -1.
		   int k = -1 + (2 - j);
		   i = (short) (i + ((buffer[k] & 0xFF) << 8 * k));
		}
	        return i;
	    }
	
	private void changeVolume(byte[] buffer, int size) {
		// 100 leaves the data untouched. Otherwise each little-endian 16-bit sample is scaled by
		// mMicVolume percent and clipped to the 16-bit range, before the level is measured.
		if(mMicVolume == 100) return;
		for(int i=0; i+1<size; i+=2) {
			short sample = (short) ((buffer[i] & 0xFF) | (buffer[i+1] << 8));
			// With mMicVolume 150, a sample of 30000 becomes 45000 and is clipped to 32767; the
			// long product cannot overflow.
			long temp = (long) sample*mMicVolume/100;
			if(temp > Short.MAX_VALUE) temp = Short.MAX_VALUE;
			if(temp < Short.MIN_VALUE) temp = Short.MIN_VALUE;
            buffer[i] = (byte) temp;
            buffer[i+1] = (byte) (temp >> 8);
		}
	}
	
	private void closeOutputStream(ByteArrayOutputStream outputStream) {
		if(outputStream != null) {
			try {
            	outputStream.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
		}
	}

	@Override
	public void run() {
		boolean isAbnormalStop = false;
		ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream(), dataBuffer = new ByteArrayOutputStream();
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
        	int recordBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        	// The device buffer is at least 8192 bytes, and larger only when the platform minimum
        	// exceeds that.
        	recordBufferSize = recordBufferSize>8192?recordBufferSize:8192;
        	recordInstance = new AudioRecord(AudioSource.MIC, frequency, channelConfiguration, audioEncoding, recordBufferSize);

            int bufferReadResult = 0;
            byte[] audioData = new byte[2048];
            
            recordInstance.startRecording();

            while (isRecording) {
                bufferReadResult = recordInstance.read(audioData, 0, audioData.length);
                
                // Scaling and level reporting run before the error check; for a negative read both
                // loops are skipped, so a level of 0 is posted before the break.
                changeVolume(audioData, bufferReadResult);
                volumeNotify(audioData, bufferReadResult);
                
                if(bufferReadResult<0) {
                	break;
                }
                
                dataBuffer.write(audioData, 0, bufferReadResult);
            }
        } catch (IllegalArgumentException e) {
        	isAbnormalStop = true;
        	e.printStackTrace();
        	e.toString();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        	e.toString();
        	isAbnormalStop = true;
        } catch (Exception e) {
        	isAbnormalStop = true;
        	e.printStackTrace();
        	e.toString();
        } finally {
			TerminateRecording();
		}

		// RECORDING_ERROR takes priority over RECORDING_CANCELLED, which takes priority over
		// NO_SPEECH for an empty buffer; recordedAudio is replaced only on success.
		if(isAbnormalStop || isCancelled || dataBuffer.size() == 0) {
			closeOutputStream(tempBuffer);
			closeOutputStream(dataBuffer);
			// isRecording is cleared before posting, so the recorder already reads as idle when
			// the handler gets the message.
			setRecording(false);
			SendMessage(RECORDER_ERROR_MSG, isAbnormalStop ? "RECORDING_ERROR" : (isCancelled ? "RECORDING_CANCELLED" : "NO_SPEECH"));
		} else {
			recordedAudio = dataBuffer.toByteArray();
			closeOutputStream(tempBuffer);
			closeOutputStream(dataBuffer);
			setRecording(false);
			SendMessage(RECORDER_RESULT_MSG, "RECORDING_SUCCESS");
			Log.v(TAG, "Exit from the recording thread");
		}
	}
}
