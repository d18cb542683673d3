/*
 * Sends one voiceprint request per run to a TCP server and reports back through a Handler. The
 * caller sets action, user id and audio, then runs this on a worker thread. run posts a
 * recognizing message, builds the whole request in memory as a length-prefixed JSON header
 * followed by a WAV-wrapped PCM body, then tries up to two connect, write and read rounds. The
 * first non-empty reply line is posted as the result; otherwise an error message says whether the
 * device has connectivity.
 */
package com.allatra.voiceprint;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allatra.network.NetworkCore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class VoicePrintNetworker implements Runnable {
    private static final String TAG = "VoicePrintNetworker";

    /**
     * Read timeout in milliseconds; a slower reply makes readLine throw, which counts as a failed
     * attempt.
     */
    private static final int SOCKET_TIMEOUT = 10000;

    /**
     * These codes share one handler with the recorder's 1001 to 1003, so they must stay distinct;
     * the no-connection code equals the generic error code.
     */
    public static final int VOICEPRINT_RESULT_MSG = 1007;
    public static final int VOICEPRINT_ERROR_MSG = 1004;
    public static final int VOICEPRINT_RECOGNIZING_MSG = 1006;
    public static final int VOICEPRINT_NO_CONNECTION_ERROR_MSG = VOICEPRINT_ERROR_MSG;

    private String userId;
    private VoicePrintAction action;
    private byte[] audioData = null;

    private Handler mHandler;
    private String mHost;
    private int mPort;

    private volatile Socket mSocket;

    public VoicePrintNetworker(Handler handler, String host, int port) {
        mHandler = handler;
        mHost = host;
        mPort = port;
        // Checked only here; an offline device gets NO_CONNECTION_ERROR before any request is
        // made.
        if (!NetworkCore.INSTANCE.isConnected()) {
            SendMessage(VOICEPRINT_ERROR_MSG, "NO_CONNECTION_ERROR");
        }

    }

    /**
     * Returns true when connecting failed; mSocket is then null, so run's null check skips the
     * write.
     */
    private boolean ConnectSocket() {
        boolean error = true;
        try {
            mSocket = new Socket(mHost, mPort);
            if (mSocket != null) {
                Log.v(TAG, "Connected to " + mSocket.getInetAddress() + ":" + mSocket.getPort());
                mSocket.setSoTimeout(SOCKET_TIMEOUT);
                error = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            mSocket = null;
        }
        return error;
    }

    private void SendMessage(int msg, String result) {
        Log.d(TAG, String.format("sending message %d", msg, result));
        Message m = mHandler.obtainMessage(msg, result);
        mHandler.sendMessage(m);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = VoicePrintAction.valueOf(action);
    }

    public void setData(byte[] data) {
        audioData = data;
    }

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

    private void closeOutputStream(ByteArrayOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        String result = "";
        boolean error = false;
        boolean isResultReceived = false;

        DataOutputStream dos;
        ByteArrayOutputStream byteOS = new ByteArrayOutputStream();

        SendMessage(VoicePrintNetworker.VOICEPRINT_RECOGNIZING_MSG, null);

        try {
            dos = new DataOutputStream(byteOS);
            // The declared length counts the 44-byte WAV header written below: 16000 bytes of PCM
            // give 16044, and no audio gives 0.
            int voiceLen = (audioData != null) ? 44 + audioData.length : 0;
            String requestContent = "";
            // request_type is the ordinal: register 0, validate 1, identify 2, delete 3. Identify
            // sends no id, and delete sends no length.
            if (action == VoicePrintAction.register || action == VoicePrintAction.validate) {
                requestContent = String.format("{\"request_type\": %d, \"audioLen\": %d, \"id\": \"%s\"}",
                        action.ordinal(), voiceLen, userId);
            } else if (action == VoicePrintAction.identify) {
                requestContent = String.format("{\"request_type\": %d, \"audioLen\": %d }",
                        action.ordinal(), voiceLen);
            } else if (action == VoicePrintAction.delete) {
                requestContent = String.format("{\"request_type\": %d, \"id\": \"%s\"}",
                        action.ordinal(), userId);
            }

            // writeInt is big-endian, so reverseBytes makes each integer little-endian; the prefix
            // counts characters, and writeBytes writes one byte per character, so the two agree.
            dos.writeInt(Integer.reverseBytes(requestContent.length()));
            dos.writeBytes(requestContent);
            if (action != VoicePrintAction.delete && audioData != null) {
                // 44-byte WAV header for mono 16-bit PCM at 8000 Hz: byte rate 16000, block align
                // 2, and a RIFF size of 36 plus the data, so 16036 for 16000 bytes.
                dos.writeBytes("RIFF");
                dos.writeInt(Integer.reverseBytes(36 + audioData.length));
                dos.writeBytes("WAVE");
                dos.writeBytes("fmt ");
                dos.writeInt(Integer.reverseBytes(16));
                dos.writeShort(Short.reverseBytes((short) 1));
                dos.writeShort(Short.reverseBytes((short) 1));
                dos.writeInt(Integer.reverseBytes(8000));
                dos.writeInt(Integer.reverseBytes(8000 * 2));
                dos.writeShort(Short.reverseBytes((short) 2));
                dos.writeShort(Short.reverseBytes((short) 16));
                dos.writeBytes("data");
                dos.writeInt(Integer.reverseBytes(audioData.length));
                dos.write(audioData);
            }
            dos.flush();
        } catch (IOException e1) {
            error = true;
        }

        int retryTime = 0;
        // A failed attempt closes the socket, so the second attempt reconnects from scratch.
        while (!error && retryTime < 2) {
            try {
                Log.v(TAG, "Sending data for recognition, attempt: " + (retryTime + 1));

                DataInputStream dis;

                if (mSocket == null) {
                    Log.d(TAG, "Socket is not connected when trying to send Qasar data. Trying to reconnect socket...");
                    if (ConnectSocket()) {
                        Log.d("Allatra", "Socket reconnecting failed");
                    }
                }
                if (mSocket == null || mSocket.isOutputShutdown()) {
                    Log.d(TAG, "Socket is not opened or isOutputShutdown()==true, cannot send data");
                } else {

                    Log.v("Allatra", "Start sending.. " + byteOS.size() + " bytes");

                    mSocket.getOutputStream().write(byteOS.toByteArray());

                    Log.v(TAG, "Sent... receiving...");

                    if (mSocket == null || mSocket.isInputShutdown()) {
                        Log.d(TAG, "Socket is not opened or isOutputShutdown()==true, cannot send data");
                    } else {
                        dis = new DataInputStream(mSocket.getInputStream());
                        // readLine returns null at end of stream, which counts as no result, as an
                        // empty line does.
                        result = dis.readLine();
                        Log.v(TAG, "Received: " + result);
                        isResultReceived = result != null && result.length() != 0;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isResultReceived) {
                closeSocket();
            }

            if (isResultReceived) {
                break;
            }

            ++retryTime;
        }

        // Both cases use the same code; only the text separates a failure while online from a
        // device without connectivity.
        if (error || !isResultReceived) {
            closeOutputStream(byteOS);
            if (NetworkCore.INSTANCE.isConnected()) {
                SendMessage(VoicePrintNetworker.VOICEPRINT_ERROR_MSG, "CONNECTION_ERROR");
            } else {
                SendMessage(VoicePrintNetworker.VOICEPRINT_ERROR_MSG, "NO_CONNECTION_ERROR");
            }
        } else {

            SendMessage(VoicePrintNetworker.VOICEPRINT_RESULT_MSG, result);
            closeOutputStream(byteOS);
            closeSocket();

            Log.v(TAG, "Exit from the recording thread");

        }
    }


}
