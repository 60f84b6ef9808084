// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what New_Home calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad. The stand-in serves none, so it is never loaded. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Does nothing here and never calls the listener, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** With no ad loaded there is nothing to show. */
    public void show() {
    }
}
