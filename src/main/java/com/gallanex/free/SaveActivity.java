/*
 * Lists the voice effects from two parallel string-array resources, lets the user audition each
 * effect on the recording and opens ShareActivity for the chosen one. The list adapter keeps a
 * playing flag for each row, and the activity-wide isEffectPlaying flag lets only one row play at
 * a time. A background task waits for playback to end, then clears both flags and redraws the
 * rows. The share and tone methods read a saved file path for currentEffectPosition from
 * savedPath.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SaveActivity extends Activity {

	RelativeLayout lockScreen;
	
	/**
	 * Created in onCreate and shared by the adapter and its background task for playback and
	 * effect selection.
	 */
	Effects effects;
	ListView effectList;
	ArrayList<String> effectArray;
	ArrayList<String> imageArray;
	
	/**
	 * True while any row's effect is playing; playEffect sets it and the task clears it when
	 * playback ends.
	 */
	Boolean isEffectPlaying;
	int currentEffectPosition;
	String fileEffectPath;
	/**
	 * One entry per effect, indexed like effectArray; each entry starts as null.
	 */
	ArrayList<String> savedPath;
	
	public final int REQUEST_SAVE 			= 1;
	public final int REQUEST_SHARE 			= 2;
	public final int REQUEST_RINGTONE 		= 3;
	public final int REQUEST_NOTIFICATION 	= 4;
	
	int pendingRequest = 0;
			
	public final String RUTA_MOD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/Temp/Modificado.wav";
	
	AdInterstitial banner;
	
	public void addAdView(){
	    banner = new AdInterstitial(SaveActivity.this);
	    banner.request(getResources().getString(R.string.ad_interstitial_garrido));
	    banner.setOnLoad(true);
	    MoneyMaker.showBanner(SaveActivity.this);
	}
	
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
	public void onBackPressed() {
		findViewById(R.id.lockScreen).setVisibility(View.VISIBLE);
		
		Intent intent = new Intent(SaveActivity.this, RecordingActivity.class);
		startActivity(intent);
		
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		finish();
	}
	
	//on create
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		
		addAdView();
		
		// Static handle to this instance, reset in onDestroy.
		myself = this;
		
		//Loading the array information
		effectArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.effect_array)));
		
		//Loading the image information
		imageArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.effect_image_array)));

		
		effectList = (ListView) findViewById(R.id.effectList);
		// getView reads imageArray at the same position as effectArray, so the image array needs
		// at least as many entries as the effect array.
		effectList.setAdapter(new EffectListAdapter(effectArray));
		
		
		if(effects == null) {
			effects = new Effects();	
		}
		
		// startEffects runs once per screen creation, before the adapter can trigger any playback.
		effects.startEffects();
		
		isEffectPlaying = false;
		savedPath = new ArrayList<String>();
		// Filling with nulls gives savedPath the same size as effectArray, so get(position) stays
		// in range. A null entry means nothing is saved yet, and new File(null) throws, so an
		// entry must be set before doShare or the tone methods use it.
		for(int i = 0;i <effectArray.size();i++) {
			savedPath.add(null);
		}
		
		//Touch Evet to prevent clicking any other view
		lockScreen = (RelativeLayout) findViewById(R.id.lockScreen);
		// Returning true consumes every touch on the lock view, so while it is visible the views
		// under it receive none.
		lockScreen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		//set recorded audio #RateApp
		SharedPreferences sPrefs = getSharedPreferences("rate_app", MODE_PRIVATE);
	    // Marks in the rate_app preferences that a voice has been changed; commit writes
	    // synchronously before onCreate returns.
	    SharedPreferences.Editor editorPref = sPrefs.edit();
	    editorPref.putBoolean("voice_changed", true);
	    editorPref.commit();
	}

	//On create Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	/**
	 * Row adapter for the effect list. It owns the per-row playing flags and handles clicks on the
	 * row buttons itself, finding the row from the button's tag.
	 */
	public class EffectListAdapter extends BaseAdapter implements View.OnClickListener {
		
		private ArrayList<String> list;
		public int currentPosition;
		
		/**
		 * Parallel to list: entry i is true while row i's effect plays.
		 */
		private ArrayList<Boolean> statusPlay;
	
		public EffectListAdapter(ArrayList<String> list) {
			this.list = list;
			statusPlay = new ArrayList<Boolean>();
			
			for(int i = 0;i < list.size();i++) {
				statusPlay.add(false);
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so the holder set as the tag
			// is rebuilt every time and row state comes only from statusPlay.
			View view = getLayoutInflater().inflate(R.layout.effect_item, parent, false);
			
			ViewHolder holder = new ViewHolder();
			holder.txtEffect = (TextView) view.findViewById(R.id.txtEffect);
			holder.btPlayEffect = (ImageButton) view.findViewById(R.id.btPlayEffect);
			holder.btOkEffect = (ImageButton) view.findViewById(R.id.btOkEffect);
			holder.imageEffect = (ImageView) view.findViewById(R.id.imageEffect);
			view.setTag(holder);
			
			//Setting the tag of buttons to identify which position of the list was selected
			holder.btPlayEffect.setTag(position);
			holder.btOkEffect.setTag(position);
			// A row redrawn while its effect plays keeps the pause image.
			if(statusPlay.get(position)) {
				holder.btPlayEffect.setImageResource(R.drawable.bt_pause_effect);
			}
			
			
			//Taking the effect item
			String item = getItem(position);
			//Setting the effect name in the list
			holder.txtEffect.setText(item);
			//Get the image name from the effect array list
			String nameImage = imageArray.get(position);
			// Android resource names are lower case, so the entry is lowered before getIdentifier
			// looks up a drawable of that name; getIdentifier returns 0 when no such drawable
			// exists.
			nameImage = nameImage.toLowerCase();
			//Get the image using the image name and setting it to the image view.
			int idImage = getResources().getIdentifier(nameImage, "drawable", getPackageName());
			holder.imageEffect.setImageResource(idImage);
			
			holder.btPlayEffect.setOnClickListener(this);
			holder.btOkEffect.setOnClickListener(this);
			
			return view;
		}

		@Override
		public void onClick(View v) {
			ImageButton button = (ImageButton) v;
			
			// The tag set in getView is the row position, read back as a string and parsed.
			currentPosition = Integer.parseInt(button.getTag().toString());
			
			switch(v.getId()) {
			case R.id.btPlayEffect: {
				playEffect(v);
				break;
			}
			case R.id.btContextEffect: {
				// The button is registered only for this one openContextMenu call and unregistered
				// right after.
				SaveActivity.this.registerForContextMenu(button);
	            SaveActivity.this.openContextMenu(button);
	            SaveActivity.this.unregisterForContextMenu(button);
	            break;
			}
			case R.id.btOkEffect: {
	            
	            Intent intent = new Intent(SaveActivity.this, ShareActivity.class);
				intent.putExtra("effectPosition", currentPosition);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				
	            break;
	        }
			}
		}

		private TaskPlay playTask;
		
		/**
		 * Plays the effect at the current position, or stops it if it is already playing.
		 */
		private void playEffect(View v) {
			
			Boolean rowPlaying = statusPlay.get(currentPosition);
			
			// While another row is playing, a tap on a different row does nothing; only the
			// playing row can be tapped, to stop it.
			if(isEffectPlaying && !rowPlaying) {
				
			} else {
				
			
			ImageButton btPlay = (ImageButton) v;
			
			if(rowPlaying) {
				btPlay.setImageResource(R.drawable.bt_play_effect);
				
				// A second tap on the playing row stops playback and passes -1 to applyEffects;
				// clearing its flag below also ends the task's wait loop.
				effects.cStop();
				effects.applyEffects(-1);
				
				statusPlay.set(currentPosition, false);
			} else {
				btPlay.setImageResource(R.drawable.bt_pause_effect);
				
				// Rows 0 and 10 to 13 clear existing effects and start playback before applying
				// their effect; all other rows apply the effect first and then play.
				if(currentPosition == 0 || 
						currentPosition == 10 ||
						currentPosition == 11 ||
						currentPosition == 12 ||
						currentPosition == 13) {
					Log.d("OLHA", "O DIFERENTE");
					effects.cRemoveEffects();
					effects.cPlaySound();
					effects.applyEffects(currentPosition);
				} else {
					effects.applyEffects(currentPosition);
					effects.cPlaySound();
				}
				
				// The background task watches for the end of playback and resets this row's button
				// when it ends. Both flags are set before it starts, so a second tap and the task see them.
				playTask = new TaskPlay();
				statusPlay.set(currentPosition, true);
				isEffectPlaying = true;
				playTask.execute(currentPosition);
			}
			
			}
		}
		
		private class TaskPlay extends AsyncTask<Integer, Void, Integer> {

			@Override
			protected Integer doInBackground(Integer... params) {
				
				// Busy-waits off the UI thread until the sound stops or a stop tap clears the
				// row's flag, then hands the position to onPostExecute.
				while(effects.cIsPlayingSound() && statusPlay.get(params[0])) {
					
				}
				
				return params[0];
			}

			/**
			 * Runs on the UI thread after the wait. Clearing the row flag and invalidating the
			 * list makes getView redraw that row with the play image, and clearing isEffectPlaying
			 * lets any row start again.
			 */
			@Override
			protected void onPostExecute(Integer result) {
				//Setting the actual statusPlay as false for play image button
				statusPlay.set(result, false);
				
				//Updating the array to take the updated images to play buttons.
				effectList.invalidateViews();
				
				isEffectPlaying = false;
				
				super.onPostExecute(result);
			}
			
		}
		
		private class ViewHolder {
			private TextView txtEffect;
			
			private ImageButton btPlayEffect;
			private ImageButton btOkEffect;
			
			private ImageView imageEffect;
		}
	}
	
public void doShare(){
		
		// The saved file for currentEffectPosition is sent with ACTION_SEND as an audio stream
		// through a system chooser titled with txt_share.
		String path = savedPath.get(currentEffectPosition);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share)));
	}
	
	public void setAsRingtone(){

		String path = savedPath.get(currentEffectPosition);
		File file = new File(path);
		// Inserts a MediaStore audio row for the saved file, flagged as ringtone only, and makes
		// the URI returned by the insert the default ringtone.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, getString(R.string.txt_tone_title) + " " +effectArray.get(currentEffectPosition));
		// The duration is a fixed value sent to MediaStore, not measured from the file.
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		Uri newUri = getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		
		Toast.makeText(SaveActivity.this, getString(R.string.alert_ringtone), Toast.LENGTH_SHORT).show();
	}

	public void setAsNotificationSound(){
		
		// Same insert as setAsRingtone, except the row is flagged as notification only and becomes
		// the default notification sound.
		String path = savedPath.get(currentEffectPosition);
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, getString(R.string.txt_tone_title) + " " +effectArray.get(currentEffectPosition));
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		Uri newUri = getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
		
		Toast.makeText(SaveActivity.this, getString(R.string.alert_notification_sound), Toast.LENGTH_SHORT).show();
	}

	public static SaveActivity myself;
	
	@Override
	protected void onDestroy() {
		// The static reference is cleared so a destroyed screen is not kept alive.
		if(myself == this) {
			myself = null;
		}
		super.onDestroy();
	}
}
