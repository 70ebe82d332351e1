package com.gallanex.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helpers: sine tones, 16-bit mono WAV files at 44100 Hz, and waiting on the app's tasks. */
final class TestSupport {

    /** Runs the main looper until the condition holds, while the app's background tasks go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any wait; the loop allows at most 400 × 25 ms, about 10
        // s.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            // The real sleep lets background threads work; idleFor then advances the main looper's
            // clock by the same 25 ms.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            met = condition.getAsBoolean();
        }
        // Fails the test if the condition still does not hold at the end.
        assertTrue(met);
    }

    /** The drawable resource that an ImageView shows. */
    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Writes a 0.3 s tone of 441 Hz as the recording, and empties the app's database. */
    static short[] recordTone() throws IOException {
        // 13230 samples / 44100 Hz = 0.3 s; at 441 Hz one cycle is exactly 100 samples.
        short[] tone = sine(441, 13230);
        writeWav(new File(RecordingActivity.getFilename()), tone);
        emptyDatabase();
        return tone;
    }

    /** Removes DataHelper's database, which it then copies afresh from the assets. */
    static void emptyDatabase() {
        new File("data/data/com.voicechangerxyz.studiolabvoice/voice.sqlite").delete();
    }

    static ShareActivity share(int effectPosition) {
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("effectPosition", effectPosition)).setup().get();
    }

    /** Taps a row of the share screen's list, as made by its adapter. */
    static void tapFunction(ShareActivity activity, int position) {
        ListView list = activity.findViewById(R.id.functionList);
        // A fresh row from the adapter is clicked, so only a click listener the adapter set on
        // that row runs. The list's item-click listener does not.
        list.getAdapter().getView(position, null, list).performClick();
    }

    static short[] sine(double frequency, int samples) {
        short[] tone = new short[samples];
        for (int i = 0; i < samples; i++) {
            // An amplitude of 12000 stays well inside the short range of ±32767.
            tone[i] = (short) (12000 * Math.sin(2 * Math.PI * frequency * i / 44100));
        }
        return tone;
    }

    static byte[] pcm(short[] samples) {
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(samples);
        return bytes.array();
    }

    static void writeWav(File file, short[] samples) throws IOException {
        byte[] data = pcm(samples);
        ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8. Byte rate 88200 = 44100 × 1 channel × 2 bytes.
        // For 13230 samples: 26460 data bytes and a file of 26504 bytes.
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + data.length).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(data.length).put(data);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), wav.array());
    }

    /** The samples of a 16-bit mono WAV with a 44-byte header. */
    static short[] readWav(File file) throws IOException {
        byte[] wav = Files.readAllBytes(file.toPath());
        // Assumes exactly a 44-byte header. An odd trailing byte is dropped, and a file under 44
        // bytes throws NegativeArraySizeException.
        short[] samples = new short[(wav.length - 44) / 2];
        ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }
}
