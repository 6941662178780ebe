/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    public static void registerApp(Context context) {
    }

    public static void setAppKey(String appKey) {
    }
}
