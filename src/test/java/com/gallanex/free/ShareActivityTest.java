/*
 * Tests the share screen's list by building ShareActivity with an effect position and tapping rows
 * by index: 0 saves, 1 shares, 2 sends to WhatsApp, 3 and 4 set ringtone and notification sound, 5
 * records again, and 6 browses. Save, share and the sound rows run work off the main thread, so
 * the tests poll with waitFor until a flag, a toast, a started intent or the hidden lockScreen
 * shows that the work has ended. Before each test, the shared setup writes a fresh recording and
 * clears the database, so no test sees another test's saved voices.
 */
package com.gallanex.free;

import static com.gallanex.free.TestSupport.share;
import static com.gallanex.free.TestSupport.tapFunction;
import static com.gallanex.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The seven actions of the share screen's list. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Runs before every test: it writes a 13230-sample tone as the recording and deletes the
     * database, which is why the save test can expect exactly one saved voice.
     */
    @Before
    public void record() throws Exception {
        TestSupport.recordTone();
    }

    @Test
    public void saveWritesTheFileAndAddsItToTheDatabase() throws Exception {
        // Effect position 1 is what the saved row's position and the name "Helium" are checked
        // against below.
        final ShareActivity activity = share(1);
        tapFunction(activity, 0);
        // The save ends off the main thread, so this polls fileSaved up to 400 times, idling the
        // main looper 25 ms each time.
        waitFor(() -> activity.fileSaved);

        File saved = new File(activity.saveFile);
        // The name is AUD_, then eight digits, an underscore, six digits and .wav.
        assertTrue(saved.getName().matches("AUD_\\d{8}_\\d{6}\\.wav"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VoiceChanger"), saved.getParentFile());
        // A WAV of 44 bytes or less would be a bare header with no samples.
        assertTrue(saved.length() > 44);
        assertEquals(activity.getString(R.string.alert_saved), ShadowToast.getTextOfLatestToast());
        List<Saved> voices = new DataHelper(activity).getSavedVoices();
        assertEquals(1, voices.size());
        assertEquals(saved.getPath(), voices.get(0).getPath());
        assertEquals("Helium", voices.get(0).getName());
        assertEquals(1, voices.get(0).getPosition());
    }

    @Test
    public void shareOffersTheSavedFileOrRendersOneFirst() throws Exception {
        // The first tap comes before any save, so the share has to render to RUTA_TEMP and offer
        // that file.
        final ShareActivity activity = share(2);
        tapFunction(activity, 1);
        Intent chooser = waitForStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.txt_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(activity.RUTA_TEMP)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(activity.RUTA_TEMP).length() > 44);

        // Once a save has set saveFile, a second share offers that file instead of a new render.
        tapFunction(activity, 0);
        waitFor(() -> activity.fileSaved);
        tapFunction(activity, 1);
        send = waitForStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(activity.saveFile)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aRenderThatCannotBeCopiedIsNotShared() throws Exception {
        final ShareActivity activity = share(2);
        // Making RUTA_TEMP a directory means the render cannot be written there.
        new File(activity.RUTA_TEMP).mkdirs();
        tapFunction(activity, 1);
        // The lock screen being hidden again marks the end of the attempt; by then no chooser may
        // have been started.
        waitFor(() -> activity.lockScreen.getVisibility() != View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void whatsappSendsTheFileWhenInstalledAndSaysSoWhenNot() throws Exception {
        ShareActivity activity = share(4);
        // The WhatsApp intent is started through the application, so its shadow is checked rather
        // than the activity's.
        Application app = RuntimeEnvironment.getApplication();
        tapFunction(activity, 2);
        // The package manager knows no com.whatsapp yet, so the only result is the toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.alert_whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registering the package makes the second tap find WhatsApp and send the file.
        shadowOf(app.getPackageManager()).addPackage("com.whatsapp");
        tapFunction(activity, 2);
        Intent send = waitForStarted(app);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(activity.getString(R.string.app_share), send.getStringExtra(Intent.EXTRA_TEXT));
        // Only the path is compared, so the test does not depend on the URI's scheme.
        assertEquals(activity.RUTA_TEMP, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void ringtoneCopiesRegistersAndSetsTheDefault() throws Exception {
        setsDefaultSound(3, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, R.string.alert_ringtone);
    }

    @Test
    public void notificationSoundCopiesRegistersAndSetsTheDefault() throws Exception {
        setsDefaultSound(4, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION,
                R.string.alert_notification_sound);
    }

    /**
     * Shared body of the ringtone and notification tests: row is the list position, type is the
     * RingtoneManager kind, flag is the MediaStore column that must be true, and toast is the
     * expected message.
     */
    private void setsDefaultSound(int row, int type, String flag, int toast) throws Exception {
        final ShareActivity activity = share(6);
        File ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        // With no recording there is nothing to copy, and the default stays as it was.
        File recording = new File(RecordingActivity.getFilename());
        // The samples are kept before deleting, so the same recording can be restored at the
        // second tap.
        short[] samples = TestSupport.readWav(recording);
        recording.delete();
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
        tapFunction(activity, row);
        waitFor(() -> activity.lockScreen.getVisibility() != View.VISIBLE);
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(activity, type));

        TestSupport.writeWav(recording, samples);
        tapFunction(activity, row);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
        // The render is copied as TempMod.wav into the public ringtones folder, with a length
        // equal to RUTA_TEMP's.
        File copy = new File(ringtones, "TempMod.wav");
        assertEquals(new File(activity.RUTA_TEMP).length(), copy.length());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Exactly one insert proves that the first tap, made with no recording, inserted nothing.
        assertEquals(1, inserts.size());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(copy.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(values.getAsBoolean(flag));
        // The new default is expected to be the insert's URI with id 1 appended.
        assertEquals(ContentUris.withAppendedId(inserts.get(0).getUri(), 1),
                RingtoneManager.getActualDefaultRingtoneUri(activity, type));
    }

    @Test
    public void recordAgainOpensRecordingAndClosesTheEffectScreens() {
        // An effect screen is opened first, so the test can check that "record again" finishes it
        // as well as the share screen.
        SaveActivity effects = Robolectric.buildActivity(SaveActivity.class).setup().get();
        ShareActivity activity = share(0);
        tapFunction(activity, 5);
        assertEquals(RecordingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(effects.isFinishing());
    }

    @Test
    public void browseOpensTheSavedVoices() {
        ShareActivity activity = share(0);
        tapFunction(activity, 6);
        assertEquals(BrowseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsToTheEffectList() {
        ShareActivity activity = share(0);
        // Back goes to the effect list and ends this screen.
        activity.onBackPressed();
        assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * peekNextStartedActivity leaves the intent queued while polling; getNextStartedActivity then
     * removes it, so a later call waits for the next intent, as the second share does.
     */
    private static Intent waitForStarted(ContextWrapper context) throws Exception {
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        return shadowOf(context).getNextStartedActivity();
    }
}
