/* Stand-in for Google Mobile Ads' AdView, which no registry here serves: an empty view that loads no banner. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Serves no ad: the listener is never told that one loaded. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
