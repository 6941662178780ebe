/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.jumptap.adtag;

import android.content.Context;
import android.view.View;

/** Never asked to load, it stays silent: the banner's timer fails it over. */
public class JtAdView extends View {

    public JtAdView(Context context, JtAdWidgetSettings settings) {
        super(context);
    }

    public void setAdViewListener(JtAdViewListener listener) {
    }
}
