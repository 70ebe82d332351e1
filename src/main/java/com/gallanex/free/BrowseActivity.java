/*
 * Lists the voice recordings stored through DataHelper and lets the user play, share, delete or
 * install each one as the ringtone or notification sound. Each Saved row gives a file path, a date
 * and a position; the position indexes both the effect name array and the effect image array, so
 * the two arrays must stay aligned with it. One MediaPlayer field on the activity is shared by
 * every row, and the adapter remembers which row started it. Row actions go through a PopupMenu on
 * Honeycomb and later; on older devices they go through a context menu, which hands the chosen row
 * to onContextItemSelected through the pending field.
 */
package com.gallanex.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class BrowseActivity extends Activity {

    /**
     *  Handle the database
     */
    DataHelper db;

    /**
     * Collection of Saved objects
     */
    ArrayList<Saved> savedCollection;

    /**
     * Collection of effect array
     */
    ArrayList<String> effectArray;

    /**
     * Collection of effect image names
     */
    ArrayList<String> imageArray;

    /**
     * MediaPlayer
     */
    MediaPlayer mp;

    /**
     * List of saved files
     */
    ListView savedList;

    /**
     * Text to show when the app hadn't saved files
     */
    TextView emptyAlert;

    /**
     * Adapter of the list for saved files
     */
    BrowseListAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * The shared player is released and nulled when the activity leaves the foreground, so a later
     * tap on the Play button of any row builds a fresh player.
     */
    @Override
    protected void onPause() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onPause();
    }

    /**
     * Banner display is delegated to MoneyMaker.showBanner with this activity.
     */
    public void addAdView() {
        MoneyMaker.showBanner(this);

    }

    /**
     * Loads both resource arrays before the adapter is created, because getView looks up names and
     * images in them for every row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_browse);
        this.addAdView();
        db = new DataHelper(this);
        effectArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.effect_array)));
        imageArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.effect_image_array)));

        emptyAlert = (TextView) findViewById(R.id.emptyAlert);

        // The list is read once here; after a delete it is read again from the database rather
        // than edited in place.
        savedCollection = db.getSavedVoices();

        adapter = new BrowseListAdapter(savedCollection);

        savedList = (ListView) this.findViewById(R.id.savedList);

        savedList.setAdapter(adapter);

        // The empty alert starts hidden in the layout, and doDelete later switches it back and
        // forth as rows disappear.
        if (savedCollection == null || savedCollection.size() == 0) {
            emptyAlert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Used only by the pre-Honeycomb path, where the button's tag holds its row index; pending
     * must be set here before onContextItemSelected runs, since that method reads only pending.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int pos = Integer.parseInt(v.getTag().toString());
        pending = savedCollection.get(pos);
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(this.effectArray.get(pending.getPosition()));
        // String resource ids double as the menu item ids, which is how onContextItemSelected's
        // switch tells the four actions apart.
        menu.add(0, R.string.menu_share, 0, this.getString(R.string.menu_share));
        menu.add(0, R.string.menu_set_ringtone, 0, this.getString(R.string.menu_set_ringtone));
        menu.add(0, R.string.menu_set_notification, 0, this.getString(R.string.menu_set_notification));
        menu.add(0, R.string.menu_delete, 0, this.getString(R.string.menu_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.menu_share:
                doShare(pending);
                break;
            case R.string.menu_set_ringtone:
                setAsRingtone(pending);
                break;
            case R.string.menu_set_notification:
                setAsNotificationSound(pending);
                break;
            case R.string.menu_delete:
                doDelete(pending);
                break;
            default:
                // Returning false for unknown ids lets the framework pass the selection on to
                // other handlers.
                return false;
        }
        return true;
    }

    /**
     * Pending variable used by the context menu
     */
    private Saved pending;

    /**
     * Sends the recording to any app that accepts audio via a chooser, with the same share text as
     * body, subject and title.
     */
    public void doShare(Saved saved) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("audio/*");

        // The stored path is a plain file path, so it is shared as a file Uri.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(saved.getPath())));

        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share));

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share));

        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_share));

        this.startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share)));
    }

    /**
     * Removes the row from the database, reloads the full list and hands it to the adapter so the
     * visible rows match what is stored.
     */
    public void doDelete(Saved saved) {
        db.deleteVoice(saved);
        savedCollection = db.getSavedVoices();
        adapter.setList(savedCollection);
        adapter.notifyDataSetChanged();

        if (savedCollection != null && savedCollection.size() != 0) {
            emptyAlert.setVisibility(View.GONE);
        } else {
            emptyAlert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the recording into the public Ringtones directory under its own file name, registers
     * the copy in the media store flagged as a notification sound only, and makes it the default
     * notification sound.
     */
    public void setAsNotificationSound(Saved saved) {
        String filePath = saved.getPath();
        File file = new File(filePath);
        File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), file.getName());

        // If the copy fails the method returns before touching the media store, so no row points
        // at a missing file.
        try {
            copy(file, newFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, effectArray.get(saved.getPosition()));
        values.put(MediaStore.MediaColumns.SIZE, newFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // The content table is picked from the original file's path, while the row's DATA column
        // points at the copy.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        Uri newUri = this.getContentResolver().insert(uri, values);

        // If the insert returns null the default sound is left as it was.
        if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
            Toast.makeText(this, this.getString(R.string.alert_notification_sound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as setAsNotificationSound, but the row is flagged as a ringtone and the default
     * ringtone is replaced.
     */
    public void setAsRingtone(Saved saved) {
        String filePath = saved.getPath();

        File file = new File(filePath);
        File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), file.getName());

        try {
            copy(file, newFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, effectArray.get(saved.getPosition()));
        values.put(MediaStore.MediaColumns.SIZE, newFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        //Insert it into the media store
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        Uri newUri = this.getContentResolver().insert(uri, values);

        // The toast is shown only after the default ringtone has actually been set.
        if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(this, this.getString(R.string.alert_ringtone), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies the file in 1024-byte chunks; for a 2500-byte file the reads return 1024, 1024 and
     * 452, then -1 ends the loop.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // The output stream is opened inside the outer try, so the input stream is still
            // closed if the destination cannot be created.
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The streams are closed whether or not the copy goes through.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Serves the saved rows and handles clicks on both per-row buttons itself, using the button's
     * tag as its row index.
     */
    public class BrowseListAdapter extends BaseAdapter implements View.OnClickListener {
        private ArrayList<Saved> list;
        private PauseListener onPauseListener;
        /**
         * Row of the last player started; it is only trusted together with a non-null mp, so its
         * default of 0 alone never stops anything.
         */
        int playingPos;

        public BrowseListAdapter(ArrayList<Saved> list) {
            this.list = list;
        }

        /**
         * Swapping the list also refreshes the ListView immediately.
         */
        public void setList(ArrayList<Saved> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Saved getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup parent) {
            // A new row view is inflated on every call, so the holder lives only for this call.
            v = getLayoutInflater().inflate(R.layout.saved_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.txtName = (TextViewPlus) v.findViewById(R.id.txtName);
            holder.imgVoice = (ImageView) v.findViewById(R.id.imgVoice);
            holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
            holder.btPlay = (ImageButton) v.findViewById(R.id.btPlay);
            holder.btContext = (ImageButton) v.findViewById(R.id.btContext);
            // Both buttons carry the row index as an Integer tag, which onClick and
            // onCreateContextMenu read back.
            holder.btPlay.setTag(pos);
            holder.btContext.setTag(pos);
            final Saved saved = getItem(pos);
            String name = effectArray.get(saved.getPosition());
            String image = imageArray.get(saved.getPosition());
            holder.txtDate.setText(saved.getRelativeDateString());
            holder.txtName.setText(name);
            // The image name from the array is resolved at runtime to a drawable id in this
            // package.
            holder.imgVoice.setImageResource(getResources().getIdentifier(image, "drawable", getPackageName()));

            holder.btPlay.setOnClickListener(this);
            holder.btContext.setOnClickListener(this);

            return v;
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(final View v) {
            int pos = (Integer) v.getTag();
            final Saved saved = getItem(pos);

            switch (v.getId()) {
                case R.id.btPlay:
                    final ImageButton btPlay = (ImageButton) v;

                    // A second tap on the row that is playing stops and frees the player and
                    // resets its icon. Example: row 2 plays, row 2 is tapped, playingPos is 2 and
                    // mp is non-null, so playback stops.
                    if (playingPos == pos && BrowseActivity.this.mp != null) {
                        BrowseActivity.this.mp.stop();
                        BrowseActivity.this.mp.release();
                        BrowseActivity.this.mp = null;
                        btPlay.setImageResource(R.drawable.ball_play);
                    } else {
                        // Tapping another row while one plays first resets the old row's icon
                        // through onPauseListener, then releases the old player before a new one
                        // replaces it.
                        if (BrowseActivity.this.mp != null && BrowseActivity.this.mp.isPlaying()) {
                            if (onPauseListener != null) {
                                onPauseListener.onPaused();
                            }
                            BrowseActivity.this.mp.release();
                        }

                        // MediaPlayer.create returns null when the file cannot be opened or
                        // prepared, which leads to the failure toast below.
                        BrowseActivity.this.mp = MediaPlayer.create(BrowseActivity.this, Uri.parse(saved.getPath()));
                        if (BrowseActivity.this.mp != null) {
                            btPlay.setImageResource(R.drawable.ball_pause);
                            BrowseActivity.this.mp.setLooping(false);
                            BrowseActivity.this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer m) {
                                    btPlay.setImageResource(R.drawable.ball_play);
                                    BrowseActivity.this.mp.release();
                                    BrowseActivity.this.mp = null;
                                }
                            });
                            // Remembers how to reset this row's button, so the next row started
                            // can switch this icon back to Play.
                            onPauseListener = new PauseListener() {
                                @Override
                                public void onPaused() {
                                    btPlay.setImageResource(R.drawable.ball_play);
                                }
                            };
                            BrowseActivity.this.mp.start();
                            // playingPos is updated only after a player has really started.
                            playingPos = pos;
                        } else {
                            Toast.makeText(BrowseActivity.this, getString(R.string.alert_reprodution_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.btContext:
                    ImageButton btContext = (ImageButton) v;
                    // PopupMenu exists only from Honeycomb on; the popup's handler works on the
                    // saved item captured here, not on pending.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        PopupMenu popup = new PopupMenu(BrowseActivity.this, btContext);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.browse, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_share:
                                        doShare(saved);
                                        break;
                                    case R.id.action_ringtone:
                                        setAsRingtone(saved);
                                        break;
                                    case R.id.action_notification:
                                        setAsNotificationSound(saved);
                                        break;
                                    case R.id.action_delete:
                                        doDelete(saved);
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    } else {
                        // Registering, opening and unregistering in turn shows the context menu
                        // once for this button without leaving it attached to long presses.
                        BrowseActivity.this.registerForContextMenu(btContext);
                        BrowseActivity.this.openContextMenu(btContext);
                        BrowseActivity.this.unregisterForContextMenu(btContext);
                    }
                    break;
            }
        }

        /**
         * Holder, contains the variables of an item for saved files
         */
        private class ViewHolder {
            private TextViewPlus txtName;
            private ImageView imgVoice;
            private TextView txtDate;
            private ImageButton btPlay;
            private ImageButton btContext;
        }
    }
}
