/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.jumptap.adtag;

public class JtAdWidgetSettingsFactory {

    public static JtAdWidgetSettings createWidgetSettings() {
        return new JtAdWidgetSettings();
    }
}
