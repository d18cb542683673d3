/*
 * Captures 16-bit mono 8000 Hz audio from the microphone, or from a WAV file loaded from a URL, on
 * the thread that runs this object, and reports progress to a Handler as messages. In recognition
 * mode each buffer passes through an encoder whose end flag can stop capture, while a raw PCM copy
 * is kept and sent instead when the encoded clip is empty or 1200 ms or shorter and not silent.
 * The payload then goes over a TCP socket, opened in the constructor or on demand, in at most two
 * attempts. A reply that is a JSON array can yield an audio URL, and the payload is cached under
 * that URL's hash. Callers set the grammar and flags, call setRecording(true), start the thread,
 * end capture with RecStop, and call release once done.
 */
package com.allatra.qasar;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheDirectory;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.network.FileFromUrlTask;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorder for Qasar library
 *
 */

public class Recorder implements Runnable {

	/**
	 * Sample size of 16-bit PCM in bytes; with the 8000 Hz rate it turns byte counts into
	 * durations at 16000 bytes per second.
	 */
	private static final int bytesPerSample = 2;
	private static final int frequency = 8000;
	private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Read timeout in ms set on the socket, so a reply that never comes makes readLine throw after
	 * 10 s and fails that send attempt.
	 */
	private static final int REC_TIMEOUT = 10000;	
	/**
	 * Serves both as the default silence timeout handed to the encoder and as the duration at or
	 * below which the encoded clip is replaced by raw PCM.
	 */
	private static final int BV32_MINIMAL_DURATION = 1200; // ms

	public static final int QASAR_NO_ERROR = 0;
	public static final int QASAR_ERROR_CONNECT_FAILED = 1;
	public static final int QASAR_ERROR_NO_CONNECTION = 2;

	/**
	 * Handler what-codes: error messages carry a text code in obj, volume messages the level in
	 * arg1, info messages start and end times in arg1 and arg2.
	 */
	public static final int INIT_SUCCESS_MSG = 1001;
	public static final int QASAR_CONNECTION_ERROR_MSG = 1002;
	public static final int NO_CONNECTION_ERROR_MSG = 1003;
	public static final int VOLUME_NOTIFY_MSG = 1004;
	public static final int RECORDER_ERROR_MSG = 1005;
	public static final int QASAR_RECOGNIZING_MSG = 1006;
	public static final int QASAR_RESULT_MSG = 1007;
	public static final int INFO_NOTIFY_MSG = 1008;

	public static final String TAG = "Recorder";
	
	/** use BV32 encoding */
	private final boolean mUseBV32 = true;
	private final boolean mUseBV32TestServer = false;
	private final boolean mCollectPCMData = true;

	/** save PCM to file */
	private boolean mSavePCMToFile = false;
	/** save audio data to file */
	private boolean mSaveBV32ToFile = false;
	/** save JSON response to file */
	private boolean mSaveJSONManifestToFile = false;
    /** open and close socket each time recognition attempt performed */
    private boolean OPEN_SOCKET_EVERY_RECOGNITION_ATTEMPT = false;
	
	private Context mContext; 
	
	private boolean mDisableRecognition = false;
	
	private String mQasarId;
	private String mGrammar; 
	private String mTargetLanguage;
	private URL mRecordUrl; 
	
	/**
	 * Written from the caller's thread through setRecording or RecStop and read by the capture
	 * loops, hence volatile; clearing it ends a loop at its next check.
	 */
	private volatile boolean isRecording = false;
	/**
	 * Set by RecStop when the stop was not manual; run then drops the audio and reports the
	 * recording as cancelled.
	 */
	private volatile boolean isCancelled = false;
	private volatile Socket mSocket;
	private AudioRecord recordInstance = null;
	/**
	 * While true the capture loops block in wait() on this object; they go on only after it is
	 * cleared and notify or notifyAll is called on the same Recorder.
	 */
	public boolean pleaseWait = false;
	
	/**
	 * Last level computed by a notification thread, also posted in arg1.
	 */
	public volatile int volume = 0;	
	/**
	 * Silence timeout in ms given to the encoder before each start.
	 */
	private int mMicTimeOut = BV32_MINIMAL_DURATION;
	private long mLastSilenceTime = 0;
	/**
	 * Gain in percent applied to every captured buffer; 100 skips scaling.
	 */
	private int mMicVolume = 100;
	/**
	 * Buffer length in samples used only for file input; microphone reads always take 1024
	 * samples.
	 */
	private int mBufferSize = 1024;	
	/**
	 * For file input only: true ends capture at end of file, false pads with zero samples so the
	 * encoder can still find an end.
	 */
	private boolean mManualStop = true;
	private Handler mHandler;
	private BV32Encoder mBv32Encoder;
	private String mFileURL = null;
	
	// ASR timing statistics
	private static long averageASRTime = 0;
	/**
	 * Running mean and count of successful recognition round trips, shared by every instance.
	 */
	private static long countASRAttempts = 0;

	
	/**
	 * Posts exactly one start message before returning: success, socket failure or no connection.
	 * In disabled mode only success is posted and no encoder or socket is made.
	 */
	public Recorder(Context context, Handler handler, String qasarId, URL recordUrl, String targetLanguage, boolean disableRecognition) {
		
		mContext = context;
		mHandler = handler;
		mDisableRecognition = disableRecognition;
		
		if (mDisableRecognition) {
			// An empty grammar keeps the equals checks in run from failing when recognition is
			// off.
			mGrammar = "";
			SendMessage(INIT_SUCCESS_MSG, null); 
		}
		else {
			// The grammar stays null here, so setRecGrammar has to be called before run, which
			// calls equals on it.
			mQasarId = qasarId;
			mRecordUrl = recordUrl;
			mTargetLanguage = targetLanguage;
			String serverAddress = mRecordUrl.getHost();

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// The debug preference turns on all three dumps at once: encoded payload, WAV and JSON
			// manifest, written to external storage after each run.
			boolean b = pref.getBoolean("SaveDebugASRAudio", false);

			if(b){
				mSaveBV32ToFile = mSaveJSONManifestToFile = mSavePCMToFile = true;
			}
		
			mBv32Encoder = new BV32Encoder();
			mBv32Encoder.init();
		
			// A host named TEST_NO_CONNECTION_ERROR forces the no-connection message even when the
			// network is up.
			if (com.allatra.helper.Utils.isConnected(mContext) && !serverAddress.equals("TEST_NO_CONNECTION_ERROR"))
			{ // connected

                // In per-attempt mode no socket is opened here; run connects when it finds mSocket
                // null.
                if(OPEN_SOCKET_EVERY_RECOGNITION_ATTEMPT) {
                	SendMessage(INIT_SUCCESS_MSG, null);
                }
                else {
					boolean socketCreationFailed = ConnectSocket();
					if (socketCreationFailed)
					    SendMessage(QASAR_CONNECTION_ERROR_MSG, "QASAR_CONNECTION_ERROR");
					else
					    SendMessage(INIT_SUCCESS_MSG, null);
				}
			}
			else
			{ // no connection 
				SendMessage(NO_CONNECTION_ERROR_MSG, "NO_CONNECTION_ERROR");
			}
		}	
	}
	
	/**
	 * Returns true when connecting failed, leaving mSocket null; on success the socket has the
	 * REC_TIMEOUT read timeout. Used by the constructor and by the send loop after the socket was
	 * closed.
	 */
	private boolean ConnectSocket() {
			
		boolean result = true;
		String serverAddress = mRecordUrl.getHost();
		
		try {
			mSocket = new Socket(serverAddress, mRecordUrl.getPort());
			if (mSocket != null) {
				Log.v("Allatra", "Connected to " + mSocket.getInetAddress() + ":" + mSocket.getPort());
				mSocket.setSoTimeout(REC_TIMEOUT);
				result = false;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			mSocket = null;
		} catch (IOException e) {
			e.printStackTrace();
			mSocket = null;
		}
		
		// true if socket creation failed
		return result;	
	}
	
	/**
	 * The text code, or null for plain notifications, travels in obj to the handler's thread.
	 */
	private void SendMessage(int type, String errorMessage) {
		Message m = mHandler.obtainMessage(type, errorMessage);
		mHandler.sendMessage(m);
	}
	
	public void setMicVolume(int volume) {
		mMicVolume = volume;
	}
	
	public void setBufferSize(int size) {
		mBufferSize = size;
	}
	
	public void setManualStop(boolean manualStop) {
		mManualStop = manualStop;
	}

	public void setFileURL(String fileUrl) {
	    mFileURL = fileUrl;
	}

	public void setTargetLanguage(String targetLanguage) {
		mTargetLanguage = targetLanguage;
	}
	
	/**
	 * Both capture loops test this flag first, so it must be set true before run starts.
	 */
	public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }
    
    public boolean isRecording() {
        return isRecording;
    }

	public void setRecGrammar(String grammar) {
		mGrammar = grammar;
	}

    public void setMicTimeOut(int timeout) {
    	mMicTimeOut = timeout;
    }

    /**
     * Acts only while recording. A manual stop keeps the audio for recognition; any other stop
     * marks the run cancelled, so run reports the cancel instead of sending. The encoder is
     * stopped as well when one exists.
     */
    public void RecStop(boolean isManuallyStopped) {
	    if(isRecording()) {
	        isCancelled = !isManuallyStopped;
	        setRecording(false);
	        if(mBv32Encoder != null) {
        		mBv32Encoder.stop();
        	}        	
	    }
	}
    
    /**
     * Setting mSocket to null is what makes the send loop reconnect on its next attempt.
     */
    private void closeSocket() {
        if(mSocket != null) {        	
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;             
        }
	}
	    
	/**
	 * Frees socket and encoder; run needs both, so this belongs after the last run.
	 */
	public void release() {
	    closeSocket();
	    if(mBv32Encoder != null) {
	        try {
	        	mBv32Encoder.release();
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
	    }
	}
	
    /**
     * Stops the AudioRecord only if it is recording, then releases it; runtime errors from either
     * call are printed and ignored, so the reference is still cleared. Called from run's finally
     * block.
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
     * Each call starts a new thread that computes the level, stores it in volume and posts it;
     * synchronized guards only the thread start.
     */
    private synchronized void volumeNotify(final byte[] buffer, final int len) {	        
	    	new Thread( new Runnable(){
      		public void run() {
      			calculateVolume(buffer, len);
	       		Message m = mHandler.obtainMessage(VOLUME_NOTIFY_MSG, null);
				m.arg1 = volume;
				mHandler.sendMessage(m);
			}
	    }).start();
    }
	
    /**
     * Same as volumeNotify, but the encoder computes the level from the 16-bit samples.
     */
    private synchronized void volumeNotifyBv32(final short[] buffer, final int len) {	        
    	new Thread( new Runnable(){
    		public void run() {
    			volume = mBv32Encoder.calculateVolumeIntValue(buffer, len);
    			Message m = mHandler.obtainMessage(VOLUME_NOTIFY_MSG, null);
				m.arg1 = volume;
				mHandler.sendMessage(m);
    		}
    	}).start();
    }	

	/**
	 * Averages squared samples over len bytes, scales, rounds up when the fraction exceeds 0.5 and
	 * clamps to 0..10000. Example: two samples of 1000 (len 4) add 500000 each, result 1000000,
	 * scaled to 691.67, stored as 692.
	 */
	private int calculateVolume(final byte[] buffer, final int len) {
		// A zero length becomes 1 so the divisor size / 2.0 is never zero.
		int size = len == 0 ? 1 : len;
		
		short sample = 0;
		byte[] byteValue = new byte[2];
		int result = 0;
		
       	for (int ii = 0; ii < size; ii += bytesPerSample) {
       		 byteValue[0] = buffer[ii];
       		 byteValue[1] = buffer[ii+1];
       		 try {
       			 sample = ByteArrayToInt(byteValue);
       		 } catch (Exception e) {
       			 e.printStackTrace();
       		 }
             int mean = sample * sample;
             // The int += double assignment truncates each term to an int.
             result += (mean) / (size / 2.0);
       	}
       	double tempVolume = result * 0.25 / 10 * 0.166 / 6;	       	  
       	volume = (int)tempVolume;	       	
       	if (tempVolume - volume > 0.5)
       		volume++;	       	
       	if (volume > 10000)
       		volume = 10000;	       		
       	if (volume < 0)
       		volume = 0;
	   	return volume;
    }
	 
	/**
	 * Joins two little-endian bytes into a signed 16-bit value: arr[0] is the low byte, arr[1] the
	 * high. Example: {0x34, 0x12} gives 0x1234; {0x00, 0xFF} gives 0xFF00, which the narrowing to
	 * short makes -256.
	 */
	public static short ByteArrayToInt(byte[] arr) throws Exception {
		short value = 0;
	    for (int i = 0; i < 2; i++) {
	         int shift = (2 - 1 - i) * 8;
	         value += (arr[1-i] & 0x000000FF) << shift;
	    }
	    return value;
	}
     
	/**
	 * Scales the first size samples by mMicVolume percent, multiplying in long before dividing; 50
	 * turns 1000 into 500, and the cast back to short keeps only the low 16 bits.
	 */
	private void changeVolume(short[] buf2, int size) {
	
        if(mMicVolume == 100) {
            return;
        }
        for(int i = 0 ; i < size; i++) {
            buf2[i] = (short)((long)buf2[i] * mMicVolume / 100);
        }
    }
    
    /**
     * Rebuilds each little-endian sample, scales it and writes it back in the same byte order; an
     * odd trailing byte and a negative size from a failed read leave bytes untouched. Example: E8
     * 03 (1000) at 50 percent becomes F4 01 (500).
     */
    private void changeVolume(byte[] buf2, int size) {
        
        if(mMicVolume == 100) {
            return;
        }
        for(int i = 0 ; i + 1 < size; i += 2) {
            short sample = (short)((buf2[i] & 0xFF) | (buf2[i + 1] << 8));
            sample = (short)((long)sample * mMicVolume / 100);
            buf2[i] = (byte)(sample & 0xFF);
            buf2[i + 1] = (byte)((sample >> 8) & 0xFF);
        }
    }
    
    /**
     * Tolerates null; close errors are printed and ignored.
     */
    private void closeOutputStream(ByteArrayOutputStream os) {

        if(os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Calls the PCM silent when the standard deviation of its samples is below 500. The 4 leading
     * bytes are skipped and the rest read as little-endian shorts; if nothing follows them, the
     * divisions by zero give NaN and the result is false.
     */
    private boolean detectSilence(ByteArrayOutputStream os) {

		float sum = 0f;
		// skip the 4-byte header
        ShortBuffer changeStream = ByteBuffer.wrap(os.toByteArray(), 4, os.size() - 4)
				.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		short[] data = new short[changeStream.capacity()];
        changeStream.get(data);
        for(short v:data) {			    	
            sum+=v;
        }
	    double average = sum / data.length;
	    float sumMeanSquare = 0f;
	    for(int j=0;j<data.length;j++){
		    sumMeanSquare += Math.pow(data[j]-average,2d);
	    }
	    double averageMeanSquare = sumMeanSquare / data.length;
        final double silenceThreshold = 500;
        final double sd = Math.sqrt(averageMeanSquare);
        Log.d("Recorder Recorder", "SD = " + sd);

		return (sd < silenceThreshold);
    }


    /**
     * Runs one whole cycle on the calling thread: capture, optional dumps, send, cache and final
     * report. It ends with an error message or, in recognition mode, the result message; a missing
     * record URL returns at once with no message, and a successful disabled-mode capture also
     * posts none.
     */
    @Override
	public void run() 	
	{
		// Record audio, then send it to the server for recognition

		if(!mDisableRecognition) {
			if(mRecordUrl == null) {
				return;
			}
		}

		boolean fromMic = true;

		if(mFileURL != null) {
		    fromMic = false; // send from local file
		}

		String filePath = null;

		// A file URL serves one run only: FileFromUrlTask turns it into a local path and it is
		// cleared, so the next run uses the microphone.
		if(!fromMic) {
			FileFromUrlTask task = FileFromUrlTask.with(mContext, mFileURL);
			filePath = task.load();
			setFileURL(null);
		}

		boolean success = true;
		// becomes false when the encoder detects the end of speech
		boolean manualStop = true;
				
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ByteArrayOutputStream outputPCM = new ByteArrayOutputStream(); //16kbit

		// Reset per run so a cancel from the previous run does not carry over.
		isCancelled = false;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
    	int bufferRead = 0;
		// Microphone reads are 2048 bytes (1024 samples); file reads take mBufferSize samples,
		// e.g. 512 samples give 1024-byte reads.
		int bufferSizeInBytes = fromMic ? 2048 : mBufferSize * bytesPerSample;
		int bufferSize = bufferSizeInBytes/bytesPerSample;
		
		Log.i("Recorder", "useBV32" + mUseBV32);
		
		int size = bufferSizeInBytes;
    	BufferedInputStream inputStream = null;
		int additionalZeroDataShorts = 0;
    	// Counted in samples for file padding, so at most 160000 zero samples are added; the same
    	// number caps the unsaved PCM copy in bytes.
    	final int additionalZeroDataSize = 160000; // 8000*2*10
    	
		try 
		{
			if(!mDisableRecognition) {
				// This test grammar forces the recording-error path through the catch below.
				if(mGrammar.equals("TEST_RECORDING_ERROR"))
				throw new IllegalArgumentException();
			}
			if(fromMic) 
			{
				int minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
				// The AudioRecord buffer is at least 8192 bytes, more if the platform minimum asks
				// for it.
				int recordBufferSize = minBufferSize > 8192 ? minBufferSize : 8192;
				recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, recordBufferSize);
			} 
			else // Data from file
			{ 
				inputStream = new BufferedInputStream(new FileInputStream(filePath));
				// Skips a 44-byte WAV header and treats the rest as 16-bit little-endian samples.
				inputStream.skip(44); // bypass wav header
			}
	
			// Disabled mode stores raw PCM bytes in output, with gain and level notifications,
			// until the flag is cleared or a read fails; it always reads from the microphone.
			if(mDisableRecognition) {
				// plain PCM recording without encoding
				mLastSilenceTime = 0;
				byte []buffer = new byte[ bufferSizeInBytes ];  
				recordInstance.startRecording();
				while(isRecording)
				{
					synchronized (this) {
	                	while (pleaseWait) {
	                		try {
	                 			wait();	    	            
	         				} catch (Exception e) {
	         				}
	                	}   
	                }
					bufferRead = recordInstance.read(buffer, 0, bufferSizeInBytes);	                 
	                changeVolume(buffer, bufferRead);
	                volumeNotify(buffer, bufferRead);

	    			if(!mDisableRecognition) {			
						if(volume < 1667) { // Debug threshold
							if(mLastSilenceTime != 0) {
								long currentTime = System.currentTimeMillis();
								if(currentTime - mLastSilenceTime > mMicTimeOut) {
								    setRecording(false);
								}
							}
						} else {
							mLastSilenceTime = System.currentTimeMillis();
						}
					}
	                
	                // A negative return from read is an error code, so the loop stops before
	                // writing it.
	                if( bufferRead < 0 ) {
	                    break;
	                }
	                output.write(buffer, 0, bufferRead); 
				}
			} else {
				// Set before start so end detection uses the current mMicTimeOut.
				mBv32Encoder.setMicTimeout(mMicTimeOut);
				mBv32Encoder.start();				
				
				short []buf2 = new short[bufferSize];
				byte []encoded = new byte[ mBv32Encoder.getBufferSize() ];
				byte []buffer = null;
				if(fromMic) 
				{
					recordInstance.startRecording();
				} else {
					buffer = new byte[ size ];
				}
				boolean emulateLeadingSilence = mSavePCMToFile;
				// outputPCM always starts with these 4 bytes; detectSilence skips them, and they
				// count toward the duration and are sent if PCM replaces the encoded clip.
				outputPCM.write(1); // header
				outputPCM.write(0);
				outputPCM.write(0);
				outputPCM.write(0);
				int endTime = 0;
							
				int numberOfBytesRead = 0;							
				while( isRecording ) 
				{
					synchronized (this) {
	                	while (pleaseWait) {
	                		try {
	                 			wait();	    	            
	         				} catch (Exception e) {
	         				}
	                	}   
	                }
					
					if(fromMic) {                 
						// bufferRead counts samples from here on, not bytes.
						bufferRead = recordInstance.read(buf2, 0, bufferSize);						
						if( bufferRead < 0 ) {
							break;
						}						
		            	changeVolume(buf2, bufferRead);
					} else {					
						// available() > 0 serves as the not-at-end test; n bytes read give n/2
						// samples, and the whole byte buffer is reread little-endian into buf2.
						if(inputStream.available() > 0) {
							numberOfBytesRead = inputStream.read(buffer, 0, size);							
							if(numberOfBytesRead > 0) {
								Log.d("Allatra BV32", "[TEST WARNING] numberOfBytesRead: " + numberOfBytesRead);							
								bufferRead = numberOfBytesRead / 2;	 
							} else {
								bufferRead = -1;
							}
							ByteBuffer bb = ByteBuffer.wrap(buffer);
							bb.order(ByteOrder.LITTLE_ENDIAN);
							bb.asShortBuffer().get(buf2);
						} else {
							bufferRead = -1;
						}
						
						// At end of file a manual stop ends the loop; otherwise whole zero buffers
						// are fed as trailing silence up to the limit. Example: with mBufferSize
						// 1024, 157 buffers are fed, the last taking the count from 159744 to
						// 160768, and the next check ends the loop.
						if(bufferRead <= 0) {							
							if(mManualStop) {
								break;
							} else {
								//emulate silence (send zeros), may cause timeout on high mic timeout value
								if (additionalZeroDataShorts < additionalZeroDataSize) { // 8000*2*10 
									Arrays.fill(buf2, (short) 0);
									additionalZeroDataShorts += buf2.length;
									bufferRead = buf2.length;
									Log.d("Allatra BV32", "[TEST WARNING] End of file reached. Adding zero data: " + additionalZeroDataShorts + " shorts");											
								} else { 
									Log.d("Allatra BV32", "[TEST WARNING] End of file reached. Max size of additional zero data reached: " + additionalZeroDataShorts + " shorts");
									break;
								}
							}
						}
					}
						           
	                volumeNotifyBv32(buf2, bufferRead);
					// Only bufferRead samples are encoded; output gets however many bytes the
					// encoder returns for them.
					int encodedSize = mBv32Encoder.encode(buf2, bufferRead, encoded, mBv32Encoder.getBufferSize());
	                output.write(encoded, 0, encodedSize);
	                
	                int detectFlag = mBv32Encoder.getDetectFlag();
	                // A flag above 1 counts as end of speech. If nothing has been encoded yet, the
	                // encoder is restarted instead, so an early detection does not end capture.
	                if(detectFlag > 1) {
	                	if(output.size() > 0) {
	                		Log.d("Allatra BV32", "Detected end: " + detectFlag);
	                		// The encoder's end time goes into the info message; manualStop false
	                		// is recorded in the JSON manifest.
	                		endTime = mBv32Encoder.getEndTime();
	                		manualStop = false;
	                		setRecording(false);
	                		if(!fromMic) {
	                			if(inputStream.available() > 0) {
	                				Log.d("Allatra BV32", "[TEST WARNING] Unexpected early end detected: " + detectFlag);
	                			}
	                		}
	                	} else {	                		
	                		mBv32Encoder.stop();
	                		mBv32Encoder.start();
	                	}
	                }
					
	                // Unless saving, the PCM copy stops growing once it reaches 160000 bytes,
	                // about 10 s; the check comes before each buffer, so the last one can
	                // overshoot.
	                if(mSavePCMToFile || outputPCM.size() < additionalZeroDataSize) {
	                	for(int i = 0; i < bufferRead; i++) // 2 bytes per sample
		                {
		                    outputPCM.write(buf2[i] & 0xFF);
		                    outputPCM.write((buf2[i] >> 8) & 0xFF);		                    
		                } 
	                }
		                
				}
								
				if(!fromMic) {
					inputStream.close();
				}
				// purge pending data from encoder
				Arrays.fill(buf2, (short)0);
				// Eight zero buffers flush what the encoder still holds, so the tail of the speech
				// reaches output.
				for(int i = 0; i < 8; i++) {
					int encodedSize = mBv32Encoder.encode(buf2, bufferSize, encoded, mBv32Encoder.getBufferSize());
					output.write(encoded, 0, encodedSize);
				}
				int startTime = 0;
				if(output.size() > 0) {
                	startTime = mBv32Encoder.getStartTime();
					Log.d("Allatra BV32", " startTime:" + startTime + " endTime:" + endTime + " duration:" + (endTime - startTime));
                }
                mBv32Encoder.stop();
                
                // Duration in ms from the PCM byte count, the 4 leading bytes included: 19204
                // bytes give 19204000 / 16000 = 1200 ms, which still counts as too short below.
                int audioDuration = outputPCM.size() * 1000/*ms*/ / (frequency * bytesPerSample);
                if(endTime == 0) { // endTime not set by encoder
                	endTime = audioDuration;		                    
                } 
                Log.d("Allatra Recorder", "pcm audio duration: " + audioDuration);
                // A clip of 1200 ms or less, or an empty encoded stream, is swapped for the raw
                // PCM unless that PCM is silent; silence leaves output empty and the run reports
                // NO_SPEECH.
                if(audioDuration <= BV32_MINIMAL_DURATION || output.size() == 0) {
                	closeOutputStream(output);
                	output.reset();
                	if(!detectSilence(outputPCM)) { // don't send silence to ASR
	                    Log.d("Allatra Recorder", "Sending pcm data instead of bv32:  startTime:0 startTime:" + audioDuration + " duration:" + audioDuration);
	                    output = new ByteArrayOutputStream();
	                    output.write(outputPCM.toByteArray());			                    
	                    startTime = 0;
	                    endTime = audioDuration;
	                }
                }
                if(output.size() > 0) {		                	
                	// The clamp keeps arg2 from falling below arg1 in the info message.
                	if(endTime <= startTime)
                		endTime = startTime;
                	Log.d("Allatra Recorder", "Send notification: startTime:" + startTime + " startTime:" + endTime + " duration:" + (endTime - startTime));
                	Message m = mHandler.obtainMessage(INFO_NOTIFY_MSG, null);
                	m.arg1 = startTime;
                	m.arg2 = endTime;
                	mHandler.sendMessage(m);		                	
                }
			}	
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
            e.toString();
            success = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
            e.toString();
            success = false;
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
            success = false;
		}
		finally {
			TerminateRecording();
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		// This test grammar drops the audio so the no-speech path runs.
		if(!mDisableRecognition && mGrammar.equals("TEST_NO_SPEECH")){
			output.reset();
		}

		String date = DateFormat.format("yyyy.MM.dd-kk_mm_ss", new Date()).toString();
 		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();			

		// Dump names combine time and grammar, with every character other than a letter, digit,
		// dot or hyphen turned into an underscore, so grammar yes/no becomes yes_no.
		String dateAndGrammar = date + "_" + mGrammar.replaceAll("[^a-zA-Z0-9.-]", "_");
        // write temp bv32 or WAV file to SD card
        try {
        	
            // Dumps go to the external storage root; any failure here is ignored and does not
            // affect recognition.
            if(mSaveBV32ToFile || // raw byte stream dumping to file
            		mSavePCMToFile) // PCM data as wav file
            {
                if(mSaveBV32ToFile) {
                	String fileName = String.format(sdPath + "/mic%s.bv", dateAndGrammar);
            		OutputStream os = new FileOutputStream( fileName );                  
            		os.write(output.toByteArray(), 0, output.size());                  
            		os.flush();
            		os.close();
            		Log.d("Allatra BV32", "fileName=" + fileName + " bytes=" + output.size());
                }	
	                
                if(mSavePCMToFile) { // wav bytes
            	    String fileName = String.format(sdPath + "/mic%s.wav", dateAndGrammar);
	                OutputStream os = new FileOutputStream( fileName );
	                
            		DataOutputStream DOS = new DataOutputStream(os);
	
            		Log.d("Allatra Recorder", "Save WAV to file: " + fileName);
            		// Standard 44-byte little-endian WAV header: chunk size is data plus 36, PCM
            		// format 1, one channel, 8000 Hz, 16000 bytes per second, block align 2, 16
            		// bits. The data chunk is the whole PCM copy, 4 leading bytes included.
            		DOS.writeBytes("RIFF");
            		DOS.writeInt(Integer.reverseBytes(outputPCM.size()+36));
            		DOS.writeBytes("WAVE");
            		DOS.writeBytes("fmt ");
            		DOS.writeInt(Integer.reverseBytes(16)); 
            		DOS.writeShort(Short.reverseBytes((short)1));
            		DOS.writeShort(Short.reverseBytes((short)1)); 
            		DOS.writeInt(Integer.reverseBytes(8000)); 
            		DOS.writeInt(Integer.reverseBytes(8000 * 2)); 
            		DOS.writeShort(Short.reverseBytes((short)(2 * 1))); 
            		DOS.writeShort(Short.reverseBytes((short)16)); 
            		DOS.writeBytes("data");
            		DOS.writeInt(Integer.reverseBytes(outputPCM.size()));  
	
            		DOS.write(outputPCM.toByteArray(), 0, outputPCM.size());
			        DOS.close();                
	                os.flush();
	                os.close();
	                Log.d("Allatra BV32", "fileName=" + fileName + " bytes=" + outputPCM.size());
                }
                
            }
        }catch (Exception e) {
        }			
						
		// Send data to server
		if(!success || isCancelled || output.size() == 0) {
			closeOutputStream(output);
		    closeOutputStream(outputPCM);
		    setRecording(false);
		    // A failure outranks a cancel, which outranks an empty clip reported as NO_SPEECH.
		    SendMessage(RECORDER_ERROR_MSG, success ? ( isCancelled ? "QASAR_RECORDING_CANCELLED" : "NO_SPEECH" ) : "RECORDING_ERROR");
		    return;
		}
		
		String responseStr = "";
		boolean connectionFailed = false;
		boolean dataStorageError = false;
		boolean parsingError = false;
		boolean externalStorage = false;
		
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		if(!mDisableRecognition) {
			SendMessage(QASAR_RECOGNIZING_MSG, null);
									
			try {
				// Request layout: AUDIO, id, language and grammar, each followed by ;==;, then the
				// payload length as a 4-byte big-endian int from writeInt, then the payload.
				DataOutputStream dos = new DataOutputStream(request);								
				dos.writeBytes("AUDIO;==;");
				dos.writeBytes(mQasarId + ";==;");
				dos.writeBytes(mTargetLanguage + ";==;");
				Log.v("Allatra", "Language: " + mTargetLanguage);
				dos.writeBytes(mGrammar + ";==;");
				Log.v("Allatra", "Grammar: " + mGrammar);				
				dos.writeInt(output.size());	
				dos.write(output.toByteArray());					
				dos.flush();
								
			} catch (IOException e) {				
				connectionFailed = true;
			}
			
			boolean sentSuccessfully = false;										
			
			if(!connectionFailed) {
	            // Timing starts before the first attempt, so a retry's time is part of the
	            // recorded round trip.
	            long beforeASRTime = System.currentTimeMillis();

				int nPass = 0;

	            int maxPasses = 2;
				// At most two passes; a failed pass closes the socket, so the second pass
				// reconnects through ConnectSocket.
				while (!sentSuccessfully && ++nPass <= maxPasses) {
	                try {						
	                    Log.v("Allatra", "Sending data for recognition, attempt: " + nPass);
	                    // These test grammars make every pass throw, so both fail and the
	                    // connection-error path runs.
	                    boolean emulateConnectionFailed = mGrammar.equals("TEST_CONNECTION_ERROR") ||
	                                                    mGrammar.equals("TEST_NO_CONNECTION_ERROR");
	                    if(!emulateConnectionFailed) {
	                        if(mSocket == null) {
	                            Log.d("Allatra", "Socket is not connected when trying to send Qasar data. Trying to reconnect socket...");
	                            if(ConnectSocket()) {
	                                Log.d("Allatra", "Socket reconnecting failed");                                        	
	                            }
	                        }

	                        if(mSocket != null && !mSocket.isOutputShutdown())
	                        {
	                            // send data                                                                                    										                    
	                            Log.v("Allatra", "Start sending.. " + request.size() + " bytes");
	                            mSocket.getOutputStream().write(request.toByteArray());
	                            Log.v("Allatra", "Sent... receiving...");

	                            //response handling
	                            String line = "";

	                            if((mSocket == null || mSocket.isInputShutdown()) == false)
	                            {
	                                DataInputStream in = new DataInputStream(mSocket.getInputStream());
	                                // The reply is one text line; null or an empty line fails the
	                                // attempt, and a read timeout throws and is caught below.
	                                line = in.readLine();
	                                responseStr = line;

	                                Log.v("Allatra", "Received: " + responseStr);

	                                if (responseStr != null && responseStr.length() > 0)
	                                { // if all ok, set flag
	                                    long elapsedTime = System.currentTimeMillis() - beforeASRTime; // time is in ms
	                                    // Incremental mean: an average of 400 over 3 attempts and
	                                    // a new time of 800 give (1200 + 800) / 4 = 500; integer
	                                    // division truncates.
	                                    averageASRTime = (averageASRTime * countASRAttempts + elapsedTime) / (countASRAttempts + 1);
	                                    countASRAttempts++;
	                                    Log.d(TAG, "ASR operation #" + countASRAttempts + ", time: " + elapsedTime + " ms , averageTime: " + averageASRTime + " ms");
	                                    sentSuccessfully = true;
	                                }                                    
	                            }
	                            else 
	                            {
	                                Log.d("Allatra", "Socket is not opened or isOutputShutdown()==true, cannot send data");
	                            }
	                        }
	                        else
	                        {		   
	                            Log.d("Allatra", "Socket is not opened or isOutputShutdown()==true, cannot send data");
	                        }
	                    } else {
	                        // emulated connection failure
	                        throw new IOException();
	                    }
	                } catch (IOException e) {
	                    e.printStackTrace();
	                } catch (Exception e) 
	                {
	                    e.printStackTrace();
	                }

					if (!sentSuccessfully) {
						// close corrupted socket, next recognition attempt will
						// perform reconnection
						closeSocket();
					} else if(OPEN_SOCKET_EVERY_RECOGNITION_ATTEMPT) {
						// close socket successfully after recognition attempt
						// in scope of forced socket opening/closing for each
						// recognition attempt
						closeSocket();
					}
				}
			}
				
			if(connectionFailed || !sentSuccessfully)
			{
				closeOutputStream(output);
				closeOutputStream(outputPCM);
                closeOutputStream(request);
				setRecording(false);
                // The error text follows current connectivity, and the test grammars override it
                // either way.
                boolean hasConnection = com.allatra.helper.Utils.isConnected(mContext);
                if(mGrammar.equals("TEST_CONNECTION_ERROR")) {
                    hasConnection = true;
                }
                if(mGrammar.equals("TEST_NO_CONNECTION_ERROR")) {
                    hasConnection = false;
                }
				SendMessage(RECORDER_ERROR_MSG, hasConnection ? "CONNECTION_ERROR" : "NO_CONNECTION_ERROR");
				return;
			}
		
		}
		
		// prepare JSON for ASR testing				
		try {	
			// The response is parsed as a JSON array before the file is opened, so in disabled
			// mode or with an unparsable reply the exception is swallowed and nothing is written.
			if(mSaveJSONManifestToFile) {
			  	String fileName = String.format(sdPath + "/mic%s.json", dateAndGrammar);
			    JSONArray jArray = new JSONArray(responseStr);
			  	OutputStream os = new FileOutputStream(fileName);
			    JSONObject grammarInfoSection = new JSONObject();
				grammarInfoSection.put("ASRGrammar", mGrammar);
				grammarInfoSection.put("language", mTargetLanguage);
				grammarInfoSection.put("response", jArray);
				grammarInfoSection.put("manualStop", manualStop);
				grammarInfoSection.put("micTimeout", mMicTimeOut);
				grammarInfoSection.put("bufferSize", bufferSize);
				grammarInfoSection.put("audioDataSize", output.size());
				grammarInfoSection.put("pcmDataSize", outputPCM.size());
				os.write(grammarInfoSection.toString(4).getBytes());
				os.flush();
				os.close();
			}
		} catch (Exception e) {				
		}
		
		// Cache the recorded audio under the hash of the audio URL from the response
		String userAudioUrl = "";		
		if(!mDisableRecognition) {			
			OutputStream streamCache = null;
			DataOutputStream DOS = null;
			try {
				// These test grammars force the primary or external storage error codes.
				if(mGrammar.equals("TEST_PRIMARY_DATA_STORAGE_ERROR")) {
				    throw new IOException(); 
				}
				if(mGrammar.equals("TEST_SD_DATA_STORAGE_ERROR")) {
					externalStorage = true;
					throw new IOException(); 
				}
				// An empty URL means the reply had no usable link and counts as a parsing error;
				// the failure marker skips caching but still lets the result message go out.
				userAudioUrl = getAudioUrlFromResponse(responseStr);
				Log.d("Allatra BV32", "userAudioUrl=" + userAudioUrl);

				if(userAudioUrl.length() == 0)
				{				
					parsingError = true;
				}
				else if(!userAudioUrl.equals("#failed#"))
				{
					// The payload is stored in the chosen cache directory under a name hashed from
					// the audio URL, and any file of that name is overwritten.
					String hash = StrUtils.getHash(userAudioUrl);	
					Log.d("Allatra BV32", "fileName=" + hash);											
					CacheDirectory dir = CacheUtils.getAvailableCacheDir(mContext);			    
					// Taken before writing, so a write failure picks the matching storage error
					// text.
					externalStorage = dir.isExternal;
					File cacheFile = new File(dir.file, hash);
					streamCache = new FileOutputStream(cacheFile);
					DOS = new DataOutputStream(streamCache);				
					DOS.write(output.toByteArray());								
					DOS.flush();												
					streamCache.flush();
				}																		
			} catch (Exception e) {
				e.printStackTrace();
				dataStorageError = true;
			}
			finally {
				if(DOS != null) {	
					try {
						DOS.close();
					} catch (Exception e) {
					}
				}
				if(streamCache != null) {
					try {		        			
						streamCache.close();
					} catch (Exception e) {
					}	
				}
			}
					
			parsingError = parsingError || mGrammar.equals("TEST_RESPONSE_PARSING_ERROR");			
			if(parsingError || dataStorageError)
			{
				closeOutputStream(output);
				closeOutputStream(outputPCM);		
				closeOutputStream(request);
				setRecording(false);
				// Storage errors outrank parsing errors; the storage text depends on whether the
				// cache directory was external.
				SendMessage(RECORDER_ERROR_MSG, dataStorageError ? ( externalStorage ? "SD_DATA_STORAGE_ERROR" : "PRIMARY_DATA_STORAGE_ERROR" ) : "RESPONSE_PARSING_ERROR" ); 
				return;
			}
		}	
		
		if(!mDisableRecognition) {
            // obj carries the raw one-line reply, not the extracted URL.
            SendMessage(QASAR_RESULT_MSG, responseStr);
        }

		closeOutputStream(output);
		closeOutputStream(outputPCM);
		closeOutputStream(request);
		setRecording(false);
		Log.v("Allatra", "Exit from the recording thread");
	}
	
	/**
	 * A first inner array whose first element is #failed# returns that marker. Otherwise its
	 * element 6 is an index i, and the URL is the first string of outer element i + 1. Example:
	 * [["ok",0,0,0,0,0,2],[],[],["u"]] gives u. Any missing piece or JSON error gives an empty
	 * string.
	 */
	private String getAudioUrlFromResponse(String response) {

		String result = "";
		// Response format:
		// [ [status, ..., index of the audio URL array - 1 at position 6], ..., [audio URL] ]
		JSONArray j_obj;
		try {
			j_obj = new JSONArray(response);

			if(j_obj.length() > 0) {
				JSONArray firstArray = j_obj.getJSONArray(0);
				if(firstArray.length() > 0) {					
					String status = firstArray.optString(0, ""); // read first element - recognition status
					if(status.equals("#failed#")) {
						return status;
					}
				}
				if(firstArray.length()> 6) {
					int index = firstArray.getInt(6);
					if(j_obj.length() > index + 1)
					{
						JSONArray link = j_obj.getJSONArray(index + 1);
						if(link.length() > 0) {
							result = link.getString(0);
						}
					}	
				}												
			}								
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
