/*
 * Holds logging helpers and shared integer codes: writeLog appends a timestamped line to a log
 * file on external storage, dump forwards to it only while dumpit is true, and the constants name
 * message, error, button and UI identifiers.
 */
package com.allatra.qasar;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    // 这里添加了常用的调试log开关，有时间的使用的开关控制log的打印。
    static boolean debug = true;
    /**
     * Gate checked by dump; writeLog itself ignores it.
     */
    static boolean dumpit = true;

    /**
     * Nothing is written when external storage is not mounted; otherwise the MFE directory is
     * created if missing and the line is appended, never overwritten, because the FileWriter opens
     * in append mode.
     */
    public static void writeLog(String text) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();

            String DirPath = sdCardDir.getAbsolutePath() + "/MFE";
            String fileName = sdCardDir.getAbsolutePath() + "/MFE/RunLog.txt";

            File cd = new File(DirPath);

            if (!cd.exists()) {
                cd.mkdirs();
            }

            FileWriter fw = null;
            try {
                fw = new FileWriter(fileName, true);

                Calendar date = Calendar.getInstance(); // 获得系统时间.
                long timeMillis = date.getTimeInMillis();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 时间格式.
                String fmtTime = fmt.format(new java.util.Date(timeMillis)); // Date类型转成指定格式的String类型.

                // Each entry is the minute-precision timestamp in brackets, a space, the text,
                // then a newline.
                fw.write("[" + fmtTime + "] " + text);
                fw.write("\n");

                fw.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the writer when an exception skipped the close inside the try; I/O
                // failures are only printed, never thrown to the caller.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void dump(String text) {
        if (dumpit != true)
            return;
        writeLog(text);
    }


    /**
     * Message codes are small distinct integers; 11 to 14 are not assigned here.
     */
    public static final int SPD_MSG = 1;
    public static final int EPD_MSG = 2;
    public static final int RES_MSG = 3;
    public static final int VOLUME_NOTIFY_MSG = 4;
    public static final int RECORDER_STOP_MSG = 5;
    public static final int VOICE_QUIT_MSG = 6;
    public static final int HTML_MSG = 7;
    public static final int CONNECT_SERVER_FAILED_MSG = 8;
    public static final int NOSPEACH_MSG = 9;
    public static final int SENDING_AUDIO_MSG = 10;
    public static final int RECORDER_ERROR_MSG = 15;
    public static final int RECORDING_CANCELLED_MSG = 16;

    public static final int QASAR_NO_ERROR = 0;
    public static final int QASAR_ERROR_CONNECT_FAILED = 1;

    public static final int RECORDER_ERROR_DRIVER = 111;

    public static final int REC_BUTTON_ENABLE = 100;
    public static final int REC_BUTTON_UNABLE = 101;

    // UI components ID
    public static final int ID_RECG_TITLE = 1001;
    public static final int ID_RECG_START = 1002;
    public static final int ID_HTML_VIEW = 1004;
}
