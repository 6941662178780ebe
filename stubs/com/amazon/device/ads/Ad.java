/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members com.ads.custom.systems
 * calls. It serves no ad.
 */
package com.amazon.device.ads;

public interface Ad {
}
