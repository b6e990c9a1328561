// Stand-in for the Google Mobile Ads service, which is not on Maven Central: there is no ad
// service here, so no ad ever loads and isLoaded() is always false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Empty here; the real method displays a loaded ad.
     */
    public void show() {
    }
}
