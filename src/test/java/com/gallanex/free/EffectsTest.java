/*
 * Robolectric tests of the sound effects. Each test starts from a tone recorded by TestSupport,
 * previews effects through SaveActivity's list and ShareActivity's play button, and saves effects
 * as WAV files whose samples are compared with the recording. Saving taps ShareActivity's first
 * function, waits for fileSaved, checks the RIFF and WAVE tags and decodes the samples.
 */
package com.gallanex.free;

import static com.gallanex.free.TestSupport.imageOf;
import static com.gallanex.free.TestSupport.share;
import static com.gallanex.free.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The effects of the native library "main", heard in SaveActivity and ShareActivity and saved. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private short[] recording;

    @Before
    public void record() throws Exception {
        // A fresh recording before each test gives the baseline samples that the saved effects are
        // compared with.
        recording = TestSupport.recordTone();
    }

    @Test
    public void previewShowsPauseWhilePlayingThenPlayAgain() throws Exception {
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.effectList);
        // Row 1 of the effect list; its button shows pause while the preview plays.
        ImageButton play = list.getChildAt(1).findViewById(R.id.btPlayEffect);

        play.performClick();
        assertEquals(R.drawable.bt_pause_effect, imageOf(play));
        // The preview ends by itself, so the icon returns to play with no further click.
        waitFor(() -> imageOf((ImageView) list.getChildAt(1).findViewById(R.id.btPlayEffect)) == R.drawable.bt_play_effect);
    }

    @Test
    public void playButtonShowsPauseWhilePlayingThenPlayAgain() throws Exception {
        final ShareActivity activity = share(3);
        final ImageView icon = activity.findViewById(R.id.icPlayEffect);
        TextView label = activity.findViewById(R.id.textBtAddEffect);

        activity.findViewById(R.id.btPlayEffect).performClick();
        assertEquals(R.drawable.ball_pause, imageOf(icon));
        assertEquals(activity.getString(R.string.txt_pause), label.getText().toString());
        waitFor(() -> imageOf(icon) == R.drawable.ball_play);
        assertEquals(activity.getString(R.string.txt_play), label.getText().toString());
    }

    private short[] save(int effectPosition) throws Exception {
        final ShareActivity activity = share(effectPosition);
        // Function 0 saves; the write finishes later, so the test waits on fileSaved before
        // reading saveFile.
        TestSupport.tapFunction(activity, 0);
        waitFor(() -> activity.fileSaved);
        byte[] wav = Files.readAllBytes(new File(activity.saveFile).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        return TestSupport.readWav(new File(activity.saveFile));
    }

    /** Crossings of zero, counted between swings past +-2000 so that small ripples don't count. */
    private static int zeroCrossings(short[] samples) {
        int count = 0;
        int side = 0;
        for (short sample : samples) {
            // Samples between -2000 and 2000 keep the previous side: 3000, 100, -2500 counts one
            // crossing, while 3000, -1500, 2900 counts none.
            int now = sample > 2000 ? 1 : sample < -2000 ? -1 : side;
            // side is 0 until the first large swing, so that first swing is never counted.
            if (side != 0 && now != side) {
                count++;
            }
            side = now;
        }
        return count;
    }

    @Test
    public void savedEffectsChangeTheRecording() throws Exception {
        short[] reversed = new short[recording.length];
        for (int i = 0; i < recording.length; i++) {
            reversed[i] = recording[recording.length - 1 - i];
        }
        // Effect 0 reverses the samples exactly, with nothing added or lost.
        assertArrayEquals(reversed, save(0));

        short[] helium = save(1);
        // Helium keeps the length within 441 samples but doubles the crossing count within 0.1, so
        // the pitch rises without changing duration.
        assertEquals(recording.length, helium.length, 441);
        assertEquals(2.0, zeroCrossings(helium) / (double) zeroCrossings(recording), 0.1);

        // Effect 13 shortens the sound by a factor of 1.75: for example, 17640 samples become
        // about 10080, give or take 441.
        assertEquals(recording.length / 1.75, save(13).length, 441);
    }
}
