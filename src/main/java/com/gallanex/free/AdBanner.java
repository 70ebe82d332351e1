package com.gallanex.free;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Manage the banner Ad of the app
 */
public class AdBanner {

    /**
     * The adView with the Google Ad
     */
    AdView view;

    /**
     * Activity holding the banner
     */
    Activity context;

    public AdBanner(Activity context) {
        this.context = context;
    }

    /**
     * Set banner visibility to visible
     * @param id of the adView element
     * at the activity layout
     */
    public void show(int id) {
        // The id is looked up again on every call, so the banner follows whichever AdView that id
        // names in the current layout.
        view = (AdView) context.findViewById(id);
        view.setVisibility(View.VISIBLE);
        // Each call to show builds and loads a fresh request, so showing the banner again asks for
        // a new ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        view.loadAd(adRequest);
    }

    /**
     * Set banner visibility to gone
     * @param id of the adView element
     * at the activity layout
     */
    public void hide(int id) {
        // Hiding uses GONE, so the banner also gives up its layout space; the ad is not destroyed.
        view = (AdView) context.findViewById(id);
        view.setVisibility(View.GONE);
    }
}
