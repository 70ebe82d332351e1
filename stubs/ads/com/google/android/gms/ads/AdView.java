/*
 * Stand-in for Google Mobile Ads' banner AdView. The ad service is not rebuilt here: this is a plain
 * view that layouts can hold; loading an ad shows nothing in it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd");
    }
}
