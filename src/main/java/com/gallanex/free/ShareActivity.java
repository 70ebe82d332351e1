/*
 * Shows the chosen voice effect and offers actions on it: preview playback, saving, sharing, and
 * setting the sound as ringtone or notification. onCreate reads the effect index from the
 * launching intent and builds a list whose rows call the do* methods by row position. Saving and
 * sharing go through TaskSave, which renders the effect on a worker thread, copies the result to
 * saveFile, then calls a SavedListener on the UI thread. saveFile and fileSaved are shared across
 * actions: after doSave succeeds, later share and ringtone actions reuse that file instead of
 * rendering to RUTA_TEMP again. lockScreen is shown while these actions run and hidden when they
 * finish.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ShareActivity extends Activity implements View.OnClickListener {

	ListView functionList;
	ArrayList<String> effectArray;
	ArrayList<String> imageArray;
	/**
	 * Index into effectArray and imageArray, and the value passed to applyEffects; set once from
	 * the intent extra in onCreate.
	 */
	int effectPosition;
	boolean isPlayed;
	/**
	 * True while the preview plays, which makes the button act as pause. TaskPlay.onPostExecute
	 * resets it when playback ends, and onClick resets it on pause.
	 */
	boolean statusPlay;
	/**
	 * Becomes true only in doSave's listener. After that, the share, ringtone and notification
	 * actions use saveFile directly instead of rendering again.
	 */
	boolean fileSaved;
	/**
	 * Destination of TaskSave's copy. It must be set before execute, because doInBackground reads
	 * it on the worker thread.
	 */
	String saveFile;
	TextViewPlus saveTitleText;
	ImageView icPlay;
	ImageView icTitle;
	TextViewPlus txtPlay;
	RelativeLayout btPlayEffect;
	Effects effects;
	RelativeLayout lockScreen;
	AdInterstitial banner;

	/**
	 * File that TaskSave copies from once rendering has ended.
	 */
	public final String RUTA_MOD = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/VoiceChanger/Temp/Modificado.wav";

	/**
	 * Destination for actions run before any save. Each such action overwrites it.
	 */
	public final String RUTA_TEMP = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/VoiceChanger/Temp/TempMod.wav";

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so this replaces the Effects built there, and every return
		// to the activity gets a fresh instance with the current effect applied.
		effects = new Effects();
		effects.applyEffects(effectPosition);
	}

	public void addAdView() {
		MoneyMaker.showBanner(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		addAdView();

		effectArray = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.effect_array)));
		imageArray = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.effect_image_array)));
		functionList = (ListView) findViewById(R.id.functionList);
		functionList.setAdapter(new FunctionListAdapter());
		isPlayed = false;
		fileSaved = false;
		statusPlay = false;

		// The launching intent must carry extras, or getExtras() is null here. A missing key gives
		// 0, the first effect.
		effectPosition = getIntent().getExtras().getInt("effectPosition");

		icPlay = (ImageView) findViewById(R.id.icPlayEffect);
		icTitle = (ImageView) findViewById(R.id.icTitle);
		txtPlay = (TextViewPlus) findViewById(R.id.textBtAddEffect);
		saveTitleText = (TextViewPlus) findViewById(R.id.saveTitleText);
		btPlayEffect = (RelativeLayout) findViewById(R.id.btPlayEffect);
		lockScreen = (RelativeLayout) findViewById(R.id.lockScreen);

		// imageArray holds drawable names, resolved by name at run time; the index must stay
		// aligned with effectArray.
		icTitle.setImageResource(getResources().getIdentifier(
				imageArray.get(effectPosition), "drawable", getPackageName()));

		String title = effectArray.get(effectPosition);

		saveTitleText.setText(title);

		btPlayEffect.setOnClickListener(this);

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// The event label is the index as text; for example, index 7 sends "7".
		easyTracker.send(MapBuilder
				.createEvent("ui_action", "effect_choosed", "" + effectPosition,
						null)
				.build());

		effects = new Effects();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Opens SaveActivity and finishes this one, so back moves to a new SaveActivity instead of
		// popping the stack.
		findViewById(R.id.lockScreen)
				.setVisibility(RelativeLayout.VISIBLE);
		startActivity(new Intent(this, SaveActivity.class));
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	public void doShare() {
		lockScreen.setVisibility(RelativeLayout.VISIBLE);
		if (fileSaved) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("audio/*");
			// Already saved: the file shares straight away and the lock is hidden at once, with no
			// background work.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(saveFile)));

			startActivity(Intent.createChooser(share,
					getString(R.string.txt_share)));
			lockScreen.setVisibility(RelativeLayout.GONE);
		} else {
			// TaskSave copies into saveFile, so it is pointed at the temp path before the task
			// starts.
			saveFile = RUTA_TEMP;

			TaskSave mTaskSave = new TaskSave();
			mTaskSave.setOnSavedListener(new SavedListener() {

				@Override
				public void onFileSaved(String filePath) {
					lockScreen.setVisibility(RelativeLayout.GONE);

					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("audio/*");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(RUTA_TEMP)));

					startActivity(Intent.createChooser(share,
							getString(R.string.txt_share)));
				}
			});

			mTaskSave.execute();
		}
	}

	public void doSave() {
		lockScreen.setVisibility(RelativeLayout.VISIBLE);
		// Timestamped name, such as AUD_ followed by eight date digits, an underscore, six time
		// digits and .wav. Saves made in different seconds therefore get distinct files.
		saveFile = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/VoiceChanger/AUD_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".wav";

		TaskSave mTaskSave = new TaskSave();
		mTaskSave.setOnSavedListener(new SavedListener() {

			@Override
			public void onFileSaved(String filePath) {
				lockScreen.setVisibility(RelativeLayout.GONE);
				Toast.makeText(ShareActivity.this,
						getString(R.string.alert_saved), Toast.LENGTH_SHORT)
						.show();
				// Set only here. The listener runs only when TaskSave returned a non-null path, so
				// a failed copy leaves this false.
				fileSaved = true;

				Saved saved = new Saved();

				saved.setName(effectArray.get(effectPosition));
				saved.setPath(filePath);
				saved.setPosition(effectPosition);

				DataHelper helper = new DataHelper(ShareActivity.this);
				// Stores the name, path and effect index so the save is listed later; the returned
				// row id is only logged.
				long id = helper.addVoice(saved);

				Log.i("Voice saved", id + "");

			}
		});

		mTaskSave.execute();
	}

	public void doShareWhatsapp() {
		lockScreen.setVisibility(RelativeLayout.VISIBLE);
		if (fileSaved) {
			// Passes the saved file's path. The unsaved branch passes the path TaskSave returned,
			// which is RUTA_TEMP.
			Share.whatsapp(getApplicationContext(), saveFile);
			lockScreen.setVisibility(RelativeLayout.GONE);
		} else {
			saveFile = RUTA_TEMP;

			TaskSave mTaskSave = new TaskSave();
			mTaskSave.setOnSavedListener(new SavedListener() {

				@Override
				public void onFileSaved(String filePath) {
					lockScreen.setVisibility(RelativeLayout.GONE);
					Share.whatsapp(getApplicationContext(), filePath);
				}
			});

			mTaskSave.execute();
		}
	}

	public void doSetRingtone() {
		lockScreen.setVisibility(RelativeLayout.VISIBLE);
		if (fileSaved) {
			setAsRingtone(saveFile);
			lockScreen.setVisibility(RelativeLayout.GONE);
		} else {
			saveFile = RUTA_TEMP;

			TaskSave mTaskSave = new TaskSave();
			mTaskSave.setOnSavedListener(new SavedListener() {

				@Override
				public void onFileSaved(String filePath) {

					lockScreen.setVisibility(RelativeLayout.GONE);
					setAsRingtone(filePath);
				}
			});

			mTaskSave.execute();
		}
	}

	public void doSetNotificationSound() {
		lockScreen.setVisibility(RelativeLayout.VISIBLE);
		if (fileSaved) {
			setAsNotificationSound(saveFile);
			lockScreen.setVisibility(RelativeLayout.GONE);
		} else {
			saveFile = RUTA_TEMP;

			TaskSave mTaskSave = new TaskSave();
			mTaskSave.setOnSavedListener(new SavedListener() {

				@Override
				public void onFileSaved(String filePath) {
					lockScreen.setVisibility(RelativeLayout.GONE);
					setAsNotificationSound(filePath);
				}
			});

			mTaskSave.execute();
		}
	}

	/**
	 * Copies the file into the public ringtones directory under the same name, so
	 * .../Temp/TempMod.wav becomes Ringtones/TempMod.wav. If the copy fails, it returns before
	 * touching MediaStore.
	 */
	public void setAsRingtone(String path) {
		File file = new File(path);

		File newSoundFile = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
				file.getName());
		try {
			BrowseActivity.copy(file, newSoundFile);
		} catch (IOException e) {
			Log.d("Error", e.getMessage());
			e.printStackTrace();
			return;
		}

		// Insert it into the database
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, effectArray.get(effectPosition));
		// Read after the copy, so the size is that of the file just written.
		values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The content URI is picked from the source path, not from the copy's path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Uri newUri = getContentResolver().insert(uri, values);

		// A refused insert leaves the default ringtone as it was.
		if (newUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(this, getString(R.string.alert_ringtone),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as setAsRingtone except for the media flags and TYPE_NOTIFICATION. It writes to the
	 * same directory and file name, so both methods overwrite the same copy.
	 */
	public void setAsNotificationSound(String path) {
		File file = new File(path);

		File newSoundFile = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
				file.getName());
		try {
			BrowseActivity.copy(file, newSoundFile);
		} catch (IOException e) {
			Log.d("Error", e.getMessage());
			e.printStackTrace();
			return;
		}

		// Insert it into the database
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, effectArray.get(effectPosition));
		values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Uri newUri = getContentResolver().insert(uri, values);

		if (newUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION, newUri);
			Toast.makeText(this, getString(R.string.alert_notification_sound),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void doRecord() {
		try {
			// Closes the SaveActivity held in SaveActivity.myself. Any exception, such as the
			// NullPointerException when none is held, is ignored so recording still opens.
			SaveActivity.myself.finish();
		} catch (Exception e) {

		}
		startActivity(new Intent(this, RecordingActivity.class));
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		finish();
	}

	public void doBrowse() {
		startActivity(new Intent(this, BrowseActivity.class));
	}

	/**
	 * One row per entry of function_array. The row position is the code onClick switches on, so
	 * the array order must match cases 0 to 6.
	 */
	public class FunctionListAdapter extends BaseAdapter implements
			View.OnClickListener {

		public int currentPosition;

		private class ViewHolder {
			private TextView txtFunction;
			private ImageView imgFunction;
		}

		private ArrayList<String> list = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(
						R.array.function_array)));
		/**
		 * One false per row. Inside the adapter this list hides the activity's boolean statusPlay.
		 */
		private ArrayList<Boolean> statusPlay = new ArrayList<Boolean>();

		public FunctionListAdapter() {
			for (int i = 0; i < list.size(); i++) {
				statusPlay.add(false);
			}
		}

		public int getCount() {
			return list.size();
		}

		public String getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored. The position stored
			// as the row tag is what onClick reads.
			convertView = getLayoutInflater().inflate(R.layout.function_item,
					parent, false);

			ViewHolder holder = new ViewHolder();
			holder.txtFunction = (TextView) convertView
					.findViewById(R.id.txtFunction);
			holder.imgFunction = (ImageView) convertView
					.findViewById(R.id.imgFunction);

			convertView.setTag(position);
			holder.txtFunction.setTag(position);
			holder.imgFunction.setTag(position);

			String text = list.get(position);
			holder.txtFunction.setText(text);

			// Icons are found by position: row 3 uses drawable "function_3".
			String image = "function_" + position;
			holder.imgFunction.setImageResource(getResources().getIdentifier(
					image, "drawable", getPackageName()));

			convertView.setOnClickListener(this);

			return convertView;
		}

		public void onClick(View v) {
			int position = (Integer) v.getTag();
			switch (position) {
			case 0:
				doSave();
				break;
			case 1:
				doShare();
				break;
			case 2:
				doShareWhatsapp();
				break;
			case 3:
				doSetRingtone();
				break;
			case 4:
				doSetNotificationSound();
				break;
			case 5:
				doRecord();
				break;
			case 6:
				doBrowse();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created on every preview start. Pause is reached only while statusPlay is true, which only
	 * follows a start, so playTask is set when cancelled.
	 */
	private TaskPlay playTask;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btPlayEffect:

			if (!statusPlay) {
				isPlayed = true;
				statusPlay = true;
				effects.startEffects();
				// For indexes 0 and 10 to 13, effects are removed and playback starts before the
				// effect is applied. Other indexes apply first. TaskSave splits the same way, so
				// keep both in step.
				if (effectPosition == 0 || effectPosition == 10
						|| effectPosition == 11 || effectPosition == 12
						|| effectPosition == 13) {
					effects.cRemoveEffects();
					effects.cPlaySound();
					effects.applyEffects(effectPosition);
				} else {
					effects.applyEffects(effectPosition);
					effects.cPlaySound();
				}
				Log.d("Effect", "Position");
				playTask = new TaskPlay();
				playTask.execute(effectPosition);
				icPlay.setImageResource(R.drawable.ball_pause);
				txtPlay.setText(getString(R.string.txt_pause));
			} else {
				icPlay.setImageResource(R.drawable.ball_play);
				txtPlay.setText(getString(R.string.txt_play));
				effects.cStop();
				effects.applyEffects(-1);
				playTask.cancel(true);
				// a cancelled task never reaches onPostExecute
				statusPlay = false;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The worker thread spins on cIsPlayingSound until it returns false, then the UI goes back to
	 * play. The spin holds an AsyncTask thread for the whole playback.
	 */
	private class TaskPlay extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... positions) {
			while (effects.cIsPlayingSound()) {
			}
			return positions[0];
		}

		@Override
		protected void onPostExecute(Integer position) {
			statusPlay = false;
			icPlay.setImageResource(R.drawable.ball_play);
			txtPlay.setText(getString(R.string.txt_play));
			super.onPostExecute(position);
		}
	}

	/**
	 * Renders the current effect to RUTA_MOD, copies the result to saveFile, and passes saveFile
	 * to the listener on the UI thread. When the copy fails, the lock screen goes and the listener
	 * is not called.
	 */
	private class TaskSave extends AsyncTask<Void, Void, String> {

		/**
		 * When null, completion only stops the save and hides the lock.
		 */
		private SavedListener onSavedListener;

		@Override
		protected String doInBackground(Void... voids) {
			effects.cInitSave();
			Log.d("POS", "POS");
			if (effectPosition == 0 || effectPosition == 10
					|| effectPosition == 11 || effectPosition == 12
					|| effectPosition == 13) {
				effects.cRemoveEffects();
				effects.cPlaySave();
				effects.applyEffects(effectPosition);
			} else {
				effects.applyEffects(effectPosition);
				effects.cPlaySave();
			}

			// Spins until the render ends. cEndSave then runs before RUTA_MOD is copied.
			while (effects.cIsPlayingSave()) {
			}

			effects.cEndSave();

			try {
				copy(new File(RUTA_MOD), new File(saveFile));
			} catch (IOException e) {
				// A failed copy gives no path, so no listener reports the file as saved.
				return null;
			}

			return saveFile;
		}

		/**
		 * Byte-for-byte copy through BrowseActivity.copy, as setAsRingtone does. The destination is
		 * created or truncated.
		 */
		public void copy(File src, File dst) throws IOException {
			BrowseActivity.copy(src, dst);
		}

		@Override
		protected void onPostExecute(String filePath) {
			super.onPostExecute(filePath);
			// Runs on success and failure alike, so the save is always stopped and the lock
			// hidden. Only a non-null path reaches the listener.
			effects.stopEffectsSave();
			lockScreen.setVisibility(RelativeLayout.GONE);
			if (getOnSavedListener() != null && filePath != null) {
				getOnSavedListener().onFileSaved(filePath);
			}
		}

		public SavedListener getOnSavedListener() {
			return onSavedListener;
		}

		public void setOnSavedListener(SavedListener onSavedListener) {
			this.onSavedListener = onSavedListener;
		}

	}
}
