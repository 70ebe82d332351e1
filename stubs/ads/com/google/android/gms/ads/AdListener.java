/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad's load.
 */
package com.google.android.gms.ads;

/**
 * The real AdListener also has callbacks such as onAdOpened and onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
