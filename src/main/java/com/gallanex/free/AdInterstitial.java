package com.gallanex.free;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps one AdMob interstitial for an activity; a new ad object is made on each request.
 */
public class AdInterstitial {
    /**
     * Intersticial of admob
     */
    InterstitialAd interstitial;
    /**
     * Context of the app
     */
    Activity context;

    /**
     * When true, the ad is shown as soon as it finishes loading instead of waiting for show().
     */
    private boolean onLoad;

    public AdInterstitial (Activity context) {
        this.context = context;
        this.onLoad = false;
    }

    /**
     * Make a request for a interstitial
     * on a especific point in the code
     * @param id of the ad for the admob account
     */
    public void request(String id) {
        // Each request replaces the previous interstitial, so a listener left on the old one no
        // longer affects this wrapper.
        this.interstitial = new InterstitialAd(this.context);
        this.interstitial.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitial.loadAd(adRequest);

        // The listener is attached after loadAd; the flag is read when the load completes, so
        // setOnLoad may still change the outcome while loading.
        this.interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (AdInterstitial.this.isOnLoad()) {
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    /**
     * Must be called after request(), because interstitial is null until then; an ad that has not
     * finished loading is not shown.
     */
    public void show () {
        if (interstitial.isLoaded()) {
            Log.d("APP","SHOW2");
            interstitial.show();
        }
    }

    public boolean isOnLoad() {
        return this.onLoad;
    }

    public void setOnLoad(boolean b) {
        this.onLoad = b;
    }

}
