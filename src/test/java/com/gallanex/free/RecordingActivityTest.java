/*
 * Robolectric tests of RecordingActivity: recording the shadow microphone into a WAV, the
 * one-second timer, playback and the release of its MediaPlayer, moving on to SaveActivity, and
 * stopping cleanly when the screen is left. A ShadowAudioRecord source feeds a known tone so that
 * the file's header and payload can be checked byte for byte, and media info registered with
 * ShadowMediaPlayer makes the file playable.
 */
package com.gallanex.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    @Test
    public void recordsTheMicrophoneIntoAWavAndPlaysItBack() throws Exception {
        final byte[] tone = TestSupport.pcm(TestSupport.sine(440, 4410));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int given;

            @Override
            public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Gives the tone once and then 0 bytes per read, so the file holds exactly the
                // tone however long recording runs: a 10000-byte tone read 4096 at a time returns
                // 4096, 4096, 1808, then 0.
                int count = Math.min(size, tone.length - given);
                System.arraycopy(tone, given, data, offset, count);
                given += count;
                return count;
            }
        });
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        TextView timer = activity.findViewById(R.id.recordingTimer);

        long started = System.nanoTime();
        activity.findViewById(R.id.btRecord).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btStop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btRecord).getVisibility());
        assertEquals("00:00", timer.getText().toString());
        TestSupport.waitFor(() -> timer.getText().toString().equals("00:01"));
        // The timer must not reach 00:01 before about a second has passed; 950 ms leaves room for
        // clock jitter.
        assertTrue(System.nanoTime() - started >= 950_000_000L);
        activity.findViewById(R.id.btStop).performClick();

        byte[] wav = Files.readAllBytes(new File(RecordingActivity.getFilename()).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size at byte 4 is the file length minus its first 8 bytes.
        assertEquals(wav.length - 8, header.getInt(4));
        // Offsets 22, 24, 34 and 40 hold channels, sample rate, bits per sample and data size, and
        // the data starts at byte 44.
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals(tone.length, header.getInt(40));
        assertArrayEquals(tone, Arrays.copyOfRange(wav, 44, wav.length));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btPlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btAddEffect).getVisibility());

        // Registering the recorded path is what lets the play button prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(RecordingActivity.getFilename())),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ImageButton play = activity.findViewById(R.id.btPlay);
        play.performClick();
        assertEquals(R.drawable.bt_pause, TestSupport.imageOf(play));
        play.performClick();
        assertEquals(R.drawable.bt_play, TestSupport.imageOf(play));

        activity.findViewById(R.id.btAddEffect).performClick();
        assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Adding an effect opens SaveActivity and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlayerIsReleasedAtTheEndOfPlaybackAndWhenRecordingAgain() throws Exception {
        // Writes a file where the activity expects its recording, so play works without recording
        // first.
        TestSupport.writeWav(new File(RecordingActivity.getFilename()), TestSupport.sine(441, 4410));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(RecordingActivity.getFilename())), new ShadowMediaPlayer.MediaInfo(100, 0));
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        activity.findViewById(R.id.btPlay).performClick();
        MediaPlayer played = activity.mp;
        // 200 ms passes the 100 ms duration, so completion fires, the player reaches END and the
        // icon returns to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.bt_play, TestSupport.imageOf(activity.findViewById(R.id.btPlay)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        activity.findViewById(R.id.btPlay).performClick();
        MediaPlayer playing = activity.mp;
        // Starting to record while a sound plays releases the current player.
        activity.findViewById(R.id.btRecord).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        activity.findViewById(R.id.btStop).performClick();
    }

    @Test
    public void leavingWhileRecordingStopsTheRecorderAndTheTimer() throws Exception {
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        RecordingActivity activity = controller.get();
        activity.findViewById(R.id.btRecord).performClick();
        activity.onBackPressed();
        // After back and destroy, sleeping 1200 ms spans a timer tick; count staying 0 shows the
        // timer stopped, and the finished RIFF size shows the recorder closed the file.
        controller.pause().stop().destroy();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.count);
        byte[] wav = Files.readAllBytes(new File(RecordingActivity.getFilename()).toPath());
        assertEquals(wav.length - 8, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
    }

    @Test
    public void playWithNoPlayableFileShowsTheToast() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // No media info is registered for the file, so playing it shows the failure toast.
        activity.playSound();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We are unable to play this sound"));
    }
}
