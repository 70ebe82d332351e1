/*
 * Robolectric tests of BrowseActivity, the list of saved voices. Each test empties the database,
 * saves voices through DataHelper with a WAV in shadow external storage, opens the activity and
 * drives rows through their buttons and popup menu items. Whether a file plays depends on media
 * info registered with ShadowMediaPlayer for its path, so an unregistered file fails. The tests
 * check row names and dates, play and pause icons, deletion and the empty alert, sharing, and
 * setting a ringtone and a notification sound through the content resolver.
 */
package com.gallanex.free;

import static com.gallanex.free.TestSupport.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The saved voices: list, play and stop, and the row menu. */
@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    private BrowseActivity activity;
    private ListView list;

    @Before
    public void emptyDatabase() {
        // Runs before each test, so voices saved by earlier tests add no rows.
        TestSupport.emptyDatabase();
    }

    /** Saves a voice through the app's DataHelper; its file plays when playable is true. */
    private static String save(int effectPosition, String fileName, boolean playable) throws Exception {
        // The file name matters later: the ringtone check looks for the same name in the public
        // ringtones folder.
        File file = new File(Environment.getExternalStorageDirectory(), "VoiceChanger/" + fileName);
        TestSupport.writeWav(file, TestSupport.sine(441, 4410));
        if (playable) {
            // A 100 ms duration and no preparation delay let the shadow player prepare this path;
            // without it playback fails, which aFileThatCannotPlayGivesTheToast relies on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        Saved saved = new Saved();
        saved.setPath(file.getPath());
        // The list shows the effect name for the position rather than this name, as the row text
        // checks show.
        saved.setName("ignored");
        saved.setPosition(effectPosition);
        new DataHelper(RuntimeEnvironment.getApplication()).addVoice(saved);
        return file.getPath();
    }

    private void open() {
        // setup takes the activity through create, start and resume to visible, so the list has
        // child rows to query.
        activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        list = activity.findViewById(R.id.savedList);
    }

    private ImageButton button(int row, int id) {
        // Looks the button up in the row's laid-out child view, so that row must already be drawn.
        return list.getChildAt(row).findViewById(id);
    }

    private void menu(int row, int item) {
        button(row, R.id.btContext).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Delivers the item click straight to the popup's listener instead of going through the
        // menu's views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listsPlaysAndDeletesSavedVoices() throws Exception {
        // Saved first, so it lands in row 0 and is named Helium, while position 1 in row 1 is
        // named Bee.
        save(13, "AUD_1.wav", true);
        save(1, "AUD_2.wav", true);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.emptyAlert).getVisibility());
        assertEquals("Helium", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("Bee", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        // The voice was saved moments ago, so the date reads as a small count of minutes ago.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.txtDate)).getText().toString().matches("\\d+ minutes? ago"));

        button(0, R.id.btPlay).performClick();
        assertEquals(R.drawable.ball_pause, imageOf(button(0, R.id.btPlay)));
        // Starting row 1 turns row 0 back to play, so only one voice plays at a time; a second
        // click on row 1 stops it.
        button(1, R.id.btPlay).performClick();
        assertEquals(R.drawable.ball_play, imageOf(button(0, R.id.btPlay)));
        assertEquals(R.drawable.ball_pause, imageOf(button(1, R.id.btPlay)));
        button(1, R.id.btPlay).performClick();
        assertEquals(R.drawable.ball_play, imageOf(button(1, R.id.btPlay)));

        // One row remains, so the database holds one voice and the empty alert stays hidden.
        menu(0, R.id.action_delete);
        assertEquals(1, new DataHelper(activity).getSavedVoices().size());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyAlert).getVisibility());
        // The list redraws its rows later, so the test waits until one child is left before using
        // row 0 again.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        menu(0, R.id.action_delete);
        // Deleting the last voice empties the adapter and shows the empty alert.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyAlert).getVisibility());
    }

    @Test
    public void menuSharesAndSetsRingtoneAndNotificationSound() throws Exception {
        String path = save(3, "AUD_3.wav", true);
        open();
        // Share opens a chooser titled txt_share around an ACTION_SEND intent whose stream is the
        // file's own URI.
        menu(0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.txt_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        menu(0, R.id.action_ringtone);
        assertEquals(activity.getString(R.string.alert_ringtone), ShadowToast.getTextOfLatestToast());
        // Each media insert is numbered in turn, so the ringtone default is the first insert's uri
        // with 1 appended and the notification default is the second's with 2.
        assertEquals(ContentUris.withAppendedId(resolver.getInsertStatements().get(0).getUri(), 1),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        menu(0, R.id.action_notification);
        assertEquals(activity.getString(R.string.alert_notification_sound), ShadowToast.getTextOfLatestToast());
        assertEquals(ContentUris.withAppendedId(resolver.getInsertStatements().get(1).getUri(), 2),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "AUD_3.wav").exists());

        // A media store that refuses the row, as it does a second one for the same file, leaves the defaults.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        int toasts = ShadowToast.shownToastCount();
        // Takes over the media authority with a provider whose insert returns null, so the
        // ringtone item gets no row to set.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        menu(0, R.id.action_ringtone);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // The refused insert shows no toast, so the count stays as it was.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aFileThatCannotPlayGivesTheToast() throws Exception {
        // No media info is registered, so play fails with the toast and the icon stays on play.
        save(0, "AUD_4.wav", false);
        open();
        button(0, R.id.btPlay).performClick();
        assertEquals(activity.getString(R.string.alert_reprodution_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ball_play, imageOf(button(0, R.id.btPlay)));
    }
}
