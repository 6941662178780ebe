/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
