package com.gallanex.free;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file: 16-bit mono PCM at 44100 Hz, read from AudioRecord.
 * Call setOutputFile, prepare, start, then stop; release and reset free it.
 */
public class ExtAudioRecorder {

    private static final String TAG = "ExtAudioRecorder";
    private static final int SAMPLE_RATE = 44100;
    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;
    private static final int HEADER_SIZE = 44;

    private AudioRecord audioRecord;
    private RandomAccessFile writer;
    private String filePath;
    private int payloadSize;
    private Thread readThread;
    private volatile boolean recording;

    /**
     * @param compressed the app asks for uncompressed audio (false), which is the only kind made
     */
    public static ExtAudioRecorder getInstanse(Boolean compressed) {
        return new ExtAudioRecorder();
    }

    public void setOutputFile(String path) {
        filePath = path;
    }

    /**
     * Opens the microphone and the file, and writes the WAV header; its sizes are filled in on stop.
     */
    public void prepare() {
        try {
            // At least 4096 bytes, the size start reads at a time, and never below what the device
            // requires.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            writer = new RandomAccessFile(filePath, "rw");
            // Cuts off an older, longer recording at the same path, so no stale bytes trail the
            // new data.
            writer.setLength(0);
            writer.writeBytes("RIFF");
            // The RIFF size is a placeholder that stop fills in.
            writer.writeInt(0);
            writer.writeBytes("WAVEfmt ");
            // WAV fields are little-endian, but RandomAccessFile writes big-endian, hence every
            // reverseBytes.
            writer.writeInt(Integer.reverseBytes(16));
            writer.writeShort(Short.reverseBytes((short) 1));
            writer.writeShort(Short.reverseBytes(CHANNELS));
            writer.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            // Byte rate is 44100 * 1 * 16 / 8 = 88200; the block align below is 2 bytes.
            writer.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8));
            writer.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
            writer.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
            writer.writeBytes("data");
            // The data size sits at offset 40 (HEADER_SIZE - 4) and is filled in by stop.
            writer.writeInt(0);
            payloadSize = 0;
        } catch (IOException e) {
            Log.e(TAG, "Could not prepare " + filePath, e);
        }
    }

    /**
     * Starts recording: a thread copies what the microphone gives into the file until stop.
     */
    public void start() {
        final byte[] buffer = new byte[4096];
        audioRecord.startRecording();
        recording = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        try {
                            writer.write(buffer, 0, read);
                            // Only the read thread writes payloadSize; stop reads it after join,
                            // which makes the final count visible.
                            payloadSize += read;
                        } catch (IOException e) {
                            Log.e(TAG, "Could not write " + filePath, e);
                        }
                    }
                }
            }
        });
        readThread.start();
    }

    /**
     * Stops recording, fills in the header's sizes and closes the file.
     */
    public void stop() {
        // Returns at once before start or on a second call, so release and reset can always call
        // stop.
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // Join before seeking, or the thread's last write could land after the header patch or
            // the close.
            readThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        try {
            writer.seek(4);
            // The RIFF size counts everything after its own 8 bytes: 36 plus the data bytes.
            writer.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + payloadSize));
            writer.seek(HEADER_SIZE - 4);
            writer.writeInt(Integer.reverseBytes(payloadSize));
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not finish " + filePath, e);
        }
    }

    /**
     * Frees the microphone, stopping first if still recording.
     */
    public void release() {
        stop();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Frees everything, so that the recorder can be given a new file and prepared again.
     */
    public void reset() {
        release();
        filePath = null;
        payloadSize = 0;
    }
}
