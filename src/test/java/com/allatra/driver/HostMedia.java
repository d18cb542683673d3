package com.allatra.driver;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's media as a device gives it: how long a media file plays (a WAV by its header, an MP4 by
 * its movie header, anything else as 128 kbit/s), and a microphone that delivers audio in real time,
 * from the WAV that the system property "microphone" names, else silence.
 */
final class HostMedia {
    private HostMedia() {
    }

    static int durationMillis(FileDescriptor fd, long offset, long length) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        FileChannel file = new FileInputStream(fd).getChannel();
        file.read(head, offset);
        head.flip();
        return durationMillis(head, Math.min(length, file.size() - offset));
    }

    static int durationMillis(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return durationMillis(file.getFD(), 0, file.length());
        }
    }

    private static int durationMillis(ByteBuffer head, long length) {
        int data = indexOf(head, "data");
        int format = indexOf(head, "fmt ");
        if (indexOf(head, "WAVE") == 8 && data > 0 && format > 0) {
            long byteRate = head.getInt(format + 16) & 0xFFFFFFFFL;
            return (int) ((head.getInt(data + 4) & 0xFFFFFFFFL) * 1000 / byteRate);
        }
        int movie = indexOf(head, "mvhd");
        if (movie > 0) {
            head.order(ByteOrder.BIG_ENDIAN);
            // Version 0 keeps 32-bit times: creation, modification, then the time scale and the duration.
            boolean wide = head.get(movie + 4) == 1;
            long scale = head.getInt(movie + (wide ? 24 : 16)) & 0xFFFFFFFFL;
            long duration = wide ? head.getLong(movie + 28) : head.getInt(movie + 20) & 0xFFFFFFFFL;
            return (int) (duration * 1000 / scale);
        }
        return (int) (length * 1000 / 16_000);
    }

    private static int indexOf(ByteBuffer buffer, String tag) {
        byte[] bytes = tag.getBytes();
        for (int i = 0; i + 4 <= buffer.limit(); i++) {
            if (buffer.get(i) == bytes[0] && buffer.get(i + 1) == bytes[1] && buffer.get(i + 2) == bytes[2] && buffer.get(i + 3) == bytes[3]) return i;
        }
        return -1;
    }

    /** Gives each AudioRecord the host's microphone, one for all its reads. */
    static void installMicrophone() {
        Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record, Microphone::new));
    }

    /** Reads 16-bit samples at the record's rate, from the named WAV's data and then silence. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final long bytesPerSecond;
        private final long started = System.nanoTime();
        private long delivered;
        private RandomAccessFile wav;

        Microphone(AudioRecord record) {
            int channels = record.getChannelConfiguration() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            bytesPerSecond = (long) record.getSampleRate() * channels * 2;
            String path = System.getProperty("microphone");
            try {
                if (path != null) {
                    wav = new RandomAccessFile(path, "r");
                    wav.seek(44);
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("The microphone's WAV cannot be read: " + path, e);
            }
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            waitUntilRecorded(sizeInBytes);
            int read = 0;
            try {
                if (wav != null) read = Math.max(0, wav.read(audioData, offsetInBytes, sizeInBytes));
            } catch (IOException e) {
                read = 0;
            }
            java.util.Arrays.fill(audioData, offsetInBytes + read, offsetInBytes + sizeInBytes, (byte) 0);
            return sizeInBytes;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            byte[] bytes = new byte[sizeInShorts * 2];
            readInByteArray(bytes, 0, bytes.length, isBlocking);
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData, offsetInShorts, sizeInShorts);
            return sizeInShorts;
        }

        /** A read returns once the microphone has had the time to record it. */
        private void waitUntilRecorded(int bytes) {
            delivered += bytes;
            long due = started + delivered * 1_000_000_000L / bytesPerSecond;
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
