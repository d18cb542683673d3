/*
 * Sends one voice-print request to a TCP server and reports the outcome through an Android
 * Handler. Callers set the action, user id and PCM audio, then run it on a worker thread. run
 * builds the whole packet in memory, connects lazily, writes it, reads one reply line, and tries
 * at most twice. The handler first gets a recognizing message, then either the reply text or an
 * error string.
 */
package com.allatra.platformapi.voiceprint;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allatra.helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class VoicePrintNetworker implements Runnable{
	private static final String TAG = "VoicePrintNetworker";
	public static final int VOICEPRINT_ERROR_MSG = 1004;
	public static final int VOICEPRINT_RECOGNIZING_MSG = 1006;
	public static final int VOICEPRINT_RESULT_MSG = 1007;
	public static final int VOICEPRINT_NO_CONNECTION_ERROR_MSG = 1004;	//same value as VOICEPRINT_ERROR_MSG
	public volatile int volume = 0;
	private volatile Socket mSocket = null;
    /**
     * This read timeout is in milliseconds; a reply slower than 10 seconds throws inside the send
     * loop and counts as a failed attempt.
     */
    private static final int SOCKET_TIMEOUT = 10000;
	private VoicePrintAction action;
	private byte[] audioData = null;
	private String userId;
    private String mHost;
    private int mPort;

	private Handler mHandler;
	private Context mContext;

	public VoicePrintNetworker(Context context, Handler handler, String ip, int port) {
		mContext = context;
		mHandler = handler;
        mHost = ip;
        mPort = port;

		// The fields are already assigned before this check, so the error is posted at once while
		// the object itself is still fully built.
		if (!Utils.isConnected(mContext))
		{
			SendMessage(VOICEPRINT_NO_CONNECTION_ERROR_MSG, "NO_CONNECTION_ERROR");
			return;
		}
	}

	/** Returns true when the connection attempt failed */
	private boolean ConnectSocket() {
        try {
            mSocket = new Socket(mHost, mPort);
            if(mSocket != null){
                Log.v(TAG, "Connected to " + mSocket.getInetAddress() + ":" + mSocket.getPort());
                mSocket.setSoTimeout(SOCKET_TIMEOUT);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSocket = null;
        }
        return true;
    }

	private void SendMessage(int msg, String arg) {
		Log.d(TAG, String.format("sending message %d", msg, arg));
		// arg travels as the Message obj, so the handler reads the reply or error code from
		// msg.obj.
		Message m = mHandler.obtainMessage(msg, arg);
		mHandler.sendMessage(m);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * actionCode must equal a constant name exactly, such as "identify"; any other string makes
	 * valueOf throw IllegalArgumentException.
	 */
	public void setAction(String actionCode) {
		this.action = VoicePrintAction.valueOf(actionCode);
	}
	
	public void setData(byte[] data) {
		this.audioData = data;
	}
	
	private void closeSocket()
    {                    
    	if (mSocket!=null) {
    		try {
    			mSocket.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
            mSocket = null;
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
	
	public void run()
	{
		boolean isOperationFailed = false, isQasarDataSent = false;
		String resultJson = "";
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		SendMessage(VOICEPRINT_RECOGNIZING_MSG, null);

		try {
			DataOutputStream dos = new DataOutputStream(outputStream);
			int headerLen = 0, chunkSize = 0, lenTotal = 0;
			// The audio length sent includes the 44-byte WAV header, so 16000 audio bytes give
			// audioLen 16044.
			if(audioData!=null){
				headerLen = 44;
				chunkSize = headerLen + audioData.length;
			}
			String xmlHeader = "";
			// request_type is the enum ordinal (register 0, validate 1, identify 2, delete 3);
			// delete sends only the id, with no audio length.
			if (action == VoicePrintAction.register || action == VoicePrintAction.validate) {
                lenTotal = chunkSize;
                xmlHeader = String.format("{\"request_type\": %d, \"audioLen\": %d, \"id\": \"%s\"}", action.ordinal(), lenTotal, userId);
            } else if (action == VoicePrintAction.identify) {
                lenTotal = chunkSize;
                xmlHeader = String.format("{\"request_type\": %d, \"audioLen\": %d }", action.ordinal(), lenTotal);
            } else if (action == VoicePrintAction.delete) {
                lenTotal = 0;
                xmlHeader = String.format("{\"request_type\": %d, \"id\": \"%s\"}", action.ordinal(), userId);
            }
			int headerLength = xmlHeader.length();

            // reverseBytes turns DataOutputStream's big-endian int into a little-endian length
            // prefix, and writeBytes then emits one byte per header char.
            dos.writeInt(Integer.reverseBytes(headerLength));
            dos.writeBytes(xmlHeader);

            // 44-byte WAV header (PCM, mono, 8 kHz, 16 bit), little-endian
            if(action != VoicePrintAction.delete && audioData!=null){
                dos.writeBytes("RIFF");
                // The RIFF size is the file size minus 8, that is 36 more header bytes plus the
                // audio: 16036 for 16000 audio bytes.
                dos.writeInt(Integer.reverseBytes(36+audioData.length));
                dos.writeBytes("WAVE");
                dos.writeBytes("fmt ");
                dos.writeInt(Integer.reverseBytes(16));
                dos.writeShort(Short.reverseBytes((short)1));
                dos.writeShort(Short.reverseBytes((short)1));
                dos.writeInt(Integer.reverseBytes(8000));
                // The byte rate is 8000 samples per second times 2 bytes per mono 16-bit sample,
                // and the following block align is those same 2 bytes.
                dos.writeInt(Integer.reverseBytes(8000*2));
                dos.writeShort(Short.reverseBytes((short)2));
                dos.writeShort(Short.reverseBytes((short)16));
                dos.writeBytes("data");
                dos.writeInt(Integer.reverseBytes(audioData.length));
                dos.write(audioData);
            }

            dos.flush();
        } catch (IOException e) {
            isOperationFailed = true;
        }

        if(!isOperationFailed) {
            int i = 0;

            // i advances only after a failed attempt, so a first failure retries once and a second
            // failure stops the loop at i=2.
            do {
                try {
                    Log.v(TAG, "Sending data for recognition, attempt: " + (i + 1));

                    // mSocket starts null, so the first attempt connects here; if connecting fails
                    // it stays null and this attempt sends nothing.
                    if (mSocket == null) {
                        Log.d(TAG, "Socket is not connected when trying to send Qasar data. Trying to reconnect socket...");
                        if (ConnectSocket())
                            Log.d("Allatra", "Socket reconnecting failed");
                    }

                    if (mSocket != null && !mSocket.isOutputShutdown()) {
                        Log.v("Allatra", "Start sending.. " + outputStream.size() + " bytes");
                        mSocket.getOutputStream().write(outputStream.toByteArray());

                        Log.v(TAG, "Sent... receiving...");
                        if (mSocket != null && !mSocket.isInputShutdown()) {
                            DataInputStream inputDataStream = new DataInputStream(mSocket.getInputStream());
                            // Only a non-null, non-empty line counts as success; a failed attempt
                            // closes the socket just below, so a retry opens a fresh connection.
                            resultJson = inputDataStream.readLine();
                            Log.v(TAG, "Received: " + resultJson);
                            isQasarDataSent = resultJson != null && resultJson.length() != 0;
                        } else {
                            Log.d(TAG, "Socket is not opened or isOutputShutdown()==true, cannot send data");
                        }
                    } else {
                        Log.d(TAG, "Socket is not opened or isOutputShutdown()==true, cannot send data");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!isQasarDataSent) {
                    closeSocket();
                }
            } while(!isQasarDataSent && ++i<2) ;
		}

		// On any failure the error reads CONNECTION_ERROR when Utils.isConnected still reports a
		// network, otherwise NO_CONNECTION_ERROR.
		if(!isOperationFailed && isQasarDataSent) {
			SendMessage(VOICEPRINT_RESULT_MSG, resultJson);
			closeOutputStream(outputStream);
			closeSocket();
			Log.v(TAG, "Exit from the recording thread");
		} else {
			closeOutputStream(outputStream);
			SendMessage(VOICEPRINT_ERROR_MSG, Utils.isConnected(mContext) ? "CONNECTION_ERROR" : "NO_CONNECTION_ERROR");
		}
	}
}
