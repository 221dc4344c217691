/* Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves: it never loads, so each screen goes on at once. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Serves no ad. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing shows. */
    public void show() {
    }
}
