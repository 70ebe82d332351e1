/*
 * Records the user's voice to one fixed WAV file on external storage, shows the elapsed time,
 * plays the take back and then opens SaveActivity for effects. A tap on record stops any playback,
 * starts the recorder and a one-second timer, and hides the play and effect buttons. Stop reverses
 * this and shows them again. The recorder, timer and player are fields shared by these handlers,
 * and the recording flag tells onDestroy whether the recorder and timer are still live.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingActivity extends Activity implements View.OnClickListener {

	private static final String AUDIO_RECORDER_FILE = "Temp";
    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
    private static final String AUDIO_RECORDER_FOLDER = "VoiceChanger/Temp";
    
    ImageButton btRecord;
    ImageButton btStop;
    ImageButton btBack;
    ImageButton btPlay;
    TextViewPlus textTouchToStop;
    TextViewPlus textTouchToRecord;
    RelativeLayout btAddEffect;
    TextViewPlus recordingTimer;
    MediaPlayer mp;
    
    Timer timer;
    
    ExtAudioRecorder extAudioRecorder;
    
    Boolean stopped = false; 
	Boolean playing = false; 
	Boolean recording = false;
	
	Effects effects;
	
	/**
	 * Seconds elapsed in the current recording; the timer task increments it on the UI thread and
	 * stopRecording resets it to 0.
	 */
	public int count = 0;
	
	AdInterstitial banner;
	
	/**
	 * Every call returns the same path, VoiceChanger/Temp/Temp.wav under external storage, and
	 * creates the folder first if it is absent. So each new recording replaces the last one, and
	 * playback reads that same file.
	 */
	public static String getFilename(){
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath,AUDIO_RECORDER_FOLDER);
		if(!file.exists()){
			file.mkdirs();
		}
		return (file.getAbsolutePath() + "/" + AUDIO_RECORDER_FILE + AUDIO_RECORDER_FILE_EXT_WAV);
	}
    
    @Override
	protected void onPause() {
		if(mp != null) {
			try {mp.release();} catch (Exception e) {}
		}
		super.onPause();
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
		// overridePendingTransition is called right after finish() so leaving uses the left-in,
		// right-out slide instead of the default transition.
		findViewById(R.id.lockScreen).setVisibility(View.VISIBLE);
		
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
	
	@Override
	protected void onDestroy() {
		// A recording still running when the screen closes is stopped, with its timer.
		if(recording) {
			extAudioRecorder.release();
			timer.cancel();
		}
		super.onDestroy();
	}
	
	public void addAdView(){
	    banner = new AdInterstitial(RecordingActivity.this);
	    banner.request(getResources().getString(R.string.ad_interstitial_garrido));
	    MoneyMaker.showBanner(RecordingActivity.this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		
		addAdView();
		
		btRecord = (ImageButton) findViewById(R.id.btRecord);
		btStop = (ImageButton) findViewById(R.id.btStop);
		btBack = (ImageButton) findViewById(R.id.btBack);
		btPlay = (ImageButton) findViewById(R.id.btPlay);
		textTouchToStop = (TextViewPlus) findViewById(R.id.textTouchToStop);
		textTouchToRecord = (TextViewPlus) findViewById(R.id.textTouchToRecord);
		recordingTimer = (TextViewPlus) findViewById(R.id.recordingTimer);
		
		btAddEffect = (RelativeLayout) findViewById(R.id.btAddEffect);
		
		btStop.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btPlay.setOnClickListener(this);
		btAddEffect.setOnClickListener(this);
		
		// prepare must run after the buttons are found, since its finally block attaches the
		// record listener to btRecord.
		prepare();
	}
	
	public void prepare() {
		Log.d("PREPARANDO", "SIM");
		
		File file = null;
		
		try {
			
			String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			file = new File(externalStorageDirectory + "/" + AUDIO_RECORDER_FOLDER);
			if(!file.mkdirs()) {
				file.isDirectory();
			}
		
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// Because this is in finally, the record button is wired even if creating the folder
			// threw.
			btRecord.setOnClickListener(this);
		}
	}
	
	public void startRecording() {
		Log.d("CHEGOU", "SIM");
		
		// A sound still playing is stopped and its player released before recording over it.
		stopSound();
		stopped = false;
		playing = false;
		recording = false;
		mp = null;
		
		textTouchToRecord.setVisibility(View.GONE);
		textTouchToStop.setVisibility(View.VISIBLE);
		btRecord.setVisibility(View.GONE);
		btStop.setVisibility(View.VISIBLE);
		
		// The output file is set before prepare and start are called on the recorder, and it is
		// always the fixed path from getFilename.
		extAudioRecorder = ExtAudioRecorder.getInstanse(false);
		extAudioRecorder.setOutputFile(getFilename());
		extAudioRecorder.prepare();
		extAudioRecorder.start();
		
		startTimer();
		
		// recording becomes true only after the recorder and timer are both started, so onDestroy
		// releases them only once both exist.
		recording = true;
		
		btPlay.setVisibility(View.GONE);
		btAddEffect.setVisibility(View.GONE);
	}
	
	public void startTimer() {
		recordingTimer.setText("00:00");
		recordingTimer.setVisibility(View.VISIBLE);
		
		    timer = new Timer();
		    // The first tick fires after one second and then every second; each tick posts to the
		    // UI thread because the TextView must be updated there.
		    timer.schedule(new TimerTask() {

	            public void run() {
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                    	count++;
	                    	
	                    	
	            			// The seconds are turned into a Date and formatted as mm:ss in UTC so
	            			// no time-zone offset shifts the reading; for example, count 75 gives
	            			// 75000 ms and shows "01:15".
	            			int millis = count * 1000;
	            			
	            			TimeZone tz = TimeZone.getTimeZone("UTC");
	            			SimpleDateFormat df = new SimpleDateFormat("mm:ss");
	            			df.setTimeZone(tz);
	            			String time = df.format(new Date(millis));
	            			
	            			recordingTimer.setText(time);
	            			
	                    }
	                });
	            }
	        }, 1000, 1000);
		
	}
	
	public void stopRecording() {
		
		Random r = new Random();
		// nextInt(3) yields 0 to 2, so draw is 1, 2 or 3. The interstitial is shown on about one
		// stop in three, and a new one is then requested for the next time.
		int draw = r.nextInt(4 - 1) + 1;
		
		try{
			
			Log.i("III", draw+"");
			
			if(draw == 2) {
				banner.show();
				banner.request(getResources().getString(R.string.ad_interstitial_garrido));
			}
		} catch(Exception e) {
			// A failure while showing the ad is only logged, and the recording is still stopped
			// below.
			Log.i("Erro", e.getMessage());
		}
		
		if(null != extAudioRecorder) {
			extAudioRecorder.stop();
			extAudioRecorder.release();
			extAudioRecorder.reset();
		}
		
		if(timer != null) {
			// count is zeroed here so the next recording's timer starts again, showing 00:01 after
			// its first second.
			count = 0;
			timer.cancel();
		}
		
		textTouchToRecord.setVisibility(View.VISIBLE);
		textTouchToStop.setVisibility(View.GONE);
		btRecord.setVisibility(View.VISIBLE);
		btStop.setVisibility(View.GONE);
		
		stopped = true;
		recording = false;
		
		btPlay.setVisibility(View.VISIBLE);
		btAddEffect.setVisibility(View.VISIBLE);
		
	}
	
	public void playSound() {
		
		// MediaPlayer.create prepares a player from the recorded file and returns null when it
		// cannot, which leads to the toast below.
		mp = MediaPlayer.create(RecordingActivity.this, Uri.parse(getFilename()));
		
	    if(mp == null) {
	    	Toast.makeText(RecordingActivity.this, "We are unable to play this sound. Maybe your device do not supports this feature.", Toast.LENGTH_LONG).show();
	    } else {
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					btPlay.setImageResource(R.drawable.bt_play);
					
					// When playback finishes the player is released and its reference cleared, so the
					// next tap on play creates a fresh player.
					try{if(mp !=null) { if(mp.isPlaying()) { try{ mp.stop(); } catch(Exception e) {} } mp.release(); mp = null; } }catch(Exception e){}
					
					stopped = true; 
					playing = false;
					
				}
			});
			
			btPlay.setImageResource(R.drawable.bt_pause);
			
			mp.start(); 
			
			
			playing = true;
			
     } 
		
	} 
	
	public void stopSound() {
		
		if(mp != null) {
			 try{
				 // Pause runs only if the player is still playing; each call on the player is
				 // wrapped so a player in a bad state does not throw out of this method.
				 if(mp.isPlaying()) { try{ mp.pause(); }catch(Exception e){} }
				 mp.release();
			 }catch(Exception e){}
		}
		
		
		playing = false;
		
		btPlay.setImageResource(R.drawable.bt_play);
		
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btBack: {
				finish();
				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
				break;
			}
			case R.id.btRecord: {
				startRecording();
				break;
			}
			case R.id.btStop: {
				stopRecording();
				break;
			}
			case R.id.btPlay: {
				// The play button toggles. The playing flag, set by playSound and cleared by
				// stopSound or on completion, picks which branch runs.
				if(playing) {
					stopSound();
				} else {
					playSound();	
				}
				break;
			}
			case R.id.btAddEffect: {
				// Moving to SaveActivity finishes this screen, so it is created anew when
				// SaveActivity's back handler starts it again.
				findViewById(R.id.lockScreen).setVisibility(View.VISIBLE);
				
				Intent intent = new Intent(RecordingActivity.this, SaveActivity.class);
				startActivity(intent);
				
				finish();
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				break;
			}
		}
	}
	
}
