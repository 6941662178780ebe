/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.amazon.device.ads;

public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdExpanded(Ad ad);

    void onAdDismissed(Ad ad);

    void onAdCollapsed(Ad ad);
}
