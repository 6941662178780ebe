/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.jumptap.adtag;

public class JtAdWidgetSettings {

    public void setPublisherId(String publisherId) {
    }

    public void setSpotId(String spotId) {
    }

    public void setSiteId(String siteId) {
    }

    public void setApplicationId(String applicationId) {
    }

    public void setApplicationVersion(String applicationVersion) {
    }

    public void setLanguage(String language) {
    }
}
