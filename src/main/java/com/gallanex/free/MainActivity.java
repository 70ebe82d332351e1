/*
 * Launcher screen that, on create, requests an interstitial, shows a banner, sends the start
 * button to the recording screen and lets the rate prompt and external ad run. Back goes through
 * AppRater together with the interstitial, and AppRater calls pressBackButton to really go back.
 * onStart and onStop report the screen to the analytics tracker.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.voicechangerxyz.studiolabvoice.R;

/**
 * Launcher screen: its button opens the recording screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    AdInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Requested at create so that it exists before any back press hands it to AppRater.
        interstitial = new AdInterstitial(MainActivity.this);
        interstitial.request(getResources().getString(R.string.ad_interstitial_garrido));
        MoneyMaker.showBanner(MainActivity.this);

        findViewById(R.id.btStart).setOnClickListener(this);

        AppRater.app_launched(this);
        // Built only for its effect, so the instance is not kept.
        new ExternalAdJSON(this);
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
    public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, RecordingActivity.class));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onBackPressed() {
        AppRater.onBackPressed(this, interstitial);
    }

    /**
     * The plain back, called by AppRater once its dialog or the interstitial is done.
     */
    public void pressBackButton() {
        // Calls Activity's back directly, because this class's own onBackPressed would route into
        // AppRater again.
        super.onBackPressed();
    }
}
