/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.jumptap.adtag;

public interface JtAdViewListener {

    void onExpand(JtAdView adView, int spotId);

    void onEndAdInteraction(JtAdView adView, int spotId);

    void onContract(JtAdView adView, int spotId);

    void onBeginAdInteraction(JtAdView adView, int spotId);

    void onBannerClicked(JtAdView adView, int spotId);

    void onAdError(JtAdView adView, int spotId, int status);

    void onFocusChange(JtAdView adView, int spotId, boolean hasFocus);

    void onHide(JtAdView adView, int spotId);

    void onInterstitialDismissed(JtAdView adView, int spotId);

    void onLaunchActivity(JtAdView adView, int spotId);

    void onNewAd(JtAdView adView, int spotId, String impressionInfo);

    void onNoAdFound(JtAdView adView, int spotId);

    void onReturnFromActivity(JtAdView adView, int spotId);
}
