/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Asked to load, it answers through its listener that no ad was served. */
public class AdLayout extends View {

    private AdListener mAdListener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(null, new AdError("No ad served"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        mAdListener = null;
    }
}
